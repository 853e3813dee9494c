/*
 * Opens the class page with a subject and category in its intent and checks its course and QA
 * panes. It logs in by writing a token and user ids straight into Preferences. The QA pane is
 * switched on by checking its toggle and then polled until either its list shows question titles
 * or its empty view shows the no-questions text.
 */
package com.ralrano.model.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.util.ArrayList;
import java.util.List;

/** The class page opens on its course pane and its QA pane lists the questions of its subject. */
@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {

    @Before
    public void login() throws Exception {
        // backend() starts the backend the page's requests go to. The ids written below make those
        // requests run as a logged-in learner.
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    /**
     * Collects the displayed title of every JSONObject item in the list. Items with plane_info
     * take the title nested in it, and other items are skipped. While no adapter is set the result
     * is empty, which lets idleUntil poll it.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject) {
                JSONObject o = (JSONObject) item;
                out.add(o.has("plane_info") ? o.optJSONObject("plane_info").optString("title") : o.optString("title"));
            }
        }
        return out;
    }

    @Test
    public void qaPaneListsTheQuestionsOfTheClassSubject() throws Exception {
        // Subject 1 is a subject the backend holds questions for. The page reads its subject,
        // category, name and icon from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSClassPager.class)
                .putExtra("answer_subject_id", 1).putExtra("task_category_id", 1)
                .putExtra("name", "门店运营").putExtra("icon", "");
        MPSClassPager page = Robolectric.buildActivity(MPSClassPager.class, intent).setup().get();
        // The course pane is the one selected when the page opens.
        assertEquals(true, ((ToggleButton) page.findViewById(R.id.course_switch_btn)).isChecked());
        ((ToggleButton) page.findViewById(R.id.qa_switch_btn)).setChecked(true);
        // The QA pane's list exists only after the pane is shown, so the test waits for it before
        // looking it up.
        TestSupport.idleUntil(() -> page.findViewById(R.id.refresh_listview) != null);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> !titles(list).isEmpty());
        // The list holds exactly the one question of subject 1.
        assertEquals(List.of("早班交接要注意什么？"), titles(list));
    }

    @Test
    public void qaPaneOfASubjectWithoutQuestionsSaysSo() throws Exception {
        // Subject 3 has no questions in the backend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSClassPager.class)
                .putExtra("answer_subject_id", 3).putExtra("task_category_id", 1)
                .putExtra("name", "门店运营").putExtra("icon", "");
        MPSClassPager page = Robolectric.buildActivity(MPSClassPager.class, intent).setup().get();
        ((ToggleButton) page.findViewById(R.id.qa_switch_btn)).setChecked(true);
        String none = page.getString(ralrano.core.R.string.qa_no_new_questions);
        // The check succeeds only when the QA fragment's empty view is shown on screen with the
        // no-questions text. isShown also requires every ancestor to be visible. If no QA fragment
        // has a view yet, false is returned and idleUntil tries again.
        TestSupport.idleUntil(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof MPSClassQAFragment && f.getView() != null) {
                    TextView text = f.getView().findViewById(R.id.emptyViewDes);
                    return text != null && text.isShown() && none.contentEquals(text.getText());
                }
            }
            return false;
        });
    }
}
