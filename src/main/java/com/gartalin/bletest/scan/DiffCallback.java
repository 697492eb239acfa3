/*
 * Tells DiffUtil how two device lists differ: rows hold the same device when their MACs match, and
 * they are unchanged when their RSSI is equal. A changed row gets a Bundle payload that carries
 * only the new RSSI under the key "rssi", so a partial bind can update the signal text.
 */
package com.gartalin.bletest.scan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.gartalin.bletest.base.BleDevice;

import java.util.List;

class DiffCallback extends DiffUtil.Callback {

    private List<BleDevice> oldScanDevices;
    private List<BleDevice> newScanDevices;

    DiffCallback(List<BleDevice> oldScanDevices, List<BleDevice> newScanDevices) {
        this.oldScanDevices = oldScanDevices;
        this.newScanDevices = newScanDevices;
    }

    @Override
    public int getOldListSize() {
        return oldScanDevices.size();
    }

    @Override
    public int getNewListSize() {
        return newScanDevices.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldScanDevices.get(oldItemPosition).getMac().equals(newScanDevices.get(newItemPosition).getMac());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Only RSSI counts as content, so a nick change on its own is not reported.
        return oldScanDevices.get(oldItemPosition).getRssi() == newScanDevices.get(newItemPosition).getRssi();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        BleDevice newData = newScanDevices.get(newItemPosition);
        Bundle diffBundle = new Bundle();
        diffBundle.putInt("rssi", newData.getRssi());
        return diffBundle;
    }
}
