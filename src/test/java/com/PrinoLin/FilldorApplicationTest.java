/*
 * Boots the app under Robolectric and checks how it is wired. It checks the application object and
 * its app info type, and the external modules the V8 runtime registers, in order. It checks that
 * ti.playservices maps to its CommonJS source provider and is the only custom module flagged as a
 * JS module. Last, it checks that the launcher activity reaches the resumed state.
 */
package com.PrinoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilldorApplicationTest
{
  @Test
  public void startsFromManifestAndLaunchesActivity() {
    FilldorApplication app = (FilldorApplication) RuntimeEnvironment.getApplication();
    assertTrue(app.appInfo instanceof FilldorAppInfo);
    V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
    // keySet().toString() pins the registration order as well as the set, so adding, removing or
    // reordering a module breaks this assertion.
    assertEquals("[ti.cloudpush, ti.map, ti.paint, ti.imagefactory, com.novarum.bluetooth, ti.playservices, ti.barcode]",
        runtime.externalModules.keySet().toString());
    assertEquals(ti.playservices.CommonJsSourceProvider.class, V8Runtime.commonJsModules.get("ti.playservices"));
    List<String> infos = new ArrayList<>();
    for (KrollModuleInfo info : KrollModule.getCustomModuleInfos()) {
      infos.add(info.getId() + (info.getIsJSModule() ? " JS" : ""));
    }
    assertEquals("[ti.cloudpush, ti.map, ti.paint, ti.imagefactory, com.novarum.bluetooth, ti.playservices JS, ti.barcode]",
        infos.toString());
    FilldorActivity activity = Robolectric.buildActivity(FilldorActivity.class).setup().get();
    assertTrue(activity.isResumed());
  }
}
