// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): the status codes that
// BluetoothClient hands to connect-status listeners.
package com.inuker.bluetooth.library;

public class Constants {
    public static final int STATUS_DISCONNECTED = 0x20;
}
