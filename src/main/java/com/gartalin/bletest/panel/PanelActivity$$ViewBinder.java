/*
 * Connects PanelActivity's view fields and click handling to the inflated layout. bind looks up
 * each id in source, casts the view to the field's declared type and stores it in the target's
 * package-private field. It then attaches a debouncing click listener to five layouts, each
 * forwarding to target.onClick. unbind clears the same fields again. PanelActivity.onCreate calls
 * ButterKnife.bind right after setContentView, so every id below must exist in activity_panel.
 */
package com.gartalin.bletest.panel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartalin.bletest.R;

/**
 * Typed on T extends PanelActivity, so subclasses of the activity can reuse it. It writes the
 * fields directly, which is why it lives in the activity's package.
 */
public class PanelActivity$$ViewBinder<T extends PanelActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Field lookups come first, then listeners. findRequiredView throws on the first missing id,
     * using the quoted description in its message to name the field or method. When that happens,
     * no later field or listener is set.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single scratch variable is reused for every lookup; its value only matters between a
        // find and the cast or listener that follows it.
        View view;
        view = finder.findRequiredView(source, R.id.arcSelector, "field 'arcSelector'");
        // castView checks the found view against the field's declared type, here ArcSelector. If
        // the widget type in the layout changes but the field does not, binding fails here rather
        // than at first use.
        target.arcSelector = finder.castView(view, R.id.arcSelector, "field 'arcSelector'");
        view = finder.findRequiredView(source, R.id.tx_time, "field 'txTime'");
        target.txTime = finder.castView(view, R.id.tx_time, "field 'txTime'");
        view = finder.findRequiredView(source, R.id.timer_seek_bar, "field 'timerSeekBar'");
        target.timerSeekBar = finder.castView(view, R.id.timer_seek_bar, "field 'timerSeekBar'");
        view = finder.findRequiredView(source, R.id.icon_lock_timer, "field 'iconLockTimer'");
        target.iconLockTimer = finder.castView(view, R.id.icon_lock_timer, "field 'iconLockTimer'");
        view = finder.findRequiredView(source, R.id.activity_panel, "field 'activityPanel'");
        target.activityPanel = finder.castView(view, R.id.activity_panel, "field 'activityPanel'");
        view = finder.findRequiredView(source, R.id.back_icon, "field 'backIcon'");
        target.backIcon = finder.castView(view, R.id.back_icon, "field 'backIcon'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.icon_power, "field 'iconPower'");
        target.iconPower = finder.castView(view, R.id.icon_power, "field 'iconPower'");
        view = finder.findRequiredView(source, R.id.tx_power, "field 'txPower'");
        target.txPower = finder.castView(view, R.id.tx_power, "field 'txPower'");
        view = finder.findRequiredView(source, R.id.icon_heater, "field 'iconHeater'");
        target.iconHeater = finder.castView(view, R.id.icon_heater, "field 'iconHeater'");
        view = finder.findRequiredView(source, R.id.tx_heater_h, "field 'txHeaterH'");
        target.txHeaterH = finder.castView(view, R.id.tx_heater_h, "field 'txHeaterH'");
        view = finder.findRequiredView(source, R.id.tx_heater_l, "field 'txHeaterL'");
        target.txHeaterL = finder.castView(view, R.id.tx_heater_l, "field 'txHeaterL'");
        view = finder.findRequiredView(source, R.id.tx_heater, "field 'txHeater'");
        target.txHeater = finder.castView(view, R.id.tx_heater, "field 'txHeater'");
        view = finder.findRequiredView(source, R.id.icon_dimmer, "field 'iconDimmer'");
        target.iconDimmer = finder.castView(view, R.id.icon_dimmer, "field 'iconDimmer'");
        view = finder.findRequiredView(source, R.id.tx_dimmer, "field 'txDimmer'");
        target.txDimmer = finder.castView(view, R.id.tx_dimmer, "field 'txDimmer'");
        view = finder.findRequiredView(source, R.id.icon_speed, "field 'iconSpeed'");
        target.iconSpeed = finder.castView(view, R.id.icon_speed, "field 'iconSpeed'");
        view = finder.findRequiredView(source, R.id.tx_speed, "field 'txSpeed'");
        target.txSpeed = finder.castView(view, R.id.tx_speed, "field 'txSpeed'");
        view = finder.findRequiredView(source, R.id.icon_flame, "field 'iconFlame'");
        target.iconFlame = finder.castView(view, R.id.icon_flame, "field 'iconFlame'");
        view = finder.findRequiredView(source, R.id.tx_flame, "field 'txFlame'");
        target.txFlame = finder.castView(view, R.id.tx_flame, "field 'txFlame'");
        view = finder.findRequiredView(source, R.id.baby_lock_img, "field 'babyLockImg'");
        target.babyLockImg = finder.castView(view, R.id.baby_lock_img, "field 'babyLockImg'");
        view = finder.findRequiredView(source, R.id.icon_lock_baby_single, "field 'icon_lock_baby_single'");
        target.icon_lock_baby_single = finder.castView(view, R.id.icon_lock_baby_single, "field 'icon_lock_baby_single'");
        view = finder.findRequiredView(source, R.id.baby_lock_layout, "field 'baby_lock_layout'");
        target.baby_lock_layout = finder.castView(view, R.id.baby_lock_layout, "field 'baby_lock_layout'");
        view = finder.findRequiredView(source, R.id.radio_btn_unlock, "field 'radioBtnUnlock'");
        target.radioBtnUnlock = finder.castView(view, R.id.radio_btn_unlock, "field 'radioBtnUnlock'");
        view = finder.findRequiredView(source, R.id.radio_btn_lock, "field 'radioBtnLock'");
        target.radioBtnLock = finder.castView(view, R.id.radio_btn_lock, "field 'radioBtnLock'");
        view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
        target.radioGroup = finder.castView(view, R.id.radio_group, "field 'radioGroup'");
        view = finder.findRequiredView(source, R.id.flame, "field 'flame'");
        target.flame = finder.castView(view, R.id.flame, "field 'flame'");
        // The five layouts only get listeners; no field keeps them. DebouncingOnClickListener
        // drops a click that arrives before the previous debounced click has been handled, so a
        // fast double tap yields one presenter command.
        view = finder.findRequiredView(source, R.id.power_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Each of the five passes the clicked view, and PanelActivity.onClick tells them
                // apart by view.getId(). Adding a layout here also needs a matching case there.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.heart_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.dimmer_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.speed_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.flame_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears all 26 fields set in bind so the activity stops referencing the views. The click
     * listeners stay attached to their views. Any PanelActivity setter called after this
     * dereferences a null field.
     */
    @Override
    public void unbind(T target) {
        target.arcSelector = null;
        target.txTime = null;
        target.timerSeekBar = null;
        target.iconLockTimer = null;
        target.activityPanel = null;
        target.backIcon = null;
        target.title = null;
        target.iconPower = null;
        target.txPower = null;
        target.iconHeater = null;
        target.txHeaterH = null;
        target.txHeaterL = null;
        target.txHeater = null;
        target.iconDimmer = null;
        target.txDimmer = null;
        target.iconSpeed = null;
        target.txSpeed = null;
        target.iconFlame = null;
        target.txFlame = null;
        target.babyLockImg = null;
        target.icon_lock_baby_single = null;
        target.baby_lock_layout = null;
        target.radioBtnUnlock = null;
        target.radioBtnLock = null;
        target.radioGroup = null;
        target.flame = null;
    }
}
