/*
 * Drives the login under Robolectric: a fireplace is placed in range, the app starts, the scan
 * idles, and the first row is tapped. Each test then checks the intent the scan screen starts, the
 * dialogs left showing and the fireplace's own fields. Firmware s1.2.0 leads straight to the panel
 * and s1.1.0 to the update dialog, whose OK path the upgrade and check helpers follow through
 * transfer, install and version check.
 */
package com.gartalin.bletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartalin.bletest.panel.PanelActivity;
import com.gartalin.bletest.scan.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import fireplace.Fireplace;

/** Logging in to a fireplace, and upgrading its firmware first when it is old. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MAC = "A4:C1:38:00:00:01";

    @After
    public void clearAir() {
        Phone.clearAir();
    }

    /**
     * Mesh address 0x0105 stays fixed so that loginOpensThePanel can match it in the intent; the
     * password and version vary by test.
     */
    private static Fireplace fireplace(String password, String version) {
        Fireplace fireplace = new Fireplace(MAC, 0x0105, 3, -40, "SWEI", password, version);
        fireplace.placeInRange();
        return fireplace;
    }

    /**
     * Phone.next reads the started intent from the scan activity that this returns.
     */
    private static ScanActivity tapRow() {
        ScanActivity scan = Phone.startApp().get();
        Phone.idle(7000);
        Phone.tap(scan, 0);
        return scan;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginOpensThePanel() {
        fireplace("054321", "s1.2.0");
        ScanActivity scan = tapRow();
        Intent panel = Phone.next(scan);
        assertEquals(PanelActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("SWEI", panel.getStringExtra("name"));
        assertEquals(MAC, panel.getStringExtra("mac"));
        assertEquals(0x0105, panel.getIntExtra("meshAddress", 0));
        assertFalse(Phone.dialog().isShowing());
    }

    @Test
    public void wrongPasswordClosesTheLink() {
        // A password other than the 054321 used elsewhere fails the login: no intent is started,
        // no dialog stays up, and the fireplace is no longer connected.
        Fireplace fireplace = fireplace("999999", "s1.2.0");
        ScanActivity scan = tapRow();
        assertNull(Phone.next(scan));
        assertFalse(Phone.dialog().isShowing());
        assertFalse(fireplace.connected());
    }

    @Test
    public void linkLostBeforeTheVersionReadEndsTheLogin() {
        Fireplace fireplace = fireplace("054321", "s1.2.0");
        ScanActivity scan = Phone.startApp().get();
        Phone.idle(7000);
        ((RecyclerView) scan.findViewById(R.id.device_list_view)).getChildAt(0).performClick();
        // The fireplace is taken out right after the click with no idle in between, so the link is
        // gone before the version read that the login starts with.
        fireplace.takeOut();
        Phone.idle(100);
        assertNull(Phone.next(scan));
        assertFalse(Phone.dialog().isShowing());
    }

    @Test
    public void failedConnectShowsTheNotice() {
        Fireplace fireplace = fireplace("054321", "s1.2.0");
        ScanActivity scan = Phone.startApp().get();
        Phone.idle(7000);
        // The fireplace is taken out before the tap, so the connect itself fails and the Connect
        // Fail alert shows.
        fireplace.takeOut();
        Phone.tap(scan, 0);
        assertNull(Phone.next(scan));
        TextView title = Phone.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Connect Fail", title.getText().toString());
    }

    /** NO on the update dialog logs in as usual. */
    @Test
    public void declinedUpgradeLogsIn() {
        // Version s1.1.0 makes the login offer the update dialog that is checked below.
        fireplace("054321", "s1.1.0");
        ScanActivity scan = tapRow();
        AlertDialog update = (AlertDialog) Phone.dialog();
        assertTrue(message(update).startsWith("This is apply for any software"));
        Phone.click(update.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(PanelActivity.class.getName(), Phone.next(scan).getComponent().getClassName());
    }

    /** OK on the update dialog: the image goes over, and the device installs it. */
    private static Dialog upgrade() throws InterruptedException {
        tapRow();
        Phone.click(((AlertDialog) Phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Each round sleeps 10 ms of real time and also idles 10 ms, for at most 500 rounds (about
        // 5 s), until the newest dialog reads Installing....; the assert after the loop catches a
        // timeout.
        for (int i = 0; i < 500 && !message(Phone.dialog()).equals("Installing...."); i++) {
            Thread.sleep(10);
            Phone.idle(10);
        }
        assertEquals("Installing....", message(Phone.dialog()));
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown so far, since other dialogs leave
        // the choice unchanged; progress stays null only if no ProgressDialog was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        // Max and progress being equal means every transfer step was reported before installing
        // began.
        assertEquals(188, progress.getMax());
        assertEquals(188, progress.getProgress());
        return Phone.dialog();
    }

    /** 15 s after the install, the version is checked. */
    private static String check(Dialog installing) {
        // After 15 s the installing dialog must be gone, and the newest dialog's message is the
        // result of the version check.
        Phone.idle(15000);
        assertFalse(installing.isShowing());
        return message(Phone.dialog());
    }

    @Test
    public void upgradeCompletes() throws InterruptedException {
        Fireplace fireplace = fireplace("054321", "s1.1.0");
        // versionToInstall is what firmwareVersion becomes after the install, as the last assert
        // shows; leaving it unset keeps s1.1.0, which is the failing case below.
        fireplace.versionToInstall = "s1.2.0";
        assertEquals("Upgrade process completed", check(upgrade()));
        assertEquals("s1.2.0", fireplace.firmwareVersion);
    }

    @Test
    public void upgradeThatKeepsTheOldVersionFails() throws InterruptedException {
        fireplace("054321", "s1.1.0");
        assertTrue(check(upgrade()).startsWith("Uupgrade process fails"));
    }

    @Test
    public void upgradeWithoutReconnectAsksForPowerCycle() throws InterruptedException {
        Fireplace fireplace = fireplace("054321", "s1.1.0");
        fireplace.versionToInstall = "s1.2.0";
        Dialog installing = upgrade();
        // The fireplace is removed once installing shows, so there is no reconnect to read the
        // version from.
        fireplace.takeOut();
        assertTrue(check(installing).startsWith("Update Success,Pls. unplug"));
    }

    @Test
    public void upgradeWhoseVersionCannotBeReadAsksForPowerCycle() throws InterruptedException {
        Fireplace fireplace = fireplace("054321", "s1.1.0");
        fireplace.versionToInstall = "s1.2.0";
        Dialog installing = upgrade();
        // Idles 14 s, then runs main-looper tasks one at a time until the fireplace is linked
        // again, so it is removed after the reconnect but before its version is read.
        Phone.idle(14000);
        while (!fireplace.connected()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fireplace.takeOut();
        assertTrue(check(installing).startsWith("Update Success,Pls. unplug"));
    }

    @Test
    public void upgradeThatLosesThePairCharacteristicFails() throws InterruptedException {
        final AtomicBoolean installed = new AtomicBoolean();
        // Once installed is set, this fireplace lists only STATUS, COMMAND and OTA under
        // SERVICE_MESH.
        new Fireplace(MAC, 0x0105, 3, -40, "SWEI", "054321", "s1.1.0") {
            @Override
            public Map<UUID, List<UUID>> services() {
                Map<UUID, List<UUID>> services = super.services();
                if (installed.get()) {
                    services.put(SERVICE_MESH, Arrays.asList(STATUS, COMMAND, OTA));
                }
                return services;
            }
        }.placeInRange();
        Dialog installing = upgrade();
        // The flag is set only after upgrade returns, so the transfer sees the full service list
        // and only the reconnect for the check sees the reduced one.
        installed.set(true);
        assertTrue(check(installing).startsWith("Uupgrade process fails"));
    }
}
