// Stand-in for the Titanium host's asset cache (the host can't be had here).
package org.appcelerator.kroll.util;

import android.content.Context;

public final class KrollAssetCache
{
  public static void init(Context context) {
  }
}
