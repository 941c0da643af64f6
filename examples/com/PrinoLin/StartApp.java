/*
 * Starts the app under Robolectric and prints what its start set up: the application class and its
 * name, id and version, then the V8 runtime's external and CommonJS module maps and the custom
 * module infos. It then builds FilldorActivity, runs it through setup and reports whether it is
 * resumed and the class of its askedToVerify value.
 */
package com.PrinoLin;

import java.util.Map;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric (application class read from the manifest), launches FilldorActivity
 * and prints what the start set up:  mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
  @Test
  public void start() {
    // The cast needs the manifest's application class to extend TiApplication; any other class
    // throws ClassCastException here.
    TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
    System.out.println("application: " + app.getClass().getName());
    System.out.println("app: " + app.appInfo.getName() + ", id " + app.appInfo.getId() + ", version " + app.appInfo.getVersion());
    // The cast holds only while the current Kroll runtime is the V8 one.
    V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
    for (Map.Entry<String, Class<?>> e : runtime.externalModules.entrySet()) {
      System.out.println("runtime module: " + e.getKey() + " -> " + e.getValue().getName());
    }
    // commonJsModules is static, so it is read through the class, not the instance.
    for (Map.Entry<String, Class<?>> e : V8Runtime.commonJsModules.entrySet()) {
      System.out.println("runtime CommonJS module: " + e.getKey() + " -> " + e.getValue().getName());
    }
    for (KrollModuleInfo info : KrollModule.getCustomModuleInfos()) {
      // ", JS" is added only for modules that report themselves as JS modules.
      System.out.println("module info: " + info.getId() + " (" + info.getName() + ") " + info.getVersion() + (info.getIsJSModule() ? ", JS" : ""));
    }
    // setup() takes the activity through create, start and resume; try-with-resources closes the
    // controller when the block ends.
    try (ActivityController<FilldorActivity> controller = Robolectric.buildActivity(FilldorActivity.class).setup()) {
      FilldorActivity activity = controller.get();
      System.out.println("activity: " + activity.getClass().getName() + (activity.isResumed() ? " resumed" : " not resumed")
          + ", asked " + activity.askedToVerify.getClass().getSimpleName() + " to verify modules");
    }
  }
}
