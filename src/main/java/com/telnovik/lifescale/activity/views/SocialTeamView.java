/*
 * Builds a team card in code from a JSON object: the team name as a heading above a table with one
 * row per user. Each row shows rank and name and, unless flagged private, weight loss as a
 * percentage and in pounds. Parsing happens once in the constructor, and nothing updates the card
 * afterwards.
 */
package com.telnovik.lifescale.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTeamView extends LinearLayout
{
	public TableLayout userList;
	JSONObject mTeamInfo;
	String mTeamName;
	String mRank;
	/**
	 * Starts as an empty array, so a failed parse yields a table with no rows.
	 */
	JSONArray mUserRanks = new JSONArray();
	
	public static final String TAG = "SocialTeamView";
	

	public SocialTeamView( Context context, JSONObject teamInfo )
	{
		super(context);
		
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.white_background_shadow);
		setPadding( getPaddingLeft() + 5, getPaddingTop(), getPaddingRight() + 5, getPaddingBottom() );
		
		this.mTeamInfo = teamInfo;
		// Keys are read in order, so a missing name also leaves the users array unread and empty.
		try
		{
			this.mTeamName = mTeamInfo.getString("name");
			this.mRank = mTeamInfo.getString("rank");
			this.mUserRanks = mTeamInfo.getJSONArray("users");
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}

		LayoutParams tableParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		userList = new TableLayout(context);
		userList.setColumnStretchable(0, false);
		// Only the name column stretches to take spare width; rank, percentage and pounds keep
		// their natural size.
		userList.setColumnStretchable(1, true);
		userList.setColumnStretchable(2, false);
		userList.setColumnStretchable(3, false);
		userList.setLayoutParams(tableParams);

		Log.i( TAG,String.format( "users: %d", mUserRanks.length() ) );
		
		for ( int x = 0; x < mUserRanks.length(); x++ )
		{
			JSONObject userInfo = mUserRanks.optJSONObject(x);
			TableRow row = new TableRow(context);
			TextView textView = new TextView(context);
			textView.setText( userInfo.optString("rank") );
			// The rank column is a fixed 20 pixels wide.
			textView.setLayoutParams( new TableRow.LayoutParams(20, LayoutParams.WRAP_CONTENT) );
			textView.setTextColor(Color.BLACK);
			textView.setPadding(0, 5, 5, 5);
			row.addView(textView, 0);

			textView = new TextView(context);
			textView.setText( userInfo.optString("name") );
			textView.setTextColor(Color.BLACK);
			textView.setLayoutParams( new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
			row.addView(textView, 1);
			
			/*
			 * Show the weight loss percentage unless it is private.
			 */
			if( userInfo.optBoolean( "weight_loss_perc_is_private" ) != true )
			{

				// optBoolean gives false when the flag is absent, so the value is shown by
				// default; a weight_loss_perc of 3.5 displays as "-3.5 %".
				textView = new TextView(context);
				textView.setText( "-" + userInfo.optString( "weight_loss_perc" ) + " %" );
				textView.setTextColor( Color.BLACK );
				textView.setLayoutParams( new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
				row.addView( textView, 2 );
			}
			
			
			/*
			 * Show the weight loss in pounds unless it is private.
			 */
			if( userInfo.optBoolean( "weight_loss_is_private" ) != true )
			{
				Log.i( TAG, String.format( "weight_loss_is_private: %d", userInfo.optInt( "weight_loss_is_private" ) ) );
				textView = new TextView(context);
				textView.setText( "-" + userInfo.optString("weight_loss") + " lbs" );
				textView.setTextColor(Color.BLACK);
				// Place in the fourth column even when the percentage column was skipped
				TableRow.LayoutParams weightLossParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				weightLossParams.column = 3;
				textView.setLayoutParams( weightLossParams );
				row.addView( textView );
			}
			// The row is added even when both weight loss columns were skipped, leaving just rank
			// and name.
			userList.addView(row);
		}

		TextView teamNameView = new TextView(context);
		teamNameView.setText( mTeamName );
		teamNameView.setTextColor( Color.BLACK );
		teamNameView.setTextSize(18);
		// Added before the table, so in this vertical layout the name sits above the rows.
		addView( teamNameView );
		
		addView( userList );
	}
}
