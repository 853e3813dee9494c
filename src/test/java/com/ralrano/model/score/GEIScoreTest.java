/*
 * Tests the GEI score page, opened with the gei_json the mine tab passes. It first shows the two
 * seeded score details, then a start date confirmed in the dialog and a search empty the list. The
 * rank section is then checked for a single row with the learner's place and score. details()
 * reads the detail text from each JSONObject row, so the test can wait for counts and check
 * contents.
 */
package com.ralrano.model.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.main.MPSGEIPager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** GEI score detail with its date filter, and rank, opened with the mine tab's gei_json. */
@RunWith(RobolectricTestRunner.class)
public class GEIScoreTest {

    @Before
    public void login() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        // Session keys as a login stores them, so the page's requests are made as user 1.
        Preferences.putString("u_id", "1");
    }

    private static List<String> details(ListView list) {
        // Detail texts of the JSONObject rows only; gives an empty list while there is no adapter.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject) out.add(((JSONObject) item).optString("detail"));
        }
        return out;
    }

    @Test
    public void detailFiltersByDateAndRankShowsMyPlace() throws Exception {
        // Score 6.5, rank 1 of a total_count of 2, empty icon.
        JSONObject gei = new JSONObject().put("score", 6.5).put("rank", 1).put("total_count", 2).put("icon", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSGEIPager.class).putExtra("gei_json", gei.toString());
        MPSGEIPager pager = Robolectric.buildActivity(MPSGEIPager.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Both seeded details load before any filter is set.
        TestSupport.idleUntil(() -> details(list).size() == 2);
        assertTrue(details(list).contains("回答问题"));

        // Points from today on: the seeded points are all older.
        Thread.sleep(600); // the dialog drops a tap within 0.5 s of the last one (any screen's) as a double tap
        // Opens the start-date dialog, confirms it as shown, and searches, which reloads the list
        // with the date filter.
        pager.findViewById(R.id.score_start_date_input).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        pager.findViewById(R.id.score_search_btn).performClick();
        TestSupport.idleUntil(() -> details(list).isEmpty());

        LinearLayout mine = pager.findViewById(R.id.gei_mine_layout);
        // The rank section holds one row, the learner's own.
        TestSupport.idleUntil(() -> mine.getChildCount() == 1);
        assertEquals("1", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        // The score 6.5 is shown with two decimals, so the text starts with 6.50.
        assertTrue(((TextView) mine.getChildAt(0).findViewById(R.id.tv_score)).getText().toString().startsWith("6.50"));
    }
}
