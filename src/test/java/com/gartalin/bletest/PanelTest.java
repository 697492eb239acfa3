/*
 * Tests the panel against a fireplace in range. panelOf walks from app start through the scan and
 * the login, then builds PanelActivity from the intent the login started and leaves the lifecycle
 * to each test. Tests read the panel's views and reach ArcSelector's private fields by reflection.
 * They drive the controls through clicks, touches, seek-bar callbacks and bottom-sheet picks, then
 * check both the screen and the fireplace's fields.
 */
package com.gartalin.bletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartalin.bletest.panel.PanelActivity;
import com.gartalin.bletest.scan.ScanActivity;
import com.gartalin.bletest.weight.ArcSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import fireplace.Fireplace;

/** The panel shows the fireplace's state and sends it commands. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private static final String MAC = "A4:C1:38:00:00:01";

    @After
    public void clearAir() {
        Phone.clearAir();
    }

    /** From the app's start: scan, tap the fireplace's row, and build the panel that the login starts. */
    private static ActivityController<PanelActivity> panelOf(Fireplace fireplace) {
        fireplace.placeInRange();
        ScanActivity scan = Phone.startApp().get();
        Phone.idle(7000);
        Phone.tap(scan, 0);
        return Robolectric.buildActivity(PanelActivity.class, Phone.next(scan));
    }

    private static PanelActivity openPanel(Fireplace fireplace) {
        PanelActivity panel = panelOf(fireplace).setup().get();
        Phone.idle(100);
        return panel;
    }

    /**
     * Version s1.2.0 with password 054321 takes the login straight to the panel, as in LoginTest;
     * the preset fields are the state the panel should first show.
     */
    private static Fireplace fireplace(int model) {
        Fireplace fireplace = new Fireplace(MAC, 7, model, -40, "SWEI", "054321", "s1.2.0");
        fireplace.power = true;
        fireplace.settingTemperature = 75;
        fireplace.roomTemperature = 70;
        fireplace.flame = 2;
        return fireplace;
    }

    /**
     * getDeclaredField looks only at the object's own class, so every field read here must be
     * declared on ArcSelector itself, not inherited.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Reads the snackbar text 100 ms after the action, then idles 3 s more before the test goes
     * on.
     */
    private static String snack(Activity panel) {
        Phone.idle(100);
        String text = Phone.text(panel.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        Phone.idle(3000);
        return text;
    }

    /** Touches the arc where it shows the temperature, and lets go. */
    private static void touch(ArcSelector arc, int temperature) throws Exception {
        double angle = Math.toRadians(7 * (temperature - 60) - 39.5 + 3);
        float radius = (float) field(arc, "arcRadius");
        float x = arc.getWidth() / 2 - (float) (radius * Math.cos(angle));
        float y = arc.getHeight() / 2 - (float) (radius * Math.sin(angle));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, not a drag.
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle(100);
    }

    /** Picks a line of the bottom sheet that the last click opened. */
    private static void pick(int index) {
        RecyclerView list = Phone.dialog().findViewById(R.id.list_item_view);
        list.getChildAt(index).performClick();
        Phone.idle(500);
    }

    @Test
    public void panelShowsTheReportedState() throws Exception {
        Fireplace fireplace = fireplace(3);
        fireplace.heater = 2;
        PanelActivity panel = openPanel(fireplace);

        assertEquals("Great World", Phone.text(panel.getWindow().getDecorView(), R.id.title));
        assertEquals("ON", Phone.text(panel.getWindow().getDecorView(), R.id.tx_power));
        ArcSelector arc = panel.findViewById(R.id.arcSelector);
        // currentDegree is the setting minus 60, so 75 reads as 15.
        assertEquals(75 - 60, field(arc, "currentDegree"));
        assertEquals("Room Temp 70°F", field(arc, "roomTempStr"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.flame).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.radio_group).getVisibility());
        assertEquals("YEL-RED", Phone.text(panel.getWindow().getDecorView(), R.id.tx_flame));
        // Heater 2 colours the L label red and leaves H grey; heater 1 later turns H red.
        assertEquals(0xffff0000, ((TextView) panel.findViewById(R.id.tx_heater_l)).getCurrentTextColor());
        assertEquals(0xffcccccc, ((TextView) panel.findViewById(R.id.tx_heater_h)).getCurrentTextColor());

        // Taking the fireplace out must make the panel toast disconnected and finish.
        Fireplace.find(MAC).takeOut();
        Phone.idle(100);
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isFinishing());
    }

    /** On a 5088C-AMBT the controls reach the fireplace, which reports them back. */
    @Test
    public void controlsReachTheFireplace() throws Exception {
        Fireplace fireplace = fireplace(3);
        PanelActivity panel = openPanel(fireplace);
        View screen = panel.getWindow().getDecorView();

        Phone.click(panel.findViewById(R.id.power_layout));
        assertFalse(fireplace.power);
        assertEquals("OFF", Phone.text(screen, R.id.tx_power));
        // With power off, the heater button only shows a snackbar and opens no sheet.
        Phone.click(panel.findViewById(R.id.heart_layout));
        assertEquals("Power OFF!", snack(panel));
        Phone.click(panel.findViewById(R.id.power_layout));
        assertEquals("ON", Phone.text(screen, R.id.tx_power));

        Phone.click(panel.findViewById(R.id.heart_layout));
        pick(1);
        assertEquals(1, fireplace.heater);
        assertEquals(0xffff0000, ((TextView) panel.findViewById(R.id.tx_heater_h)).getCurrentTextColor());

        ArcSelector arc = panel.findViewById(R.id.arcSelector);
        // Drawing once into a bitmap runs the arc's draw pass before touch reads arcRadius and the
        // view's size.
        arc.draw(new Canvas(Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(arc, 80);
        assertEquals(80, fireplace.settingTemperature);
        // Both the fireplace and the panel go back to 75, so the second touch sends a value equal
        // to the one the panel last sent.
        fireplace.settingTemperature = 75;
        panel.setDisplayTemp(75, 70);
        touch(arc, 80);
        assertEquals("80 again after the fireplace reported 75", 80, fireplace.settingTemperature);

        CheckBox timerLock = panel.findViewById(R.id.icon_lock_timer);
        SeekBar timer = panel.findViewById(R.id.timer_seek_bar);
        // Clicking the lock box enables the timer seek bar; after 5 s of idle it locks again, as
        // the check below shows.
        Phone.click(timerLock);
        assertTrue(timer.isEnabled());
        // The drag is replayed through the listener's start and stop callbacks around setProgress,
        // in the order a real drag calls them.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timer).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(timer);
        // Progress counts half hours: 6 shows 3.0h on screen and leaves 6 on the fireplace.
        timer.setProgress(6);
        drag.onStopTrackingTouch(timer);
        Phone.idle(100);
        assertEquals(6, fireplace.timer);
        assertEquals("3.0h", Phone.text(screen, R.id.tx_time));
        Phone.idle(5000);
        assertTrue(timerLock.isChecked() && !timer.isEnabled());
        Phone.click(timerLock);
        drag.onStartTrackingTouch(timer);
        timer.setProgress(21);
        drag.onStopTrackingTouch(timer);
        Phone.idle(100);
        assertEquals("21 half hours are sent as 11 hours", 22, fireplace.timer);

        // Each click steps its level once, from the first level to level 2.
        Phone.click(panel.findViewById(R.id.dimmer_layout));
        assertEquals("DIMMER-2", Phone.text(screen, R.id.tx_dimmer));
        Phone.click(panel.findViewById(R.id.speed_layout));
        assertEquals("SPEED-2", Phone.text(screen, R.id.tx_speed));
        Phone.click(panel.findViewById(R.id.flame_layout));
        pick(4);
        assertEquals(4, fireplace.flame);
        assertEquals("YEL-BLUE", Phone.text(screen, R.id.tx_flame));

        // A long click sets the child lock; after that, a dimmer click is refused with a snackbar
        // and the fireplace's dimmer keeps its earlier value.
        panel.findViewById(R.id.baby_lock_layout).performLongClick();
        Phone.idle(100);
        assertTrue(fireplace.childLocked);
        Phone.click(panel.findViewById(R.id.dimmer_layout));
        assertEquals("Child lock has been activated!", snack(panel));
        assertEquals(1, fireplace.dimmer);

        Phone.click(panel.findViewById(R.id.back_icon));
        assertTrue(panel.isFinishing());
    }

    /** A heater sheet that a recreated panel restores still shows its lines. */
    @Test
    public void sheetOutlivesRecreation() {
        Fireplace fireplace = fireplace(3);
        fireplace.heater = 2;
        ActivityController<PanelActivity> controller = panelOf(fireplace).setup();
        Phone.idle(100);
        Phone.click(controller.get().findViewById(R.id.heart_layout));
        controller.recreate();
        assertEquals("LOW", Phone.text(Phone.dialog().getWindow().getDecorView(), R.id.result_text));
        assertEquals(3, ((RecyclerView) Phone.dialog().findViewById(R.id.list_item_view)).getAdapter().getItemCount());
    }

    /** A panel closed before its link is ready leaves no receiver behind. */
    @Test
    public void panelClosedAtOnceLeavesNoReceiver() {
        // Runs the whole lifecycle with no idle between steps, so the panel is gone before its
        // link work ends; no registered receiver may still listen for action.character_changed.
        panelOf(fireplace(3)).create().start().resume().pause().stop().destroy();
        Phone.idle(100);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("action.character_changed"));
        }
    }

    /** On a 6088TMBT the child lock is a radio group. */
    @Test
    public void radioGroupLocksAndUnlocks() {
        // Model 2 shows the lock as a radio group, whereas on model 3 the group is hidden.
        Fireplace fireplace = fireplace(2);
        PanelActivity panel = openPanel(fireplace);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.radio_group).getVisibility());

        Phone.click(panel.findViewById(R.id.radio_btn_lock));
        assertTrue(fireplace.childLocked);
        // While the lock is on, even the power click is refused with the same snackbar.
        Phone.click(panel.findViewById(R.id.power_layout));
        assertEquals("Child lock has been activated!", snack(panel));
        Phone.click(panel.findViewById(R.id.radio_btn_unlock));
        assertFalse(fireplace.childLocked);
    }
}
