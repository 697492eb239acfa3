/*
 * Starts the app the launcher's way under Robolectric with two fireplaces in range and idles
 * through the scan. It then prints each list row's name and MAC and checks that exactly two rows
 * appear.
 */
package com.gartalin.bletest;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartalin.bletest.scan.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fireplace.Fireplace;

/**
 * The app's start: from the launcher intent, with Bluetooth on and two stand-in fireplaces in
 * range; prints the rows of the scan screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The second arguments, 1 and 2, are mesh addresses, as LoginTest checks through the panel
        // intent; each fireplace also has its own MAC.
        new Fireplace("A4:C1:38:00:00:01", 1, 3, -48, "SWEI", "054321", "s1.2.0").placeInRange();
        new Fireplace("A4:C1:38:00:00:02", 2, 2, -71, "SWEI", "054321", "s1.1.0").placeInRange();
        ScanActivity scan = Phone.startApp().get();
        // Idles 7000 ms before the list is read, the same wait every test here allows the scan
        // before touching a row.
        Phone.idle(7000);
        RecyclerView list = scan.findViewById(R.id.device_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.name_tx)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.mac_tx)).getText());
        }
        // getChildCount counts the rows laid out in the RecyclerView, so a missing row or an extra
        // one fails.
        assertEquals(2, list.getChildCount());
    }
}
