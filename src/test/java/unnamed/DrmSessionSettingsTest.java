/*
 * Checks that the session settings, reached after AppContextHolder.initialize, keep their values
 * in a private SharedPreferences file so that a new instance reads them back, and that
 * AppContextHolder keeps the first context it gets. Both singletons are cleared by reflection
 * before each test, so no instance carries over between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session settings, used as a caller does: initialize, then getInstance. */
@RunWith(RobolectricTestRunner.class)
public class DrmSessionSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Nulls the class's private static field named instance; set takes null as its target because
     * the field is static, and getDeclaredField throws if the class declares no such field.
     */
    private static void forget(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void forgetEarlierInstances() throws ReflectiveOperationException {
        forget(AppContextHolder.class);
        forget(DrmSessionSettings.class);
    }

    @Test
    public void settingsAreStoredInTheirPreferencesAndOutlastTheInstance() throws ReflectiveOperationException {
        AppContextHolder.initialize(app);
        DrmSessionSettings settings = DrmSessionSettings.getInstance();
        settings.setAppStoreBusiness("business");
        settings.setAppStorePackageName("com.store.app");
        settings.setString("session.key", "value");

        // Only the settings singleton is dropped, so getInstance must build a new object and read
        // the stored values back.
        forget(DrmSessionSettings.class);
        DrmSessionSettings again = DrmSessionSettings.getInstance();

        assertNotSame(settings, again);
        assertEquals("business", again.getAppStoreBusiness());
        assertEquals("com.store.app", again.getAppStorePackageName());
        assertEquals("value", again.getString("session.key"));
        // A key that was never written reads back as the empty string, not null.
        assertEquals("", again.getString("never.set"));
        SharedPreferences stored = app.getSharedPreferences("DeviceSessionDrmSDK_V1", Context.MODE_PRIVATE);
        assertEquals("business", stored.getString("drmsdk.appStoreBusiness", null));
        assertEquals("com.store.app", stored.getString("drmsdk.appStorePackageName", null));
    }

    @Test
    public void onlyTheFirstInitializeCounts() {
        // ContextWrapper would otherwise pass getApplicationContext on to app, so returning itself
        // keeps this second context distinct from app.
        Context other = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        AppContextHolder.initialize(app);
        AppContextHolder.initialize(other);

        assertSame(app, AppContextHolder.getInstance().getAppContext());
    }
}
