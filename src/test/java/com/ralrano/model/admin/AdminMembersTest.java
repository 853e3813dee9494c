package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.member.SuperNewUserMemberDetailPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the members tab lists the company's accounts; a member's detail shows the groups and deletes the member. */
@RunWith(RobolectricTestRunner.class)
public class AdminMembersTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && name.equals(((JSONObject) item).optString("real_name"))) return i;
        }
        return -1;
    }

    @Test
    public void memberIsOpenedFromTheListAndDeleted() throws Exception {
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
        try { TestSupport.idleUntil(() -> groups.getText().toString().contains("新员工")); } catch (AssertionError e) {
            System.out.println("DBG name=" + ((TextView) detail.findViewById(R.id.name_tv)).getText() + " groups=" + groups.getText()
                + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " intent=" + open.getStringExtra("data")
                + " net=" + com.ralrano.utils.GeneralTools.isNetworkConnected());
            throw e; }

        AdminSession.tap(detail.findViewById(R.id.title_right));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        TestSupport.idleUntil(() -> store.byId("admin_accounts", 4) == null);
        assertTrue(store.byId("admin_accounts", 3) != null);
    }
}
