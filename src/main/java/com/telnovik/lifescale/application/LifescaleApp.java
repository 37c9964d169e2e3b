/*
 * Captures build facts at application start and serves them through static getters. onCreate reads
 * the version code and debuggable flag, builds the user-agent string and turns logging on only for
 * debuggable builds; AppConfig reads isDebug to pick server URLs. The static Activity helpers lock
 * and release the orientation and pin screen brightness, while the instance helpers scale between
 * dp and pixels using the display density.
 */
package com.telnovik.lifescale.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.WindowManager;

import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class LifescaleApp extends Application {
    
    public static final String TAG = "LifescaleApp";
    
    /**
     * These static fields are filled in onCreate, so reads made before it return 0, null and
     * false.
     */
    private static int APP_VERSION_CODE;
    private static String APP_USER_AGENT;
    private static boolean debug;
    
    /**
     * Holds the orientation an Activity had requested just before blockOrientationChange locked
     * it.
     */
    public static int currentOrientation = 0;
    
    @Bean
    LifescaleDataProvider dataProvider;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        try {
            PackageManager pkgManager = getPackageManager();
            APP_VERSION_CODE = pkgManager.getPackageInfo(getPackageName(), 0).versionCode;
            
            // Example: version 12 on a device named Maker M5 running Android 9 gives
            // LifescaleAppAndroid 12 Maker M5 9.
            APP_USER_AGENT = String.format("LifescaleAppAndroid %d %s %s", 
                    APP_VERSION_CODE, getDeviceName(), Build.VERSION.RELEASE);
            
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(getPackageName(), 0);
            debug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Log.setLogsEnabled(debug);

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, logging is forced on, debug stays false and any field
            // not yet assigned keeps its default.
            Log.setLogsEnabled(true);
        }
    }
    
    public static boolean isDebug() {
        return debug;
    }
    
    private static String getDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // The prefix test is case-sensitive: manufacturer Maker with model Maker M5 yields Maker M5,
      // and with model M5 it also yields Maker M5.
      if (model.startsWith(manufacturer)) {
        return model;
      } else {
        return manufacturer + " " + model;
      }
    }
    
    public static int getAppVersionCode() {
        return APP_VERSION_CODE;
    }
    
    public static String getAppUserAgent() {
        return APP_USER_AGENT;
    }
    
    public static void blockOrientationChange(Activity activity) {
        currentOrientation = activity.getRequestedOrientation();
        
        // Locks to whichever of landscape or portrait the current configuration reports; any other
        // value leaves the requested orientation unchanged.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    public static void unblockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public int convPXtoDP(int pixel) {
        Resources resources = getResources();
        // Reads the argument as dp and returns pixels, truncated: 10 at density 1.5 gives 15.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, resources.getDisplayMetrics());
    }

    public int convDPtoPX(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        int dpAsPixels = (int) (dip*scale + 0.5f);
        return dpAsPixels;
    }

    /**
     * Sets a fixed display brightness unless automatic brightness is on, and keeps the screen on.
     * @param activity
     */
    public static void fixDisplayBrightness(Activity activity) {
        try {
            if(Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.screenBrightness = 0.8f;
                activity.getWindow().setAttributes(layoutParams);
            }

            // If the brightness-mode setting is missing, the exception also skips this line, so
            // the screen is not kept on.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
}
