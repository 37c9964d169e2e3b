/*
 * Hosts the main screen: a navigation drawer and one content frame whose fragment is swapped
 * through the changeFragment overloads. Startup runs in order: onCreate records a competition URL
 * from the launching intent. afterViews then either redirects to the upgrade or initial screen, or
 * builds the drawer and shows that URL or the home fragment, pushing a data-update fragment when
 * data is stale. Fragments are cached by class name in cachedFragments, which notifyDataUpdate
 * also walks to pass server responses on. Fragments call back into the header setup, drawer,
 * back-navigation and measurement-throttle methods.
 */
package com.telnovik.lifescale.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.fragments.DataEntryFragment_;
import com.telnovik.lifescale.activity.fragments.HomeFragment_;
import com.telnovik.lifescale.activity.fragments.LifescaleFragment;
import com.telnovik.lifescale.activity.fragments.ResultsFragment_;
import com.telnovik.lifescale.activity.fragments.UpdateDataFragment_;
import com.telnovik.lifescale.activity.fragments.WebFeatureFragment;
import com.telnovik.lifescale.activity.fragments.WebFeatureFragment_;
import com.telnovik.lifescale.activity.views.DrawerListAdapter;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.util.DateUtils;
import com.telnovik.lifescale.util.FeatureUtils;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.main)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class LifescaleActivity extends FragmentActivity {
	public static final String TAG = "Lifescale";

	@App
	LifescaleApp lifescaleApp;
	@Bean
	LifescaleDataProvider dataProvider;
	@ViewById(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	@ViewById(R.id.left_drawer)
	LinearLayout drawer;
	@ViewById(R.id.module_list)
	ListView drawerList;
	@Bean
	DrawerListAdapter listAdapter;
	@ViewById(R.id.drawerAccountView)
	TextView accountView;

	// Keyed by the fragment class simple name, so at most one fragment per class is kept; web
	// features share one key, and the latest one overwrites it.
	Map<String, Fragment> cachedFragments = new TreeMap<String, Fragment>();
	// Milliseconds of the last allowed download per measurement name; it lives only in memory, so
	// each new activity instance starts with it empty.
	Map<String, Long> lastReadingsChecked = new HashMap<String, Long>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The brightness fix is applied only when the data provider reports a stored barcode.
		if (dataProvider.hasBarcode()) {
			LifescaleApp.fixDisplayBrightness(this);
		}
		// Must run here, before afterViews, which reads the startup URL this may store.
		checkStartupIntent();
		// Whenever the back stack changes, including a pop back to an earlier fragment, the
		// fragment now in the content frame is told through fragmentReactive.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				final FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					Fragment fragment = manager.findFragmentById(R.id.content_frame);
					if (fragment instanceof LifescaleFragment) {
						LifescaleFragment gdFragment = (LifescaleFragment) fragment;
						gdFragment.fragmentReactive();
					}
				}
			}
		});
	}

	@AfterViews
	public void afterViews() {
		// A stored version code that differs from the running build sends the user to the upgrade
		// screen; finishing and returning keeps the drawer from being set up.
		if (dataProvider.getStoredVersionCode() != LifescaleApp.getAppVersionCode()) {
			UpgradeActivity_.intent(this).start();
			this.finish();
			return;
		}
		Account account = dataProvider.getActiveAccount();
		// An account id of 0 means no one is logged in, so the initial signup/login screen
		// replaces this one.
		if (account.accountId == 0) {
			InitialActivity_.intent(this).start();
			this.finish();
			return;
		}
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerList.setAdapter(listAdapter);
		drawerLayout.closeDrawer(drawer);
		setupDrawer();
		if (StringUtils.isNotEmpty(dataProvider.getStartupUrl())) {
			Feature feature = new Feature();
			feature.url = dataProvider.getStartupUrl();
			feature.title = "";
			feature.nativeFeature = false;
			WebFeatureFragment fragment = WebFeatureFragment_.builder().feature(feature).build();
			// The first fragment is not put on the back stack, so pressing back from it leaves the
			// activity.
			changeFragment(fragment, false);
			// Clearing the URL makes it open only once rather than on every later start.
			dataProvider.setStartupUrl(null);
		} else {
			changeFragment(new HomeFragment_(), false);
		}

		// Pushed with a back-stack entry on top of the first fragment, so
		// updateDataFragmentFinished can pop back to it.
		if (requiresUpdate()) {
			changeFragment(new UpdateDataFragment_());
		}
	}

	public void changeFragmentToUrl(String title, String url) {
		Feature feature = new Feature();
		feature.url = url;
		feature.title = title;
		feature.nativeFeature = false;
		WebFeatureFragment fragment = WebFeatureFragment_.builder().feature(feature).build();
		changeFragment(fragment);
	}

	private boolean requiresUpdate() {
		Account account = dataProvider.getActiveAccount();
		// Stale means never updated, or updated more than 2 * 60 * 60 = 7200 seconds ago; an
		// update 3 hours back gives 10800 > 7200, so an update is needed.
		return (account.lastUpdate == null || DateUtils.secondsDiff(account.lastUpdate) > 2 * 60 * 60);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(drawer);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawer);
	}

	@ItemClick(R.id.module_list)
	public void itemClick(DrawerListAdapter.ModuleItem item) {
		// Feature items are turned into fragments by FeatureUtils; plain module items instantiate
		// their fragment class through GDCommon.
		if (item instanceof DrawerListAdapter.FeatureItem) {
			DrawerListAdapter.FeatureItem featureItem = (DrawerListAdapter.FeatureItem) item;
			changeFragment(featureItem.getFeature());
		} else {
			changeFragment(GDCommon.newInstance(item.fragmentClass));
		}

		closeDrawer();
	}

	/**
	 * Swaps fragments in the main content view
	 */
	public Fragment changeFragment(Fragment fragment) {
		return changeFragment(fragment, true);
	}

	public Fragment changeFragment(Feature feature) {
		return changeFragment(FeatureUtils.createFragmentForFeature(feature));
	}

	public Fragment changeFragment(Fragment fragment, boolean addToBackStack) {
		return changeFragment(fragment, addToBackStack, true);
	}

	// Returns the fragment actually shown, which may be a cached instance rather than the
	// argument, so callers should use the return value.
	public Fragment changeFragment(Fragment fragment, boolean addToBackStack, boolean useCacheFragment) {
		// The cache key is the class simple name, so two instances of one class collide.
		String key = fragment.getClass().getSimpleName();

		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Web feature fragments always replace the cache entry because each carries its own URL;
		// any other class is cached only the first time it is seen. Later requests reuse that
		// first instance when useCacheFragment is true, so picking Home twice shows the same
		// HomeFragment_ both times. With false, the new instance is shown but the cache keeps the
		// old one.
		if ((fragment instanceof WebFeatureFragment) || !cachedFragments.containsKey(key)) {
			cachedFragments.put(key, fragment);
		} else if (useCacheFragment) {
			fragment = cachedFragments.get(key);
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment is in content_frame; with addToBackStack, the
		// transaction can be undone by backFragment or the back key.
		transaction.replace(R.id.content_frame, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();

		return fragment;
	}

	public void setupHeader(View view, String pageTitle) {
		setupDrawerButton(view);
		setupBarcode(view);
		setupPageTitle(view, pageTitle);
		setupCompanyLogo(view);
		setupMainLogo(view);
	}

	// Decodes the file, scales it by screen density through convPXtoDP and shows it; any exception
	// leaves hasImage false. The finally block sets visibility either way: VISIBLE on success, or
	// GONE on failure so the view takes no space. Returns whether the image was set.
	protected boolean drawImageView(ImageView imageView, File file) {
		boolean hasImage = false;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);

			Bitmap barcodeBitmap = BitmapFactory.decodeStream(bis, null, null);
			Bitmap scaledBarcodeBitmap = null;
			if (barcodeBitmap != null) {
				scaledBarcodeBitmap = Bitmap.createScaledBitmap(barcodeBitmap, convPXtoDP(barcodeBitmap.getWidth()),
						convPXtoDP(barcodeBitmap.getHeight()), true);
			}

			// At an unchanged size (density 1) createScaledBitmap returns the source, which is then shown.
			if (barcodeBitmap != null && barcodeBitmap != scaledBarcodeBitmap) {
				barcodeBitmap.recycle();
			}

			imageView.setImageBitmap(scaledBarcodeBitmap);
			hasImage = true;
		} catch (Exception e) {
			// do nothing
		} finally {
			GDCommon.close(fis);
			if (hasImage) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
		return hasImage;
	}

	protected void setupCompanyLogo(View view) {
		ImageView companyLogo = (ImageView) view.findViewById(R.id.companyImage);

		if (companyLogo != null) {
			File filename = dataProvider.getCompanyLogo();

			// Without a stored logo file, the view is left as the layout defines it.
			if ((filename != null) && filename.exists()) {
				drawImageView(companyLogo, filename);
			}
		}
	}

	protected void setupMainLogo(View view) {
		ImageView partnerLogo = (ImageView) view.findViewById(R.id.logo);
		TextView headerLogoSeparator = (TextView) view.findViewById(R.id.headerLogoSeparator);
		ImageView headerBackground = (ImageView) view.findViewById(R.id.headerBackground);
		ImageButton drawerButton = (ImageButton) view.findViewById(R.id.drawerButton);
		File filename = dataProvider.getMainLogo();

		// Falls back to the plain header when there is no logo view or file, or when drawing
		// fails; short-circuit evaluation means drawImageView is called only when the earlier
		// checks pass.
		if ((partnerLogo == null) || (filename == null) || !filename.exists() || !drawImageView(partnerLogo, filename)) {
			// Plain header: the background is shown, the menu icon is white and the separator is
			// hidden.
			if (headerBackground != null) {
				headerBackground.setVisibility(View.VISIBLE);
				if (drawerButton != null) {
					drawerButton.setImageResource(R.drawable.ic_menu_white);
				}
				if (headerLogoSeparator != null) {
					headerLogoSeparator.setVisibility(View.GONE);
				}
			}
		} else {
			if (headerBackground != null) {
				// INVISIBLE keeps the background's layout space while the logo shows; the menu
				// icon turns black, and the separator is shown, tinted with the account's primary
				// colour when one is set.
				headerBackground.setVisibility(View.INVISIBLE);
				if (drawerButton != null) {
					drawerButton.setImageResource(R.drawable.ic_menu_black_24dp);
				}
				if (headerLogoSeparator != null) {
					headerLogoSeparator.setVisibility(View.VISIBLE);
					Account account = dataProvider.getActiveAccount();
					if (account.primaryColor != null) {
						headerLogoSeparator.setBackgroundColor(Color.parseColor(account.primaryColor));
					}
				}
			}
		}
	}

	// Treats px as a dip value and returns it multiplied by the display density, truncated to an
	// int; at density 1.5, an input of 100 gives 150.
	public int convPXtoDP(int px) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
	}

	protected void setupPageTitle(View view, String pageTitle) {
		TextView pageTitleView = (TextView) view.findViewById(R.id.pageTitle);
		if (pageTitleView != null) {
			// An empty title hides the view so it takes no space.
			if (StringUtils.isEmpty(pageTitle)) {
				pageTitleView.setVisibility(View.GONE);
			} else {
				pageTitleView.setVisibility(View.VISIBLE);
				pageTitleView.setText(pageTitle);
			}
		}
	}

	protected void setupDrawerButton(View view) {
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.drawerButton);
		if (imageButton != null) {
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(drawer);
				}
			});
		}
	}

	// On failure the image is made INVISIBLE rather than GONE, so the header layout keeps its
	// space.
	protected void setupBarcode(View view) {
		ImageView barcodeImage = (ImageView) view.findViewById(R.id.BarcodeImage);
		if (barcodeImage != null) {
			barcodeImage.setVisibility(View.VISIBLE);
			if (!drawBarcode(barcodeImage)) {
				barcodeImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Works like drawImageView but reads the barcode file from the data provider and scales
	// through the app's convPXtoDP. A missing file returns false, and the finally block still
	// runs. Visibility is left to setupBarcode.
	private boolean drawBarcode(ImageView barcodeImage) {
		boolean isBarcode = false;
		FileInputStream fis = null;
		try {
			File filename = dataProvider.getBarcodeFile();
			if (!filename.exists()) {
				return false;
			}

			fis = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fis);

			Bitmap barcodeBitmap = BitmapFactory.decodeStream(bis, null, null);
			Bitmap scaledBarcodeBitmap = null;
			if (barcodeBitmap != null) {
				scaledBarcodeBitmap = Bitmap.createScaledBitmap(barcodeBitmap,
						lifescaleApp.convPXtoDP(barcodeBitmap.getWidth()), lifescaleApp.convPXtoDP(barcodeBitmap.getHeight()), true);
			}

			// At an unchanged size (density 1) createScaledBitmap returns the source, which is then shown.
			if (barcodeBitmap != null && barcodeBitmap != scaledBarcodeBitmap) {
				barcodeBitmap.recycle();
			}

			barcodeImage.setImageBitmap(scaledBarcodeBitmap);
			isBarcode = true;
		} catch (Exception e) {
			// do nothing
		} finally {
			GDCommon.close(fis);
		}

		return isBarcode;
	}

	public void backFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
	}

	// The drawer is rebuilt first because the update may have changed the feature list and account
	// name; the pop then removes the update fragment pushed by afterViews, loginChanged or the
	// drawer.
	public void updateDataFragmentFinished() {
		setupDrawer();
		backFragment();
	}

	public void setupDrawer() {
		// Prepare the list view and left drawer using each adapter
		listAdapter.clear();
		Account account = dataProvider.getActiveAccount();
		accountView.setText("");

		// Only a logged-in account (id above 0) gets items: Home, Results and Data Entry, then one
		// item per feature, with Refresh Data last.
		if (account.accountId > 0) {
			listAdapter.addModule(new DrawerListAdapter.ModuleItem("Home", HomeFragment_.class, R.drawable.home_icon));
			listAdapter.addModule(new DrawerListAdapter.ModuleItem("Results", ResultsFragment_.class, R.drawable.results_icon));
			listAdapter.addModule(new DrawerListAdapter.ModuleItem("Data Entry", DataEntryFragment_.class, R.drawable.data_entry_icon_2));

			for (Feature feature : dataProvider.getFeatures()) {
				listAdapter.addModule(new DrawerListAdapter.FeatureItem(feature));
			}

			listAdapter.addModule(new DrawerListAdapter.ModuleItem("Refresh Data", UpdateDataFragment_.class, R.drawable.refresh_icon));

			// The name is shown only when the first name is non-empty; the last name is appended
			// as stored.
			if (StringUtils.isNotEmpty(account.firstName)) {
				accountView.setText(account.firstName + " " + account.lastName);
			}
		}
	}

	// Resets navigation for a new login. The fragment cache is cleared so no fragment of the
	// previous account is reused, and the whole back stack is popped inclusively. Home, then the
	// startup URL page if any, then the update fragment are each pushed onto the back stack, so
	// back from the update leads to the web page and then home. The startup URL is not cleared
	// here.
	public void loginChanged() {
		cachedFragments.clear();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content_frame, new HomeFragment_()).addToBackStack(null).commit();
		if (StringUtils.isNotEmpty(dataProvider.getStartupUrl())) {
			Feature feature = new Feature();
			feature.url = dataProvider.getStartupUrl();
			feature.title = "Social";
			feature.nativeFeature = false;
			WebFeatureFragment fragment = WebFeatureFragment_.builder().feature(feature).build();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		}
		fragmentManager.beginTransaction().replace(R.id.content_frame, new UpdateDataFragment_()).addToBackStack(null).commit();
		setupDrawer();
	}

	public boolean downloadMeasurements(String measurementName) {
		Long lastChecked = lastReadingsChecked.get(measurementName);
		boolean retVal = false;

		// Allows one download per measurement per 86400000 ms (24 hours): a first call returns
		// true and records the time, a call 5 hours later returns false, and one 25 hours after
		// the first returns true again.
		if (lastChecked == null || (System.currentTimeMillis() - lastChecked) > 86400000) {
			retVal = true;
			lastReadingsChecked.put(measurementName, System.currentTimeMillis());
		}

		return retVal;
	}

	// Walks every cached fragment, not just the visible one, so fragments out of view also receive
	// the response.
	public void notifyDataUpdate(Response response) {
		for (Fragment fragment : cachedFragments.values()) {
			if (fragment instanceof LifescaleFragment) {
				((LifescaleFragment) fragment).dataUpdated(response);
			}
		}
	}

	private void checkStartupIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String data = intent.getDataString();
			if (!StringUtils.isEmpty(data)) {
				// Only data strings that GDCommon accepts as competition URLs are kept; afterViews
				// later opens them as a web feature.
				if (GDCommon.isCompetitionUrl(data)) {
					dataProvider.setStartupUrl(data);
				}
			}
		}
	}
}
