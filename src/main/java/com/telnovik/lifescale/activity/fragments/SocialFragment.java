/*
 * Builds the social screen as two stacks of team rows from a JSON object. populateIntroView clears
 * both lists, then turns each entry of data.my_teams and data.teams into a row through
 * generateTeamBubble. Each row is a RelativeLayout holding a fixed-width column with the rank and
 * any public weight-loss figures, and a SocialTeamView placed to its right. The two children are
 * tied together by a view id taken from mCurrentTeamID, which each built row advances by one.
 */
package com.telnovik.lifescale.activity.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.views.SocialTeamView;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.util.Log;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.social)
public class SocialFragment extends LifescaleFragment
{
	public static final String TAG = "SocialActivity";
	@ViewById(R.id.MyTeamSocialList)
	LinearLayout mMyTeamSocialList;
	@ViewById(R.id.OtherTeamSocialList)
	LinearLayout mOtherTeamSocialList;
	@App
	LifescaleApp lifescaleApp;
	/**
	 * Next view id for a row's stats column. It starts at 4096 and is never reset, so each row
	 * this fragment builds gets a fresh id; the first three rows use 4096, 4097 and 4098.
	 */
	int mCurrentTeamID = 4096;
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume called");
		JSONObject dummyData = new JSONObject();
		try
		{
			// Any JSONException is printed and the screen keeps whatever rows were added before
			// it. That covers the social key read here as well as any key inside
			// populateIntroView.
			populateIntroView(dummyData.getJSONObject("social"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void populateIntroView(JSONObject initialJSON) throws JSONException
	{
		// Both lists are emptied first so that repeated onResume calls replace the rows rather
		// than adding duplicates after them.
		mMyTeamSocialList.removeAllViews();
		mOtherTeamSocialList.removeAllViews();

		JSONObject data = initialJSON.getJSONObject("data");
		Log.i(TAG, "starting populate");
		JSONArray myTeams = data.getJSONArray("my_teams");
		// The same index is reused by the second loop, so the logged number restarts at 0 for the
		// other teams.
		int x = 0;
		for (x = 0; x < myTeams.length(); x++)
		{
			Log.i(TAG, String.format("populate: %d", x));
			mMyTeamSocialList.addView(generateTeamBubble(myTeams
					.getJSONObject(x)));
		}

		JSONArray otherTeams = data.getJSONArray("teams");

		for (x = 0; x < otherTeams.length(); x++)
		{
			Log.i(TAG, String.format("populate: %d", x));
			mOtherTeamSocialList.addView(generateTeamBubble(otherTeams
					.getJSONObject(x)));
		}
	}
	
	/**
	 * Treats the argument as density-independent pixels and returns the device pixel count,
	 * truncated toward zero. At a display density of 1.5, 50 becomes 75.
	 */
	public int convPXtoDP(int pixels)
	{
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pixels, r.getDisplayMetrics());
	}

	public View generateTeamBubble(JSONObject teamData) throws JSONException
	{
		RelativeLayout outerLayout = new RelativeLayout(getActivity());
		outerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		outerLayout.setPadding(0, 0, 0, 15);

		// The id is captured before mCurrentTeamID is advanced at the end, so the layout rules
		// below point at this row's own stats column.
		int teamStatsId = mCurrentTeamID;

		LinearLayout teamStatsLayout = new LinearLayout(getActivity());
		teamStatsLayout.setId(teamStatsId);
		teamStatsLayout.setLayoutParams(new LinearLayout.LayoutParams(convPXtoDP(50),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		teamStatsLayout.setOrientation(LinearLayout.VERTICAL);

		TextView rankView = new TextView(getActivity());
		// rank is required: getString throws JSONException when it is missing, which aborts the
		// whole populate pass.
		rankView.setText(teamData.getString("rank"));
		rankView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		rankView.setTextSize(24.f);
		rankView.setTextColor(Color.BLACK);
		teamStatsLayout.addView(rankView);

		// Percent Loss

		if (!teamData.getBoolean("weight_loss_perc_is_private"))
		{
			TextView stat = new TextView(getActivity());
			stat.setText("-" + teamData.optString("weight_loss_perc") + "%");
			stat.setTextColor(Color.BLACK);
			stat.setTextSize(16);
			stat.setGravity(Gravity.CENTER);
			stat.setLines(1);
			teamStatsLayout.addView(stat);
		}

		// Weight Loss
		if (!teamData.getBoolean("weight_loss_is_private"))
		{
			TextView stat = new TextView(getActivity());
			stat.setText("-" + teamData.optString("weight_loss") + "lbs");
			stat.setTextColor(Color.BLACK);
			stat.setTextSize(16);
			stat.setGravity(Gravity.CENTER);
			stat.setLines(1);
			teamStatsLayout.addView(stat);
		}

		outerLayout.addView(teamStatsLayout);

		RelativeLayout.LayoutParams teamInfoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RIGHT_OF and ALIGN_TOP need the stats column's id to be set and distinct within this
		// RelativeLayout. Without it the team view would not be placed beside the column.
		teamInfoParams.addRule(RelativeLayout.RIGHT_OF, teamStatsId);
		teamInfoParams.addRule(RelativeLayout.ALIGN_TOP, teamStatsId);

		Log.i(TAG, "generating " + teamData.getString("name"));
		SocialTeamView dataView = new SocialTeamView(getActivity(), teamData);
		dataView.setLayoutParams(teamInfoParams);
		outerLayout.addView(dataView);

		mCurrentTeamID++;

		return outerLayout;
	}

}
