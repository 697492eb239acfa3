/*
 * Builds and sends short device commands over Bluetooth mesh. Each setter turns its arguments into
 * a three-byte parameter block. sendMsgNoResponse raises a sequence number, wraps the block behind
 * a ten-byte header, encrypts the result with MeshAgreement keyed by the MAC bytes and that
 * sequence, then writes it without response. One instance is shared through getInstance, so every
 * caller uses the same sequence counter and client.
 */
package com.gartalin.bletest.panel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.gartalin.bletest.telink.BleUuid;
import com.gartalin.bletest.telink.MeshAgreement;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.telink.util.ArraysUtils;

public class FirePlace{
    /**
     * Shared by all sends and raised before each packet, so the first packet carries 1.
     */
    private int seq =0;

    private static FirePlace instance;
    private BluetoothGattCharacteristic controlCharacter;
    private BluetoothClient mClient;
    static final int OFFSET = 10;


    /**
     * Creates the single instance on first use; the client is stored only while none is set, so
     * later calls with another client keep using the first one.
     */
    public static FirePlace getInstance(BluetoothClient mClient){
        if (instance==null){
            instance = new FirePlace();
        }
        if (instance.mClient == null){
            instance.mClient = mClient;
        }
        return instance;
    }

    public void setTemperature(String mac, int index, int data) {
        // The index goes in the high nibble and the command code in the low one: index 2 gives (2
        // << 4) + 1 = 0x21. The cast keeps only the low eight bits.
        byte type = (byte) ((index << 4) + 0x01);
        byte[] params = {(byte) 0x00, type, (byte) data};
        sendMsgNoResponse(mac,params);
    }

    public void setHeater(String mac, int index, int data){
        byte type = (byte)((index<< 4) + 0x02);
        byte[] params = { (byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }

    public void setTimer(String mac,int index, int data){
        byte type = (byte)((index<< 4) + 0x03);
        byte[] params = { (byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }

    public void power(String mac,  int index, boolean isOn){
        byte type = (byte)((index<< 4) + 0x04);
        // The data byte is 0x00 for on and 0x02 for off.
        byte[] params = { (byte)0x00, type, (byte) (isOn?0x00:0x02) };
        sendMsgNoResponse(mac,params);
    }


    public void setDimmer(String mac,int index, int data){
        byte type = (byte)((index<< 4) + 0x05);
        byte[] params = { (byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }

    public void setSpeed(String mac,int data){
        // Speed and flame use fixed type bytes with no index; 0x28 is what setPublicCommon builds
        // for pid 2 and cmd 8.
        byte type = (byte)(0x28);
        byte[] params = { (byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }

    public void setFlame(String mac,int data){
        byte type = (byte)(0x29);
        byte[] params = { (byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }

    public void setbabyLock(String mac, int index, boolean isOn){
        byte type = (byte)((index<< 4) + 0x06);
        byte[] params = { (byte)0x00, type, (byte) (isOn?0x01:0x00) };
        sendMsgNoResponse(mac,params);
    }

    public void requestAllState(String mac, int index){
        byte type = (byte)((index<< 4) + 0x07);
        byte[] params = { (byte)0x00, type, (byte) (0x01) };
        sendMsgNoResponse(mac,params);
    }

    public void setPublicCommon(String mac, int pid, int cmd, int data ){
        // cmd is added without masking, so a cmd of 16 or more changes the high nibble: pid 1 with
        // cmd 16 gives 0x20.
        byte type = (byte) ((pid << 4) + cmd);
        byte[] params={(byte)0x00, type, (byte) data };
        sendMsgNoResponse(mac,params);
    }


    public void sendMsgNoResponse(String mac, byte[] bufarry) {
        seq++;
        byte[] packageData = packageData(bufarry,mac,seq);
        // The same seq goes into the header and into the encryption, so the two always match for a
        // packet.
        byte[] encryptedData = MeshAgreement.getInstance().encryptData(packageData,hexStringToByteArray(mac),seq);
        // writeNoRsp does not wait for the device to acknowledge; the callback only logs the write
        // status code.
        mClient.writeNoRsp(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_COMMAND, encryptedData, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.e("re",""+code);
            }
        });
    }


    public byte[] hexStringToByteArray(String mAddress) {

        // Colons are dropped, then each pair of hex digits becomes one byte: "0A:1B" gives {0x0A,
        // 0x1B}.
        String s = mAddress.replace(":", "");
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public byte[] packageData(byte[] parameters, String mac, int seq) {
        int len = parameters.length;

        byte[] mBytes = new byte[OFFSET + len];
        // The low 24 bits of seq go in least significant byte first, and higher bits are dropped:
        // seq 258 gives 0x02, 0x01, 0x00.
        mBytes[0] =(byte) (seq & 0xff);
        mBytes[1] =(byte) (seq>>8 & 0xff);
        mBytes[2] =(byte) (seq>>16 & 0xff);
        mBytes[3] =(byte) 0x00;
        mBytes[4] = 0;

        mBytes[5] = 0;
        mBytes[6] = 0;

        mBytes[7] =( byte)0xE4;

        mBytes[8] =( byte)0x11;
        mBytes[9] =( byte)0x02;
        // Parameters start at OFFSET 10, right after the header, so a three-byte block makes a
        // 13-byte packet.
        System.arraycopy(parameters, 0, mBytes, OFFSET, parameters.length);
        Log.w("pkt", ArraysUtils.bytesToHexString(mBytes, " , "));

        return mBytes;
    }

}
