package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralrano.model.admin.content.SuperCreatQRPager;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the in-app web page, for any signed-in user: token appended, QR scan through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class HtmlSeePagerTest {

    @Before
    public void loginAsLearner() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        Preferences.putString("ue_id", "1");
    }

    @Test
    public void pageGetsTheTokenAndAScannedCodeComesBackToIt() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperCreateHtmlSeePager.class)
                .putExtra("html_url", "http://www.release.example/schedule.html")
                .putExtra("html_title", "排班查询").putExtra("html_tools", true);
        SuperCreateHtmlSeePager page = Robolectric.buildActivity(SuperCreateHtmlSeePager.class, open).setup().get();
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.html_content_container)).getChildAt(0);
        assertEquals("http://www.release.example/schedule.html?token=learner-token", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method scan = bridge.getClass().getDeclaredMethod("openQrcode");
        scan.setAccessible(true);
        scan.invoke(bridge);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreatQRPager.class.getName(), capture.getComponent().getClassName());
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SKU-1024"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("BackQrCode('SKU-1024')"));
    }
}
