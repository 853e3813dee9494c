/*
 * Starts TaskSearchPager with a keyword extra, the way the task tab does, and checks either the
 * result list for a real keyword or the search bar's opening and closing for an empty one.
 */
package com.ralrano.model.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Task search by keyword, as the task tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class TaskSearchTest {

    @Test
    public void findsThePlansWhoseTitleHoldsTheKeyword() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        // With 安全 as the keyword, two plans in the backend have a matching title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskSearchPager.class).putExtra("keyword", "安全");
        TaskSearchPager pager = Robolectric.buildActivity(TaskSearchPager.class, intent).setup().get();
        TextView title = pager.findViewById(R.id.tv_search_title);
        // The title shows the result count, so waiting for 共找到2条结果 waits for the search answer to
        // be handled.
        TestSupport.idleUntil(() -> title.getText().toString().equals("共找到2条结果"));
        ExpandableListAdapter a = ((ExpandableListView) pager.findViewById(R.id.expand_list_view)).getExpandableListAdapter();
        assertEquals(2, a.getGroupCount());
        // Groups keep the order of the answer, 安全操作进阶 first.
        assertEquals("安全操作进阶", ((JSONObject) a.getGroup(0)).getString("title"));
        assertEquals("安全知识考试", ((JSONObject) a.getGroup(1)).getString("title"));
    }

    @Test
    public void theSearchBarOpensClearsAndClosesBeforeAnySearch() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        // The HOMEINNS task tab opens the search with whatever its box holds, here nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskSearchPager.class).putExtra("keyword", "");
        TaskSearchPager pager = Robolectric.buildActivity(TaskSearchPager.class, intent).setup().get();
        // The first click on the search input shows the search layout.
        pager.findViewById(R.id.sb_search_input).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.rl_search_layout).getVisibility());
        // A second click on the input and then the quit icon must leave the layout GONE, with no
        // search run in between.
        pager.findViewById(R.id.sb_search_input).performClick();
        pager.findViewById(R.id.img_quit_search).performClick();
        assertEquals(View.GONE, pager.findViewById(R.id.rl_search_layout).getVisibility());
    }
}
