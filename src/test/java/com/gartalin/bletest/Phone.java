package com.gartalin.bletest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartalin.bletest.scan.ScanActivity;
import com.gartalin.bletest.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fireplace.Fireplace;

/** What the phone does for the tests: starts the app and lets time pass. */
public final class Phone {
    static ActivityController<WelcomeActivity> welcome;

    private Phone() {
    }

    public static ActivityController<ScanActivity> startApp() {
        return startApp(true);
    }

    /** The launcher intent to WelcomeActivity, then the screen it starts. */
    public static ActivityController<ScanActivity> startApp(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gartalin.bletest");
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        return Robolectric.buildActivity(ScanActivity.class, next(welcome.get())).setup();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The scan screen's rows, each as "name|mac (rssi dbm)". */
    public static List<String> rows(Activity scan) {
        RecyclerView list = scan.findViewById(R.id.device_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.name_tx) + "|" + text(list.getChildAt(i), R.id.mac_tx));
        }
        return rows;
    }

    public static View row(Activity scan, int position, int id) {
        RecyclerView list = scan.findViewById(R.id.device_list_view);
        return list.getChildAt(position).findViewById(id);
    }

    /** Pulls the scan screen's list down, as a swipe does. */
    public static void refresh(Activity scan) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(scan.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        idle(7000);
    }

    /** Taps the scan screen's row, which logs in to its device. */
    public static void tap(Activity scan, int position) {
        ((RecyclerView) scan.findViewById(R.id.device_list_view)).getChildAt(position).performClick();
        idle(100);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then lets the click's debounce and what it posted run. */
    public static void click(View view) {
        view.performClick();
        idle(100);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Takes every stand-in fireplace out of range. */
    public static void clearAir() {
        for (Fireplace fireplace : Fireplace.inRange()) {
            fireplace.takeOut();
        }
    }
}
