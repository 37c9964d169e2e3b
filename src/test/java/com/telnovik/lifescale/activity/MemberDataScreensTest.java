/*
 * Robolectric tests of the member data screens. Results are checked for a member with reports and
 * one without. The rewards thermometer bitmap is checked by its size and single pixels. The team
 * standings are checked by feeding hand-written JSON to the social fragment's populateIntroView.
 * The first three tests open their screen from the drawer after openMainScreen, while the social
 * test swaps the fragment in directly through changeFragment.
 */
package com.telnovik.lifescale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.fragments.DataEntryFragment_;
import com.telnovik.lifescale.activity.fragments.SocialFragment_;
import com.telnovik.lifescale.activity.views.SocialTeamView;

import org.json.JSONObject;
import org.junit.Test;

public class MemberDataScreensTest extends LifescaleTestBase {

    @Test
    public void resultsShowTheMembersReportsAndGraphs() {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        pick(main, "Results");

        // Each summary gives the reading count, the span in days, the latest value and the change
        // since the first reading. Weight goes 186 to 181, giving -5. Systolic goes from 128 to
        // 122, giving -6.
        assertEquals("Weight: 3 readings in 20 days. Latest 181 lbs, -5 lbs since the first.", text(main, R.id.TextWeight));
        assertEquals("Systolic: 2 readings in 12 days. Latest 122 mmHg, -6 mmHg since the first.", text(main, R.id.TextBloodPressure));
        for (int graph : new int[] {R.id.ImageWeight, R.id.ImageBloodPressure}) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(graph)).getDrawable()).getBitmap();
            // Both graphs are drawn as bitmaps of 300 by 150 pixels.
            assertEquals(300, bitmap.getWidth());
            assertEquals(150, bitmap.getHeight());
        }
        // Only measurements that have reports get a visible bubble. The other bubbles and the
        // no-results panel are hidden.
        for (int bubble : new int[] {R.id.BodyFatBubble, R.id.BMIBubble, R.id.LeanMassBubble, R.id.HistoricalBubble, R.id.StepsBubble, R.id.noResultsLayout}) {
            assertEquals(View.GONE, main.findViewById(bubble).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.WeightBubble).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.BloodPressureBubble).getVisibility());
        draw(main);
    }

    @Test
    public void memberWithoutReportsSeesNoResultsAndCanAddData() {
        // This second member has no reports, so only the no-results panel shows, and its button
        // leads to data entry.
        LifescaleActivity_ main = openMainScreen("sam@company.example", "newstart");
        pick(main, "Results");

        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultsLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.WeightBubble).getVisibility());
        click(main, R.id.addDataButton);
        assertTrue(shown(main) instanceof DataEntryFragment_);
    }

    @Test
    public void rewardsDrawTheThermometerFromPointsAndRewards() {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        pick(main, "Rewards");

        Bitmap thermo = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ThermoImage)).getDrawable()).getBitmap();
        Bitmap empty = BitmapFactory.decodeResource(main.getResources(), R.drawable.thermo_empty);
        // The thermometer is drawn into a bitmap that is 240 pixels wider than the empty
        // thermometer image.
        assertEquals(empty.getWidth() + 240, thermo.getWidth());
        // 50 of 500 points fill the bottom tenth of the 265 dp column, which starts 25 dp down
        assertEquals(Color.rgb(67, 160, 71), thermo.getPixel(30, 285));
        assertEquals(Color.rgb(224, 224, 224), thermo.getPixel(30, 200));
        // a marker line at the level of each reward: 50, 200 and 500 points
        for (int top : new int[] {264, 184, 25}) {
            // Setting the alpha bits makes the check ignore transparency, so a translucent black
            // line still matches.
            assertEquals(Color.BLACK, thermo.getPixel(90, top) | 0xFF000000);
        }

        // with maxPoints 0 the column is full (the crop is then the whole green image) and still drawn
        provider().getActiveAccount().totalPoints = 0;
        pick(main, "Home");
        pick(main, "Rewards");
        Bitmap full = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ThermoImage)).getDrawable()).getBitmap();
        assertEquals(empty.getWidth() + 240, full.getWidth());
        assertEquals(Color.rgb(67, 160, 71), full.getPixel(30, 40));
    }

    @Test
    public void teamStandingsShowARowPerTeamWithoutPrivateFigures() throws Exception {
        LifescaleActivity_ main = openMainScreen("pat@company.example", "walk2work");
        // The social fragment is created and swapped in by hand, then fed JSON directly. org.json
        // accepts the unquoted keys and single-quoted strings used here.
        SocialFragment_ social = new SocialFragment_();
        main.changeFragment(social);
        settle();

        social.populateIntroView(new JSONObject("{data: {"
                + "my_teams: [{rank: '2', name: 'Striders', weight_loss_perc: '4.2', weight_loss_perc_is_private: false, weight_loss: '23', weight_loss_is_private: true, users: ["
                + "  {rank: '1', name: 'Pat Lee', weight_loss_perc: '5', weight_loss: '9'},"
                + "  {rank: '2', name: 'Sam Ortiz', weight_loss_perc: '3', weight_loss_perc_is_private: true, weight_loss: '4'}]}],"
                + "teams: [{rank: '1', name: 'Pacers', weight_loss_perc: '6', weight_loss_perc_is_private: true, weight_loss: '31', weight_loss_is_private: false, users: ["
                + "  {rank: '1', name: 'Ana', weight_loss_perc: '7', weight_loss: '12', weight_loss_is_private: true},"
                + "  {rank: '2', name: 'Ben', weight_loss_perc: '5', weight_loss: '19'}]}]}}"));

        LinearLayout mine = main.findViewById(R.id.MyTeamSocialList);
        LinearLayout others = main.findViewById(R.id.OtherTeamSocialList);
        assertEquals(1, mine.getChildCount());
        assertEquals(1, others.getChildCount());
        ViewGroup striders = (ViewGroup) mine.getChildAt(0);
        ViewGroup stats = (ViewGroup) striders.getChildAt(0);
        // A team's stats hold its rank and one figure. The percentage is shown because it is
        // public and the pounds are private.
        assertEquals(2, stats.getChildCount());
        assertEquals("2", ((TextView) stats.getChildAt(0)).getText().toString());
        assertEquals("-4.2%", ((TextView) stats.getChildAt(1)).getText().toString());
        SocialTeamView team = (SocialTeamView) striders.getChildAt(1);
        assertEquals("Striders", ((TextView) team.getChildAt(0)).getText().toString());
        TableLayout users = team.userList;
        assertEquals(2, users.getChildCount());
        // The first user row has four cells. The second has three because its percentage is
        // private, so only its pounds show, as "-4 lbs".
        assertEquals(4, ((TableRow) users.getChildAt(0)).getChildCount());
        TableRow sam = (TableRow) users.getChildAt(1);
        assertEquals("Sam Ortiz", ((TextView) sam.getChildAt(1)).getText().toString());
        assertEquals(3, sam.getChildCount());
        assertEquals("-4 lbs", ((TextView) sam.getChildAt(2)).getText().toString());
        ViewGroup pacersStats = (ViewGroup) ((ViewGroup) others.getChildAt(0)).getChildAt(0);
        // A team whose percentage is private shows pounds as "-31lbs", with no space, unlike the
        // user rows.
        assertEquals("-31lbs", ((TextView) pacersStats.getChildAt(1)).getText().toString());

        // Empty arrays leave both lists with no children, so each call replaces the earlier rows
        // rather than adding to them.
        social.populateIntroView(new JSONObject("{data: {my_teams: [], teams: []}}"));
        assertEquals(0, mine.getChildCount());
        assertEquals(0, others.getChildCount());

        // a team sent without its users shows with an empty table
        social.populateIntroView(new JSONObject("{data: {my_teams: [{rank: '3', name: 'Amblers', weight_loss_perc_is_private: true, weight_loss_is_private: true}], teams: []}}"));
        // A team sent without a users array still gets its name view and an empty user table.
        team = (SocialTeamView) ((ViewGroup) mine.getChildAt(0)).getChildAt(1);
        assertEquals("Amblers", ((TextView) team.getChildAt(0)).getText().toString());
        assertEquals(0, team.userList.getChildCount());
    }
}
