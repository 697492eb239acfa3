package com.gartalin.bletest;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.gartalin.bletest.scan.ScanActivity;
import com.gartalin.bletest.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import fireplace.Fireplace;

/** What the phone does for the tests: starts the app and lets time pass. */
public final class Phone {
    static ActivityController<WelcomeActivity> welcome;

    private Phone() {
    }

    /** Bluetooth on, the launcher intent to WelcomeActivity, then the screen it starts. */
    public static ActivityController<ScanActivity> startApp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gartalin.bletest");
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        return Robolectric.buildActivity(ScanActivity.class, next(welcome.get())).setup();
    }

    public static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Takes every stand-in fireplace out of range. */
    public static void clearAir() {
        for (Fireplace fireplace : Fireplace.inRange()) {
            fireplace.takeOut();
        }
    }
}
