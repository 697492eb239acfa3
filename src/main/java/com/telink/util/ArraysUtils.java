package com.telink.util;

public final class ArraysUtils {

    private ArraysUtils() {
    }

    /**
     * Two upper-case hex digits a byte, joined by the separator: {0x1a, 0x2b} with ":" gives "1A:2B".
     */
    public static String bytesToHexString(byte[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", array[i] & 0xff));
        }
        return sb.toString();
    }
}
