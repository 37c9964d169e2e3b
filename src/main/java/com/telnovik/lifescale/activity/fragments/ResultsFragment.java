/*
 * Shows a results screen with one bubble per known report key found in the data provider's reports
 * map. Each shown bubble gets the report text and a graph image read from a file the provider
 * supplies, enlarged by the display density. populateViewWithData runs once after the views are
 * injected: it pairs each key with its views, sets each bubble's visibility and calls drawGraph
 * for every key present. When no key matches, the no-results layout is shown, and its add-data
 * button replaces this fragment with the data-entry fragment.
 */
package com.telnovik.lifescale.activity.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.results)
public class ResultsFragment extends LifescaleFragment {

    public static final String TAG = "Results";

    @Bean
    LifescaleDataProvider dataProvider;

    @App
    LifescaleApp lifescaleApp;

    @ViewById(R.id.ImageWeight)
    ImageView imageWeight;
    @ViewById(R.id.ImageBodyFat)
    ImageView imageBodyFat;
    @ViewById(R.id.ImageBMI)
    ImageView imageBMI;
    @ViewById(R.id.ImageLeanMass)
    ImageView imageLeanMass;
    @ViewById(R.id.ImageHistorical)
    ImageView imageHistorical;
    @ViewById(R.id.ImageSteps)
    ImageView imageSteps;
    @ViewById(R.id.ImageBloodPressure)
    ImageView imageBloodPressure;

    @ViewById(R.id.TextWeight)
    TextView textWeight;
    @ViewById(R.id.TextBodyFat)
    TextView textBodyFat;
    @ViewById(R.id.TextBMI)
    TextView textBMI;
    @ViewById(R.id.TextLeanMass)
    TextView textLeanMass;
    @ViewById(R.id.TextHistorical)
    TextView textHistorical;
    @ViewById(R.id.TextSteps)
    TextView textSteps;
    @ViewById(R.id.TextBloodPressure)
    TextView textBloodPressure;

    @ViewById(R.id.BMIBubble)
    LinearLayout bubbleBMI;
    @ViewById(R.id.BloodPressureBubble)
    LinearLayout bubbleBloodPressure;
    @ViewById(R.id.HistoricalBubble)
    LinearLayout bubbleHistorical;
    @ViewById(R.id.LeanMassBubble)
    LinearLayout bubbleLeanMass;
    @ViewById(R.id.WeightBubble)
    LinearLayout bubbleWeight;
    @ViewById(R.id.StepsBubble)
    LinearLayout bubbleSteps;
    @ViewById(R.id.BodyFatBubble)
    LinearLayout bubbleBodyFat;
    @ViewById(R.id.noResultsLayout)
    LinearLayout noResultsLayout;

    @AfterViews
    void afterViews() {
        populateViewWithData();
    }

    @Override
    protected String getPageTitle() {
        return TAG;
    }

    @Click(R.id.addDataButton)
    void onAddDataButton() {
        getLifescaleActivity().changeFragment(DataEntryFragment_.builder().build());
    }

    /**
     * Ties a report key to the container, image and text views that show it, so one loop can
     * handle all seven metrics the same way.
     */
    private class Bubble {
        String key;
        LinearLayout layout;
        ImageView image;
        TextView text;
        public Bubble(String key, LinearLayout layout, ImageView image, TextView text) {
            this.key = key;
            this.text = text;
            this.layout = layout;
            this.image = image;
        }
    }
    public void populateViewWithData() {
        Map<String,String> reports = dataProvider.getReports();

        // Stays true until at least one listed key is found; keys in the map that match none of
        // the seven are ignored.
        boolean noResults = true;
        List<Bubble> bubbles = new ArrayList<Bubble>();
        bubbles.add(new Bubble("weight", bubbleWeight, imageWeight, textWeight));
        bubbles.add(new Bubble("body_fat", bubbleBodyFat, imageBodyFat, textBodyFat));
        bubbles.add(new Bubble("bmi", bubbleBMI, imageBMI, textBMI));
        bubbles.add(new Bubble("lean_mass", bubbleLeanMass, imageLeanMass, textLeanMass));
        bubbles.add(new Bubble("historical", bubbleHistorical, imageHistorical, textHistorical));
        bubbles.add(new Bubble("steps", bubbleSteps, imageSteps, textSteps));
        bubbles.add(new Bubble("blood_pressure", bubbleBloodPressure, imageBloodPressure, textBloodPressure));

        for (Bubble bubble : bubbles) {
            // Visibility depends only on whether the key is present, not on its value.
            if (reports.containsKey(bubble.key)) {
                bubble.layout.setVisibility(View.VISIBLE);
                bubble.text.setText(reports.get(bubble.key));
                // A graph that cannot be read leaves the image untouched, but the bubble still
                // shows and still counts as a result.
                drawGraph(bubble.key, bubble.image);
                noResults = false;
            } else {
                // GONE rather than INVISIBLE, so bubbles for absent metrics take up no layout
                // space.
                bubble.layout.setVisibility(View.GONE);
            }
        }

        noResultsLayout.setVisibility(noResults ? View.VISIBLE : View.GONE);
    }

    /**
     * Despite its name, this treats the argument as dp and returns pixels (value times density),
     * truncated by the cast: 101 at density 1.5 gives 151.5, which becomes 151.
     */
    public int convPXtoDP(int px) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
    }

    /**
     * Decodes the graph file for the key, scales it by density and shows the scaled copy. A
     * missing file returns quietly without changing the image, other exceptions are logged, and
     * the stream is closed in every case.
     */
    public void drawGraph(String type, ImageView image) {
        Bitmap bitmap = null, newBitmap = null;
        FileInputStream fis = null;
        try {
            File f = dataProvider.getGraphFile(type);
            fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // decodeStream returns null for undecodable data; newBitmap then stays null and the
            // final setImageBitmap call clears the image.
            bitmap = BitmapFactory.decodeStream(bis, null, null);
            if (bitmap != null) {
                Log.v(TAG, String.format("width: %d; height: %d", bitmap.getWidth(), bitmap.getHeight()));
                // Each side is scaled on its own, so a 300x150 graph at density 2 becomes 600x300.
                newBitmap = Bitmap.createScaledBitmap(bitmap, convPXtoDP(bitmap.getWidth()), convPXtoDP(bitmap.getHeight()), true);
            }
        } catch (FileNotFoundException e) {
            return;
        } catch (Exception e) {
            Log.w(TAG, "exception caught drawing graph: %s", e.getMessage());
            return;
        } finally {
            // The finally block also runs on both early returns, so the stream is released even
            // when decoding fails.
            GDCommon.close(fis);
        }
        // Only the scaled copy is displayed, so the decoded original is recycled to release its
        // pixel memory, unless the size is unchanged (density 1) and the copy is the original.
        if (bitmap != null && bitmap != newBitmap) {
            bitmap.recycle();
        }
        image.setImageBitmap(newBitmap);
    }
}
