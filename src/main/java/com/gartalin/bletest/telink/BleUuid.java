/*
 * Holds, as constants, the UUIDs of a custom mesh GATT service and its status, command, OTA and
 * pair characteristics, plus firmware-info and name entries. It also holds the opcode bytes of the
 * pairing exchange.
 */
package com.gartalin.bletest.telink;

import java.util.UUID;

public class BleUuid {
    /**
     * The four mesh characteristics repeat the mesh service UUID except for the last byte, 0x11 to
     * 0x14 against the service's 0x10. The other entries are 16-bit IDs placed in the Bluetooth
     * base UUID, which ends in 0000-1000-8000-00805f9b34fb.
     */
    public final static UUID
            SERVICE_JBTMESH = UUID.fromString("4a425453-4720-4d65-7368-204c45441910"),
    CHARA_FIRMWARE_VERSION=UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"),
    SERVICE_FIRMWARE_INFO=UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
            CHARA_JBTMESH_STATUS = UUID.fromString("4a425453-4720-4d65-7368-204c45441911"),
            CHARA_JBTMESH_COMMAND = UUID.fromString("4a425453-4720-4d65-7368-204c45441912"),
            CHARA_JBTMESH_OTA = UUID.fromString("4a425453-4720-4d65-7368-204c45441913"),
            CHARA_JBTMESH_PAIR = UUID.fromString("4a425453-4720-4d65-7368-204c45441914"),
            SERVICE_JBTMESH_INFO = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
            CHARA_JBTMESH_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")

            ;

    /**
     * The opcodes run consecutively from 0x01 to 0x0e with no gaps, so each byte value names
     * exactly one pairing step.
     */
    public static final class Opcode {
        public static final byte BLE_GATT_OP_PAIR_REQ = 0x01,
                BLE_GATT_OP_PAIR_RSP = 0x02,
                BLE_GATT_OP_PAIR_REJECT = 0x03,
                BLE_GATT_OP_PAIR_NETWORK_NAME = 0x04,
                BLE_GATT_OP_PAIR_PASS = 0x05,
                BLE_GATT_OP_PAIR_LTK = 0x06,
                BLE_GATT_OP_PAIR_CONFIRM = 0x07,
                BLE_GATT_OP_PAIR_LTK_REQ = 0x08,
                BLE_GATT_OP_PAIR_LTK_RSP = 0x09,
                BLE_GATT_OP_PAIR_DELETE = 0x0a,
                BLE_GATT_OP_PAIR_DEL_RSP = 0x0b,
                BLE_GATT_OP_PAIR_ENC_REQ = 0x0c,
                BLE_GATT_OP_PAIR_ENC_RSP = 0x0d,
                BLE_GATT_OP_PAIR_ENC_FAIL = 0x0e;
    }
}
