/*
 * Checks two parts of the application under Robolectric: how the OEM configuration and its hosts
 * follow from the manifest package and the stored domain preference, and how AppManager tracks
 * BaseActivity screens as they are created, destroyed and finished.
 */
package com.ralrano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.com_ralrano_phone;
import com.ralrano.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MPSApplicationTest {

    /** The manifest package picks the OEM config; its hosts follow the stored domain, "test" when none. */
    @Test
    public void oemConfigFromPackageAndHostsFromStoredDomain() {
        MPSApplication app = (MPSApplication) RuntimeEnvironment.getApplication();
        // Clearing the preferences first removes any domain left by another test, so the host
        // checked below shows the no-domain case.
        Preferences.getEditor().clear().commit();

        assertTrue(app.getAppConfig() instanceof com_ralrano_phone);
        assertEquals("com.ralrano.phone", AppConfig.getPackage());
        assertEquals("http://test.release.example/api/v1/", AppConfig.getHost());

        Preferences.putString("domain", "acme");
        // Re-running initOEMConfig after storing the domain makes the new value show up in the
        // getters that follow.
        app.initOEMConfig();
        assertEquals("acme", AppConfig.getDomain());
        assertEquals("http://acme.release.example/api/v2/", AppConfig.getHostV2());
        assertEquals("http://acme.release.example/api/custom/", AppConfig.getCustomHost());
    }

    /** Logout closes every open screen: each BaseActivity is on AppManager's stack until destroyed. */
    @Test
    public void finishAllActivityClosesTheOpenScreens() {
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        // The activity set up last is the current one.
        assertEquals(second.get(), AppManager.getAppManager().getCurrentActivity());

        second.pause().stop().destroy();
        // Destroying the second screen drops it, so the earlier one becomes current again.
        assertEquals(first.get(), AppManager.getAppManager().getCurrentActivity());

        AppManager.getAppManager().finishAllActivity();
        assertTrue(first.get().isFinishing());
        // Once every screen is finished, no current activity is left.
        assertNull(AppManager.getAppManager().getCurrentActivity());
    }
}
