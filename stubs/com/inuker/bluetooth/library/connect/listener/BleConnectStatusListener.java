// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): told when the link to a MAC
// changes, with Constants.STATUS_DISCONNECTED when it is lost.
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
