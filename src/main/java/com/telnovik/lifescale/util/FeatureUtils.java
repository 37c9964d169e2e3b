/*
 * Chooses the fragment for a feature: native features named rewards or settings get their own
 * fragments, and every other feature, native ones with other names included, falls through to a
 * web fragment built around the feature.
 */
package com.telnovik.lifescale.util;

import com.telnovik.lifescale.activity.fragments.LifescaleFragment;
import com.telnovik.lifescale.activity.fragments.RewardsFragment_;
import com.telnovik.lifescale.activity.fragments.SettingsFragment_;
import com.telnovik.lifescale.activity.fragments.WebFeatureFragment;
import com.telnovik.lifescale.activity.fragments.WebFeatureFragment_;
import com.telnovik.lifescale.data.modal.Feature;

public class FeatureUtils {
	public static LifescaleFragment createFragmentForFeature(Feature feature) {
		if (feature.nativeFeature) {
			if (feature.name.equals("rewards")) {
				return GDCommon.newInstance(RewardsFragment_.class);
			}
			if (feature.name.equals("settings")) {
				return GDCommon.newInstance(SettingsFragment_.class);
			}
		} 
		
		// web feature
		WebFeatureFragment webFragment = WebFeatureFragment_.builder().feature(feature).build();
		
		return webFragment;
	}
}
