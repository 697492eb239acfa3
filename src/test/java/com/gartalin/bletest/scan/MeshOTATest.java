/*
 * Checks MeshOTA's firmware packets and its failure reports, recording every callback into a list
 * in call order. No fireplace with the MAC used is in range.
 */
package com.gartalin.bletest.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.inuker.bluetooth.library.BluetoothClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The firmware packets and the ways an upgrade fails. */
@RunWith(RobolectricTestRunner.class)
public class MeshOTATest {

    @Test
    public void packetsCarryIndexPaddedPieceAndCrc() {
        // 0x4b37 is crc16's result for the standard nine-digit check string, which pins down the
        // CRC variant.
        assertEquals(0x4b37, MeshOTA.crc16("123456789".getBytes(StandardCharsets.US_ASCII), 9));

        // 300 full 16-byte pieces plus 3 bytes make 301 packets, and onStart reports 301 as its
        // maximum.
        byte[] image = new byte[16 * 300 + 3];
        Arrays.fill(image, (byte) 0x5a);
        MeshOTA ota = new MeshOTA(new BluetoothClient(RuntimeEnvironment.getApplication()), "A4:C1:38:00:00:01");
        List<Integer> calls = new ArrayList<>();
        ota.start(new ByteArrayInputStream(image), callback(calls));
        assertEquals(301, (int) calls.get(0));

        // In the last packet, bytes 0-1 hold the index 300, low byte first. Bytes 2-17 hold the 3
        // image bytes followed by 13 bytes of 0xff padding, and bytes 18-19 hold the CRC of bytes
        // 0-17, low byte first.
        byte[] last = ota.packet(300);
        assertEquals(300, (last[0] & 0xff) | (last[1] & 0xff) << 8);
        byte[] piece = new byte[16];
        Arrays.fill(piece, (byte) 0xff);
        Arrays.fill(piece, 0, 3, (byte) 0x5a);
        assertArrayEquals(piece, Arrays.copyOfRange(last, 2, 18));
        int crc = MeshOTA.crc16(last, 18);
        assertEquals(crc, (last[18] & 0xff) | (last[19] & 0xff) << 8);
    }

    @Test
    public void missingEmptyOrUnsentImageFails() {
        BluetoothClient client = new BluetoothClient(RuntimeEnvironment.getApplication());
        // A null stream, an empty one, and a 40-byte image with no device in range to receive it
        // must each end in onFailed.
        for (InputStream image : new InputStream[]{null, new ByteArrayInputStream(new byte[0]),
                new ByteArrayInputStream(new byte[40])}) {
            List<Integer> calls = new ArrayList<>();
            new MeshOTA(client, "A4:C1:38:00:00:01").start(image, callback(calls));
            // BluetoothClient answers later on the main looper, so its queued callbacks must run
            // before the last recorded call is read.
            ShadowLooper.idleMainLooper();
            assertEquals(-1, (int) calls.get(calls.size() - 1));
        }
    }

    /** Records onStart's maximum, each progress, 0 for success and -1 for failure. */
    private static MeshOTA.OTACallback callback(final List<Integer> calls) {
        return new MeshOTA.OTACallback() {
            @Override
            public void onStart(int maxProgressValue) {
                calls.add(maxProgressValue);
            }

            @Override
            public void onSuccess() {
                calls.add(0);
            }

            @Override
            public void onFailed() {
                calls.add(-1);
            }

            @Override
            public void onProgressUpdated(int progress) {
                calls.add(progress);
            }
        };
    }
}
