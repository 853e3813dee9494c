/*
 * Runs the HTTP access client under Robolectric against the test backend, whose store records what
 * arrives. Each case sets the statistics report address through ConfigManager.init before building
 * a client, then posts a small JSON body with buildRequest and doRequest and checks the result
 * code and the answer. The cases cover four situations: a plain report with its follow-up
 * statistics entry; a request to /access/none/ followed by a redirect on the same client; a
 * redirect after the slow cutoff has passed; and a redirect when a stored address is used for the
 * first attempt.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The access client posts through the network's proxy and reports the attempt. */
@RunWith(RobolectricTestRunner.class)
public class HttpAccessClientImplTest {

    @Test
    public void postsBodyReadsAnswerAndReportsTheAttempt() throws Exception {
        Store store = TestSupport.backend().store();
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the device id so the statistics entry can be matched against it below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ConfigManager.init(app, "http://stats.release.example/access/report/");

        HttpAccessClient client = new HttpAccessClientImpl();
        HttpRequest request = client.buildRequest("http://test.release.example/access/report/",
                "{\"event\":\"open\"}".getBytes("UTF-8"));
        HttpResult result = client.doRequest(request);

        // Both the client's result code and the server's own code field in the answer must be 0.
        assertEquals(0, result.resultCode);
        assertEquals(0, new JSONObject(new String(result.data, "UTF-8")).getInt("code"));
        // The report itself is the table's first row. The entry describing the attempt is the
        // second and is awaited rather than read at once.
        assertEquals("open", store.table("access_reports").getJSONObject(0).getString("event"));
        TestSupport.idleUntil(() -> store.table("access_reports").length() == 2);
        JSONObject stat = store.table("access_reports").getJSONObject(1);
        // The entry names the host of the request URL, not the host of the report address given to
        // ConfigManager.
        assertEquals("test.release.example", stat.getString("host"));
        assertEquals(0, stat.getInt("resultCode"));
        assertEquals("device-1", stat.getString("deviceId"));
    }

    @Test
    public void aRefusedOrRedirectedRequestLeavesTheSharedClientUsable() throws Exception {
        TestSupport.backend();
        ConfigManager.init(RuntimeEnvironment.getApplication(), "http://stats.release.example/access/report/");
        HttpAccessClient client = new HttpAccessClientImpl();
        // The outcome of this call is not asserted; only the calls made after it on the same
        // client are.
        client.doRequest(client.buildRequest("http://test.release.example/access/none/", "{}".getBytes("UTF-8")));
        HttpResult moved = client.doRequest(client.buildRequest("http://test.release.example/access/moved/",
                "{\"event\":\"open\"}".getBytes("UTF-8")));
        assertEquals(0, moved.resultCode);
        HttpResult result = client.doRequest(client.buildRequest("http://test.release.example/access/report/",
                "{\"event\":\"open\"}".getBytes("UTF-8")));
        assertEquals(0, result.resultCode);
    }

    @Test
    public void aRedirectAnsweredAfterTheSlowCutoffIsStillFollowed() throws Exception {
        TestSupport.backend();
        ConfigManager.init(RuntimeEnvironment.getApplication(), "http://stats.release.example/access/report/");
        HttpAccessClient client = new HttpAccessClientImpl();
        HttpRequest request = client.buildRequest("http://test.release.example/access/moved/",
                "{\"event\":\"open\"}".getBytes("UTF-8"));
        request.slowThreshold = -1; // the request is past its slow cutoff from the first attempt
        HttpResult moved = client.doRequest(request);
        assertEquals(0, moved.resultCode);
        // The answer must come from the redirect target, with code 0, even though every attempt
        // counted as slow.
        assertEquals(0, new JSONObject(new String(moved.data, "UTF-8")).getInt("code"));
    }

    @Test
    public void aRedirectAwayFromTheResolvedHostCarriesItsOwnHostHeader() throws Exception {
        TestSupport.backend();
        ConfigManager.init(RuntimeEnvironment.getApplication(), "http://stats.release.example/access/report/");
        // the first attempt goes to the address last used, sending Host: moved.release.example
        ApnStorage.getInstance().db.saveUseTime(NetworkUtils.getApnName(), "moved.release.example", "10.0.0.2");
        HttpAccessClient client = new HttpAccessClientImpl();
        HttpResult moved = client.doRequest(client.buildRequest("http://moved.release.example/access/moved/",
                "{\"event\":\"open\"}".getBytes("UTF-8")));
        assertEquals(0, moved.resultCode); // redirected to http://10.0.0.2/access/report/
        assertEquals("10.0.0.2", new JSONObject(new String(moved.data, "UTF-8")).getString("host"));
    }
}
