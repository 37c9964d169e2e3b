package com.telnovik.lifescale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as a launcher would do it, under Robolectric with the API stand-in running:
 * launches LifescaleActivity_, follows every activity the app starts, prints the screen it ends
 * on and writes a picture of it to target/start-screen.png.
 * Native graphics come from LifescaleTestBase. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends LifescaleTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + server.baseUrl());
        Activity activity = startApp();
        System.out.println("started " + activity.getClass().getSimpleName());
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            activity = follow();
            System.out.println("started " + activity.getClass().getSimpleName());
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
