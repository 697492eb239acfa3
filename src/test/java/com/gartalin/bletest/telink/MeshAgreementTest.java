/*
 * Checks MeshAgreement's crypto pieces: taes as AES-128 on byte-reversed arrays, the 17-byte login
 * packet made of 0x0c, a random value and a proof, and data passed through unchanged while no
 * session key exists.
 */
package com.gartalin.bletest.telink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;

/** The rules of the mesh security that login, commands and reports rest on. */
public class MeshAgreementTest {

    /**
     * The leading 01 keeps zero bytes that BigInteger would drop, and the copy cuts it off again:
     * "0001" becomes 01 00 01, then 00 01.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    private static byte[] reversed(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    @Test
    public void taesIsAesOnReversedBytes() {
        // FIPS-197 appendix C.1
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = hex("69c4e0d86a7b0430d8cdb78070b4c55a");
        // An AES-128 known answer: with key and plain text reversed on the way in, the cipher text
        // comes out reversed.
        assertArrayEquals(reversed(cipher), MeshAgreement.taes(reversed(key), reversed(plain)));
    }

    @Test
    public void loginPacketCarriesAFreshRandomAndItsProof() {
        byte[] first = MeshAgreement.getInstance().loginPacket("SWEI", "054321");
        byte[] second = MeshAgreement.getInstance().loginPacket("SWEI", "054321");
        assertEquals(17, first.length);
        assertEquals(0x0c, first[0]);
        // Each packet draws a new 8-byte random value at bytes 1-8, so two logins differ.
        assertFalse(Arrays.equals(first, second));
        byte[] randm = Arrays.copyOfRange(second, 1, 9);
        byte[] np = Arrays.copyOf("SWEI".getBytes(), 16);
        byte[] password = "054321".getBytes();
        for (int i = 0; i < password.length; i++) {
            np[i] ^= password[i];
        }
        // The proof at bytes 9-16 is the first 8 bytes of taes, keyed by the random value padded
        // to 16 bytes, over the name padded to 16 bytes and XORed with the password.
        byte[] proof = MeshAgreement.taes(Arrays.copyOf(randm, 16), np);
        assertArrayEquals(Arrays.copyOf(proof, 8), Arrays.copyOfRange(second, 9, 17));
    }

    @Test
    public void withoutASessionKeyDataGoesAsItIs() {
        MeshAgreement mesh = MeshAgreement.getInstance();
        mesh.loginPacket("SWEI", "054321");
        // This one-byte pair reply leaves no session key, which the two assertions below rely on.
        mesh.processPairData("11:22:33:44:55:66", new byte[]{0x0e});
        byte[] packet = new byte[13];
        packet[0] = 1;
        // assertSame: the very same array comes back, neither copied nor encrypted.
        assertSame(packet, mesh.encryptData(packet, hex("112233445566"), 1));
        byte[] report = new byte[20];
        assertSame(report, mesh.decryptData(report, "11:22:33:44:55:66"));
    }
}
