/*
 * Keeps one process-wide holder of the application Context. initialize must run before
 * getInstance, which returns null until then; later initialize calls are ignored.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {
  private Context appContext;
  private static AppContextHolder instance;
  private static final Object LOCK = new Object();

  public static void initialize(Context context) {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new AppContextHolder(context);
      }
    }
  }

  public static AppContextHolder getInstance() {
    synchronized (LOCK) {
      return instance;
    }
  }

  public AppContextHolder(Context context) {
    // Stores the application context rather than the passed one, so a passed Activity is not kept
    // alive.
    appContext = context.getApplicationContext();
  }

  public Context getAppContext() {
    return appContext;
  }
}
