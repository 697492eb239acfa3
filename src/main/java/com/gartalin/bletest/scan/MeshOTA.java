package com.gartalin.bletest.scan;

import com.gartalin.bletest.telink.BleUuid;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends a firmware image to a logged-in fireplace over the OTA characteristic: 16-byte pieces, the
 * last padded with 0xff, each packet being its index, the piece and the CRC-16 of both, little
 * endian; then an end packet with the packet count, which the fireplace answers with 0 when the
 * whole image arrived.
 */
public class MeshOTA {
    private static final int PIECE = 16;

    public interface OTACallback {
        void onStart(int maxProgressValue);

        void onSuccess();

        void onFailed();

        void onProgressUpdated(int progress);
    }

    private BluetoothClient client;
    private String mac;
    private byte[] image;
    private int count;
    private OTACallback callback;

    public MeshOTA(BluetoothClient client, String mac) {
        this.client = client;
        this.mac = mac;
    }

    public void start(InputStream inputStream, OTACallback callback) {
        this.callback = callback;
        try {
            if (inputStream == null) {
                throw new IOException("No firmware image");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            inputStream.close();
            image = out.toByteArray();
        } catch (IOException e) {
            callback.onFailed();
            return;
        }
        if (image.length == 0) {
            callback.onFailed();
            return;
        }
        count = (image.length + PIECE - 1) / PIECE;
        callback.onStart(count);
        sendPacket(0);
    }

    /**
     * Each packet is written when the write of the one before has been answered.
     */
    private void sendPacket(final int index) {
        if (index == count) {
            byte[] end = {(byte) count, (byte) (count >> 8)};
            client.write(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_OTA, end, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    if (code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed();
                    }
                }
            });
            return;
        }
        client.writeNoRsp(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_OTA, packet(index), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    callback.onProgressUpdated(index + 1);
                    sendPacket(index + 1);
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    byte[] packet(int index) {
        byte[] packet = new byte[20];
        packet[0] = (byte) index;
        packet[1] = (byte) (index >> 8);
        Arrays.fill(packet, 2, 18, (byte) 0xff);
        int from = index * PIECE;
        System.arraycopy(image, from, packet, 2, Math.min(PIECE, image.length - from));
        int crc = crc16(packet, 18);
        packet[18] = (byte) crc;
        packet[19] = (byte) (crc >> 8);
        return packet;
    }

    /**
     * CRC-16 with the reflected polynomial 0xA001, starting at 0xFFFF.
     */
    static int crc16(byte[] data, int length) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }
}
