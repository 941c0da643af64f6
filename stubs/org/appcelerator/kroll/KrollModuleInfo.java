// Stand-in for the Titanium host's module metadata (the host can't be had here).
package org.appcelerator.kroll;

public class KrollModuleInfo
{
  private final String name, id, version;
  private boolean isJSModule;

  public KrollModuleInfo(String name, String id, String guid, String version, String description,
      String author, String license, String copyright) {
    this.name = name;
    this.id = id;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public String getVersion() {
    return version;
  }

  public boolean getIsJSModule() {
    return isJSModule;
  }

  public void setIsJSModule(boolean value) {
    isJSModule = value;
  }
}
