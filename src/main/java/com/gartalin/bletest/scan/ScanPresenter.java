/*
 * Drives a screen that scans for Bluetooth LE mesh devices, logs into one, and then either opens
 * its control panel or upgrades its firmware. A scan merges devices saved in Realm with nearby
 * advertisements into filterMap, keyed by MAC, and diffs that into the view's list when the scan
 * stops. Login connects, reads the firmware version, writes a login packet to the pair
 * characteristic and reads the reply back. The upgrade path logs in the same way, then streams a
 * bundled image through MeshOTA on a worker thread whose callbacks become Messages for mHandler.
 * mHandler shows progress, waits, and reconnects to check the new version. attachView must run
 * before any other call, because it creates the client, filterMap and Realm that every method
 * uses.
 */
package com.gartalin.bletest.scan;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.gartalin.bletest.base.BleDevice;
import com.gartalin.bletest.base.mvp.BasePresenter;
import com.gartalin.bletest.panel.PanelActivity;
import com.gartalin.bletest.telink.BleUuid;
import com.gartalin.bletest.telink.MeshAgreement;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanPresenter extends BasePresenter<ScanContract.view> implements ScanContract.presenter {
    /**
     * These seven values are Message.what codes dispatched by mHandler's switch; NEWVISON below is
     * not a message code.
     */
    private static final int SUCCESS = 2;
    private static final int START = 1;
    private static final int RESTART = 6;
    private static final int FAIL = 4;
    private static final int UPDATING = 3;
    private static final int CHECKSUCCESS = 7;
    private static final int CHECKFAIL = 8;
    /**
     * The firmware version that counts as current. A VisonUtils.getVison result equal to it allows
     * login or marks an upgrade as verified; any other value, including -1 for an unparseable
     * string, leads to the upgrade dialog or to FAIL.
     */
    private static final int NEWVISON = 12;
    private BluetoothClient mClient;
    /**
     * Horizontal upgrade progress dialog, created on START.
     */
    private ProgressDialog dialog;
    /**
     * Total reported by MeshOTA's onStart; the dialog receives the same value through arg1.
     */
    private int max;
    /**
     * Last value delivered by UPDATING.
     */
    private int progress;
    /**
     * Every device shown in the current scan, keyed by MAC, so a repeated advertisement updates
     * one entry instead of adding a row; goPanel also reads the mesh address from it.
     */
    private Map<String, BleDevice> filterMap;

    Realm realm;
    public String currentMac;
    /**
     * Target of the current login or upgrade, set by connect; the handler's RESTART and FAIL cases
     * and startOTA read these fields rather than taking parameters.
     */
    public String mac;
    public String password;
    public String name;
    private AlertDialog alertDialog;
    /**
     * Index last picked in the help list; it is used only while isclick is set.
     */
    private int select;
    private AlertDialog installingDialog;
    /**
     * Ties scanning to the adapter state: turning Bluetooth on starts a scan, and turning it off
     * asks the default adapter to enable again; when there is no adapter the call is skipped.
     */
    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            if (openOrClosed) {
                mvpView.showScanProgress(true);
                startScan();
            } else {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null){
                    adapter.enable();
                }
            }
        }
    };
    /**
     * Labels of the single-choice help list; GoToHelp receives the chosen index, not the label.
     */
    String[] help = new String[]{"6078TBT&&6088TBT", "6088TMBT", "5088C-AMBT"};
    boolean isOldOTA = false;

    @Override
    public void attachView(ScanContract.view view) {
        super.attachView(view);

        // The client, the map and Realm are created on each attach. Realm is closed in detachView,
        // so no query may run after detach.
        mClient = new BluetoothClient(getContext());
        filterMap = new HashMap<>();
        realm = Realm.getDefaultInstance();

        // Registered only after the client exists and removed in detachView, so state changes
        // reach only an attached presenter.
        mClient.registerBluetoothStateListener(mBluetoothStateListener);
    }

    @Override
    public void detachView() {
        super.detachView();
        realm.close();
        mClient.unregisterBluetoothStateListener(mBluetoothStateListener);
        // Drops pending messages, such as the delayed RESTART posted on SUCCESS, so no dialog is
        // built for a detached view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startScan() {
        // Re-arms the upgrade failure dialog described in the FAIL case.
        failDialogArmed = true;
        // Ends any running search before the new request starts.
        mClient.stopSearch();

        // Two LE scan rounds of 3000 ms each; onSearchStopped follows the second round.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 2)
                .build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.e("onSearchStarted", "onSearchStarted");
                mvpView.showScanProgress(true);
                mvpView.clearList();
                // The map is rebuilt from Realm on every scan, so saved devices appear even when
                // out of range, and a device found later with the same MAC only updates its RSSI.
                filterMap.clear();
                RealmResults<BleDevice> devices = realm.where(BleDevice.class).findAll();
                for (BleDevice device : devices){
                    filterMap.put(device.getMac(), device);
                    mvpView.addListItem(device);
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Only devices advertising exactly the name SWEI are considered; the emptiness
                // check comes first so a null name is skipped.
                if (!TextUtils.isEmpty(device.getName()) && device.getName().equals("SWEI")){
                    if (device.scanRecord == null || device.scanRecord.length == 0){
                        return;
                    }
                    // Beacon splits the raw scan record into its advertising items.
                    Beacon beacon = new Beacon(device.scanRecord);
                    for (BeaconItem beaconItem : beacon.mItems){
                        if (beaconItem.type == 0xff){//制造商相关数据
                            byte[] bytes = beaconItem.bytes;
                            // An item must be at least 13 bytes long so that index 12 below is in
                            // range, and it must start with the marker bytes 0x43, 0x05; other
                            // items are ignored.
                            if (bytes.length >= 13 && bytes[0] == 0x43 && bytes[1] == 0x05){
                                if (!filterMap.containsKey(device.getAddress())){
                                    // Little-endian 16-bit address from bytes 11 and 12: with
                                    // bytes[11] = 0x34 and bytes[12] = 0x12 the result is 0x1234.
                                    int meshAddress = ((bytes[12] << 8) | (bytes[11] & 0xFF));
                                    BleDevice newDevice = new BleDevice(device.getAddress(), device.getName(), device.rssi, meshAddress);
                                    mvpView.addListItem(newDevice);
                                    filterMap.put(device.getAddress(), newDevice);
                                } else {
                                    // For a known device only the RSSI changes, and the whole list
                                    // is redrawn because its row position is not tracked here.
                                    filterMap.get(device.getAddress()).setRssi(device.rssi);
                                    mvpView.getListAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onSearchStopped() {
                mvpView.showScanProgress(false);

                // 对比数据
                List<BleDevice> oldDatas = mvpView.getListAdapter().getDevices();
                // The new list is every entry of filterMap, sorted by CompareData; detectMoves is
                // on, so reordered rows are reported as moves.
                ArrayList<BleDevice> newDatas = new ArrayList<BleDevice>(filterMap.values());
                Collections.sort(newDatas, new CompareData());
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldDatas, newDatas), true);

                // 更新数据
                mvpView.getListAdapter().setDevices(newDatas);
                // Dispatching after setDevices means the adapter already reports the new size when
                // DiffUtil's notifications arrive.
                result.dispatchUpdatesTo(mvpView.getListAdapter());

                // 保持在顶部
                mvpView.scrollToTop();
                Log.e("onSearchStopped", "onSearchStopped");
            }

            @Override
            public void onSearchCanceled() { }
        });
    }

    @Override
    public void setEditMode() {
        // Flips the adapter's current mode and lets the view apply the new one.
        mvpView.setEditModeView(!mvpView.getListAdapter().isEditMode());
    }

    @Override
    public void login(String mac, String name, String password) {
        mvpView.showLoginProgress(true);
        connect(mac, name, password);
    }

    @Override
    public void remove(String mac, int position) {
        // The row is removed by position from the adapter's list, and the Realm record is then
        // deleted by MAC. filterMap keeps the device until the next scan start rebuilds it.
        mvpView.getListAdapter().getDevices().remove(position);
        mvpView.getListAdapter().notifyItemRemoved(position);
        final BleDevice device = realm.where(BleDevice.class).equalTo("mac", mac).findFirst();
        if (device != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    device.deleteFromRealm();
                }
            });
        }
    }

    @Override
    public void edit(final BleDevice editDevice, final int position) {
        // Devices without a saved nick start editing from the default name SWEI.
        String nick = "SWEI";
        if (!TextUtils.isEmpty(editDevice.getNick())){
            nick = editDevice.getNick();
        }
        EditNickDialog dialog = EditNickDialog.newInstance(nick);
        dialog.show(getContext(), new EditNickDialog.OnSubmitListener() {
            @Override
            public void onSubmit(final String sureStr) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        BleDevice device = realm.where(BleDevice.class).equalTo("mac", editDevice.getMac()).findFirst();

                        // An existing record is updated in place. Otherwise a new record is stored
                        // with nick, MAC and mesh address, and the unsaved list item also gets the
                        // nick so its row shows it.
                        if (device != null){
                            device.setNick(sureStr);
                        } else {
                            BleDevice newDevice = new BleDevice();
                            newDevice.setNick(sureStr);
                            newDevice.setMac(editDevice.getMac());
                            Log.e("notifyReceiver", "execute: " + editDevice.getMeshAddress());
                            newDevice.setMeshAddress(editDevice.getMeshAddress());
                            editDevice.setNick(sureStr);
                            realm.copyToRealm(newDevice);
                        }
                        mvpView.getListAdapter().notifyItemChanged(position);
                    }
                });
            }
        });
    }

    @Override
    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Please Choose Instruction")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no pick, index 0 is used, which is also the preselected item.
                        if (isclick) {
                            mvpView.GoToHelp(select);
                            alertDialog.dismiss();
                        } else {
                            mvpView.GoToHelp(0);
                            alertDialog.dismiss();
                        }
                        // Reset after OK so the next OK without a pick falls back to index 0.
                        isclick = false;
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).setSingleChoiceItems(help, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isclick = true;
                select = which;
                Log.e("ant", "onClick: " + which);
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    boolean isclick;

    private void connect(final String mac, final String name, final String password) {
        this.mac = mac;
        this.name = name;
        this.password = password;
        // Hides the scan indicator while the login runs.
        mvpView.showScanProgress(false);
        // One retry and a 5000 ms timeout for both connecting and service discovery; checkConnect
        // uses the same settings.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(1)
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();

        mClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // A code of 0 means the connect succeeded.
                if (code == 0) {
                    isOldOTA = false;
                    // Only devices that expose the pair characteristic have their firmware version
                    // read. Others are disconnected, as are those whose version read fails.
                    if (data.containsCharacter(BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR)) {
                        mClient.read(mac, BleUuid.SERVICE_FIRMWARE_INFO, BleUuid.CHARA_FIRMWARE_VERSION, new BleReadResponse() {
                            @Override
                            public void onResponse(int code, byte[] data) {
                                // A failed version read ends the login and disconnects.
                                if (code != 0) {
                                    loginFailedDisconnect(mac);
                                    return;
                                }
                                String s1 = null;
                                try {
                                    // The version characteristic is decoded as UTF-8 text and
                                    // parsed by VisonUtils; an unparseable string yields -1 and so
                                    // takes the upgrade branch.
                                    s1 = new String(data, "utf-8");
                                    Log.e("login", "onResponse: " + s1);
                                    int vison = VisonUtils.getVison(s1);
                                    Log.e("login", "onResponse: " + vison);
                                    if (vison != NEWVISON) {
                                        // Any other version asks the view to offer the upgrade;
                                        // the connection is not closed here.
                                        mvpView.showOTADialog();
                                    } else {
                                        // Only the current version goes on to log in with the
                                        // credentials stored above.
                                        requestVerify(mac, name, password);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e("login", "连接失败");
                        loginFailedDisconnect(mac);
                    }
                } else {
                    // A failed connect sets isOldOTA, which makes loginFailedDisconnect show the
                    // Android 7.0 notice on newer phones. A later connect clears it.
                    isOldOTA = true;
                    loginFailedDisconnect(mac);
                }
            }
        });
    }

    /**
     * Post-upgrade check that reconnects, reads the firmware version and reports through mHandler.
     * Version 12 gives CHECKSUCCESS, another version or a missing pair characteristic gives FAIL,
     * and a failed connect or version read gives CHECKFAIL.
     */
    private void checkConnect(String mac, String name, String password) {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(1)
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();

        mClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == 0) {
                    if (data.containsCharacter(BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR)) {
                        mClient.read(mac, BleUuid.SERVICE_FIRMWARE_INFO, BleUuid.CHARA_FIRMWARE_VERSION, new BleReadResponse() {
                            @Override
                            public void onResponse(int code, byte[] data) {
                                if (code != 0) {
                                    Message message = Message.obtain();
                                    message.what = CHECKFAIL;
                                    mHandler.sendMessage(message);
                                    return;
                                }
                                String s1 = null;
                                try {
                                    s1 = new String(data, "utf-8");
                                    Log.e("login", "onResponssdase: " + s1);
                                    int vison = VisonUtils.getVison(s1);
                                    Log.e("login", "sdsasadas: " + vison);
                                    if (vison == NEWVISON) {
                                        Message message = Message.obtain();
                                        message.what = CHECKSUCCESS;
                                        mHandler.sendMessage(message);

                                    } else {
                                        Message message = Message.obtain();
                                        message.what = FAIL;
                                        mHandler.sendMessage(message);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e("login", "连接失败");
                        // This path disconnects through loginFailedDisconnect, which also hides
                        // login progress and may show the Android 7.0 notice, before reporting
                        // FAIL.
                        loginFailedDisconnect(mac);
                        Message message = Message.obtain();
                        message.what = FAIL;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = CHECKFAIL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the presenter; the worker-thread OTA callbacks and the BLE responses post here so that
     * dialogs are changed in one place.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // START must arrive first, because UPDATING and FAIL use the dialog that is
                // created here.
                case START:
                    dialog = new ProgressDialog(getContext());
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMax(msg.arg1);
                    dialog.setCancelable(false);
                    dialog.show();
                    // progress keeps its last value across runs, so a restarted upgrade shows
                    // where the earlier one stopped.
                    progress = progress > 0 ? progress : 0;
                    dialog.setProgress(progress);
                    break;
                case SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The progress dialog gives way to an indefinite installing dialog; after
                    // 15000 ms, RESTART reconnects to check the new firmware.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    installingDialog = builder.setView(new ProgressBar(getContext()))
                            .setMessage("Installing....")
                            .setCancelable(false)
                            .setCancelable(false)
                            .create();
                    installingDialog.show();
                    Message obtain = Message.obtain();
                    obtain.what = RESTART;
                    mHandler.sendMessageDelayed(obtain, 15000);
                    break;
                case UPDATING:
                    Log.e("xin", "handleMessage: ");
                    // The value travels in arg2, while START uses arg1 for the maximum.
                    progress = msg.arg2;
                    dialog.setProgress(progress);

                    break;
                case FAIL:
                    // failDialogArmed lets only the first FAIL after a scan start show the dialog.
                    // Pressing OK starts a new scan, which re-arms it.
                    if (failDialogArmed) {
                        dialog.dismiss();
                        // Disconnects the stored MAC and closes the installing dialog if SUCCESS
                        // had opened it.
                        mClient.disconnect(mac);
                        if (installingDialog != null) {
                            installingDialog.dismiss();
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setMessage("Uupgrade process fails, please try again.\nPlease check whether the power supply is turned on, the mobile phone Bluetooth is open, whether it is close to upgrade!")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startScan();
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                        failDialogArmed = false;
                    }

                    break;
                case RESTART:

                    // Drops the upgrade connection before checkConnect opens a fresh one and reads
                    // the version the device reports after installing.
                    mClient.disconnect(mac);
                    checkConnect(mac, name, password);
                    break;
                case CHECKSUCCESS:
                    if (installingDialog != null) {
                        installingDialog.dismiss();
                    }
                    new AlertDialog.Builder(getContext())
                            .setMessage("Upgrade process completed")
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create().show();
                    // The checking connection is closed once the outcome is shown.
                    mClient.disconnect(mac);
                    break;
                case CHECKFAIL:
                    if (installingDialog != null){
                        installingDialog.dismiss();
                    }
                    // A failed reconnect or version read after installing is reported with a
                    // power-cycle instruction rather than as a failure.
                    new AlertDialog.Builder(getContext())
                            .setMessage("Update Success,Pls. unplug the power plug and wait 30 seconds before you turn on the power again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create().show();
                    mClient.disconnect(mac);
                    break;
            }
        }
    };

    /**
     * Login step after the version check: the packet built by MeshAgreement from name and password
     * is written to the pair characteristic. Only a successful write moves on to reading the
     * reply; any other code disconnects.
     */
    public void requestVerify(final String mac, final String name, final String password) {
        byte[] loginPkt = MeshAgreement.getInstance().loginPacket(name, password);
        mClient.write(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR, loginPkt, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    readValidationResults(mac);
                } else {
                    Log.e("login", "请求认证写失败");
                    loginFailedDisconnect(mac);
                }
            }
        });
    }

    private void readValidationResults(final String mac) {
        mClient.read(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                // processPairData is called with every successfully read reply, including a
                // failure reply, before the check below.
                if (code == 0) {
                    // 处理登录响应
                    MeshAgreement.getInstance().processPairData(mac, data);
                    // Any non-empty reply whose first byte is not PAIR_ENC_FAIL counts as a successful
                    // login.
                    if (data != null && data.length > 0 && data[0] != BleUuid.Opcode.BLE_GATT_OP_PAIR_ENC_FAIL) {
                        Log.i("login", "5.登录成功");
                        mvpView.showLoginProgress(false);
                        // Login progress is hidden before leaving for the panel; goPanel does not
                        // disconnect.
                        goPanel(mac);
                    } else {
                        Log.e("login", "5.登录失败");
                        loginFailedDisconnect(mac);
                    }
                } else {
                    Log.e("login", "读取认证结果失败");
                    loginFailedDisconnect(mac);
                }
            }
        });
    }

    /**
     * Same login exchange as requestVerify, but a passed check starts the firmware upgrade instead
     * of opening the panel. It writes over an existing connection to mac, so that device must
     * already be connected.
     */
    public void OTARequestVerify(final String mac, String name, String password) {
        byte[] loginPkt = MeshAgreement.getInstance().loginPacket(name, password);
        mClient.write(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR, loginPkt, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    OTAReadValidationResults(mac);
                } else {
                    Log.e("login", "请求认证写失败");
                    loginFailedDisconnect(mac);
                }
            }
        });
    }

    /**
     * On a passed check, startOTA uses the mac field set by connect rather than this parameter.
     */
    private void OTAReadValidationResults(final String mac) {
        mClient.read(mac, BleUuid.SERVICE_JBTMESH, BleUuid.CHARA_JBTMESH_PAIR, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == 0) {
                    // 处理登录响应
                    MeshAgreement.getInstance().processPairData(mac, data);
                    if (data != null && data.length > 0 && data[0] != BleUuid.Opcode.BLE_GATT_OP_PAIR_ENC_FAIL) {
                        Log.i("login", "5.登录成功");
                        startOTA();
                    } else {
                        Log.e("login", "5.登录失败");
                        loginFailedDisconnect(mac);
                    }
                } else {
                    Log.e("login", "读取认证结果失败");
                    loginFailedDisconnect(mac);
                }
            }
        });
    }

    MeshOTA meshOTA;
    InputStream inputStream = null;
    /**
     * Set by startScan and cleared once the FAIL dialog has been shown.
     */
    boolean failDialogArmed = true;

    private void startOTA() {
        // The upgrade targets the mac field stored by connect.
        meshOTA = new MeshOTA(mClient, mac);
        try {
            // The image comes from the app's bundled assets; if opening fails, the trace is
            // printed and updateOTA still runs with whatever inputStream holds.
            inputStream = getContext().getAssets().open("s1.2.0.bin");
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateOTA();
    }

    private void updateOTA() {

        // MeshOTA.start runs off the caller's thread, and each callback turns into a Message so
        // dialogs are changed only in mHandler.
        new Thread() {
            @Override
            public void run() {
                meshOTA.start(inputStream, new MeshOTA.OTACallback() {
                    @Override
                    public void onStart(int maxProgressValue) {
                        Message msg = Message.obtain();
                        // max is kept in the field, and the dialog receives it through arg1.
                        max = maxProgressValue;
                        msg.arg1 = max;
                        msg.what = START;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("sdsadsasd", "onSuccess: ");
                        Message msg = Message.obtain();
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {
                        Log.e("sdsadsasd", "onFailed: ");
                        Message msg = Message.obtain();
                        msg.what = FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onProgressUpdated(int progress) {
                        Message msg = Message.obtain();
                        Log.e("xin", "onProgressUpdated: " + progress);
                        msg.arg2 = progress;
                        msg.what = UPDATING;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Common end of every failed login step: it hides login progress and disconnects. The Android
     * 7.0 notice appears only on API 24 or later, and only after a failed connect has set
     * isOldOTA.
     */
    private void loginFailedDisconnect(String mac) {
        mvpView.showLoginProgress(false);
        mClient.disconnect(mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isOldOTA) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Connect Fail")
                        .setMessage("Because of your mobile phone is  more than Android 7.0 version above, please use IPHONE, IPAD, or Android under 7 .0 version mobile phone to finish the upgrade process.\n" +
                                "Please don't leave or cut out power during the upgrade process. \n" +
                                "The Android 7.0 version of the mobile phone only can be used after upgrade process complete automatically.\n" +
                                "If the upgrade process fails, please call customer service 1800-555-0199\n")
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create().show();
            }
        }
    }

    private void goPanel(String mac) {
        Log.e("xin", "goPanel: 手机型号: " + Build.MODEL + ",\n" +
                "SDK版本:" + Build.VERSION.SDK_INT + ",\n" +
                "系统版本:" + Build.VERSION.RELEASE + Build.VERSION_CODES.N);
        // The panel title is the saved nick, falling back to SWEI when there is no record or the
        // nick is empty.
        BleDevice device = realm.where(BleDevice.class).equalTo("mac", mac).findFirst();
        Intent intent = new Intent(getContext(), PanelActivity.class);
        String nick;
        if (device == null) {
            nick = "SWEI";
        } else {
            nick = device.getNick();
            if (TextUtils.isEmpty(nick)) {
                nick = "SWEI";
            }
        }
        intent.putExtra("name", nick);
        intent.putExtra("mac", mac);
        // The mesh address comes from filterMap, so the device must be one listed by the current
        // scan.
        intent.putExtra("meshAddress", filterMap.get(mac).getMeshAddress());
        Log.e("notifyReceiver", "goPanel: " + filterMap.get(mac).getMeshAddress() );
        getContext().startActivity(intent);
    }


}
