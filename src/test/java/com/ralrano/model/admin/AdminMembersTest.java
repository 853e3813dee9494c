/*
 * Exercises the admin console's members tab under Robolectric against the stub Store. The tests
 * cover opening a member's detail and editing its groups, adding a member by hand with an SMS
 * invite or from a phone book, deleting members, creating and deleting a group, paging the member
 * list and filtering it by an attribute. Screens are driven by taps, each started activity is
 * built from its recorded intent through AdminSession.startedFor, and results are handed back with
 * AdminSession.deliver. Outcomes are checked in the views and in the Store tables the app writes
 * to, with login before and settle after every test.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.member.SuperActivityEditMemberGroup;
import com.ralrano.model.admin.member.SuperNewSMSInvitePager;
import com.ralrano.model.admin.member.SuperNewUserMemberDetailPager;
import com.ralrano.model.admin.member.SuperUserAddMemberOrgPager;
import com.ralrano.model.admin.member.SuperUserEditGroupMembersPager;
import com.ralrano.model.admin.member.SuperUserGroupMemberPager;
import com.ralrano.model.admin.member.SuperUserMemerFilterFragment1;
import com.ralrano.model.admin.member.SuperUserNewAddMemberPager;
import com.ralrano.stub.backend.Store;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The members tab lists, adds (by hand with an SMS invite, or from the phone book) and deletes the company's accounts; a member's detail shows the groups and the rank, whose groups are edited; groups are created and deleted; the list is filtered by an attribute. */
@RunWith(RobolectricTestRunner.class)
public class AdminMembersTest {

    /**
     * Store from AdminSession.login; tests seed it, delete from it behind the app's back, and read
     * what the screens wrote.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    @After
    public void settle() throws Exception {
        AdminSession.settle();
    }

    @Test
    public void memberIsOpenedFromTheListWithGroupsAndRank() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        ListView members = ((PullToRefreshListView) console.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "赵磊") >= 0 && AdminSession.rowOf(members, "real_name", "王芳") >= 0);

        // Real time, not looper time, is let pass before the click, since idling the looper does
        // not advance the thread's clock.
        Thread.sleep(510);
        int row = AdminSession.rowOf(members, "real_name", "赵磊");
        // The row view comes from the adapter, so the click does not depend on the row being laid
        // out. The detail is started for a result, which is why getNextStartedActivityForResult is
        // read.
        members.performItemClick(members.getAdapter().getView(row, null, members), row, members.getItemIdAtPosition(row));
        Intent open = shadowOf(console).getNextStartedActivityForResult().intent;
        assertEquals(SuperNewUserMemberDetailPager.class.getName(), open.getComponent().getClassName());
        SuperNewUserMemberDetailPager detail = Robolectric.buildActivity(SuperNewUserMemberDetailPager.class, open).setup().get();
        TextView groups = detail.findViewById(R.id.group_tv);
        // Groups and rank load asynchronously; the group label must come to contain the seeded
        // group 新员工, and the rank label the digit 4.
        TestSupport.idleUntil(() -> groups.getText().toString().contains("新员工"));

        TextView rank = detail.findViewById(R.id.gei_ranking_tv);
        TestSupport.idleUntil(() -> rank.getText().toString().contains("4"));
        assertEquals("赵磊", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());

        // edit the member's groups: a tap on 店长组 adds the member to it
        AdminSession.tap(detail.findViewById(R.id.title_right));
        // The title's right button opens a menu dialog, and its edit_group entry starts the group
        // editor for this member.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_group));
        SuperActivityEditMemberGroup edit = AdminSession.startedFor(detail, SuperActivityEditMemberGroup.class);
        ListView groupList = ((PullToRefreshListView) edit.findViewById(R.id.super_user_group_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(groupList, "name", "店长组") >= 0);
        int g = AdminSession.rowOf(groupList, "name", "店长组");
        groupList.performItemClick(groupList.getAdapter().getView(g, null, groupList), g, groupList.getItemIdAtPosition(g));
        // The wait ends once account 4 holds two group ids. The exact array then pins the ids and
        // the order in which the app stored them.
        TestSupport.idleUntil(() -> store.byId("admin_accounts", 4).optJSONArray("group_ids").length() == 2);
        assertEquals("[2,1]", store.byId("admin_accounts", 4).getJSONArray("group_ids").toString());
    }

    @Test
    public void memberIsAddedAndInvitedBySms() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        AdminSession.tap(console.findViewById(R.id.super_user_member_add_layout));
        // The add button opens a menu dialog, and its add_from_add_contact entry opens the manual
        // add form.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_from_add_contact));
        SuperUserNewAddMemberPager add = AdminSession.startedFor(console, SuperUserNewAddMemberPager.class);

        ((EditText) add.findViewById(R.id.user_add_member_name_edt)).setText("陈晨");
        ((EditText) add.findViewById(R.id.user_add_member_phone_edt)).setText("13812345678");
        ((EditText) add.findViewById(R.id.user_add_member_user_name_edt)).setText("chenchen");
        ExpandableListView attrs = ((PullToRefreshExpandableListView) add.findViewById(R.id.filter_attr_refresh_expand_list)).getRefreshableView();
        // Attributes load asynchronously. Position 1 is clicked only once the adapter has one
        // group and two rows are laid out; after the click two more rows appear, and the third
        // view is the first option.
        TestSupport.idleUntil(() -> attrs.getExpandableListAdapter().getGroupCount() == 1 && attrs.getChildCount() == 2);
        attrs.performItemClick(attrs.getChildAt(1), 1, attrs.getItemIdAtPosition(1)); // the required attribute 岗位 opens
        TestSupport.idleUntil(() -> attrs.getChildCount() == 4);
        AdminSession.tap(attrs.getChildAt(2).findViewById(R.id.filter_option_layout)); // 店员

        AdminSession.tap(add.findViewById(R.id.user_add_member_org_layout));
        SuperUserAddMemberOrgPager org = AdminSession.startedFor(add, SuperUserAddMemberOrgPager.class);
        ListView orgs = org.findViewById(R.id.filter_member_orga_list);
        // The organisation picker lists a single organisation. Its check image ticks it, the
        // title's right button confirms, and deliver returns the choice to the add form.
        TestSupport.idleUntil(() -> orgs.getChildCount() == 1);
        AdminSession.tap(orgs.getChildAt(0).findViewById(R.id.orga_check_img)); // 总部
        AdminSession.tap(org.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(add, org);

        AdminSession.tap(add.findViewById(R.id.titlebar_right_btn));
        // The form finishes once the server has answered, so after this wait the new account is in
        // the store.
        TestSupport.idleUntil(add::isFinishing);
        JSONObject account = store.find("admin_accounts", "account_name", "chenchen");
        assertEquals("陈晨", account.getString("real_name"));
        assertEquals("13812345678", account.getString("phone"));
        // org_id 1 is the organisation ticked in the picker.
        assertEquals(1, account.getInt("org_id"));
        // The attribute value is stored apart from the account, in user_attribute_values keyed by
        // the account's user.
        assertEquals("店员", store.find("user_attribute_values", "user", account.get("user")).getString("content")); // where filters read it
        // After the account is created, the form starts an ACTION_SENDTO intent with an smsto URI
        // for the new phone. Its sms_body must name the member and hold an invite path that ends
        // in the new account's id.
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13812345678", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("陈晨") && body.contains("http://invite.example/r/" + account.get("id") + "/"));
        // RESULT_OK is set on the form so its caller can tell that a member was added.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void memberCannotBeSentBeforeTheFormIsFilled() throws Exception {
        // checked while the attributes are still loading (no answer has been handled yet)
        SuperUserNewAddMemberPager add = Robolectric.buildActivity(SuperUserNewAddMemberPager.class).create().get();
        // This is checked right after create(), before any answer is handled, so the send button
        // must already refuse taps while the form is empty.
        assertFalse("send takes no tap while name, phone and organisation are missing",
                add.findViewById(R.id.titlebar_right_btn).isClickable());
    }

    @Test
    public void inviteAnswerWithoutDetailShowsTheFailureAlert() throws Exception {
        SuperUserNewAddMemberPager add = Robolectric.buildActivity(SuperUserNewAddMemberPager.class).create().get();
        // A bare answer with code 0 counts as failure: the form must stay open, and an alert must
        // show the invite_contact_failed string.
        add.dealInviteResponse(new JSONObject("{\"code\":0}"), add, "王五", "13900000009", "test");
        assertFalse(add.isFinishing());
        assertEquals(add.getString(ralrano.core.R.string.invite_contact_failed), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(ralrano.core.R.id.alert_message)).getText().toString());
    }

    @Test
    public void memberIsDeleted() throws Exception {
        // The detail is opened directly, with the account's JSON in the data extra, without going
        // through the list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperNewUserMemberDetailPager.class)
                .putExtra("data", store.byId("admin_accounts", 4).toString());
        SuperNewUserMemberDetailPager detail = Robolectric.buildActivity(SuperNewUserMemberDetailPager.class, open).setup().get();
        // The test waits on the latest dialog, which assumes the loading dialog is the last one
        // shown.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the member has loaded

        AdminSession.tap(detail.findViewById(R.id.title_right));
        // The menu's delete entry raises a confirmation, and its single button carries out the
        // deletion.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog posts its listener
        // Success is seen as three things together: the screen finishing, account 4 gone from the
        // store, and RESULT_OK set.
        TestSupport.idleUntil(detail::isFinishing);
        assertNull(store.byId("admin_accounts", 4));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void groupIsCreatedWithAMemberAndDeleted() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        // The group sub-tab is selected first, so the add button that follows creates a group
        // rather than a member.
        AdminSession.tap(console.findViewById(R.id.super_user_tab_group));
        AdminSession.tap(console.findViewById(R.id.super_user_group_add_layout));
        SuperUserEditGroupMembersPager edit = AdminSession.startedFor(console, SuperUserEditGroupMembersPager.class);
        ((EditText) edit.findViewById(R.id.group_name_edit)).setText("周末班");

        AdminSession.tap(edit.findViewById(R.id.group_members_layout));
        SuperCreateAddMemberPager picker = AdminSession.startedFor(edit, SuperCreateAddMemberPager.class);
        ListView members = ((PullToRefreshListView) picker.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "王芳") >= 0);
        int row = AdminSession.rowOf(members, "real_name", "王芳");
        members.performItemClick(members.getAdapter().getView(row, null, members), row, members.getItemIdAtPosition(row));
        AdminSession.tap(picker.findViewById(R.id.member_select_complete_btn));
        // The member picker's selection is handed back to the group editor before saving.
        AdminSession.deliver(edit, picker);

        // The new group is later read at index before, so the test relies on new rows being
        // appended at the end of admin_groups.
        int before = store.table("admin_groups").length();
        AdminSession.tap(edit.findViewById(R.id.confirm_tv));
        TestSupport.idleUntil(() -> store.table("admin_groups").length() == before + 1);
        JSONObject group = store.table("admin_groups").getJSONObject(before);
        assertEquals("周末班", group.getString("name"));
        // Membership is stored on the account, so account 3 must now list the new group's id among
        // its group_ids.
        assertTrue(store.byId("admin_accounts", 3).getJSONArray("group_ids").toString().contains(group.get("id").toString()));

        // The group page is opened directly with the stored group JSON. Its menu's edit_group
        // entry, then the alert's button, delete the group, and the table size returns to before.
        SuperUserGroupMemberPager page = Robolectric.buildActivity(SuperUserGroupMemberPager.class,
                new Intent().putExtra("data", group.toString())).setup().get();
        AdminSession.tap(page.findViewById(R.id.right_imv));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_group));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(page::isFinishing);
        assertEquals(before, store.table("admin_groups").length());
    }

    @Test
    public void memberAlreadyGoneIsNotReportedDeleted() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SuperNewUserMemberDetailPager.class)
                .putExtra("data", store.byId("admin_accounts", 4).toString());
        SuperNewUserMemberDetailPager detail = Robolectric.buildActivity(SuperNewUserMemberDetailPager.class, open).setup().get();
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the member has loaded
        store.delete("admin_accounts", 4); // another admin deleted the member meanwhile

        // Account 4 was removed from the store beforehand, so this delete runs against a member
        // the server no longer has.
        AdminSession.tap(detail.findViewById(R.id.title_right));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wait ends on whatever toast appears. That toast must not be the success text 删除成功,
        // and the screen must stay open.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotEquals("the server answered that nothing was deleted", "删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void nextPageOfMembersStillLoadsAfterTheConsoleWasLeftWhileItLoaded() throws Exception {
        // Sixteen extra accounts are inserted; the assertion message counts twenty members in all,
        // so a first page of 15 leaves some for a second page.
        for (int i = 1; i <= 16; i++) {
            store.insert("admin_accounts", new JSONObject().put("account_name", "staff" + i).put("real_name", "员工" + i)
                    .put("org_id", 1).put("role_id", "3").put("group_ids", new org.json.JSONArray()));
        }
        ActivityController<MPSSuperPager> screen = Robolectric.buildActivity(MPSSuperPager.class).setup();
        MPSSuperPager console = screen.get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        PullToRefreshListView pull = console.findViewById(R.id.super_user_member_refresh_list);
        ListView members = pull.getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "员工11") >= 0);
        // 员工16 is the last account inserted, and its absence shows that only the first page has
        // been bound.
        assertTrue("the first page holds 15 of the 20 members", AdminSession.rowOf(members, "real_name", "员工16") < 0);

        restOnTheLastRow(pull, members); // the next page is asked for
        screen.pause();                  // and the admin leaves the console before it arrives
        // After pause and resume the console is back in front. A second rest on the last row asks
        // again, and the next page must still arrive.
        screen.resume();
        restOnTheLastRow(pull, members);
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "员工16") >= 0);
    }

    /**
     * Fakes a scroll to the end: the last row is selected and the looper idled so the list lays
     * out, then an idle scroll state is reported to the pull-to-refresh view, which is what the
     * test relies on to ask for the next page.
     */
    private static void restOnTheLastRow(PullToRefreshListView pull, ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The phone book as the contact picker reads it: one row a number, two numbers for 李雷. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same two rows, whatever the URI or selection. The values are
         * positional, so the caller's projection must name four columns in the order the picker
         * reads them.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            rows.addRow(new Object[] {"李雷", "13900001111", 0L, 7L});
            rows.addRow(new Object[] {"李雷", "13900002222", 0L, 7L});
            return rows;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickedFromThePhoneBookFillsTheAddScreen() throws Exception {
        // Registering PhoneBook under the contacts authority routes the picker's contacts queries
        // to it.
        android.content.pm.ProviderInfo book = new android.content.pm.ProviderInfo();
        book.authority = android.provider.ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(book);
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        AdminSession.tap(console.findViewById(R.id.super_user_member_add_layout));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_from_contact_tv));
        SuperNewSMSInvitePager picker = AdminSession.startedFor(console, SuperNewSMSInvitePager.class);
        ListView contacts = picker.findViewById(R.id.contacts_list);
        // The two rows must collapse into one contact in the list.
        TestSupport.idleUntil(() -> contacts.getCount() == 1);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.contact_phone_list);
        // Position 1 in the numbers dialog picks the second of the contact's two numbers.
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        // Delivering the picker's result to the console leads it to start the add form, which is
        // then built with the picked name and number.
        AdminSession.deliver(console, picker);

        SuperUserNewAddMemberPager add = AdminSession.startedFor(console, SuperUserNewAddMemberPager.class);
        assertEquals("李雷", ((EditText) add.findViewById(R.id.user_add_member_name_edt)).getText().toString());
        // Spaces are stripped because the phone field may format the number it shows.
        assertEquals("13900002222", ((EditText) add.findViewById(R.id.user_add_member_phone_edt)).getText().toString().replace(" ", ""));
    }

    @Test
    public void membersAreFilteredByAnAttribute() throws Exception {
        // 赵磊 holds both options of 岗位, stored as a member added in the console with both is
        store.insert("user_attribute_values", new JSONObject().put("user", 4).put("attribute_id", 1).put("content", "店员+店长"));
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_member));
        ListView members = ((PullToRefreshListView) console.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "王芳") >= 0);

        AdminSession.tap(console.findViewById(R.id.super_user_member_filter_layout));
        android.view.View filter = null;
        // The filter is a fragment of the console, so its view is found by scanning the support
        // fragment manager; if none matches, filter stays null and the next line throws.
        for (android.support.v4.app.Fragment f : console.getSupportFragmentManager().getFragments()) {
            if (f instanceof SuperUserMemerFilterFragment1) filter = f.getView();
        }
        ExpandableListView attrs = ((PullToRefreshExpandableListView) filter.findViewById(R.id.filter_attr_refresh_expand_list)).getRefreshableView();
        // AdminSession.option finds the attribute option row whose text is 店员.
        AdminSession.tap(AdminSession.option(attrs, "店员").findViewById(R.id.filter_option_layout));
        AdminSession.tap(filter.findViewById(R.id.titlebar_right_btn));
        // Filtering by 店员 must drop a member without it and keep one with it. The account with the
        // combined value 店员+店长 must also stay, so a match is on one option among several.
        TestSupport.idleUntil(() -> AdminSession.rowOf(members, "real_name", "王芳") < 0 && AdminSession.rowOf(members, "real_name", "李学员") >= 0);
        assertTrue("a member holding 店员 among others", AdminSession.rowOf(members, "real_name", "赵磊") >= 0);
    }
}
