/*
 * Feeds the navigation drawer list: entries appended with addModule are shown in order, each drawn
 * by a ModuleItemView that binds the entry's text and icon. Entries are held as plain objects but
 * read back as ModuleItem, and every change refreshes the list at once.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnovik.lifescale.data.modal.Feature;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DrawerListAdapter extends BaseAdapter {
    List<Object> items;

    /**
     * A drawer entry; one constructor sets a named icon file and the other a drawable resource id,
     * and the view prefers the name when it is non-empty.
     */
    public static class ModuleItem {
        public String text;
        public Class<? extends Fragment> fragmentClass;
        public String icon;
        public int iconResourceId;

        public ModuleItem(String text, Class<? extends Fragment> fragmentClass, String icon) {
            this.text = text;
            this.fragmentClass = fragmentClass;
            this.icon = icon;
        }
        public ModuleItem(String text, Class<? extends Fragment> fragmentClass, int resourceId) {
            this.text = text;
            this.fragmentClass = fragmentClass;
            this.iconResourceId = resourceId;
        }
    }

    public static class FeatureItem extends ModuleItem {
        private Feature feature;

        public FeatureItem(Feature feature) {
            // Uses the feature's name as the icon file name and leaves the fragment class null.
            super(feature.title, null, feature.name);
            this.feature = feature;
        }

        public Feature getFeature() {
            return feature;
        }
    }

    @RootContext
    Context context;

    public DrawerListAdapter() {
        items = new ArrayList<Object>();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addModule(ModuleItem moduleItem) {
        items.add(moduleItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means any recycled row handed to getView is a ModuleItemView.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModuleItem getItem(int position) {
        return (ModuleItem)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change when entries are cleared and re-added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleItemView view;
        if (convertView == null) {
            view = ModuleItemView_.build(context);
        } else {
            view = (ModuleItemView)convertView;
        }
        view.bind(getItem(position));
        return view;
    }
}
