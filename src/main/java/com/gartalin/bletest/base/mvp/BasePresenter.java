package com.gartalin.bletest.base.mvp;

import android.content.Context;

public class BasePresenter<V> {
    private Context context;

    public BasePresenter() {
    }

    public void setContext(Context context){
        this.context=context;
    }

    public Context getContext(){
        return context;
    }

    /**
     * This is null until attachView runs and again after detachView, so callers check it before
     * use.
     */
    public V mvpView;

    public void attachView(V view) {
        this.mvpView = view;
    }

    public void detachView() {
        this.mvpView = null;
    }
}
