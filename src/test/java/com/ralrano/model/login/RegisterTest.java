/*
 * Covers the ordinary register page, the three-page VW register chain, and the personal and group
 * variants of the Tuanwei register. Each test fills a page's fields and pickers, submits, waits
 * for the page to finish or for a row to appear in the backend's Store, then reads the stored
 * registration or user. Pickers are answered by pick, which confirms the first choice of the
 * dialog a row opens. To find that dialog's confirm button, pick uses findText, a recursive search
 * by label. setUp gives each test a fresh view of the backend store and empty Preferences.
 */
package com.ralrano.model.login;

import static com.ralrano.model.login.BaseLoginPagerTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register, the VW register chain, and the Tuanwei personal and group registers. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Backend tables where submitted registrations and created users are checked.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Preferences.getEditor().clear().commit();
    }

    @Test
    public void registerIsStoredOnceAndAKnownPhoneIsRefused() throws Exception {
        MPSRegisterPager pager = Robolectric.buildActivity(MPSRegisterPager.class).setup().get();
        ((EditText) pager.findViewById(R.id.et_register_user)).setText("王小明");
        ((EditText) pager.findViewById(R.id.et_register_phone)).setText("13812345678");
        ((EditText) pager.findViewById(R.id.et_register_company)).setText("华东物流");
        click(pager.findViewById(R.id.register_submit));
        // A successful submit finishes the page, so isFinishing marks the request as done.
        TestSupport.idleUntil(pager::isFinishing);
        JSONObject row = store.table("registrations").getJSONObject(0);
        assertEquals("王小明", row.getString("FullName"));
        assertEquals("13812345678", row.getString("username"));
        // The company is not a top-level field. It is stored as the text of the first entry in
        // attributes.
        assertEquals("华东物流", row.getJSONArray("attributes").getJSONObject(0).getString("text"));

        // A second page submits the same phone number to test the duplicate case.
        MPSRegisterPager again = Robolectric.buildActivity(MPSRegisterPager.class).setup().get();
        ((EditText) again.findViewById(R.id.et_register_user)).setText("王小明");
        ((EditText) again.findViewById(R.id.et_register_phone)).setText("13812345678");
        ((EditText) again.findViewById(R.id.et_register_company)).setText("华东物流");
        click(again.findViewById(R.id.register_submit));
        // A refusal does not finish the page, so the wait is on a toast containing the refusal
        // text instead.
        TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("已注册"));
        // The table still holds one row, so the duplicate was not stored.
        assertEquals(1, store.table("registrations").length());
    }

    @Test
    public void registerWithoutCompanyWhereTheCompanyRowIsHidden() throws Exception {
        MPSRegisterPager pager = Robolectric.buildActivity(MPSRegisterPager.class).setup().get();
        // The company row is hidden on this page, so the submit goes through with only name and
        // phone.
        assertEquals(View.GONE, pager.findViewById(R.id.register_company_layout).getVisibility());
        ((EditText) pager.findViewById(R.id.et_register_user)).setText("李小红");
        ((EditText) pager.findViewById(R.id.et_register_phone)).setText("13812345679");
        click(pager.findViewById(R.id.register_submit));
        TestSupport.idleUntil(pager::isFinishing);
        assertEquals("13812345679", store.table("registrations").getJSONObject(0).getString("username"));
    }

    /** Opens the picker of the row and confirms its first choice. */
    private static void pick(Activity activity, int box) throws Exception {
        // Clicking the row opens its picker, which becomes the latest dialog.
        click(activity.findViewById(box));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The confirm button is found by its label anywhere in the dialog's view tree and pressed.
        findText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Searches depth first and returns the first TextView (buttons included) whose text equals the
     * given text, or null if none matches. contentEquals compares styled text by its characters.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tuanweiPersonalRegisterCreatesTheAccount() throws Exception {
        TuanweiRegisterPager first = Robolectric.buildActivity(TuanweiRegisterPager.class).setup().get();
        ((EditText) first.findViewById(R.id.login_user_input)).setText("youth01");
        ((EditText) first.findViewById(R.id.login_psd_input)).setText("secret99");
        ((EditText) first.findViewById(R.id.login_psd_input_repeat)).setText("secret99");
        // Without the group toggle, next leads to the personal details page.
        click(first.findViewById(R.id.next_btn));
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(TuanweiRegisterPersonalPager.class.getName(), intent.getComponent().getClassName());

        TuanweiRegisterPersonalPager pager = Robolectric.buildActivity(TuanweiRegisterPersonalPager.class, intent)
                .setup().get();
        // The same digits go into every free-text field of the personal page.
        int[] edits = {R.id.edt_xingming, R.id.edt_nianling, R.id.edt_gongzuodanwei, R.id.edt_gongzuodidian,
                R.id.edt_shehuizhiwu, R.id.edt_congshilingyu, R.id.edt_zhiyeshuiping, R.id.edt_zhuanyetechang};
        // The contact field gets a phone number on its own line because it holds a different value
        // from the other fields.
        for (int id : edits) ((EditText) pager.findViewById(id)).setText("26");
        ((EditText) pager.findViewById(R.id.edt_lianxifangshi)).setText("13812345678");
        // Each picker confirms its first choice.
        pick(pager, R.id.box_xingbie);
        pick(pager, R.id.box_chushengnianyue);
        pick(pager, R.id.box_zhengzhimianmao);
        pick(pager, R.id.box_changzhudi);
        // Confirming the home-region picker's first choices fills its label with the text asserted
        // here.
        assertEquals("内蒙古自治区呼和浩特市新城区",
                ((TextView) pager.findViewById(R.id.tv_changzhudi)).getText().toString());

        click(pager.findViewById(R.id.submit_btn));
        TestSupport.idleUntil(pager::isFinishing);
        // The page returns RESULT_OK to the first register page when the account is created.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        JSONObject user = store.find("users", "username", "youth01");
        assertEquals("tuanwei", user.getString("domain"));
        assertEquals("secret99", user.getString("password"));
        JSONArray attributes = user.getJSONArray("attributes");
        // The attribute order is not fixed, so all entries are scanned. The |= operator keeps the
        // flag true once any entry with id 1643 has the chosen home text.
        boolean home = false;
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject a = attributes.getJSONObject(i);
            home |= a.optInt("id") == 1643 && "内蒙古自治区呼和浩特市新城区".equals(a.optString("text"));
        }
        assertTrue(home);
    }

    @Test
    public void vwRegisterChainPostsMarketOrgAndPosition() throws Exception {
        MPS_VWRegisterPager first = Robolectric.buildActivity(MPS_VWRegisterPager.class).setup().get();
        // The market list is loaded asynchronously, so the test waits until both market rows are
        // shown.
        TestSupport.idleUntil(() -> ((ViewGroup) first.findViewById(R.id.market_ll)).getChildCount() == 2);
        click(((ViewGroup) first.findViewById(R.id.market_ll)).getChildAt(0));
        // One market and the second org row are chosen before next is pressed.
        click(((ViewGroup) first.findViewById(R.id.org_ll)).getChildAt(1));
        click(first.findViewById(R.id.register_next));
        Intent intent = shadowOf(first).getNextStartedActivity();
        // The choices travel to the next page as one serializable VWRegisterEntity under
        // REGISTER_DATA.
        assertTrue(intent.getSerializableExtra(MPS_VWRegisterPager.REGISTER_DATA) instanceof VWRegisterEntity);

        MPS_VWRegisterPositionPager second = Robolectric.buildActivity(MPS_VWRegisterPositionPager.class, intent)
                .setup().get();
        // The position list also loads asynchronously. The third of its four rows is chosen.
        TestSupport.idleUntil(() -> ((ViewGroup) second.findViewById(R.id.position_ll)).getChildCount() == 4);
        click(((ViewGroup) second.findViewById(R.id.position_ll)).getChildAt(2));
        click(second.findViewById(R.id.register_next));
        intent = shadowOf(second).getNextStartedActivity();

        MPSVWRegisterSubmitPager submit = Robolectric.buildActivity(MPSVWRegisterSubmitPager.class, intent)
                .setup().get();
        ((EditText) submit.findViewById(R.id.register_detail)).setText("13912345678");
        click(submit.findViewById(R.id.register_submit));
        // Submitting first shows a single-button confirmation, and the request is sent only after
        // it is pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        TestSupport.idleUntil(() -> store.table("registrations").length() == 1);
        JSONObject row = store.table("registrations").getJSONObject(0);
        assertEquals("vw", row.getString("domain"));
        assertEquals("13912345678", row.getString("username"));
        // The org id and position ids asserted are the backend's ids for the rows chosen above.
        assertEquals(24880, row.getInt("org_id"));
        JSONObject position = row.getJSONArray("attributes").getJSONObject(0);
        assertEquals("587", position.getString("id"));
        // The chosen position is stored as attribute 587 with its id as the first selected value.
        assertEquals(1798, position.getJSONArray("selected").getInt(0));
    }

    @Test
    public void tuanweiGroupRegisterCreatesTheAccount() throws Exception {
        TuanweiRegisterPager first = Robolectric.buildActivity(TuanweiRegisterPager.class).setup().get();
        ((EditText) first.findViewById(R.id.login_user_input)).setText("group01");
        ((EditText) first.findViewById(R.id.login_psd_input)).setText("secret99");
        ((EditText) first.findViewById(R.id.login_psd_input_repeat)).setText("secret99");
        // The group toggle switches next to the group details page instead of the personal one.
        click(first.findViewById(R.id.group_register));
        click(first.findViewById(R.id.next_btn));
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(TuanweiRegisterGroupPager.class.getName(), intent.getComponent().getClassName());

        TuanweiRegisterGroupPager pager = Robolectric.buildActivity(TuanweiRegisterGroupPager.class, intent)
                .setup().get();
        int[] edits = {R.id.edt_zuzhimingcheng, R.id.edt_farenxinxi, R.id.edt_yewuzhuguandanwei,
                R.id.edt_dengjiguanlijiguan, R.id.edt_lianxiren, R.id.edt_gongzuorenshu, R.id.edt_jiandangjiantuan,
                R.id.edt_zhuzhijigoudaima, R.id.edt_pinggudengji};
        for (int id : edits) ((EditText) pager.findViewById(id)).setText("12");
        ((EditText) pager.findViewById(R.id.edt_lianxifangshi)).setText("13812345678");
        pick(pager, R.id.box_zuzhileibie);
        pick(pager, R.id.box_chenglishijian);

        click(pager.findViewById(R.id.submit_btn));
        TestSupport.idleUntil(pager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        JSONObject user = store.find("users", "username", "group01");
        assertEquals("tuanwei", user.getString("domain"));
        // The group path stores reg_type 1 on the created user.
        assertEquals(1, user.getInt("reg_type"));
        JSONArray attributes = user.getJSONArray("attributes");
        boolean kind = false;
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject a = attributes.getJSONObject(i);
            // The category picker's first choice is stored as attribute 1626 with 6409 as its
            // first selected value. Entries are scanned because their order is not fixed.
            kind |= a.optInt("id") == 1626 && a.getJSONArray("selected").optInt(0) == 6409;
        }
        assertTrue(kind);
    }
}
