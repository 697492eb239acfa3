// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): one AD structure of a scan
// record: its type (unsigned) and the bytes after the type byte.
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    public int type;
    public byte[] bytes;
}
