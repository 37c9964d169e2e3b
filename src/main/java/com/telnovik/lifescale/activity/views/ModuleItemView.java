/*
 * Draws one drawer entry: the entry's text, plus an icon read from a named file through the data
 * provider or, failing that, a drawable resource id.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.util.StringUtils;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.drawer_list_item)
public class ModuleItemView extends LinearLayout {
    @Bean
    LifescaleDataProvider dataProvider;
    @ViewById
    ImageView moduleIcon;
    @ViewById
    TextView moduleName;

    public ModuleItemView(Context context) {
        super(context);
    }

    public void bind(DrawerListAdapter.ModuleItem item) {
        moduleName.setText(item.text);
        // Cleared first because rows are reused; if the named file is missing or no icon is given,
        // the icon stays blank.
        moduleIcon.setImageResource(android.R.color.transparent);
        if (StringUtils.isNotEmpty(item.icon)) {
            File file = dataProvider.getFeatureFile(item.icon);
            if (file.exists()) {
                moduleIcon.setImageURI(Uri.fromFile(file));
            }
        } else if (item.iconResourceId > 0) {
            moduleIcon.setImageResource(item.iconResourceId);
        }
    }
}
