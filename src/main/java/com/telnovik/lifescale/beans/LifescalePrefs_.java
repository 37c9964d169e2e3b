/*
 * Gives typed access to the private preferences file LifescalePrefs. Each reader method returns a
 * field bound to one key and its default, and edit() returns an editor whose same-named methods
 * stage changes for that key. Readers and editor name keys by repeated string literals, so a key
 * renamed on one side only splits into two separate stored values. Changes made through an editor
 * reach storage only when its apply() is called.
 */
package com.telnovik.lifescale.beans;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LifescalePrefs_ extends SharedPreferencesHelper {
  public LifescalePrefs_(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app.
    super(context.getSharedPreferences("LifescalePrefs", Context.MODE_PRIVATE));
  }

  public LifescalePrefsEditor_ edit() {
    // Each call starts a fresh editor on the same preferences, so changes staged on one editor are
    // not visible to readers until that editor is applied.
    return new LifescalePrefsEditor_(getSharedPreferences());
  }

  public LongPrefField lastUpdate() {
    // A key never written reads as 0, so a stored zero and an unset key cannot be told apart.
    return longField("lastUpdate", 0);
  }

  public StringPrefField data() {
    // An unset key reads as the empty string.
    return stringField("data", "");
  }

  public BooleanPrefField shownNewUserSplash() {
    return booleanField("shownNewUserSplash", false);
  }

  public StringPrefField defaultDataType() {
    // Matches the @DefaultString value on the interface, so an unset data type reads as weight.
    return stringField("defaultDataType", "weight");
  }

  public LongPrefField activeAccount() {
    // When no active account has been stored, this reads as 0.
    return longField("activeAccount", 0);
  }

  public StringPrefField newAccountUsername() {
    return stringField("newAccountUsername", "");
  }

  public StringPrefField newAccountAuthKey() {
    return stringField("newAccountAuthKey", "");
  }

  public LongPrefField previousVersion() {
    return longField("previousVersion", 0);
  }

  public StringPrefField startupUrl() {
    return stringField("startupUrl", "");
  }

  public StringPrefField signupCode() {
    return stringField("signupCode", "");
  }

  public StringPrefField defaultUsername() {
    return stringField("defaultUsername", "");
  }

  public StringPrefField installId() {
    return stringField("installId", "");
  }

  public StringPrefField cellNumber() {
    return stringField("cellNumber", "");
  }

  public static final class LifescalePrefsEditor_ extends EditorHelper<LifescalePrefsEditor_> {
    /**
     * Package-private, so editors are obtained only through edit().
     */
    LifescalePrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    /**
     * Key names here must equal those the readers above use, or written values are not read back.
     */
    public LongPrefEditorField<LifescalePrefsEditor_> lastUpdate() {
      return longField("lastUpdate");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> data() {
      return stringField("data");
    }

    public BooleanPrefEditorField<LifescalePrefsEditor_> shownNewUserSplash() {
      return booleanField("shownNewUserSplash");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> defaultDataType() {
      return stringField("defaultDataType");
    }

    public LongPrefEditorField<LifescalePrefsEditor_> activeAccount() {
      return longField("activeAccount");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> newAccountUsername() {
      return stringField("newAccountUsername");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> newAccountAuthKey() {
      return stringField("newAccountAuthKey");
    }

    public LongPrefEditorField<LifescalePrefsEditor_> previousVersion() {
      return longField("previousVersion");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> startupUrl() {
      return stringField("startupUrl");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> signupCode() {
      return stringField("signupCode");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> defaultUsername() {
      return stringField("defaultUsername");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> installId() {
      return stringField("installId");
    }

    public StringPrefEditorField<LifescalePrefsEditor_> cellNumber() {
      return stringField("cellNumber");
    }
  }
}
