// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): the answer to a request,
// code 0 on success.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
