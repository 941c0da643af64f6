package com.PrinoLin;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app's encrypted assets are not part of this project, so this reader holds none and answers no asset.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
  @Override
  public String readAsset(String path) {
    // Every path gets null, whether or not such an asset exists.
    return null;
  }
}
