/*
 * Holds one Bluetooth device as a Realm record keyed by its MAC string, with a nickname and mesh
 * address that are stored and a signal strength that lives only in memory.
 */
package com.gartalin.bletest.base;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class BleDevice extends RealmObject {

    /**
     * Primary key, so no two stored devices can share a MAC.
     */
    @PrimaryKey
    String mac;
    String nick;
    /**
     * Realm ignores this field, so it is never persisted; it starts at -127 on every new object
     * unless the four-argument constructor sets it.
     */
    @Ignore
    int rssi = -127;
    int meshAddress;

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    /**
     * Realm needs this no-argument constructor to build objects it loads.
     */
    public BleDevice() {

    }

    public BleDevice(String mac, String nick) {
        this.mac = mac;
        this.nick = nick;
    }

    public BleDevice(String mac, String nick, int rssi, int meshAddress) {
        this.mac = mac;
        this.nick = nick;
        this.rssi = rssi;
        this.meshAddress = meshAddress;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
