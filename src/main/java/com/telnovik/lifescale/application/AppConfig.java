package com.telnovik.lifescale.application;

/**
 * Holds the server and terms-of-service URLs; the getters choose between the production and debug
 * sets.
 */
public final class AppConfig {
    
    private static final String TOS_URL = "https://www.company.example/tos?show=true";
    private static final String SERVER_BASE_URL = "https://api.company.example/user/index.php";
    
    private static final String DEBUG_TOS_URL = "http://192.168.1.210/dev/gd/lifescale/index.php?dp=tos";
    private static final String DEBUG_SERVER_BASE_URL = "http://192.168.1.210/dev/phone/index.php";
    private static final String DEBUG_BASE_URL = "http://192.168.1.210";

    /**
     * While this is true, both getters return the production URLs even in a debuggable build.
     */
    private static final boolean FORCE_PRODUCTION = true; // set to false to use the debug env in debug mode
    
    
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int RESPONSE_TIMEOUT = 30000;
    
    /**
     * Debug URLs are used only when the build is debuggable and FORCE_PRODUCTION is false. The
     * system properties lifescale.serverBaseUrl and lifescale.tosUrl, when set, point the app at
     * another server (a stand-in on this machine).
     */
    public static String getServerBaseUrl() {
        return System.getProperty("lifescale.serverBaseUrl", (LifescaleApp.isDebug() && !FORCE_PRODUCTION) ? DEBUG_SERVER_BASE_URL : SERVER_BASE_URL);
    }
    
    public static String getTosUrl() {
        return System.getProperty("lifescale.tosUrl", (LifescaleApp.isDebug() && !FORCE_PRODUCTION) ? DEBUG_TOS_URL : TOS_URL);
    }

}
