// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): a scan record parsed into its
// AD structures, each [length][type][data]; a zero length ends the record.
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Beacon {
    public List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.type = scanRecord[i + 1] & 0xff;
            item.bytes = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            mItems.add(item);
            i += length + 1;
        }
    }
}
