/*
 * Composes a rewards thermometer into one bitmap and shows it in the ImageView. The bitmap holds
 * the empty thermometer drawable, a green fill cropped to the user's share of the total points,
 * the user's points at the top of the fill, and, for each reward, a tick line, its point threshold
 * and a text box. populateViewWithData runs after the views are injected. Every offset is a dp
 * value scaled by density so the marks line up with the drawables. Any exception is printed and
 * leaves the image unset.
 */
package com.telnovik.lifescale.activity.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.modal.Reward;
import com.telnovik.lifescale.util.Log;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.rewards)
public class RewardsFragment extends LifescaleFragment {

    public static final String TAG = "Rewards";

    @Bean
    LifescaleDataProvider dataProvider;

    @App
    LifescaleApp lifescaleApp;

    @ViewById(R.id.ThermoImage)
    ImageView thermoImage;

    @Override
    protected String getPageTitle() {
        return TAG;
    }

    @AfterViews
    public void afterViews() {
        populateViewWithData();
    }

    /**
     * The three converters multiply by the display density. The int and long versions truncate and
     * convPXtoDPCeil rounds up, so 265 at density 1.5 gives 397 or 398.
     */
    public long convPXtoDP(long px) {
        Resources r = getResources();
        return (long)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
    }

    public int convPXtoDP(int px) {
        Resources r = getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
    }

    public int convPXtoDPCeil(int px) {
        Resources r = getResources();
        return (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics()));
    }

    public void populateViewWithData() {
        try {
            List<Reward> rewards = dataProvider.getRewards();
            int maxPoints = dataProvider.getTotalPoints();
            int totalPoints = dataProvider.getUserPoints();

            // Fraction of the total that the user has reached, capped at 1 so the fill never
            // overflows the tube. If maxPoints is 0, a positive total gives Infinity, which is
            // capped to 1. A zero total gives NaN, which passes the cap and later casts to a green
            // height of 0.
            float currentPos = (float)totalPoints / (float)maxPoints;
            if (currentPos > 1.0f) {
                currentPos = 1.0f;
            }

            // maxHeight is the tube height and baseRewardTop is the tube's top offset. Rounding up
            // keeps the full tube from falling a pixel short.
            int maxHeight = convPXtoDPCeil(265);
            int baseRewardTop = convPXtoDP(25);
            int greenHeight = (int)Math.floor(maxHeight * currentPos);
            // The fill grows upward from the tube bottom. At density 2 with half the points:
            // maxHeight 530, greenHeight 265, top = 50 + 265 = 315.
            int top = baseRewardTop + (maxHeight - greenHeight);
            int left = convPXtoDP(22);

            Log.i(TAG, String.format("mh: %d; gh: %d; top: %d; currentPos: %f", maxHeight, greenHeight, top, currentPos));

            Canvas canvas = new Canvas();
            Bitmap thermoFull = BitmapFactory.decodeResource(this.getResources(), R.drawable.thermo_empty);
            Bitmap thermoGreen = BitmapFactory.decodeResource(this.getResources(), R.drawable.thermo_green);
            // Made 240dp wider than the thermometer to leave room on the right for the reward
            // ticks and boxes.
            Bitmap bmOverlay = Bitmap.createBitmap(thermoFull.getWidth() + convPXtoDP(240), thermoFull.getHeight(), thermoFull.getConfig());
            Bitmap thermoGreenShrunk = null;

            Log.i(TAG, String.format("Thermo full width: %d", thermoFull.getWidth()));
            Log.i(TAG, String.format("ThermoGreen full width: %d", thermoGreen.getWidth()));

            if (greenHeight > 0) {
                // Crops the top greenHeight rows of the green image. The guard is needed because
                // createBitmap rejects a height of 0.
                thermoGreenShrunk = Bitmap.createBitmap(thermoGreen, 0, 0, thermoGreen.getWidth(), greenHeight);
            }

            // The empty thermometer is drawn first so the green fill, placed 22dp in from the left
            // at the fill top, lands on top of it.
            canvas.setBitmap(bmOverlay);
            canvas.drawBitmap(thermoFull, 0, 0, null);
            if (thermoGreenShrunk != null) {
                canvas.drawBitmap(thermoGreenShrunk, left, top, null);
            }

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // Draw the points

            paint.setTextSize(convPXtoDP(20));
            paint.setTextAlign(Paint.Align.CENTER);
            // The points label is centred at 45dp across, with its baseline 26dp below the fill
            // top, so it moves with the fill level.
            canvas.drawText(String.valueOf(totalPoints), convPXtoDP(45), convPXtoDP(26) + top, paint);
            int baseLineWidth = 0;
            int startLeft = convPXtoDP(70);
            int rewardBoxWidth = 0;
            int rewardBoxHeight = 0;

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            for (int x = 0; x < rewards.size(); x++) {
                Reward reward = rewards.get(x);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f);
                // A reward's height uses the same formula as the fill, without the cap and
                // truncating instead of flooring.
                currentPos = (float)reward.pointsRequired / (float)maxPoints;
                greenHeight = (int)(maxHeight * currentPos);
                top =  baseRewardTop + (maxHeight - greenHeight);
                baseLineWidth = convPXtoDP(40);

                // A horizontal tick 40dp long, starting 70dp from the left at the threshold's
                // height.
                Path path = new Path();
                path.moveTo(startLeft, top);
                path.rLineTo(baseLineWidth, 0);

                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2.0f);
                paint.setTextSize(convPXtoDP(18));
                paint.setTextAlign(Paint.Align.CENTER);
                // The threshold number is centred under the tick, with its baseline 22dp below it.
                canvas.drawText(String.valueOf(reward.pointsRequired), (baseLineWidth / 2) + startLeft, convPXtoDP(22) + top, paint);

                // This box is never attached to a window. It is measured and laid out by hand
                // below so it can be drawn straight onto the canvas.
                LinearLayout rewardBox = new LinearLayout(getActivity());
                rewardBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rewardBox.setBackgroundResource(R.drawable.white_background_shadow);

                RectF rewardRect = new RectF();
                rewardBoxWidth = convPXtoDP(220);
                rewardBoxHeight = convPXtoDP(100);
                // Only the left and top matter for drawing: the box starts at the tick's right
                // end, 20dp above it.
                rewardRect.left = baseLineWidth + startLeft;
                rewardRect.right = rewardRect.left + convPXtoDP(200);
                rewardRect.top = top - convPXtoDP(20);
                rewardRect.bottom = top + convPXtoDP(50);

                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStrokeWidth(1.0f);

                TextView t = new TextView(getActivity());
                t.setText(reward.rewardText);
                t.setTextColor(Color.BLACK);
                t.setTextSize(20);
                t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rewardBox.addView(t);

                // The width is exactly 220dp and the height is at most 100dp; layout must follow
                // measure before draw, or the box draws at size zero.
                rewardBox.measure(View.MeasureSpec.makeMeasureSpec(rewardBoxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rewardBoxHeight, View.MeasureSpec.AT_MOST));
                rewardBox.layout(0, 0, rewardBox.getMeasuredWidth(), rewardBox.getMeasuredHeight());

                // save and restore undo the translate, so each reward is positioned from the
                // untranslated canvas.
                canvas.save();
                canvas.translate(rewardRect.left, rewardRect.top);
                rewardBox.draw(canvas);
                canvas.restore();
            }

            thermoImage.setImageBitmap(bmOverlay);

            // be a good citizen
            thermoFull.recycle();
            thermoGreen.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
