/*
 * Round-trips each kind of cached record through the application's shared CacheDBManager under
 * Robolectric: the user profile, a task detail, a saved exam answer set and favourites. The
 * database is opened first, and the user id and account name are set in Preferences before any
 * sync call.
 */
package com.ralrano.persistence;

import static org.junit.Assert.assertEquals;

import com.ralrano.app.MPSApplication;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheDBManagerTest {

    /** What the cache is given comes back: user, task detail, unsent exam answers, favourites. */
    @Test
    public void keepsWhatItIsGiven() throws Exception {
        CacheDBManager db = ((MPSApplication) RuntimeEnvironment.getApplication()).getDBManager();
        db.open();
        Preferences.putString("ue_id", "1");
        Preferences.putString("account_name", "learner");

        // The same account is synced twice, and only the second profile must be readable, so the
        // second write replaces the first instead of sitting beside it.
        db.syncU("learner", "{\"real_name\":\"李学员\"}");
        db.syncU("learner", "{\"real_name\":\"李四\"}");
        assertEquals("李四", db.queryU("learner").optString("real_name"));

        db.syncD("7", "70", "learner", "{\"name\":\"课程\"}");
        assertEquals("课程", db.queryD("7", "70", "learner").optString("name"));

        // The save time passed in (1234) must come back from getSaveTime, and the stored array
        // text must come back parsed, with the first item's answers[0] equal to 2.
        db.syncE(1234L, "r9", "exam", "[{\"question\":1,\"answers\":[2]}]");
        List<ExamCacheModel> exams = db.queryE();
        assertEquals(1, exams.size());
        assertEquals(1234L, exams.get(0).getSaveTime());
        assertEquals(2, exams.get(0).getContent().getJSONObject(0).getJSONArray("answers").getInt(0));
        // Deleting with the same record id and type used when saving removes the only entry, which
        // leaves queryE empty.
        db.deleteE("r9", "exam");
        assertEquals(0, db.queryE().size());

        // The favourite list holds task ids, and getJsonObjFromTask fetches the stored JSON text
        // back by id.
        db.addToFavorite("42", new JSONObject().put("task", "42").toString());
        assertEquals("[42]", db.getAllTaskFromFavorite().toString());
        assertEquals("42", db.getJsonObjFromTask("42").optString("task"));
        db.removeFavorite("42");
        assertEquals(0, db.getAllTaskFromFavorite().size());
    }
}
