/*
 * Wraps one private-mode shared preferences file, picked by name in open, as a string store whose
 * reads give back the default for a missing key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small string store over the named shared preferences.
 */
public class PrefsStore {
  private final SharedPreferences prefs;

  private PrefsStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public static PrefsStore open(String name, Context context) {
    return new PrefsStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  public String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public void putString(String key, String value) {
    // apply changes the in-memory values at once and saves to disk later, with no failure reported
    // to the caller.
    prefs.edit().putString(key, value).apply();
  }
}
