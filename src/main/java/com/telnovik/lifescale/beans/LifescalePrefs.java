/*
 * Declares the keys and value types of the app's stored preferences; LifescalePrefs_ reads and
 * writes each key under the same name in the private file LifescalePrefs, with defaultDataType
 * defaulting to weight and the other keys to zero, false or empty.
 */
package com.telnovik.lifescale.beans;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface LifescalePrefs {
    
    long lastUpdate();
    
    String data();
    
    boolean shownNewUserSplash();
    
    @DefaultString("weight")
    String defaultDataType();
    
    long activeAccount();

    String newAccountUsername();
    String newAccountAuthKey();

    long previousVersion();
    
    String startupUrl();
    
    String signupCode();
    
    String defaultUsername();

    String installId();

    String cellNumber();

}
