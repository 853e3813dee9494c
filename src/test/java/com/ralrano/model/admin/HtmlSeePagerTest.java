/*
 * Opens the in-app web page activity under Robolectric, with a learner's token in Preferences, and
 * checks what passes between native code and the page. Tests call the page's "android" JavaScript
 * bridge through reflection. They answer the activities it starts for a result (picker, camera,
 * crop, QR scanner) with receiveResult, then read the javascript: URL the page loaded last to see
 * what was handed back. Sharing is checked through the row the backend store holds. The location
 * callback is invoked directly with a proxy fix.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralrano.model.admin.content.SuperCreatQRPager;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;
import com.tencent.map.geolocation.TencentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app web page, for any signed-in user: token appended; through the JS bridge a QR scan, a picked
 * image and the location come back to the page; a share is reported to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlSeePagerTest {

    /**
     * The backend's store, read by the share test to find the reported share.
     */
    private Store store;

    @Before
    public void loginAsLearner() throws Exception {
        // Each test signs in as user 1 with the learner token; the page URL gets this token and
        // the share row records this user.
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        Preferences.putString("ue_id", "1");
    }

    /**
     * The caller's extras go in first and the URL and title are set after, so those two always
     * come from here whatever the caller passed.
     */
    private static SuperCreateHtmlSeePager open(Intent extras) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperCreateHtmlSeePager.class).putExtras(extras)
                .putExtra("html_url", "http://www.release.example/schedule.html").putExtra("html_title", "排班查询");
        return Robolectric.buildActivity(SuperCreateHtmlSeePager.class, open).setup().get();
    }

    private static WebView web(Activity page) {
        // The WebView is expected as the container's first child; the cast fails if anything else
        // is there.
        return (WebView) ((LinearLayout) page.findViewById(R.id.html_content_container)).getChildAt(0);
    }

    /** Calls a method of the page's "android" bridge as the page's JavaScript does. */
    private static void js(WebView web, String method, Object... args) throws Exception {
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface under
        // its name.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Every declared method with that name is invoked with the same arguments, so all
        // overloads would run, and an unknown name does nothing.
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Bridge calls can post work to the main thread, so the looper is drained before the test
        // reads the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedImageComesBackToThePageCroppedAsAsked() throws Exception {
        SuperCreateHtmlSeePager page = open(new Intent());
        // The JSON asks for a 40x30 landscape and a 30x40 portrait crop; the chooser dialog the
        // call opens is then answered with the gallery button.
        js(web(page), "uploadImage", "{\"from\":2,\"orientation\":0,\"landscape\":{\"width\":40,\"height\":30},"
                + "\"portrait\":{\"width\":30,\"height\":40},\"accuracy\":\"0.6\"}");
        AdminSession.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_btn));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picked URI goes straight into the crop request, whose output size matches the
        // landscape width and height passed to uploadImage.
        assertEquals(picked, crop.getData());
        assertEquals(40, crop.getIntExtra("outputX", 0));
        assertEquals(30, crop.getIntExtra("outputY", 0));
        // the crop tool writes its 40x30 result where the page asked
        Bitmap cropped = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The crop tool would write its file to the URI the page named in EXTRA_OUTPUT, so a
        // stream is registered there for the page to read a real 40x30 JPEG.
        shadowOf(page.getContentResolver()).registerInputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String back = shadowOf(web(page)).getLastLoadedUrl();
        String prefix = "javascript:window.doImageBack('data:image/jpeg;base64,";
        assertTrue(back, back.startsWith(prefix));
        // Drops the prefix and the last two characters, the closing quote and parenthesis, leaving
        // only the Base64 data; flag 0 is Base64.DEFAULT.
        byte[] sent = android.util.Base64.decode(back.substring(prefix.length(), back.length() - 2), 0);
        Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Decoding the bitmap shows the page sent the crop at its 40x30 size.
        assertEquals(40, got.getWidth());
        assertEquals(30, got.getHeight());
    }

    @Test
    public void aPhotoTakenForThePageComesBackToIt() throws Exception {
        SuperCreateHtmlSeePager page = open(new Intent());
        js(web(page), "choseLocalImg");
        AdminSession.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.from_camare_btn));
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An empty result is enough here, since the camera writes to the output URI the page
        // chose.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // the photo the camera wrote goes to the crop tool, whose square result goes to the page
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The crop request reads the photo from that same output URI.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // This crop returns its bitmap in the data extra rather than in a file.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        String back = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(back, back.startsWith("javascript:window.doImageBack('data:image/jpeg;base64,"));
    }

    @Test
    public void thePageGetsTheDevicesLocation() throws Exception {
        SuperCreateHtmlSeePager page = open(new Intent());
        js(web(page), "getLocation");
        // the location SDK's engine is a device component (dex + native library) that cannot start on a JVM:
        // its first fix reaches the page's listener as the SDK hands it over
        TencentLocation fix = (TencentLocation) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TencentLocation.class},
                (proxy, m, a) -> m.getName().equals("getLatitude") ? 31.2304 : m.getName().equals("getLongitude") ? 121.4737 : null);
        // The proxy answers getLatitude and getLongitude with fixed values and returns null for
        // every other method. The page's listener is then called as the SDK would call it, with
        // ERROR_OK.
        page.onLocationChanged(fix, TencentLocation.ERROR_OK, "ok");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The coordinates reach the page as a JSON object passed to doLocationBack.
        assertEquals("javascript:window.doLocationBack('{\"latitude\":31.2304,\"longitude\":121.4737}')",
                shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void sharingAToolToWeChatReportsTheShare() throws Exception {
        // The page is opened with the tool and share flags set and a report id of 32, which the
        // share row must carry as object_id.
        SuperCreateHtmlSeePager page = open(new Intent().putExtra("html_tools", true).putExtra("html_shareable", true)
                .putExtra("html_share_report_id", "32"));
        AdminSession.tap(page.findViewById(R.id.html_share_btn));
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AdminSession.tap(share.findViewById(ralrano.core.R.id.shareToWeixin));
        org.json.JSONArray shares = store.table("shares");
        // The report is sent in the background, so the test waits for the row; user 1 is the
        // learner signed in before the test.
        TestSupport.idleUntil(() -> shares.length() == 1);
        org.json.JSONObject row = shares.getJSONObject(0);
        assertEquals("lightapp", row.getString("content_type"));
        assertEquals("32", row.getString("object_id"));
        assertEquals(6, row.getInt("platform"));
        assertEquals(1, row.getInt("user"));
    }

    @Test
    public void pageGetsTheTokenAndAScannedCodeComesBackToIt() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperCreateHtmlSeePager.class)
                .putExtra("html_url", "http://www.release.example/schedule.html")
                .putExtra("html_title", "排班查询").putExtra("html_tools", true);
        SuperCreateHtmlSeePager page = Robolectric.buildActivity(SuperCreateHtmlSeePager.class, open).setup().get();
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.html_content_container)).getChildAt(0);
        // The token from Preferences is appended to the page URL as a query parameter.
        assertEquals("http://www.release.example/schedule.html?token=learner-token", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // openQrcode is looked up with no parameter types and invoked on the bridge directly.
        java.lang.reflect.Method scan = bridge.getClass().getDeclaredMethod("openQrcode");
        scan.setAccessible(true);
        scan.invoke(bridge);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreatQRPager.class.getName(), capture.getComponent().getClassName());
        // The scanner's SCAN_RESULT extra is passed into the page's BackQrCode call.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SKU-1024"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("BackQrCode('SKU-1024')"));
    }
}
