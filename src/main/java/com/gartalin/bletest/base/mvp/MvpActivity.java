/*
 * Base activity that gets its presenter from the subclass in onCreate, hands that presenter the
 * activity as both context and view, and drops it again in onDestroy.
 */
package com.gartalin.bletest.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class MvpActivity<P extends BasePresenter> extends AppCompatActivity {

    protected P presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory runs after super.onCreate, so subclasses can build the presenter from a
        // fully created activity.
        presenter = onLoadPresenter();
        // A null presenter only prints a stack trace; the activity still starts, and presenter
        // stays null for the subclass.
        if (presenter == null) {
            try {
                throw new Exception("Presenter must be not null!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            presenter.setContext(this);
            presenter.attachView(this);
        }
    }

    /**
     * Presenter factory method
     *
     * @return Return the created Presenter
     */
    protected abstract P onLoadPresenter();

    public Context getContext() {
        return this;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before the field is cleared, so a presenter that outlives the
        // activity no longer holds it as its view.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
