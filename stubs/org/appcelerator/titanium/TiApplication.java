// Stand-in for the Titanium host's application class (the host can't be had here).
package org.appcelerator.titanium;

import android.app.Application;

public class TiApplication extends Application
{
  public ITiAppInfo appInfo;

  protected void postAppInfo() {
  }

  protected void postOnCreate() {
  }

  public void verifyCustomModules(TiRootActivity root) {
  }
}
