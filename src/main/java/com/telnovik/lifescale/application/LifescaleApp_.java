package com.telnovik.lifescale.application;

import com.telnovik.lifescale.data.LifescaleDataProvider_;

/**
 * The application class named in the manifest. It keeps the running instance for @App fields and
 * injects the data provider before LifescaleApp.onCreate runs.
 */
public final class LifescaleApp_
    extends LifescaleApp
{
    private static LifescaleApp INSTANCE_;

    public static LifescaleApp getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        dataProvider = LifescaleDataProvider_.getInstance_(this);
    }

}
