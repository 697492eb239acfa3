/*
 * Runs a device control panel. User input becomes PanelPresenter configure calls: taps on five
 * layouts, the arc temperature selector, the timer seek bar, the child-lock radio group and a long
 * press on the lock layout. The presenter reports state back through the PanelContract.View
 * setters, which only redraw icons, texts and colors. Shared state is small: ison mirrors the last
 * reported child lock, type records which selector dialog was last built, and a Handler re-locks
 * the timer 5 seconds after a drag. onCreate must inflate and bind the views before any setter
 * runs.
 */
package com.gartalin.bletest.panel;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidadvance.topsnackbar.TSnackbar;
import com.gartalin.bletest.R;
import com.gartalin.bletest.base.mvp.MvpActivity;
import com.gartalin.bletest.weight.ArcSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own long-click listener, registered only on baby_lock_layout.
 */
public class PanelActivity extends MvpActivity<PanelPresenter> implements PanelContract.View, View.OnLongClickListener {

    @Bind(R.id.arcSelector)
    ArcSelector arcSelector;
    @Bind(R.id.tx_time)
    TextView txTime;
    @Bind(R.id.timer_seek_bar)
    SeekBar timerSeekBar;
    @Bind(R.id.icon_lock_timer)
    CheckBox iconLockTimer;
    @Bind(R.id.activity_panel)
    LinearLayout activityPanel;

    @Bind(R.id.back_icon)
    ImageView backIcon;
    @Bind(R.id.title)
    TextView title;

    @Bind(R.id.icon_power)
    ImageView iconPower;
    @Bind(R.id.tx_power)
    TextView txPower;
    @Bind(R.id.icon_heater)
    ImageView iconHeater;
    @Bind(R.id.tx_heater_h)
    TextView txHeaterH;
    @Bind(R.id.tx_heater_l)
    TextView txHeaterL;
    @Bind(R.id.tx_heater)
    TextView txHeater;
    @Bind(R.id.icon_dimmer)
    ImageView iconDimmer;
    @Bind(R.id.tx_dimmer)
    TextView txDimmer;
    @Bind(R.id.icon_speed)
    ImageView iconSpeed;
    @Bind(R.id.tx_speed)
    TextView txSpeed;
    @Bind(R.id.icon_flame)
    ImageView iconFlame;
    @Bind(R.id.tx_flame)
    TextView txFlame;
    @Bind(R.id.baby_lock_img)
    ImageView babyLockImg;
    @Bind(R.id.icon_lock_baby_single)
    ImageView icon_lock_baby_single;
    @Bind(R.id.baby_lock_layout)
    LinearLayout baby_lock_layout;
    @Bind(R.id.radio_btn_unlock)
    RadioButton radioBtnUnlock;
    @Bind(R.id.radio_btn_lock)
    RadioButton radioBtnLock;
    @Bind(R.id.radio_group)
    RadioGroup radioGroup;
    @Bind(R.id.flame)
    LinearLayout flame;

    /**
     * Highlight colors as ARGB ints. onCreate replaces blue with colorPrimary, so its literal
     * value applies only before that.
     */
    int blue = 0xff0000ff;
    int gray = 0xffcccccc;
    int red = 0xffff0000;
    /**
     * Created while the activity is constructed on the main thread, so runnable executes there and
     * may touch views.
     */
    Handler handler = new Handler();
    /**
     * Re-locks the timer. Checking iconLockTimer disables timerSeekBar through the checkbox
     * listener set in onCreate. It is posted after each drag ends and removed when an unlocked
     * drag starts.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            iconLockTimer.setChecked(true);
        }
    };
    /**
     * Option labels for the heater selector dialog, which receives them together with FlameImg.
     */
    List<String> heaterDatas = new ArrayList<>(Arrays.asList("OFF", "HIGH", "LOW"));
    List<String> FlameDatas = new ArrayList<>(Arrays.asList("FLAME-1(YELLOW)", "FLAME-2(RED)", "FLAME-3(YEL-RED)",
            "FLAME-4(BLUE-RED)", "FLAME-5(YEL-BLUE)", "FLAME-6(YEL-RD-BL)", "CYCLE"));
    /**
     * FlameImg and FlameDatas both have seven entries. Index i of FlameImg is the icon that
     * setFlame(i) shows for i from 0 to 6, so keep these two lists and setFlame's cases in the
     * same order.
     */
    int[] FlameImg = {R.mipmap.flame11, R.mipmap.fllame22, R.mipmap.flame33, R.mipmap.flame44,
            R.mipmap.flame55, R.mipmap.flame66, R.mipmap.flame77};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        // Must follow setContentView, because the binder searches the inflated layout and throws
        // on a missing id.
        ButterKnife.bind(this);
        // The theme color replaces the literal, so every later blue highlight uses colorPrimary.
        blue = ContextCompat.getColor(this, R.color.colorPrimary);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The "name" extra is required. Without it titleStr is null and equals throws.
        String titleStr = getIntent().getStringExtra("name");
        if (titleStr.equals("SWEI")){
            titleStr = "Great World";
        }
        title.setText(titleStr);
        // Both arc values read 77 until the presenter calls setDisplayTemp.
        arcSelector.setTemp(77, 77);
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts half hours, and the general case prints progress / 2: 7 gives
                // 3.5h and 22 gives 11.0h. 21 and 23 are mapped to 11.0h and 12.0h rather than
                // 10.5h and 11.5h. 1 gives 0.5h, the same as the formula.
                Log.e("xinjbt", "onProgressChanged: " + progress);
                if (progress == 21) {
                    txTime.setText("11.0h");
                } else if (progress == 23) {
                    txTime.setText("12.0h");
                } else if (progress == 1) {
                    txTime.setText("0.5h");
                } else {
                    txTime.setText(String.valueOf(progress / 2.0f) + "h");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A disabled lock checkbox stands for power off (see setTimeLockEnable), so this
                // only shows a message.
                if (!iconLockTimer.isEnabled()) {
                    Snackbar.make(activityPanel, "Power is off", Snackbar.LENGTH_SHORT).show();

                } else {
                    // A checked lock means the bar should be disabled; this enforces that and
                    // tells the user.
                    if (iconLockTimer.isChecked()) {
                        timerSeekBar.setEnabled(false);
                        Snackbar.make(activityPanel, "Timer locked", Snackbar.LENGTH_SHORT).show();

                    } else {
                        // On an unlocked drag, cancel any pending re-lock so the timer does not
                        // lock during the drag.
                        handler.removeCallbacks(runnable);
                    }

                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The presenter gets the raw half-hour step only when the finger lifts.
                // Programmatic setProgress calls from setTimerProgress fire onProgressChanged but
                // never reach here, so presenter updates are not sent back.
                int value = seekBar.getProgress();
                presenter.configureTimer(value);
                // Starts the 5 second countdown to re-lock; the next unlocked drag removes it.
                handler.postDelayed(runnable, 5000);

            }
        });
        arcSelector.setOnValueChangeListener(new ArcSelector.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                presenter.configureTemperature(value);
            }
        });
        iconLockTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is the only place that switches the bar's enabled state.
                // setTimerProgressEnable and runnable both act by changing the checkbox.
                timerSeekBar.setEnabled(!isChecked);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Fires whenever the checked button changes, including when setChildLockView
                // checks a button. In that case the reported state is sent back to the presenter.
                presenter.configureChildLock(i == R.id.radio_btn_lock);
                if (i == R.id.radio_btn_lock) {
                    radioBtnLock.setBackgroundResource(R.drawable.baby_lock_btn_selected);
                    radioBtnUnlock.setBackgroundResource(R.drawable.baby_lock_btn);
                    radioBtnLock.setTextColor(red);
                    radioBtnUnlock.setTextColor(Color.WHITE);
                    // lock_anim must be an AnimationDrawable resource, or this cast throws.
                    babyLockImg.setImageResource(R.drawable.lock_anim);
                    AnimationDrawable drawable = (AnimationDrawable) babyLockImg.getDrawable();
                    drawable.start();
                } else {
                    radioBtnLock.setBackgroundResource(R.drawable.baby_lock_btn);
                    radioBtnUnlock.setBackgroundResource(R.drawable.baby_unlock_btn_selected);
                    radioBtnLock.setTextColor(Color.WHITE);
                    radioBtnUnlock.setTextColor(Color.BLACK);
                    // Stops the animation only if it is the current drawable and running, then
                    // swaps in the static unlock image.
                    Drawable drawable1 = babyLockImg.getDrawable();
                    if (drawable1 instanceof AnimationDrawable) {
                        AnimationDrawable drawable2 = (AnimationDrawable) drawable1;
                        if (drawable2.isRunning()) {
                            drawable2.stop();
                        }
                    }
                    babyLockImg.setImageResource(R.mipmap.unlock);

                }
            }
        });
        // Long press toggles the lock through onLongClick, separately from the radio group.
        baby_lock_layout.setOnLongClickListener(this);
    }

    @Override
    protected PanelPresenter onLoadPresenter() {
        return new PanelPresenter();
    }

    @OnClick({R.id.power_layout, R.id.heart_layout, R.id.dimmer_layout, R.id.speed_layout, R.id.flame_layout})
    public void onClick(View view) {
        // Ids must match the five layouts wired in the binder. Other ids fall through without a
        // command.
        switch (view.getId()) {
            case R.id.power_layout:
                presenter.configurePower();
                break;
            case R.id.heart_layout:
                presenter.configureHeater();
                break;
            case R.id.dimmer_layout:
                presenter.configureDimmer();
                break;
            case R.id.speed_layout:
                presenter.configureSpeed();
                break;
            case R.id.flame_layout:
                presenter.configureFlame();
                break;
        }

    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Only redraws; the presenter decides the power state.
     */
    @Override
    public void setPowerView(boolean power) {
        if (power) {
            iconPower.setBackgroundResource(R.mipmap.ic_power_on);
            txPower.setTextColor(blue);
            txPower.setText("ON");
        } else {
            iconPower.setBackgroundResource(R.mipmap.ic_power_off);
            txPower.setTextColor(gray);
            txPower.setText("OFF");
        }
    }

    /**
     * 1 highlights the H label red and 2 the L label. Any other value, including 0, shows the
     * heater off with every label gray. txHeater turns blue whenever the heater is on.
     */
    @Override
    public void setHeaterView(int heater) {
        switch (heater) {
            case 1:
                iconHeater.setBackgroundResource(R.mipmap.ic_heater_on);
                txHeater.setTextColor(blue);
                txHeaterH.setTextColor(red);
                txHeaterL.setTextColor(gray);
                break;
            case 2:
                iconHeater.setBackgroundResource(R.mipmap.ic_heater_on);
                txHeater.setTextColor(blue);
                txHeaterH.setTextColor(gray);
                txHeaterL.setTextColor(red);
                break;
            default:
                iconHeater.setBackgroundResource(R.mipmap.ic_heater_off);
                txHeater.setTextColor(gray);
                txHeaterH.setTextColor(gray);
                txHeaterL.setTextColor(gray);
                break;
        }
    }

    /**
     * Types 0 to 4 show DIMMER-1 to DIMMER-5 in blue. Any other value, such as -1, shows the off
     * icon and overrides the blue set first with gray.
     */
    @Override
    public void setDimmerView(int type) {
        txDimmer.setTextColor(blue);
        switch (type) {
            case 0:
                iconDimmer.setBackgroundResource(R.mipmap.dimmer1);
                txDimmer.setText("DIMMER-1");
                break;
            case 1:
                iconDimmer.setBackgroundResource(R.mipmap.dimmer2);
                txDimmer.setText("DIMMER-2");
                break;
            case 2:
                iconDimmer.setBackgroundResource(R.mipmap.dimmer3);
                txDimmer.setText("DIMMER-3");
                break;
            case 3:
                iconDimmer.setBackgroundResource(R.mipmap.dimmer4);
                txDimmer.setText("DIMMER-4");
                break;
            case 4:
                iconDimmer.setBackgroundResource(R.mipmap.dimmer5);
                txDimmer.setText("DIMMER-5");
                break;
            default:
                iconDimmer.setBackgroundResource(R.mipmap.ic_dimmer_off);
                txDimmer.setTextColor(gray);
                txDimmer.setText("DIMMER");
                break;
        }

    }

    /**
     * Holds the opposite of the last known child-lock state. setChildLockView stores !isLocked,
     * and onLongClick sends this value as the state to request and then flips it.
     */
    boolean ison = false;

    @Override
    public void setChildLockView(boolean isLocked) {
        if (isLocked) {
            radioBtnLock.setChecked(true);
            icon_lock_baby_single.setImageResource(R.drawable.lock_anim);
            AnimationDrawable drawable = (AnimationDrawable) icon_lock_baby_single.getDrawable();
            drawable.start();
        } else {
            radioBtnUnlock.setChecked(true);
            icon_lock_baby_single.setImageResource(R.mipmap.unlock);
        }
        ison = !isLocked;
        Log.e("xinjbt", "setChildLockView: " + isLocked);
    }

    @Override
    public void setDisplayTemp(int settingTemp, int roomTemp) {
        arcSelector.setTemp(settingTemp, roomTemp);
    }

    @Override
    public void setDisplayEnable(boolean enable) {
        arcSelector.setTouchEnable(enable);
    }

    /**
     * setProgress calls onProgressChanged only when the value differs from the current one. When
     * the value is unchanged, the text stays as it was; 1 always gets its text written here first.
     */
    @Override
    public void setTimerProgress(int progress) {
        Log.e("xinjbt", "setTimerProgress: " + progress);
        if (progress == 1) {
            Log.e("xinjbt", "setTimerProgress:sdsddsdsdsds");
            txTime.setText("0.5h");
        }
        timerSeekBar.setProgress(progress);
    }

    /**
     * enable=false checks the lock, which disables the bar through the checkbox listener;
     * enable=true unchecks it and re-enables the bar.
     */
    @Override
    public void setTimerProgressEnable(boolean enable) {
        iconLockTimer.setChecked(!enable);

    }

    /**
     * Enables or disables the lock checkbox itself. onStartTrackingTouch reads a disabled checkbox
     * as power off.
     */
    @Override
    public void setTimeLockEnable(boolean enable) {
        iconLockTimer.setEnabled(enable);
    }

    /**
     * TSnackbar shows at the top of activityPanel. Its text view is found by the library's own id,
     * and setTextSize(18) is in sp.
     */
    @Override
    public void showChildLockSnackBar() {
        TSnackbar snackbar = TSnackbar.make(activityPanel, "Child lock has been activated!", TSnackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(red);
        TextView tx = view.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        tx.setTextColor(Color.WHITE);
        tx.setTextSize(18);
        snackbar.show();
    }


    int type;

    /**
     * Builds the heater dialog with type -1 and passes cmd through unchanged. showFlameDialog uses
     * type 0 and a fixed command instead.
     */
    @Override
    public void showHeaterDialog(int state, int pid, int cmd, String mac) {
        type = -1;
        BottomSheetSelectorDialog heaterDialog = new BottomSheetSelectorDialog(FlameImg, heaterDatas, state, pid, cmd,
                mac, type);
        Log.e("xin", "showHeaterDialog: "
        );
        heaterDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void showPowerOffSnackBar() {
        TSnackbar snackbar = TSnackbar.make(activityPanel, "Power OFF!", TSnackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(red);
        TextView tx = view.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        tx.setTextColor(Color.WHITE);
        tx.setTextSize(18);
        snackbar.show();
    }

    @Override
    public void back() {
        finish();
    }

    /**
     * After either this call or showC5088Controls, exactly one of radioGroup and the flame layout
     * is visible.
     */
    @Override
    public void showTmbt6088Controls() {
        radioGroup.setVisibility(View.VISIBLE);
        flame.setVisibility(View.GONE);
    }

    @Override
    public void showC5088Controls() {
        radioGroup.setVisibility(View.GONE);
        flame.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpeedDialog(int state, int currentPid, int cmd, String mac) {
    }

    /**
     * Ignores the cmd argument and always passes 9, with type 0 marking the flame dialog.
     */
    @Override
    public void showFlameDialog(int state, int currentPid, int cmd, String mac) {
        type = 0;
        BottomSheetSelectorDialog flameDialog = new BottomSheetSelectorDialog(FlameImg, FlameDatas, state, currentPid,
                9, mac, type);
        flameDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Speeds 0 to 4 show SPEED-1 to SPEED-5 in blue. Any other value shows the speed66 icon with
     * the gray SPEED label.
     */
    @Override
    public void setSpeed(int speed) {
        Log.e("xinjbt", "setSpeed: " + speed);
        txSpeed.setTextColor(blue);
        switch (speed) {
            case 0:
                iconSpeed.setBackgroundResource(R.mipmap.speed11);
                txSpeed.setText("SPEED-1");
                break;
            case 1:
                iconSpeed.setBackgroundResource(R.mipmap.speed22);
                txSpeed.setText("SPEED-2");
                break;
            case 2:
                iconSpeed.setBackgroundResource(R.mipmap.speed33);
                txSpeed.setText("SPEED-3");
                break;
            case 3:
                iconSpeed.setBackgroundResource(R.mipmap.speed44);
                txSpeed.setText("SPEED-4");
                break;
            case 4:
                iconSpeed.setBackgroundResource(R.mipmap.speed55);
                txSpeed.setText("SPEED-5");
                break;
            default:
                iconSpeed.setBackgroundResource(R.mipmap.speed66);
                txSpeed.setText("SPEED");
                txSpeed.setTextColor(gray);
                break;
        }
    }

    /**
     * Values 0 to 6 use the same icons as FlameImg at the same index. Any other value shows
     * flame88 with a gray FLAME label.
     */
    @Override
    public void setFlame(int flame) {
        txFlame.setTextColor(blue);
        switch (flame) {
            case 0:
                Log.e("xin", "setFlame: ");
                iconFlame.setBackgroundResource(R.mipmap.flame11);
                txFlame.setText("YELLOW");
                break;
            case 1:
                iconFlame.setBackgroundResource(R.mipmap.fllame22);
                txFlame.setText("RED");
                break;
            case 2:
                iconFlame.setBackgroundResource(R.mipmap.flame33);
                txFlame.setText("YEL-RED");
                break;
            case 3:
                iconFlame.setBackgroundResource(R.mipmap.flame44);
                txFlame.setText("BLUE-RED");
                break;
            case 4:
                iconFlame.setBackgroundResource(R.mipmap.flame55);
                txFlame.setText("YEL-BLUE");
                break;
            case 5:
                iconFlame.setBackgroundResource(R.mipmap.flame66);
                txFlame.setText("YEL-RD-BL");
                break;
            case 6:
                iconFlame.setBackgroundResource(R.mipmap.flame77);
                txFlame.setText("CYCLE");
                break;
            default:
                iconFlame.setBackgroundResource(R.mipmap.flame88);
                txFlame.setText("FLAME");
                txFlame.setTextColor(gray);
                break;
        }
    }

    /**
     * The requested state comes from ison. For example, after setChildLockView(true) ison is
     * false, so a long press sends configureChildLock(false), shows the unlock icon and sets ison
     * to true. The next press sends true and starts the lock animation.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.baby_lock_layout:
                presenter.configureChildLock(ison);

                if (!ison) {
                    Drawable drawable1 = icon_lock_baby_single.getDrawable();
                    if (drawable1 instanceof AnimationDrawable) {
                        AnimationDrawable drawable2 = (AnimationDrawable) drawable1;
                        if (drawable2.isRunning()) {
                            drawable2.stop();
                        }
                    }
                    icon_lock_baby_single.setImageResource(R.mipmap.unlock);
                    ison = !ison;
                    Log.e("xin", "onLongClick: 第二次ison" + ison);
                } else {
                    icon_lock_baby_single.setImageResource(R.drawable.lock_anim);
                    AnimationDrawable drawable = (AnimationDrawable) icon_lock_baby_single.getDrawable();
                    drawable.start();
                    ison = !ison;

                }
                break;
        }
        // Returns false, so the long press is reported as not consumed.
        return false;
    }
}
