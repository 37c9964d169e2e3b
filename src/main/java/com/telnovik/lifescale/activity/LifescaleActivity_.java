/*
 * Builds the app's main screen. Before the superclass onCreate runs, init_ registers the activity
 * for view callbacks, drops the title bar and fills lifescaleApp, dataProvider and listAdapter,
 * all while this activity's notifier is installed. After the previous notifier is restored,
 * setContentView(R.layout.main) triggers onViewChanged. onViewChanged stores the drawer layout,
 * drawer, module list and account view, and turns list taps into itemClick calls.
 */
package com.telnovik.lifescale.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.views.DrawerListAdapter;
import com.telnovik.lifescale.activity.views.DrawerListAdapter_;
import com.telnovik.lifescale.application.LifescaleApp_;
import com.telnovik.lifescale.data.LifescaleDataProvider_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The launcher activity. It drops the title bar, injects LifescaleActivity's application, beans
 * and views, and wires the drawer list; afterViews runs from setContentView inside onCreate.
 */
public final class LifescaleActivity_
    extends LifescaleActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Collects the listeners registered during init_ and super.onCreate. It fires them each time
     * setContentView runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first means any registration made while init_ and the
        // superclass onCreate run is kept by this activity. The previous notifier returns right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A window feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These fields are assigned before super.onCreate, so the superclass's onCreate can
        // already use them. Each getInstance_ call receives this activity as its context.
        lifescaleApp = LifescaleApp_.getInstance();
        dataProvider = LifescaleDataProvider_.getInstance_(this);
        listAdapter = DrawerListAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each of these four fields stays null when its id is not in R.layout.main.
        drawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        drawer = hasViews.internalFindViewById(R.id.left_drawer);
        drawerList = hasViews.internalFindViewById(R.id.module_list);
        accountView = hasViews.internalFindViewById(R.id.drawerAccountView);
        if (drawerList != null) {
            // position indexes the adapter attached to the list, and the item at that position is
            // cast to ModuleItem. An adapter that returns any other type makes the tap throw
            // ClassCastException.
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LifescaleActivity_.this.itemClick((DrawerListAdapter.ModuleItem) parent.getAdapter().getItem(position));
                }
            });
        }
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {
        public IntentBuilder_(Context context) {
            super(context, LifescaleActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode is ignored and startActivity is used, so nothing is returned to the
            // starting context.
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
