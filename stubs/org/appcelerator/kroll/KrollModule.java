// Stand-in for the Titanium host's module base class (the host can't be had here).
package org.appcelerator.kroll;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class KrollModule
{
  private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<>();

  public static void addCustomModuleInfo(KrollModuleInfo info) {
    customModuleInfos.put(info.getId(), info);
  }

  public static Collection<KrollModuleInfo> getCustomModuleInfos() {
    return customModuleInfos.values();
  }
}
