// Stand-in for the Titanium host's root activity (the host can't be had here).
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity
{
  // the app this activity asked to verify its custom modules, kept so a start can show it
  public TiApplication askedToVerify;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TiApplication app = (TiApplication) getApplication();
    app.verifyCustomModules(this);
    askedToVerify = app;
  }
}
