/*
 * Reads and writes string settings in a preference store named DeviceSessionDrmSDK_V1 through one
 * lazily created instance. The first getInstance call needs AppContextHolder.initialize to have
 * run already, since it builds the store from the held application context.
 */
package unnamed;

import android.content.Context;

public class DrmSessionSettings {
  private PrefsStore prefs;
  private static DrmSessionSettings instance;
  private static final Object LOCK = new Object();

  public static DrmSessionSettings getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new DrmSessionSettings(AppContextHolder.getInstance().getAppContext());
      }
      return instance;
    }
  }

  private DrmSessionSettings(Context context) {
    prefs = PrefsStore.open("DeviceSessionDrmSDK_V1", context);
  }

  public String getAppStoreBusiness() {
    // A missing key yields an empty string, so callers cannot tell an unset value from one set to
    // empty.
    return prefs.getString("drmsdk.appStoreBusiness", "");
  }

  public String getString(String key) {
    return prefs.getString(key, "");
  }

  public void setString(String key, String value) {
    prefs.putString(key, value);
  }

  public String getAppStorePackageName() {
    return prefs.getString("drmsdk.appStorePackageName", "");
  }

  public void setAppStoreBusiness(String str) {
    prefs.putString("drmsdk.appStoreBusiness", str);
  }

  public void setAppStorePackageName(String str) {
    prefs.putString("drmsdk.appStorePackageName", str);
  }
}
