/*
 * Drives a device control panel over BLE. On attach it reads the target MAC and mesh address from
 * the launching intent, enables notifications on the mesh status characteristic and watches the
 * connection. Once that setup answers, it writes 0x01, registers a broadcast receiver for
 * decrypted status packets and requests the full state. Records addressed to this mesh address are
 * dispatched by command nibble to sync methods, which cache power, dimmer, heater, speed, flame
 * and child-lock state and refresh the view. The configure methods read that cache to gate user
 * actions on lock and power before sending commands through FirePlace.getInstance; detachView
 * disconnects and releases the receiver and listener.
 */
package com.gartalin.bletest.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.gartalin.bletest.base.mvp.BasePresenter;
import com.gartalin.bletest.telink.BleUuid;
import com.gartalin.bletest.telink.MeshAgreement;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.telink.util.ArraysUtils;

import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

class PanelPresenter extends BasePresenter<PanelContract.View> implements PanelContract.Presenter {
    private static final int TARGET_ADDRESS = 0;
    /**
     * Product ids compared with the high nibble of a status record's third byte; TBT6078 stays the
     * current id until a record with a nonzero model arrives.
     */
    private static final int TBT6078 = 1;
    public static final int TMBT6088 = 2;
    public static final int C5088 = 3;
    /**
     * Time of the last temperature command. syncTemp skips reported temperatures for 2000 ms after
     * it, so a report arriving right after a user change does not overwrite the value just chosen.
     */
    private long lastTempSentMilsTime = 0;
    @Override
    public void attachView(PanelContract.View mvpView) {
        super.attachView(mvpView);
        // The context is cast to AppCompatActivity, so this presenter must be attached from an
        // activity started with a "mac" extra; meshAddress falls back to 5 when that extra is
        // absent.
        Intent intent=((AppCompatActivity)getContext()).getIntent();
        mac = intent.getStringExtra("mac");
        meshAddress = intent.getIntExtra("meshAddress",5);
        mClient = new BluetoothClient(getContext());
        // Starts the setup chain: the notify callback below does the write, and the write callback
        // registers the receiver.
        mClient.notify(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_STATUS, notifyResponse);
        mClient.registerConnectStatusListener(mac,bleConnectStatusListener);
    }
    private String mac;
    private int meshAddress;
    private boolean power = false;
    private boolean isChildLocked = false;
    private int currentPid = TBT6078;
    private BluetoothClient mClient;
    private boolean receiverRegistered = false;
    private BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Finishing the activity on disconnect leads to detachView(), which tears down the
            // client and receiver.
            if(status == STATUS_DISCONNECTED){
                Log.e("onConnectStatusChanged",""+status);
                Toast.makeText(getContext(), "disconnected", Toast.LENGTH_SHORT).show();
                ((AppCompatActivity)getContext()).finish();
            }
        }
    };

    private BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
        }
        @Override
        public void onResponse(int code) {
            // The receiver is registered inside this write callback whatever code it reports, so
            // packets are only handled after the 0x01 write has completed. A screen closed before
            // then registers none.
            mClient.write(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_STATUS, new byte[]{0x01}, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    // The view may have been detached while the write was pending. Returning here
                    // registers nothing and leaves receiverRegistered false.
                    if (mvpView == null) {
                        return;
                    }
                    IntentFilter filter = new IntentFilter("action.character_changed");
                    getContext().registerReceiver(notifyReceiver, filter);
                    receiverRegistered = true;
                    // Asks the device for its whole state so the panel fills in at once; the
                    // replies arrive through notifyReceiver.
                    FirePlace.getInstance(mClient).requestAllState(mac, 1);
                }
            });
        }
    };
    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] value = intent.getByteArrayExtra("extra.byte.value");
            // Payloads are decrypted with the session for this MAC before parsing, and only a
            // 20-byte result is examined.
            byte[] decryptData = MeshAgreement.getInstance().decryptData(value, mac);
            Log.e("onCharacteristicChanged", ArraysUtils.bytesToHexString(decryptData, " - "));
            if (decryptData.length == 20) {
                // The opcode is little-endian over bytes 8 and 9: 0x43 then 0x05 gives 0x0543. The
                // low byte is masked so its sign bits do not spill into the high byte.
                int opcode = decryptData[9] << 8 | (decryptData[8] & 0xff);
                // the packet carries two 5-byte device records at offsets 10 and 15
                if (decryptData[7] == (byte) 0xdc && opcode == 0x0543) {
                    // The address byte is masked to 0..255 first, so a byte 0xC8 matches a
                    // meshAddress of 200 rather than -56.
                    if ((decryptData[10] & 0xff) == meshAddress){
                        byte[] checkData = {decryptData[10], decryptData[11], decryptData[12], decryptData[13], decryptData[14]};
                        updateDeviceStatus(checkData);
                    }
                    if ((decryptData[15] & 0xff) == meshAddress){
                        byte[] checkData = {decryptData[15], decryptData[16], decryptData[17], decryptData[18], decryptData[19]};
                        updateDeviceStatus(checkData);
                    }
                }
            }
        }
    };

    private int dimmerState = 0;
    private int heaterState = 0;
    private int speedState;
    private int flameState;
    /**
     * Parses one 5-byte record. Byte 0 is the mesh address, byte 2 packs the command in its low
     * nibble and the product id in its high nibble, and bytes 3 and 4 are the parameters.
     */
    private void updateDeviceStatus(byte[] msg) {
        // Integer.toHexString of a negative byte gives eight digits (0xC8 becomes "ffffffc8"), so
        // only the last two are kept for the log.
        String meshAddress = Integer.toHexString(msg[0]);
        if (meshAddress.length() > 2) {
            meshAddress = meshAddress.substring(meshAddress.length() - 2, meshAddress.length());
        }
        // Example: msg[2] = 0x31 gives cmd 1, a temperature report, and model 3, which is C5088.
        int cmd = msg[2] & 0x0f;
        int model = msg[2] >>> 4;
        int parm1 = msg[3];
        int parm2 = msg[4];
        Log.e("notifyReceiver",String.format("meshAddress=%s; cmd=%x; pid=%x; param1=%x; param2=%x;", meshAddress, cmd, model, parm1, parm2));
        // Until upUI is set, records with model 0 are dropped whole, command included. The first
        // nonzero model fixes currentPid and switches the layout once; afterwards later records
        // never change the product.
        if(!upUI){
            if(model==0){
                return;
            }
            currentPid = model;
            Log.e("antHero","updateDeviceStatus: ");
            if(currentPid==C5088){
                mvpView.showC5088Controls();
            }else if(currentPid==TMBT6088){
                mvpView.showTmbt6088Controls();
            }
            upUI=true;

        }
        // Commands without a case, such as 7, are ignored. The timer value (cmd 3) goes straight
        // to the view without being cached.
        switch (cmd) {
            case 1:
                syncTemp(parm1,parm2);break;
            case 2:
                syncHeater(parm1);
                break;
            case 3:
                mvpView.setTimerProgress(parm1);break;
            case 4:
                syncPower(parm1); break;
            case 5:
                syncDimmer(parm1);break;
            case 6:
                syncChildLock(parm1 == 1);break;
            case 8:
                syncSpeed(parm1);break;
            case 9:
                syncFlame(parm1);break;
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        Log.e("anthero","detachView: ");
        // Android throws when unregistering a receiver that was never registered, so it is only
        // unregistered once the write callback has registered it.
        mClient.disconnect(mac);
        if (receiverRegistered) {
            getContext().unregisterReceiver(notifyReceiver);
        }
        mClient.unregisterConnectStatusListener(mac,bleConnectStatusListener);
    }

    @Override
    public void configurePower() {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            Log.e("antHero","configurePower: "+currentPid);
            FirePlace.getInstance(mClient).power(mac, currentPid, !power);
            // For TMBT6088 the power flag is not flipped here; it changes only when the device
            // reports back through syncPower. Other products flip it at once.
            if(currentPid!=TMBT6088){
                power = !power;
                mvpView.setPowerView(power);
            }

        }
    }

    @Override
    public void configureHeater() {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            if (power) {
                mvpView.showHeaterDialog(heaterState, currentPid, 0x02,mac);
            } else {
                mvpView.showPowerOffSnackBar();
            }
        }
    }

    @Override
    public void configureDimmer() {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            if (power) {
                // Cycles the dimmer through 0..4 and wraps, so from 4 it sends 0. dimmerState
                // itself changes only when the device reports the new level.
                FirePlace.getInstance(mClient).setDimmer(mac, currentPid, (dimmerState + 1) % 5);
            } else {
                mvpView.showPowerOffSnackBar();
            }
        }
    }

    @Override
    public void configureChildLock(boolean enable) {
        // Sends only when the request differs from the last reported lock state; isChildLocked
        // changes only in syncChildLock.
        if (isChildLocked != enable) {
            FirePlace.getInstance(mClient).setbabyLock(mac, currentPid, enable);
        }
    }

    @Override
    public void configureTemperature(int temperature) {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            lastTempSentMilsTime = System.currentTimeMillis();
            FirePlace.getInstance(mClient).setTemperature(mac, currentPid, temperature);
        }
    }

    @Override
    public void configureTimer(int time) {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            int finalTime = time;
            // A time of 21 is sent as 22 and 23 as 24; all other values pass through unchanged.
            if (finalTime == 21) {
                finalTime = 22;
            } else if (finalTime == 23) {
                finalTime = 24;
            }
            FirePlace.getInstance(mClient).setTimer(mac, currentPid, finalTime);
        }
    }

    @Override
    public void syncPower(int parm1) {
        power = parm1 == 0x01;
        mvpView.setPowerView(power);
        // The heater view is reset to 0 even when power is on; the next heater or temperature
        // report restores it.
        mvpView.setHeaterView(0);
        if (!power) {
            dimmerState = 0;
            heaterState = 0;
            mvpView.setTimerProgress(0);
            flameState =0;
            speedState =0;
        }
        mvpView.setDimmerView(power ? dimmerState : (-1));
        mvpView.setTimerProgressEnable(false);
        mvpView.setDisplayEnable(false);
        mvpView.setTimeLockEnable(power);
        mvpView.setFlame(power ? flameState :(-1));
        mvpView.setSpeed(power ? speedState : (-1));

    }

    @Override
    public void syncDimmer(int parm1) {
        dimmerState = parm1;
        if (power) {
            mvpView.setDimmerView(parm1);
        } else {
            mvpView.setDimmerView(-1);
        }
    }

    @Override
    public void syncTemp(int setting, int current) {
        if (System.currentTimeMillis() - lastTempSentMilsTime > 2000) {
            mvpView.setDisplayTemp(setting, current);
        }
        // Every temperature report also re-applies power, dimmer, heater and the lock-dependent
        // enable states from the cache, so the view follows the device's last known state.
        mvpView.setPowerView(power);
        if (power) {
            mvpView.setDimmerView(dimmerState);
            mvpView.setHeaterView(heaterState);
        } else {
            mvpView.setDimmerView(-1);
            mvpView.setHeaterView(0);
        }
        // The temperature display is enabled only while powered, unlocked and with the heater on.
        if (power && !isChildLocked && heaterState != 0) {
            mvpView.setDisplayEnable(true);
        } else {
            mvpView.setDisplayEnable(false);
        }
        if (power && !isChildLocked){
            mvpView.setTimeLockEnable(true);
        }else {
            mvpView.setTimeLockEnable(false);
        }
    }

    @Override
    public void syncSpeed(int speed) {
        // A lock only disables the display here; the speed is still cached and shown.
        if (isChildLocked) {
            mvpView.setDisplayEnable(false);
        }
        if(power){
            speedState = speed;
        }else {
            // While off, -1 is stored. syncPower does not reset it on power on, so the next
            // configureSpeed sends (-1 + 1) % 5 = 0.
            speedState = -1;
        }
        mvpView.setSpeed(speedState);
    }

    @Override
    public void syncFlame(int flame) {
        if (isChildLocked) {
            mvpView.setDisplayEnable(false);
        }
        if(power){
            flameState = flame;
        }else {
            flameState = -1;
        }
        Log.e("xxxxxxxxxxxxxxxxxxxxx","syncFlame: "+flameState+power);
        mvpView.setFlame(flameState);
    }

    @Override
    public void syncHeater(int heaterState) {
        // Zero means heater off and disables the display, and any other value enables it. A child
        // lock then forces it back to disabled.
        if(heaterState == 0){
            mvpView.setDisplayEnable(false);
            this.heaterState =0;
        }else {
            mvpView.setDisplayEnable(true);
            this.heaterState = heaterState;
        }
        if (isChildLocked) {
            mvpView.setDisplayEnable(false);
        }
        // heaterState here is the parameter, the same value just cached.
        mvpView.setHeaterView(heaterState);
    }

    @Override
    public void syncChildLock(boolean isChildLocked) {
        this.isChildLocked = isChildLocked;
        mvpView.setChildLockView(isChildLocked);

        // The display is enabled only when powered with the heater on and the lock released.
        if (power && heaterState != 0) {
            mvpView.setDisplayEnable(!isChildLocked);
        } else {
            mvpView.setDisplayEnable(false);
        }
        mvpView.setTimerProgressEnable(false);
        if(!power){
            mvpView.setTimeLockEnable(false);
        }else {
            mvpView.setTimeLockEnable(!isChildLocked);
        }

    }
    boolean upUI ;
    /**
     * Parses the last colon-separated group as hex: "AA:BB:CC:DD:EE:0A" gives 10. A MAC with fewer
     * groups or a non-hex last group returns 0.
     */
    private int getMeshAddressFromMAC(String mac) {
        int meshAddress = 0;
        String[] splits = mac.split(":");
        try {
            meshAddress = Integer.parseInt(splits[5], 16);
        } catch (Exception e) {
        }
        return meshAddress;
    }

    @Override
    public void configureSpeed() {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            if (power) {
                // Cycles speed through 0..4 with command 0x08, the same number status records use
                // for speed.
                FirePlace.getInstance(mClient).setPublicCommon(mac, currentPid, 0x08, (speedState + 1) % 5);
            } else {
                mvpView.showPowerOffSnackBar();
            }
        }
    }

    public void configureFlame() {
        if (isChildLocked) {
            mvpView.showChildLockSnackBar();
        } else {
            if (power) {
                Log.e("xxxxxxxxxxxxxxxxxxxxx", "configureFlame: "+flameState);
                // The dialog gets command 0x09, which matches the flame command in status records,
                // and the cached flameState as its current value.
                mvpView.showFlameDialog(flameState, currentPid, 0x09,mac);
            } else {
                mvpView.showPowerOffSnackBar();
            }
        }
    }
}
