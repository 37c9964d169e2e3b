/*
 * Home screen with a grid of feature buttons, an optional timeline banner drawn from the active
 * account, and buttons leading to results and data entry. Once views are bound, afterViews builds
 * the tool grid and the timeline. Clicks navigate through the activity's changeFragment or
 * changeFragmentToUrl. A delete-everything button is shown only in debug builds; it wipes the
 * provider's data and restarts at the initial activity.
 */
package com.telnovik.lifescale.activity.fragments;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.InitialActivity_;
import com.telnovik.lifescale.activity.views.FeatureButtonView;
import com.telnovik.lifescale.activity.views.FeatureButtonView_;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.util.StringUtils;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home)
public class HomeFragment extends LifescaleFragment {
	public static final String TAG = "Home";
	@ViewById(R.id.toolsTable)
	TableLayout toolsTable;
	@ViewById(R.id.deleteEverything)
	Button deleteEverythingButton;
	@Bean
	LifescaleDataProvider dataProvider;

	@ViewById(R.id.timelineLayout)
	LinearLayout timelineLayout;
	@ViewById(R.id.timelineTitleView)
	TextView timelineTitle;
	@ViewById(R.id.timelineImageView)
	ImageView timelineImage;

	/**
	 * Full name only when both first and last names are non-empty; otherwise null, the same as the
	 * base class default.
	 */
	@Override
	protected String getPageTitle() {
		Account account = dataProvider.getActiveAccount();
		String name = null;
		
		if (StringUtils.isNotEmpty(account.firstName) && StringUtils.isNotEmpty(account.lastName)) {
			name = account.firstName + " " + account.lastName;
		}
		
		return name;
	}

	@AfterViews
	void afterViews() {
		if (LifescaleApp.isDebug()) {
			deleteEverythingButton.setVisibility(View.VISIBLE);
		}
		setupTools();
		setupTimeline();
	}

	/**
	 * The layout stays visible only when the timeline is enabled and its title is non-empty. An
	 * empty title hides the whole layout, including an image that exists. The image is shown only
	 * when its file exists.
	 */
	void setupTimeline() {
		Account account = dataProvider.getActiveAccount();

		if (account.timelineEnabled) {
			timelineLayout.setVisibility(View.VISIBLE);

			if (StringUtils.isNotEmpty(account.timelineTitle)) {
				timelineTitle.setText(account.timelineTitle);
				timelineLayout.setVisibility(View.VISIBLE);
			} else {
				timelineLayout.setVisibility(View.GONE);
			}

			File timelineImageFile = dataProvider.getTimelineFile();
			if (timelineImageFile != null && timelineImageFile.exists()) {
				timelineImage.setImageURI(Uri.fromFile(timelineImageFile));
				timelineImage.setVisibility(View.VISIBLE);
			} else {
				timelineImage.setVisibility(View.GONE);
			}
		} else {
			timelineLayout.setVisibility(View.GONE);
		}
	}
	@Click(R.id.ResultsButton)
	void viewResults() {
		getLifescaleActivity().changeFragment(new ResultsFragment_());
	}

	@Click(R.id.EntryButton)
	void enterData() {
		getLifescaleActivity().changeFragment(new DataEntryFragment_());
	}

	/**
	 * Rows hold up to three buttons: the inner loop stops once x reaches a multiple of 3. For
	 * example, 7 features give rows of 3, 3 and 1, and no features give no rows.
	 */
	void setupTools() {
		List<Feature> features = dataProvider.getFeatures();

		toolsTable.removeAllViews();

		// three feature buttons per row
		for (int x = 0; x < features.size(); ) {
			TableRow toolsRow = new TableRow(getLifescaleActivity());
			toolsRow.setGravity(Gravity.CENTER);
			toolsRow.setLayoutParams(new TableRow.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			while (x < features.size()) {
				Feature feature = features.get(x);
				toolsRow.addView(buildFeatureView(feature));
				x++;

				if (x % 3 == 0) break;
			}

			toolsTable.addView(toolsRow);
		}
	}

	private View buildFeatureView(Feature feature) {
		final FeatureButtonView view = FeatureButtonView_.build(getLifescaleActivity(), null);
		view.setFeature(feature);

		view.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The feature is read back from the view when it is clicked, so it is the one
					// set on this button.
					getLifescaleActivity().changeFragment(view.getFeature());
				}
			}
		);
		return view;
	}

	/**
	 * Wipes the provider's data, then starts the initial activity and finishes this one, so going
	 * back cannot return to a screen built on wiped data.
	 */
	@Click(R.id.deleteEverything)
	public void deleteEverything() {
		dataProvider.reset();
		InitialActivity_.intent(getLifescaleActivity()).start();
		getLifescaleActivity().finish();
	}

	/**
	 * An app feature URL wins over a named feature. If the name matches no feature, the click does
	 * nothing.
	 */
	@Click(R.id.timelineImageView)
	public void timelineClick() {
		Account account = dataProvider.getActiveAccount();

		if (StringUtils.isNotEmpty(account.timelineAppFeatureUrl)) {
			getLifescaleActivity().changeFragmentToUrl(account.timelineTitle, account.timelineAppFeatureUrl);
		} else if (StringUtils.isNotEmpty(account.timelineAppFeature)) {
			List<Feature> features = dataProvider.getFeatures();
			for (Feature feature : features) {
			    if (feature.name.equals(account.timelineAppFeature)) {
					getLifescaleActivity().changeFragment(feature);
			        return;
				}
			}
		}
	}
}
