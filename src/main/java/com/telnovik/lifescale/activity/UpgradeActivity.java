/*
 * Runs data migration in the background when the app starts with this screen, then opens
 * LifescaleActivity_. If the stored version code is below 20, v2Upgrade tries to rebuild an
 * account from older login values kept in the "Lifescale" shared preferences. It authenticates,
 * creates the account and downloads its data. The current version code is then stored, whatever
 * the migration outcome, before finishedUpgrade starts the main activity and closes this one.
 */
package com.telnovik.lifescale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.UiThread;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleServerConnector;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.upgrading_app)
public class UpgradeActivity extends Activity {
	
	@Bean
	LifescaleDataProvider dataProvider;
	@Bean
	LifescaleServerConnector serverConnector;

	@AfterViews
	void afterViews() {
		startUpgrade();
	}
	
	@Background
	void startUpgrade() {
		// For example, a stored code of 15 runs the migration, while 20 or higher skips it.
		if (dataProvider.getStoredVersionCode() < 20L) {
			v2Upgrade();
		}
		
		dataProvider.setStoredVersionCode(LifescaleApp.getAppVersionCode());
		
		finishedUpgrade();
	}
	
	private void v2Upgrade() {
		Account account = dataProvider.getActiveAccount();
		// Migration only happens when there is no active account with a positive id.
		if (account.accountId <= 0L) {
			SharedPreferences sharedPreferences = getSharedPreferences("Lifescale", Context.MODE_PRIVATE);
			String email = sharedPreferences.getString("login", null);
			String password = sharedPreferences.getString("password", null);
			String authKey = sharedPreferences.getString("authKey", null);
			// An email is required. A stored password is used to get a fresh auth key, or else a
			// stored auth key is used; with neither, or with a failed login, nothing is migrated.
			if (!StringUtils.isEmpty(email)) {
				if (StringUtils.isNotEmpty(password)) {
					Response response = serverConnector.authenticate(email, password);
					if (!response.isOK() || response.authKey == null) {
						return;
					}
					authKey = response.authKey;
				} else if (StringUtils.isEmpty(authKey)) {
					return;
				}

				dataProvider.createSignupActiveAccount(email, authKey);
				// Each download runs only if the previous one succeeded
				Response response = serverConnector.downloadInitialAccount();
				if (response.isOK() && serverConnector.downloadConfig().isOK()
						&& serverConnector.downloadGraphs().isOK() && serverConnector.downloadReports().isOK()
						&& serverConnector.downloadBarcode().isOK()) {
					// Rewards are fetched last, only after every earlier download succeeded, and
					// its result is not checked.
					serverConnector.downloadRewards();
				}
			}
		}
	}
	
	@UiThread
	void finishedUpgrade() {
		LifescaleActivity_.intent(this).start();
		finish();
	}
	

}
