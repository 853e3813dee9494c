package com.ralrano.model.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: home search finds news and questions as the user types and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Before
    public void login() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    private static int rowOf(ListView list, String type) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject && type.equals(((JSONObject) item).optString("type"))) return i;
        }
        return -1;
    }

    @Test
    public void opensTheQuestionAndTheNewsFound() throws Exception {
        org.robolectric.android.controller.ActivityController<MPSHomeSearchPager> screen =
                Robolectric.buildActivity(MPSHomeSearchPager.class).setup();
        MPSHomeSearchPager search = screen.get();
        ListView list = search.findViewById(R.id.home_search_list);

        ((EditText) search.findViewById(R.id.home_search_input)).setText("早班");
        TestSupport.idleUntil(() -> rowOf(list, "plane") >= 0);
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        list.performItemClick(null, rowOf(list, "plane"), 0);
        TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent question = shadowOf(search).getNextStartedActivity();
        assertEquals(MPSZhiLiaoDetailPager.class.getName(), question.getComponent().getClassName());
        assertEquals(2, question.getIntExtra("dataid", 0));

        ((EditText) search.findViewById(R.id.home_search_input)).setText("学习平台");
        TestSupport.idleUntil(() -> rowOf(list, "news") >= 0 && rowOf(list, "plane") < 0);
        list.performItemClick(null, rowOf(list, "news"), 0);
        Intent news = shadowOf(search).getNextStartedActivity();
        assertEquals(MPSNewsDetailPager.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("news_id", 0));
        // Leaving the screen drops its task-refresh listener; left registered, its refresh would cancel later requests.
        screen.pause().stop().destroy();
    }
}
