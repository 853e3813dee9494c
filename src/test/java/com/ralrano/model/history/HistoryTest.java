/*
 * Hosts the history fragment in a bare FragmentActivity against the stub backend. The first test
 * waits for the plan list to show two groups and compares their titles in order. It then taps the
 * favourite control on the first group and finds the expected plan id in the local favourites
 * database. The second test swaps the category picker's request helper by reflection for one that
 * answers with an empty object, pulls to refresh, and checks that the list drops to one row.
 * openHistory starts the backend and sets the token, so each test calls it before anything else.
 */
package com.ralrano.model.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.TaskCategoryView;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The history of finished and expired plans, with local favourites. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void listsFinishedPlansAndKeepsALocalFavourite() throws Exception {
        FragmentActivity host = openHistory();
        View root = host.getSupportFragmentManager().getFragments().get(0).getView();
        // The pull-to-refresh wrapper holds the real ExpandableListView, so the adapter and groups
        // are read through getRefreshableView.
        ExpandableListView list = ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();
        // The adapter is absent until the history answer arrives, so both the null check and the
        // group count are part of the wait.
        TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);

        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Each group is a JSONObject, and the titles are collected in adapter order, so the
        // assertion also checks the ordering.
        for (int i = 0; i < a.getGroupCount(); i++) titles.add(((JSONObject) a.getGroup(i)).getString("title"));
        assertEquals(List.of("服务礼仪", "季度考核"), titles);

        // Sleeping past the half-second double-tap window keeps the favourite click from being
        // dropped.
        Thread.sleep(600);
        // A fresh group view is built with a null convertView; clicking its favourite control
        // writes the group's plan into the local database that the next line reads.
        a.getGroupView(0, false, null, list).findViewById(R.id.group_favorite_status).performClick();
        assertTrue(AppConfig.getDBManager().getAllTaskFromFavorite().contains("2110"));
    }

    @Test
    public void aCategoryAnswerWithoutResultsLeavesOnlyAllShown() throws Exception {
        FragmentActivity host = openHistory();
        TaskCategoryView picker = (TaskCategoryView) ((ViewGroup) host.findViewById(R.id.contain_layout)).getChildAt(0);
        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) picker.findViewById(R.id.refreshCategoryList);
        TestSupport.idleUntil(() -> pull.getRefreshableView().getCount() == 4); // "all" and the three plan categories

        // the next category answer is a successful {} with no "results"
        Field helper = TaskCategoryView.class.getDeclaredField("mRequestHelper");
        // setAccessible lets the test write mRequestHelper whatever its declared access.
        helper.setAccessible(true);
        helper.set(picker, new VolleyRequestHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public void getJSONObject4Get(String url, int timeout, boolean withToken,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
                // The listener runs synchronously, so the count can be checked right after
                // setRefreshing without waiting.
                listener.onResponse(new JSONObject());
            }
        });
        pull.setRefreshing();
        // One row remains: the "all" entry, since the answer carries no categories to list.
        assertEquals(1, pull.getRefreshableView().getCount());
    }

    /** The history tab (main.TabTaskFragment) holds the fragment; here it sits in a plain activity. */
    private static FragmentActivity openHistory() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        // A generated id gives the fragment transaction a container to add into.
        box.setId(View.generateViewId());
        host.setContentView(box);
        // commitNow attaches synchronously, so the fragment's view exists when a test reads
        // getFragments().get(0).getView().
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new MPSHistoryFragment()).commitNow();
        return host;
    }
}
