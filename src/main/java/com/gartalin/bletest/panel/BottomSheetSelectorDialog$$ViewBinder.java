/*
 * Binds the selector dialog's result text, result image, close button and list to their views, and
 * sends close-button taps to the dialog's onClick.
 */
package com.gartalin.bletest.panel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gartalin.bletest.R;

public class BottomSheetSelectorDialog$$ViewBinder<T extends com.gartalin.bletest.panel.BottomSheetSelectorDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.result_text, "field 'resultText'");
    target.resultText = finder.castView(view, R.id.result_text, "field 'resultText'");
    view = finder.findRequiredView(source, R.id.result_iv, "field 'resultImg'");
    target.resultImg = finder.castView(view, R.id.result_iv, "field 'resultImg'");
    // The debouncing listener ignores further taps until the current one has been handled, so a
    // quick double tap can't call onClick twice.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onClick'");
    target.closeBtn = finder.castView(view, R.id.close_btn, "field 'closeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_item_view, "field 'listItemView'");
    target.listItemView = finder.castView(view, R.id.list_item_view, "field 'listItemView'");
  }

  /**
   * Nulling the fields lets the dialog drop its views; BottomSheetSelectorDialog calls unbind from
   * onDestroyView.
   */
  @Override
  public void unbind(T target) {
    target.resultText = null;
    target.resultImg = null;
    target.closeBtn = null;
    target.listItemView = null;
  }
}
