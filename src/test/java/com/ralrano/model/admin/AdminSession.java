package com.ralrano.model.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrano.app.MPSApplication;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs the seeded admin (user 2) in as the login screen does, and runs the console's result round trips. */
final class AdminSession {
    private AdminSession() {
    }

    static Store login() throws Exception {
        Store store = TestSupport.backend().store();
        JSONObject admin = store.byId("users", 2);
        LoginTools.saveUserInfoOnLoginSuccessed(new JSONObject(admin.toString()), "admin", "admin-pass", "test", false);
        Preferences.putString("token", "admin-token");
        Preferences.putString("u_id", "2");
        Preferences.putString("ue_id", "2");
        Preferences.putBoolean("is_first_start_super", false);
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
        return store;
    }

    /** Lets answers still on their way reach their screens before the test ends; else they land in the next test. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** A user's tap: the screens drop a second tap that comes within half a second of the first. */
    static void tap(android.view.View v) throws InterruptedException {
        Thread.sleep(510);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the activity the caller just started for a result, as the system would. */
    static <T extends Activity> T startedFor(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the caller under the request code it was started with. */
    static void deliver(Activity caller, Activity child) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
    /** Waits for the attribute option shown as text in a filter's expandable list, and gives its row. */
    static android.view.View option(android.widget.ExpandableListView list, String text) throws InterruptedException {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int[] at = new int[2];
        TestSupport.idleUntil(() -> {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object child = adapter.getChild(g, c);
                    if (child instanceof JSONObject && text.equals(((JSONObject) child).optString("text"))) {
                        at[0] = g;
                        at[1] = c;
                        return true;
                    }
                }
            }
            return false;
        });
        return adapter.getChildView(at[0], at[1], false, null, list);
    }
    /** The position of the list row whose JSON item holds value under field, or -1. */
    static int rowOf(android.widget.ListView list, String field, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && value.equals(((JSONObject) item).optString(field))) return i;
        }
        return -1;
    }

    /** A user's tap on a list row. */
    static void clickRow(android.widget.ListView list, int position) throws InterruptedException {
        Thread.sleep(510);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
