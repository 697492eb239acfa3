// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): the answer to a request,
// code 0 on success.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
