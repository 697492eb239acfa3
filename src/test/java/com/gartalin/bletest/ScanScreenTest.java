/*
 * Drives the app's scan screen as a user would, under Robolectric. Each test puts fireplaces in
 * range or stores BleDevice records in Realm, starts the app through Phone, then lets main-looper
 * time pass and checks the rows, toasts, dialogs and intents the screen produces. Timing rests on
 * Phone.idle, because Bluetooth answers and screen updates arrive as posted main-thread work, not
 * inside the calls. Fireplaces in range are shared by the whole process, so the @After hook takes
 * them all out before the next test.
 */
package com.gartalin.bletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartalin.bletest.base.BleDevice;
import com.gartalin.bletest.help.HelpActivity;
import com.gartalin.bletest.scan.ScanActivity;
import com.gartalin.bletest.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fireplace.Fireplace;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {
    /**
     * A MAC that tests store in Realm but never put in range, so its row has no fresh signal to
     * show.
     */
    private static final String STORED = "A4:C1:38:00:00:09";

    @After
    public void clearAir() {
        Phone.clearAir();
    }

    /**
     * Builds a fireplace with the strings that every listed device here shares and puts it in
     * range, where each later search round reports it at the given signal strength.
     */
    private static Fireplace fireplace(String mac, int rssi) {
        Fireplace fireplace = new Fireplace(mac, 1, 1, rssi, "SWEI", "054321", "s1.2.0");
        fireplace.placeInRange();
        return fireplace;
    }

    /**
     * Starts the app and lets 7 s pass, the wait these tests use for the scan to fill the list.
     */
    private static ScanActivity scanned() {
        ScanActivity scan = Phone.startApp().get();
        Phone.idle(7000);
        return scan;
    }

    /**
     * Realm's findFirst gives null when no record has the MAC, which the rename and remove tests
     * assert.
     */
    private static BleDevice stored(String mac) {
        return Realm.getDefaultInstance().where(BleDevice.class).equalTo("mac", mac).findFirst();
    }

    private static void store(String mac, String nick) {
        Realm.getDefaultInstance().copyToRealm(new BleDevice(mac, nick));
    }

    @Test
    public void secondBackPressWithinTwoSecondsClosesTheApp() throws Exception {
        ActivityController<ScanActivity> controller = Phone.startApp();
        ScanActivity scan = controller.get();
        Phone.idle(7000);

        scan.onBackPressed();
        assertEquals("Pressing another second will exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen reads the wall clock
        scan.onBackPressed();
        // More than 2 s have passed, so this press counts as a new first press: it shows the
        // notice again and starts nothing.
        assertNull("a press over 2 s later only shows the notice again", Phone.next(scan));

        // This press comes within 2 s of the previous one, so the screen starts WelcomeActivity
        // with the exist extra set.
        scan.onBackPressed();
        Intent exit = Phone.next(scan);
        assertEquals(WelcomeActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exist", false));
        // As the task's singleTask root, WelcomeActivity gets the intent and the screens above it go.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(exit.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The controllers act out that launch by hand: the scan screen is destroyed, and the
        // intent goes to the welcome screen's onNewIntent, which must then finish it.
        controller.pause().stop().destroy();
        Phone.welcome.newIntent(exit);
        assertTrue(Phone.welcome.get().isFinishing());
    }

    @Test
    public void scanListsStoredDevicesAndFireplacesStrongestFirst() {
        store(STORED, "Den");
        Fireplace near = fireplace("A4:C1:38:00:00:01", -40);
        Fireplace far = fireplace("A4:C1:38:00:00:02", -80);
        // Differs from the helper's fireplaces in its name string and its second constructor
        // value, and gets no row even though its -30 beats both listed fireplaces.
        new Fireplace("A4:C1:38:00:00:03", 3, 1, -30, "OTHER", "054321", "s1.2.0").placeInRange();
        Fireplace noData = fireplace("A4:C1:38:00:00:04", -20);
        // Replaces its scan record with one holding only a flags structure and the name SWEI, so
        // it gets no row even though it is the strongest at -20.
        noData.scanRecord = new byte[]{2, 0x01, 0x06, 5, 0x09, 'S', 'W', 'E', 'I'};

        ScanActivity scan = Phone.startApp().get();
        // After one second the far fireplace jumps from -80 to -30, and the remaining 6 s of
        // scanning must pick up the new reading.
        Phone.idle(1000);
        far.rssi = -30;
        Phone.idle(6000);

        // Rows run strongest first: the far fireplace at its latest -30, then -40, then the stored
        // device that was never seen, at -127. Fireplaces without a stored nick show as Great
        // world.
        assertEquals(Arrays.asList("Great world|A4:C1:38:00:00:02 (-30 dbm)", "Great world|A4:C1:38:00:00:01 (-40 dbm)",
                "Den|" + STORED + " (-127 dbm)"), Phone.rows(scan));
        assertEquals(Color.LTGRAY, ((TextView) Phone.row(scan, 2, R.id.name_tx)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) Phone.row(scan, 0, R.id.name_tx)).getCurrentTextColor());
    }

    /** With Bluetooth off, the scan waits until Bluetooth comes on. */
    @Test
    public void scanStartsWhenBluetoothComesOn() {
        fireplace("A4:C1:38:00:00:01", -40);
        ScanActivity scan = Phone.startApp(false).get();
        Phone.idle(7000);
        assertEquals(0, Phone.rows(scan).size());
        // BluetoothClient's registered state receiver turns this STATE_ON broadcast into
        // onBluetoothStateChanged(true), and only after that does the screen's scan list anything.
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        scan.sendBroadcast(on);
        Phone.idle(7000);
        assertEquals(Arrays.asList("Great world|A4:C1:38:00:00:01 (-40 dbm)"), Phone.rows(scan));
    }

    @Test
    public void editButtonTogglesTheRowIcons() {
        fireplace("A4:C1:38:00:00:01", -40);
        ScanActivity scan = scanned();
        Button edit = scan.findViewById(R.id.edit_btn);

        Phone.click(edit);
        assertEquals("Ok", edit.getText().toString());
        assertEquals(View.VISIBLE, Phone.row(scan, 0, R.id.remove_icon).getVisibility());
        assertEquals(View.VISIBLE, Phone.row(scan, 0, R.id.edit_icon).getVisibility());

        Phone.click(edit);
        assertEquals("edit", edit.getText().toString());
        assertEquals(View.GONE, Phone.row(scan, 0, R.id.remove_icon).getVisibility());
        assertEquals(View.GONE, Phone.row(scan, 0, R.id.edit_icon).getVisibility());
    }

    /**
     * Opens row 0's rename dialog from its edit icon, types the nick and confirms. Callers turn
     * edit mode on first.
     */
    private static void rename(ScanActivity scan, String nick) {
        Phone.click(Phone.row(scan, 0, R.id.edit_icon));
        Dialog dialog = Phone.dialog();
        ((TextInputLayout) dialog.findViewById(R.id.device_nick)).getEditText().setText(nick);
        Phone.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void renameStoresTheNickAndRefusesAnEmptyOne() throws Exception {
        fireplace("A4:C1:38:00:00:01", -40);
        ScanActivity scan = scanned();
        Phone.click(scan.findViewById(R.id.edit_btn));

        rename(scan, "");
        assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertNull(stored("A4:C1:38:00:00:01"));

        rename(scan, "Living room");
        assertEquals(Arrays.asList("Living room|A4:C1:38:00:00:01 (-40 dbm)"), Phone.rows(scan));
        assertEquals("Living room", stored("A4:C1:38:00:00:01").getNick());

        rename(scan, "Bedroom");
        assertEquals("Bedroom", stored("A4:C1:38:00:00:01").getNick());

        // A fresh scan rebuilds the rows, and they must take the nick back from Realm.
        Phone.refresh(scan);
        assertEquals(Arrays.asList("Bedroom|A4:C1:38:00:00:01 (-40 dbm)"), Phone.rows(scan));
    }

    /** A rename dialog that a recreated screen restores has no one to hand the name to, so it closes. */
    @Test
    public void renameDialogClosesWhenTheScreenIsRecreated() {
        fireplace("A4:C1:38:00:00:01", -40);
        ActivityController<ScanActivity> controller = Phone.startApp();
        Phone.idle(7000);
        Phone.click(controller.get().findViewById(R.id.edit_btn));
        Phone.click(Phone.row(controller.get(), 0, R.id.edit_icon));
        // recreate rebuilds the activity and restores the open dialog's state. 100 ms later, that
        // restored dialog must no longer be showing.
        controller.recreate();
        Phone.idle(100);
        assertFalse(Phone.dialog().isShowing());
    }

    @Test
    public void removeDropsTheRowAndTheStoredRecord() throws Exception {
        store(STORED, "Den");
        Fireplace fireplace = fireplace("A4:C1:38:00:00:01", -40);
        store(fireplace.mac, "Hall");
        ScanActivity scan = scanned();
        Phone.click(scan.findViewById(R.id.edit_btn));

        // The rows are Hall at -40 (row 0) and Den at -127 (row 1). Removing row 1 first leaves
        // Hall at row 0 for the second removal, and each removal is confirmed with the dialog's
        // positive button.
        Phone.click(Phone.row(scan, 1, R.id.remove_icon));
        Phone.click(((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Phone.click(Phone.row(scan, 0, R.id.remove_icon));
        Phone.click(((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, Phone.rows(scan).size());
        assertNull(stored(STORED));
        assertNull(stored(fireplace.mac));

        // With its record gone, the fireplace still in range comes back as an unnamed Great world
        // row, while Den, never in range, stays gone.
        Phone.refresh(scan);
        assertEquals(Arrays.asList("Great world|A4:C1:38:00:00:01 (-40 dbm)"), Phone.rows(scan));
    }

    @Test
    public void introOnFirstResumeAndHelpPagesOfThePickedModel() {
        ActivityController<ScanActivity> controller = Phone.startApp();
        ScanActivity scan = controller.get();
        Phone.idle(600);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // A pause and resume must not show the intro again.
        controller.pause().resume();
        Phone.idle(7000);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        Phone.click(scan.findViewById(R.id.info_btn));
        AlertDialog chooser = (AlertDialog) Phone.dialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Phone.click(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent help = Phone.next(scan);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        // Item 1 in the chooser was the second model, and its help runs three pages. The page
        // label follows the pager, so moving to item 1 shows 2/3.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        TextView label = helpActivity.findViewById(R.id.page_index_tx);
        assertEquals("1/3", label.getText().toString());
        ((android.support.v4.view.ViewPager) helpActivity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/3", label.getText().toString());
    }
}
