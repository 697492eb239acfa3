// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): onResponse answers the
// subscription (code 0 on success); onNotify gets each value the characteristic notifies.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
