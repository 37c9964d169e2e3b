package com.telnovik.lifescale.activity.views;

import android.content.Context;

/**
 * Not a singleton: each caller gets a new adapter whose root context is the one passed in.
 */
public final class DrawerListAdapter_
    extends DrawerListAdapter
{
    private Context context_;

    private DrawerListAdapter_(Context context) {
        context_ = context;
    }

    public static DrawerListAdapter_ getInstance_(Context context) {
        DrawerListAdapter_ instance = new DrawerListAdapter_(context);
        instance.init_();
        return instance;
    }

    private void init_() {
        context = context_;
    }

}
