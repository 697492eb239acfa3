/*
 * Binds HelpActivity's pager and page-label fields to their layout views by id, and clears both
 * fields again on unbind.
 */
package com.gartalin.bletest.help;

import android.view.View;

import butterknife.ButterKnife;

import com.gartalin.bletest.R;

public class HelpActivity$$ViewBinder<T extends com.gartalin.bletest.help.HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.page_index_tx, "field 'pageIndexTx'");
    target.pageIndexTx = finder.castView(view, R.id.page_index_tx, "field 'pageIndexTx'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.pageIndexTx = null;
  }
}
