// Stand-in for the electric fireplace, a Bluetooth LE device: a run places it in range and takes it
// out. It advertises, serves its GATT profile and follows the fireplace's protocol (Telink mesh
// login, encrypted commands and status reports, firmware upgrade), written on its own from that
// protocol, not from the app's code.
package fireplace;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Fireplace {
    public static final UUID SERVICE_MESH = mesh(0x10), STATUS = mesh(0x11), COMMAND = mesh(0x12),
            OTA = mesh(0x13), PAIR = mesh(0x14), SERVICE_DEVICE_INFO = sig(0x180a),
            FIRMWARE_VERSION = sig(0x2a26), SERVICE_ACCESS = sig(0x1800), DEVICE_NAME = sig(0x2a00);

    private static final List<Fireplace> IN_RANGE = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** How the fireplace reaches the phone it is connected to. */
    public interface Link {
        void onNotify(UUID service, UUID character, byte[] value);

        void onDropped();
    }

    public final String mac;
    public final int meshAddress;
    public final int model;
    public volatile int rssi;
    public final String meshName;
    private final String password;
    public String firmwareVersion;
    /** The version that a whole firmware image installs. */
    public String versionToInstall;
    /** Flags, complete local name and manufacturer data 0x43 0x05 with the mesh address. */
    public byte[] scanRecord;

    public boolean power;
    public int settingTemperature = 72;
    public int roomTemperature = 68;
    public int heater;
    public int timer;
    public int dimmer;
    public boolean childLocked;
    public int speed;
    public int flame;

    private Link link;
    private byte[] sessionKey;
    private byte[] pairAnswer;
    private boolean reporting;
    private int reportSeq;
    private int otaNext;
    private boolean otaBroken;

    public Fireplace(String mac, int meshAddress, int model, int rssi, String meshName, String password,
                     String firmwareVersion) {
        this.mac = mac;
        this.meshAddress = meshAddress;
        this.model = model;
        this.rssi = rssi;
        this.meshName = meshName;
        this.password = password;
        this.firmwareVersion = firmwareVersion;
        this.versionToInstall = firmwareVersion;
        byte[] name = meshName.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[13];
        data[0] = 0x43;
        data[1] = 0x05;
        data[11] = (byte) meshAddress;
        data[12] = (byte) (meshAddress >> 8);
        scanRecord = concat(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}, name,
                new byte[]{(byte) (data.length + 1), (byte) 0xff}, data);
    }

    public void placeInRange() {
        IN_RANGE.add(this);
    }

    public void takeOut() {
        IN_RANGE.remove(this);
        drop();
    }

    public static List<Fireplace> inRange() {
        return new ArrayList<>(IN_RANGE);
    }

    public static Fireplace find(String mac) {
        for (Fireplace fireplace : IN_RANGE) {
            if (fireplace.mac.equalsIgnoreCase(mac)) {
                return fireplace;
            }
        }
        return null;
    }

    public Map<UUID, List<UUID>> services() {
        Map<UUID, List<UUID>> services = new LinkedHashMap<>();
        services.put(SERVICE_MESH, Arrays.asList(STATUS, COMMAND, OTA, PAIR));
        services.put(SERVICE_DEVICE_INFO, Arrays.asList(FIRMWARE_VERSION));
        services.put(SERVICE_ACCESS, Arrays.asList(DEVICE_NAME));
        return services;
    }

    public synchronized void connect(Link link) {
        this.link = link;
        sessionKey = null;
        pairAnswer = null;
        reporting = false;
        otaNext = 0;
        otaBroken = false;
    }

    public synchronized boolean connected() {
        return link != null;
    }

    /** The phone closes the link. */
    public synchronized void disconnect() {
        link = null;
        sessionKey = null;
    }

    /** The fireplace drops the link (taken out of range, or restarting after an upgrade). */
    private synchronized void drop() {
        Link dropped = link;
        disconnect();
        if (dropped != null) {
            dropped.onDropped();
        }
    }

    /** @return the characteristic's value, or null when it has none to read */
    public synchronized byte[] read(UUID service, UUID character) {
        if (FIRMWARE_VERSION.equals(character)) {
            return firmwareVersion.getBytes(StandardCharsets.UTF_8);
        } else if (DEVICE_NAME.equals(character)) {
            return meshName.getBytes(StandardCharsets.UTF_8);
        } else if (PAIR.equals(character)) {
            return pairAnswer != null ? pairAnswer : new byte[]{0x0e};
        }
        return null;
    }

    /** @return the code of the write: 0 when taken, non-zero when refused */
    public synchronized int write(UUID service, UUID character, byte[] value) {
        if (PAIR.equals(character)) {
            pair(value);
        } else if (STATUS.equals(character)) {
            reporting = value.length > 0 && value[0] == 0x01;
        } else if (COMMAND.equals(character)) {
            command(value);
        } else if (OTA.equals(character)) {
            return ota(value);
        } else {
            return 1;
        }
        return 0;
    }

    private void pair(byte[] request) {
        sessionKey = null;
        pairAnswer = new byte[]{0x0e};
        byte[] np = xor(pad16(meshName), pad16(password));
        if (request.length != 17 || request[0] != 0x0c) {
            return;
        }
        byte[] randm = Arrays.copyOfRange(request, 1, 9);
        byte[] proof = Arrays.copyOf(aes(concat(randm, new byte[8]), np), 8);
        if (!Arrays.equals(proof, Arrays.copyOfRange(request, 9, 17))) {
            return;
        }
        byte[] rands = new byte[8];
        RANDOM.nextBytes(rands);
        sessionKey = aes(np, concat(randm, rands));
        pairAnswer = concat(new byte[]{0x0d}, rands, Arrays.copyOf(aes(concat(rands, new byte[8]), np), 8));
    }

    private void command(byte[] packet) {
        if (sessionKey == null || packet.length < 13) {
            return;
        }
        byte[] address = macBytes();
        byte[] nonce = {address[5], address[4], address[3], address[2], 0x01, packet[0], packet[1], packet[2]};
        byte[] payload = crypt(nonce, Arrays.copyOfRange(packet, 5, packet.length));
        byte[] mic = mic(nonce, payload);
        if (mic[0] != packet[3] || mic[1] != packet[4] || (payload[2] & 0xff) != 0xE4) {
            return;
        }
        int cmd = payload[6] & 0x0f;
        int data = payload[7] & 0xff;
        switch (cmd) {
            case 1: settingTemperature = data; break;
            case 2: heater = data; break;
            case 3: timer = data; break;
            case 4: power = data == 0x00; break;
            case 5: dimmer = data; break;
            case 6: childLocked = data == 1; break;
            case 7: report(4, 1, 2, 3, 5, 6, 8, 9); return;
            case 8: speed = data; break;
            case 9: flame = data; break;
            default: return;
        }
        report(cmd);
    }

    /** Notifies the records of the given commands, two to a packet. */
    private void report(int... cmds) {
        for (int i = 0; i < cmds.length; i += 2) {
            byte[] second = i + 1 < cmds.length ? record(cmds[i + 1]) : new byte[5];
            notifyStatus(concat(new byte[]{(byte) 0xdc, 0x43, 0x05}, record(cmds[i]), second));
        }
    }

    private byte[] record(int cmd) {
        int[] params;
        switch (cmd) {
            case 1: params = new int[]{settingTemperature, roomTemperature}; break;
            case 2: params = new int[]{heater, 0}; break;
            case 3: params = new int[]{timer, 0}; break;
            case 4: params = new int[]{power ? 1 : 0, 0}; break;
            case 5: params = new int[]{dimmer, 0}; break;
            case 6: params = new int[]{childLocked ? 1 : 0, 0}; break;
            case 8: params = new int[]{speed, 0}; break;
            default: params = new int[]{flame, 0}; break;
        }
        return new byte[]{(byte) meshAddress, 0, (byte) ((model << 4) | cmd), (byte) params[0], (byte) params[1]};
    }

    private void notifyStatus(byte[] payload) {
        if (link == null || sessionKey == null || !reporting) {
            return;
        }
        reportSeq++;
        byte[] address = macBytes();
        byte[] value = new byte[20];
        value[0] = (byte) reportSeq;
        value[1] = (byte) (reportSeq >> 8);
        value[2] = (byte) (reportSeq >> 16);
        value[3] = (byte) meshAddress;
        value[4] = (byte) (meshAddress >> 8);
        byte[] nonce = {address[5], address[4], address[3], value[0], value[1], value[2], value[3], value[4]};
        System.arraycopy(mic(nonce, payload), 0, value, 5, 2);
        System.arraycopy(crypt(nonce, payload), 0, value, 7, 13);
        link.onNotify(SERVICE_MESH, STATUS, value);
    }

    private int ota(byte[] packet) {
        if (packet.length == 20) {
            int index = (packet[0] & 0xff) | (packet[1] & 0xff) << 8;
            int crc = (packet[18] & 0xff) | (packet[19] & 0xff) << 8;
            if (index != otaNext || crc != crc16(Arrays.copyOf(packet, 18))) {
                otaBroken = true;
            }
            otaNext++;
            return 0;
        }
        int count = packet.length == 2 ? (packet[0] & 0xff) | (packet[1] & 0xff) << 8 : -1;
        boolean whole = !otaBroken && otaNext > 0 && count == otaNext;
        otaNext = 0;
        otaBroken = false;
        if (!whole) {
            return 1;
        }
        firmwareVersion = versionToInstall;
        drop();
        return 0;
    }

    static int crc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }

    private byte[] macBytes() {
        String hex = mac.replace(":", "");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** MIC: the first two bytes of the CBC-style chain over the payload. */
    private byte[] mic(byte[] nonce, byte[] payload) {
        byte[] c = aes(sessionKey, concat(nonce, new byte[]{(byte) payload.length}, new byte[7]));
        for (int i = 0; i < payload.length; i += 16) {
            for (int j = i; j < Math.min(i + 16, payload.length); j++) {
                c[j - i] ^= payload[j];
            }
            c = aes(sessionKey, c);
        }
        return Arrays.copyOf(c, 2);
    }

    /** CTR: encrypts and decrypts alike. */
    private byte[] crypt(byte[] nonce, byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i += 16) {
            byte[] stream = aes(sessionKey, concat(new byte[]{(byte) (i / 16)}, nonce, new byte[7]));
            for (int j = i; j < Math.min(i + 16, out.length); j++) {
                out[j] ^= stream[j - i];
            }
        }
        return out;
    }

    /** AES-128 with key, block and result each in reversed byte order. */
    private static byte[] aes(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reversed(key), "AES"));
            return reversed(cipher.doFinal(reversed(block)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reversed(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    private static byte[] pad16(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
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

    private static UUID mesh(int last) {
        return UUID.fromString(String.format("4a425453-4720-4d65-7368-204c454419%02x", last));
    }

    private static UUID sig(int number) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", number));
    }
}
