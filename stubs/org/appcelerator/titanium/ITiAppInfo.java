// Stand-in for the Titanium host's app-info interface (the host can't be had here).
package org.appcelerator.titanium;

public interface ITiAppInfo
{
  String getId();
  String getName();
  String getVersion();
  String getPublisher();
  String getUrl();
  String getCopyright();
  String getDescription();
  String getIcon();
  boolean isAnalyticsEnabled();
  String getGUID();
  boolean isFullscreen();
  String getBuildType();
}
