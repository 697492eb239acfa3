/*
 * Initializes Realm once when the application process starts, before any activity can open a
 * Realm.
 */
package com.gartalin.bletest.base;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }


}
