/*
 * Orders devices by signal strength, strongest first: an RSSI of -40 sorts before -70, and equal
 * RSSI values compare as 0.
 */
package com.gartalin.bletest.scan;

import com.gartalin.bletest.base.BleDevice;

import java.util.Comparator;

public class CompareData implements Comparator<BleDevice> {
    @Override
    public int compare(BleDevice scanDevice1, BleDevice scanDevice2) {
        int rssi1 = scanDevice1.getRssi();
        int rssi2 = scanDevice2.getRssi();
        return rssi1 == rssi2 ? 0 : ((rssi1 < rssi2) ? 1 : -1);
    }
}
