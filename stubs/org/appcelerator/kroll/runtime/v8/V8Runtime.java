// Stand-in for the Titanium host's V8 runtime (the host can't be had here); it only keeps what is registered.
package org.appcelerator.kroll.runtime.v8;

import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime
{
  public static final Map<String, Class<?>> commonJsModules = new LinkedHashMap<>();
  public final Map<String, Class<?>> externalModules = new LinkedHashMap<>();

  public void addExternalModule(String libName, Class<?> moduleClass) {
    externalModules.put(libName, moduleClass);
  }

  public static void addExternalCommonJsModule(String id, Class<?> sourceProvider) {
    commonJsModules.put(id, sourceProvider);
  }
}
