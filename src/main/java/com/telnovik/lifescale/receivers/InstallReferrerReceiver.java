/*
 * Reads the install referrer broadcast, splits it into name=value pairs, decodes each side and
 * stores recognised values through the data provider. A utm_content value is split again the same
 * way, so a campaign can nest these parameters inside it.
 */
package com.telnovik.lifescale.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.util.GDCommon;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class InstallReferrerReceiver extends BroadcastReceiver {

	private final static String TAG = "Receiver";

	@Bean
	LifescaleDataProvider dataProvider;

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.i(TAG, "***referrer: " + referrer);
		if (referrer != null) {
			splitAndProcess(referrer);
		}
	}

	private void splitAndProcess(String value) {
		String[] fields = value.split("&");
		for (String s : fields) {
			// Only pairs with exactly two parts are used: "flag" and "a=b=c" are skipped, and so
			// is "a=", because split drops the trailing empty string.
			String[] nvpair = s.split("=");
			if (nvpair.length == 2) {
				String fieldName = GDCommon.decode(nvpair[0]);
				String fieldValue = GDCommon.decode(nvpair[1]);
				checkFieldValues(fieldName, fieldValue);
			}
		}
	}

	private void checkFieldValues(String fieldName, String fieldValue) {
		switch (fieldName) {
			case "compUrl":
				if (GDCommon.isLifescaleUrl(fieldValue)) {
					dataProvider.setStartupUrl(fieldValue);
				}
				break;
			case "signupCode":
				dataProvider.setSignupCode(fieldValue);
				break;
			case "defaultLogin":
				dataProvider.setDefaultUsername(fieldValue);
				break;
			// Nested separators must arrive encoded, since a raw '&' or '=' would already have
			// been cut by the outer split.
			case "utm_content": // campaigns put additional information into utm_content
				splitAndProcess(fieldValue);
			default:
				break;
		}
	}
}
