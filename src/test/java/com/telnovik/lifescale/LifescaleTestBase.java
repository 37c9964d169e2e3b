package com.telnovik.lifescale;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.lifescale.activity.LifescaleActivity_;
import com.telnovik.lifescale.application.LifescaleApp;

import com.telnovik.lifescale.data.ApiConverter_;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.LifescaleDataProvider_;
import com.telnovik.lifescale.data.LifescaleServerConnector_;
import com.telnovik.lifescale.stubs.ApiStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the API stand-in for each test and points AppConfig at it, runs @Background work on a
 * pool it can wait for, and clears the app's singletons, which would otherwise keep the previous
 * test's Application and database. Native graphics, so that images load from files as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LifescaleTestBase {
    private static final ThreadPoolExecutor BACKGROUND =
            new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final List<Throwable> FAILURES = new CopyOnWriteArrayList<>();

    protected ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        BackgroundExecutor.setExecutor(BACKGROUND);
        FAILURES.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> FAILURES.add(e));
        server = ApiStandIn.start();
        System.setProperty("lifescale.serverBaseUrl", server.baseUrl());
        System.setProperty("lifescale.tosUrl", server.baseUrl() + "/tos?show=true");
    }

    @After
    public void stopServer() throws Exception {
        try {
            settle();
        } finally {
            server.stop();
            for (Class<?> singleton : new Class<?>[] {LifescaleDataProvider_.class, LifescaleServerConnector_.class, ApiConverter_.class}) {
                Field instance = singleton.getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
    }

    /** Waits for the background work, then runs what it posted to the UI thread, until both rest. */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 100; round++) {
            long deadline = System.currentTimeMillis() + 30000;
            while (BACKGROUND.getCompletedTaskCount() < BACKGROUND.getTaskCount()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("background work did not finish");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            if (main.isIdle()) {
                break;
            }
            main.idle();
        }
        if (!FAILURES.isEmpty()) {
            throw new AssertionError("background work failed", FAILURES.get(0));
        }
    }

    /** Keeps the @Background work started from now on, to be run by the test when it chooses. */
    protected static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        BackgroundExecutor.setExecutor(held::add);
        return held;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static LifescaleDataProvider provider() {
        return LifescaleDataProvider_.getInstance_(app());
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws the screen as its window does: a view showing a recycled image throws. */
    protected static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Logs the member in through the connector, as after an earlier start of this version. */
    protected static void logIn(String email, String password) {
        LifescaleServerConnector_.getInstance_(app()).authenticate(email, password);
        provider().setStoredVersionCode(LifescaleApp.getAppVersionCode());
    }

    /** Starts the app as a launcher does. */
    protected static LifescaleActivity_ startApp() {
        return launch(LifescaleActivity_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Opens the main screen for the member, which first runs its update. */
    protected static LifescaleActivity_ openMainScreen(String email, String password) {
        logIn(email, password);
        return startApp();
    }

    /** The texts of the drawer's rows. */
    protected static List<String> drawer(LifescaleActivity_ main) {
        ListView list = main.findViewById(R.id.module_list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.moduleName)).getText().toString());
        }
        return items;
    }

    /** Picks a row of the drawer. */
    protected static void pick(LifescaleActivity_ main, String text) {
        int position = drawer(main).indexOf(text);
        ((ListView) main.findViewById(R.id.module_list)).performItemClick(null, position, position);
        settle();
    }

    /** The fragment the main screen shows. */
    protected static Fragment shown(LifescaleActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Launches the activity the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }
}
