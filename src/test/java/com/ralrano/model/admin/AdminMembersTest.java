package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.member.SuperNewUserMemberDetailPager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the members tab lists the company's accounts; a member's detail shows the groups and the rank. */
@RunWith(RobolectricTestRunner.class)
public class AdminMembersTest {

    @Before
    public void login() throws Exception {
        AdminSession.login();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && name.equals(((JSONObject) item).optString("real_name"))) return i;
        }
        return -1;
    }

    @Test
    public void memberIsOpenedFromTheListWithGroupsAndRank() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        ListView members = ((PullToRefreshListView) console.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> rowOf(members, "赵磊") >= 0 && rowOf(members, "王芳") >= 0);

        Thread.sleep(510);
        int row = rowOf(members, "赵磊");
        members.performItemClick(members.getAdapter().getView(row, null, members), row, members.getItemIdAtPosition(row));
        Intent open = shadowOf(console).getNextStartedActivityForResult().intent;
        assertEquals(SuperNewUserMemberDetailPager.class.getName(), open.getComponent().getClassName());
        SuperNewUserMemberDetailPager detail = Robolectric.buildActivity(SuperNewUserMemberDetailPager.class, open).setup().get();
        TextView groups = detail.findViewById(R.id.group_tv);
        TestSupport.idleUntil(() -> groups.getText().toString().contains("新员工"));

        TextView rank = detail.findViewById(R.id.gei_ranking_tv);
        TestSupport.idleUntil(() -> rank.getText().toString().contains("4"));
        assertEquals("赵磊", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
    }
}
