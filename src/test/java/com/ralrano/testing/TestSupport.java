package com.ralrano.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ralrano.app.MPSApplication;
import com.ralrano.stub.backend.BackendServer;
import com.ralrano.utils.LoginTools;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the backend stand-in and waiting for network replies on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (once per JVM), reloads its seed data and points the proxy at it.
     * Requests an earlier test left in the app's one request queue are cancelled, so their answers
     * (and the requests those would start, signed out by now) reach no screen of this test.
     */
    public static BackendServer backend() throws Exception {
        Field queue = MPSApplication.class.getDeclaredField("volleyRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        BackendServer server = BackendServer.start();
        server.store().reset();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the seeded user in as the app stores a login (LoginTools writes token, profile and
     * permission flags to the prefs). Start the backend first.
     */
    public static void signIn(String username) throws Exception {
        JSONObject user = new JSONObject(BackendServer.start().store().find("users", "username", username).toString());
        String password = user.optString("password");
        user.remove("password");
        LoginTools.saveUserInfoOnLoginSuccessed(user, username, password, user.optString("domain"), false);
    }
}
