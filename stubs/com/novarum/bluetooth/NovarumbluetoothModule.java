// Stand-in for the bundled module class com.novarum.bluetooth.NovarumbluetoothModule (the module can't be had here).
package com.novarum.bluetooth;

import org.appcelerator.titanium.TiApplication;

public final class NovarumbluetoothModule
{
  public static void onAppCreate(TiApplication app) {
  }
}
