/*
 * Declares getter and setter pairs for three stored values: a mac string, an integer mesh address
 * and a nick string.
 */
package io.realm;

public interface BleDeviceRealmProxyInterface {
    public String realmGet$mac();
    public void realmSet$mac(String value);
    public int realmGet$meshAddress();
    public void realmSet$meshAddress(int value);
    public String realmGet$nick();
    public void realmSet$nick(String value);
}
