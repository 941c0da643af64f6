/*
 * Boots the Titanium application. It installs app metadata and asset handling, then runs the base
 * startup. It then builds one V8 runtime, registers each external native module by loading its
 * bootstrap class by name, and initialises the Kroll runtime with it. After postOnCreate it
 * records descriptive info for every module and calls the bluetooth module's static onAppCreate
 * hook by reflection. Any missing class or failing hook aborts onCreate with a RuntimeException,
 * so startup never continues with only some of the modules.
 */
package com.PrinoLin;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetCache;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class FilldorApplication extends TiApplication
{
  /**
   * Log tag for every startup failure reported below.
   */
  private static final String TAG = "FilldorApplication";

  @Override
  public void onCreate() {
    // appInfo, the asset crypt and the asset cache are all set before super.onCreate(), so they
    // already exist while the base class initialises. Moving them after that call changes what the
    // base startup finds.
    appInfo = new FilldorAppInfo(this);
    KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
    KrollAssetCache.init(this);
    super.onCreate();
    postAppInfo();

    //Load external modules
    V8Runtime runtime = new V8Runtime();

    // Each block resolves a bootstrap class by its fully qualified name and registers it on this
    // runtime. The first argument is the id the module is registered under, so the id and class
    // must stay paired.
    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.cloudpush.CloudpushBootstrap");
      runtime.addExternalModule("ti.cloudpush", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.cloudpush.CloudpushBootstrap");
      // Catching Throwable also covers ClassNotFoundException and linkage errors. Unchecked
      // exceptions are rethrown unchanged, and anything else, including checked exceptions and
      // Errors, is wrapped, so onCreate stops at the first module that fails to load.
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.map.MapBootstrap");
      runtime.addExternalModule("ti.map", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.map.MapBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.paint.PaintBootstrap");
      runtime.addExternalModule("ti.paint", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.paint.PaintBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.imagefactory.ImageFactoryBootstrap");
      runtime.addExternalModule("ti.imagefactory", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.imagefactory.ImageFactoryBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("com.novarum.bluetooth.NovarumbluetoothBootstrap");
      runtime.addExternalModule("com.novarum.bluetooth", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "com.novarum.bluetooth.NovarumbluetoothBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.playservices.PlayServicesBootstrap");
      runtime.addExternalModule("ti.playservices", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.playservices.PlayServicesBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    // ti.playservices is registered a second time here as a CommonJS module, through a static call
    // on V8Runtime rather than on this runtime instance. Like the native registrations, it happens
    // before KrollRuntime.init.
    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class sourceProviderClass = Class.forName("ti.playservices.CommonJsSourceProvider");
      V8Runtime.addExternalCommonJsModule("ti.playservices", sourceProviderClass);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external CommonJS module: " + "ti.playservices.CommonJsSourceProvider");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    try {
      @SuppressWarnings({"unchecked", "rawtypes"})
      Class clazz = Class.forName("ti.barcode.BarcodeBootstrap");
      runtime.addExternalModule("ti.barcode", clazz);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to add external module: " + "ti.barcode.BarcodeBootstrap");
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    // Initialize the V8 runtime with built-in JavaScript modules and external V8 modules.
    KrollRuntime.init(this, runtime);

    // Runs only after KrollRuntime.init, so the runtime and all external modules registered above
    // are in place before post-creation startup.
    postOnCreate();

    // Descriptive records for the modules are added after runtime startup. The arguments are
    // positional strings, so their order must match the KrollModuleInfo constructor or a module is
    // silently mislabelled.
    KrollModule.addCustomModuleInfo(new KrollModuleInfo("cloudpush","ti.cloudpush","2d542783-c83c-4597-bd61-1073aa16ece2","6.0.1","ACS Push notifications for Android","Alex Reed, Sam Carter, Lee Park and Chris Dale","Appcelerator Commercial License","Copyright (c) 2012-2019 by Axway, Inc."));
KrollModule.addCustomModuleInfo(new KrollModuleInfo("map","ti.map","f0d8fd44-86d2-4730-b67d-bd454577aeee","4.5.0","External version of Map module to support new Google Map v2 sdk","Appcelerator","Apache Public License v2","Copyright (c) 2013-present by Axway, Inc."));
KrollModule.addCustomModuleInfo(new KrollModuleInfo("tipaintandroid","ti.paint","b8b1e587-57de-4ad6-b23c-11c28a0c0837","4.0.0","tipaintandroid","Example Publisher","Specify your license","Copyright (c) 2017 by Your Company"));
KrollModule.addCustomModuleInfo(new KrollModuleInfo("imagefactory","ti.imagefactory","0aab25d7-0486-40ab-94a3-ed4f9a293414","4.0.0","Image Factory","Sam Carter","Apache License, Version 2.0","Copyright (c) 2013-2017 by Appcelerator,  Inc."));
	

    // Looks up a public onAppCreate(TiApplication) by reflection and invokes it with a null
    // receiver, which only succeeds for a static method. This gives the bluetooth module an
    // application-level startup hook once the runtime is initialised.
    try {
	Class<?> moduleClass = Class.forName("com.novarum.bluetooth.NovarumbluetoothModule");
	    Method method = moduleClass.getMethod("onAppCreate", TiApplication.class);
	    method.invoke(null, this);
	} catch (Throwable e) {
	    Throwable tempException = e;
    	    Log.e(TAG, "Error invoking: " + "com.novarum.bluetooth.NovarumbluetoothModule" + "." + "onAppCreate" + "()");
	    // Method.invoke wraps anything the hook throws in InvocationTargetException, and
	    // unwrapping it rethrows the hook's own failure. For example, a hook throwing
	    // IllegalStateException reaches the caller as that IllegalStateException rather than as a
	    // reflection error. A wrapper with no cause is kept as is.
	    if (tempException instanceof InvocationTargetException && ((InvocationTargetException) tempException).getCause() != null) {
	        tempException = ((InvocationTargetException) tempException).getCause();
	    }
	    throw tempException instanceof RuntimeException ? (RuntimeException) tempException : new RuntimeException(tempException);
	}
	// Reached only if onAppCreate returned normally, because any failure above throws out of
	// onCreate before this record is added.
	KrollModule.addCustomModuleInfo(new KrollModuleInfo("novarumbluetooth","com.novarum.bluetooth","71190a4e-40bf-480b-b733-5ec4cca80e81","4.14","novarumbluetooth","Your Name","Specify your license","Copyright (c) 2017 by Your Company"));
// setIsJSModule(true) flags playservices as a JavaScript module, matching its CommonJS
// registration, and the flag is set before the record is added.
KrollModuleInfo tempModuleInfo = new KrollModuleInfo("playservices","ti.playservices","32184149-411f-436b-92a8-c6ddb98a5fb6","16.1.3","Titanium Google Play Services module.","","Apache Public License v2","Copyright (c) 2017-2019 by Axway Appcelerator");tempModuleInfo.setIsJSModule(true);KrollModule.addCustomModuleInfo(tempModuleInfo);
KrollModule.addCustomModuleInfo(new KrollModuleInfo("barcode","ti.barcode","fe2e658e-0eaf-44a6-b6d1-c074d6b986a3","4.1.0","Lets you process 1D/2D barcodes.","Robin Hale & Sam Carter","Apache License, Version 2.0","Copyright (c) 2010-2016 by Appcelerator, Inc."));

  }

  public void verifyCustomModules(TiRootActivity root) {
  }
}
