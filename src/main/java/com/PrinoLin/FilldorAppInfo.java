/*
 * Supplies fixed application metadata to the Titanium runtime through ITiAppInfo. Every getter
 * returns a hard-coded literal, and the constructor keeps no reference to the application it
 * receives, so instances hold no state.
 */
package com.PrinoLin;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class FilldorAppInfo implements ITiAppInfo
{
  private static final String LCAT = "AppInfo";

  public FilldorAppInfo(TiApplication app) {
  }

  public String getDeployType() {
    return "production";
  }

  @Override
  public String getId() {
    return "com.PrinoLin";
  }

  @Override
  public String getName() {
    return "FillDor";
  }

  @Override
  public String getVersion() {
    return "2.15.0";
  }

  @Override
  public String getPublisher() {
    return "Example Publisher";
  }

  @Override
  public String getUrl() {
    return "http://www.publisher.example";
  }

  @Override
  public String getCopyright() {
    return "2020 by Example Publisher";
  }

  @Override
  public String getDescription() {
    return "undefined";
  }

  @Override
  public String getIcon() {
    return "appicon.png";
  }

  /**
   * Always false, so analytics are reported as disabled no matter how the runtime is configured.
   */
  @Override
  public boolean isAnalyticsEnabled() {
    return false;
  }

  @Override
  public String getGUID() {
    return "00000000-0000-0000-0000-000000000000";
  }

  @Override
  public boolean isFullscreen() {
    // Always false, so this metadata never asks for fullscreen.
    return false;
  }

@Override
public String getBuildType() {
	return "";
}
}
