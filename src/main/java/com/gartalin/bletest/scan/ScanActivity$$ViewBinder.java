/*
 * Binds ScanActivity's view fields through ButterKnife. bind finds each required view by id in
 * source and casts it into its target field. For the edit and info buttons, bind also installs a
 * click listener that forwards to target.onClick. unbind nulls the same four fields, so the
 * activity holds no view references after it runs. findRequiredView fails when an id is missing,
 * and the quoted text names the field involved.
 */
package com.gartalin.bletest.scan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartalin.bletest.R;

public class ScanActivity$$ViewBinder<T extends com.gartalin.bletest.scan.ScanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_list_view, "field 'deviceListView'");
    target.deviceListView = finder.castView(view, R.id.device_list_view, "field 'deviceListView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.edit_btn, "field 'editBtn' and method 'onClick'");
    target.editBtn = finder.castView(view, R.id.edit_btn, "field 'editBtn'");
    // DebouncingOnClickListener swallows rapid repeat clicks, so a double tap reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.info_btn, "field 'infoBtn' and method 'onClick'");
    target.infoBtn = finder.castView(view, R.id.info_btn, "field 'infoBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.deviceListView = null;
    target.swipeRefreshLayout = null;
    target.editBtn = null;
    target.infoBtn = null;
  }
}
