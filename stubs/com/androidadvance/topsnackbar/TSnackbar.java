// Stand-in for TSnackbar (com.androidadvance.topsnackbar, not served): hands on to the design
// library's Snackbar, whose text view com.androidadvance.topsnackbar.R.id.snackbar_text finds.
package com.androidadvance.topsnackbar;

import android.support.design.widget.Snackbar;
import android.view.View;

public final class TSnackbar {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}
