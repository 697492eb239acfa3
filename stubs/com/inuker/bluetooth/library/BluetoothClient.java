// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): the client that searches,
// connects and reads, writes and subscribes to characteristics, here of the stand-in fireplaces
// in range (fireplace.Fireplace). As with the real library, every answer comes later on the main
// thread, never inside the call, and the state is shared by all clients of the process.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import fireplace.Fireplace;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {
    private static final int FAILED = -1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final Map<String, List<BleConnectStatusListener>> STATUS_LISTENERS = new ConcurrentHashMap<>();
    private static SearchResponse searching;

    private final Context context;
    private final Map<BluetoothStateListener, BroadcastReceiver> stateReceivers = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searching = response;
        later(response, 0, response::onSearchStarted);
        for (int round = 0; round < request.times; round++) {
            later(response, round * request.duration, () -> {
                for (Fireplace fireplace : Fireplace.inRange()) {
                    response.onDeviceFounded(new SearchResult(fireplace.meshName, fireplace.mac,
                            fireplace.rssi, fireplace.scanRecord));
                }
            });
        }
        later(response, request.duration * request.times, () -> {
            searching = null;
            response.onSearchStopped();
        });
    }

    public void stopSearch() {
        SearchResponse response = searching;
        if (response != null) {
            searching = null;
            MAIN.removeCallbacksAndMessages(response);
            later(null, 0, response::onSearchCanceled);
        }
    }

    /**
     * Unlike BluetoothKit, which connects over the air with the retries and timeouts in options,
     * this stub ignores options and answers at once. It fails if no fireplace with the MAC is in
     * range and succeeds otherwise, including for a MAC that is already connected.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final Fireplace fireplace = Fireplace.find(mac);
        if (fireplace == null) {
            later(null, 0, () -> response.onResponse(FAILED, null));
            return;
        }
        if (!CONNECTIONS.containsKey(mac)) {
            Connection connection = new Connection(mac, fireplace, context);
            CONNECTIONS.put(mac, connection);
            fireplace.connect(connection);
        }
        later(null, 0, () -> response.onResponse(0, new BleGattProfile(fireplace.services())));
    }

    public void disconnect(String mac) {
        Connection connection = CONNECTIONS.remove(mac);
        if (connection != null) {
            connection.fireplace.disconnect();
            tellDisconnected(mac);
        }
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        Connection connection = CONNECTIONS.get(mac);
        final byte[] value = connection == null ? null : connection.fireplace.read(service, character);
        later(null, 0, () -> response.onResponse(value == null ? FAILED : 0, value));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        Connection connection = CONNECTIONS.get(mac);
        final int code = connection == null ? FAILED : connection.fireplace.write(service, character, value);
        later(null, 0, () -> response.onResponse(code));
    }

    /**
     * In this stub it takes the same path as write, so the fireplace's result code comes back,
     * whereas BluetoothKit's writeNoRsp writes without a response from the device.
     */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, response);
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        Connection connection = CONNECTIONS.get(mac);
        boolean found = connection != null && new BleGattProfile(connection.fireplace.services())
                .containsCharacter(service, character);
        if (found) {
            connection.subscribers.put(character, response);
        }
        final int code = found ? 0 : FAILED;
        later(null, 0, () -> response.onResponse(code));
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        STATUS_LISTENERS.computeIfAbsent(mac, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = STATUS_LISTENERS.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        stateReceivers.put(listener, receiver);
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        BroadcastReceiver receiver = stateReceivers.remove(listener);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /** Tells the listeners registered for the MAC when the news arrives. */
    private static void tellDisconnected(final String mac) {
        later(null, 0, () -> {
            for (BleConnectStatusListener listener : STATUS_LISTENERS.getOrDefault(mac, Collections.emptyList())) {
                listener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
            }
        });
    }

    private static void later(Object token, long delay, Runnable runnable) {
        MAIN.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay);
    }

    /** The link to a connected fireplace. */
    private static class Connection implements Fireplace.Link {
        final String mac;
        final Fireplace fireplace;
        final Context context;
        final Map<UUID, BleNotifyResponse> subscribers = new ConcurrentHashMap<>();

        Connection(String mac, Fireplace fireplace, Context context) {
            this.mac = mac;
            this.fireplace = fireplace;
            this.context = context;
        }

        @Override
        public void onNotify(final UUID service, final UUID character, final byte[] value) {
            final BleNotifyResponse response = subscribers.get(character);
            if (response == null) {
                return;
            }
            later(null, 0, () -> {
                response.onNotify(service, character, value);
                Intent intent = new Intent("action.character_changed");
                intent.putExtra("extra.byte.value", value);
                context.sendBroadcast(intent);
            });
        }

        @Override
        public void onDropped() {
            if (CONNECTIONS.remove(mac, this)) {
                tellDisconnected(mac);
            }
        }
    }
}
