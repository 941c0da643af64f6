// Stand-in for the bundled module's bootstrap class com.novarum.bluetooth.NovarumbluetoothBootstrap (the module can't be had here).
package com.novarum.bluetooth;

public final class NovarumbluetoothBootstrap
{
}
