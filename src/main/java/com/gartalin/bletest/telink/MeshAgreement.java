package com.gartalin.bletest.telink;

import com.telink.util.ArraysUtils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Telink mesh security: the login on the pair characteristic and, with the session key it gives,
 * the MIC and CTR encryption of commands and status notifications. Every AES step is taes.
 */
public class MeshAgreement {
    private static MeshAgreement instance;

    private final SecureRandom random = new SecureRandom();
    /**
     * Session keys by MAC, written without colons in upper case.
     */
    private final Map<String, byte[]> sessionKeys = new HashMap<>();
    /**
     * name XOR password and the random of the last login packet, for the answer to it.
     */
    private byte[] np;
    private byte[] randm;

    public static synchronized MeshAgreement getInstance() {
        if (instance == null) {
            instance = new MeshAgreement();
        }
        return instance;
    }

    /**
     * PAIR_ENC_REQ, 8 random bytes, then the first 8 bytes of taes(randm + 8 zeros, np).
     */
    public synchronized byte[] loginPacket(String name, String password) {
        np = xor(pad16(name), pad16(password));
        randm = new byte[8];
        random.nextBytes(randm);
        byte[] proof = taes(concat(randm, new byte[8]), np);
        byte[] packet = new byte[17];
        packet[0] = BleUuid.Opcode.BLE_GATT_OP_PAIR_ENC_REQ;
        System.arraycopy(randm, 0, packet, 1, 8);
        System.arraycopy(proof, 0, packet, 9, 8);
        return packet;
    }

    /**
     * On PAIR_ENC_RSP keeps the session key taes(np, randm + rands) for the MAC.
     */
    public synchronized void processPairData(String mac, byte[] data) {
        if (data != null && data.length >= 9 && data[0] == BleUuid.Opcode.BLE_GATT_OP_PAIR_ENC_RSP && np != null) {
            byte[] rands = Arrays.copyOfRange(data, 1, 9);
            sessionKeys.put(key(mac), taes(np, concat(randm, rands)));
        }
    }

    /**
     * Puts the MIC of packet[5..] into bytes 3 and 4, then encrypts packet[5..]. The packet goes out
     * as it is when there is no session key for the MAC.
     */
    public synchronized byte[] encryptData(byte[] packet, byte[] macBytes, int seq) {
        byte[] sk = sessionKeys.get(ArraysUtils.bytesToHexString(macBytes, ""));
        if (sk == null) {
            return packet;
        }
        byte[] nonce = {macBytes[5], macBytes[4], macBytes[3], macBytes[2], 0x01, packet[0], packet[1], packet[2]};
        byte[] payload = Arrays.copyOfRange(packet, 5, packet.length);
        byte[] out = packet.clone();
        byte[] mic = mic(sk, nonce, payload);
        out[3] = mic[0];
        out[4] = mic[1];
        System.arraycopy(ctr(sk, nonce, payload), 0, out, 5, payload.length);
        return out;
    }

    /**
     * Decrypts bytes 7.. of a status notification. It is returned as it is when there is no
     * session key for the MAC.
     */
    public synchronized byte[] decryptData(byte[] value, String mac) {
        byte[] sk = sessionKeys.get(key(mac));
        if (sk == null || value.length < 8) {
            return value;
        }
        String hex = key(mac);
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] nonce = {macBytes[5], macBytes[4], macBytes[3], value[0], value[1], value[2], value[3], value[4]};
        byte[] out = value.clone();
        byte[] payload = ctr(sk, nonce, Arrays.copyOfRange(value, 7, value.length));
        System.arraycopy(payload, 0, out, 7, payload.length);
        return out;
    }

    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    private static byte[] mic(byte[] sk, byte[] nonce, byte[] payload) {
        byte[] c = taes(sk, concat(nonce, new byte[]{(byte) payload.length}, new byte[7]));
        for (int i = 0; i < payload.length; i += 16) {
            for (int j = i; j < Math.min(i + 16, payload.length); j++) {
                c[j - i] ^= payload[j];
            }
            c = taes(sk, c);
        }
        return c;
    }

    private static byte[] ctr(byte[] sk, byte[] nonce, byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i += 16) {
            byte[] stream = taes(sk, concat(new byte[]{(byte) (i / 16)}, nonce, new byte[7]));
            for (int j = i; j < Math.min(i + 16, out.length); j++) {
                out[j] ^= stream[j - i];
            }
        }
        return out;
    }

    /**
     * AES-128/ECB of the reversed block under the reversed key, the result reversed.
     */
    static byte[] taes(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reverse(key), "AES"));
            return reverse(cipher.doFinal(reverse(block)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    private static byte[] pad16(String text) {
        return Arrays.copyOf(text.getBytes(Charset.forName("UTF-8")), 16);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
