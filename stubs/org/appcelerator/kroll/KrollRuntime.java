// Stand-in for the Titanium host's JavaScript runtime (the host can't be had here).
package org.appcelerator.kroll;

import android.content.Context;

public abstract class KrollRuntime
{
  private static KrollRuntime instance;

  public static void init(Context context, KrollRuntime runtime) {
    instance = runtime;
  }

  public static KrollRuntime getInstance() {
    return instance;
  }
}
