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

/** Job 4: register, and the Tuanwei personal register (with the province asset). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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
        click(pager.findViewById(R.id.register_submit));
        TestSupport.idleUntil(pager::isFinishing);
        JSONObject row = store.table("registrations").getJSONObject(0);
        assertEquals("王小明", row.getString("FullName"));
        assertEquals("13812345678", row.getString("username"));

        MPSRegisterPager again = Robolectric.buildActivity(MPSRegisterPager.class).setup().get();
        ((EditText) again.findViewById(R.id.et_register_user)).setText("王小明");
        ((EditText) again.findViewById(R.id.et_register_phone)).setText("13812345678");
        click(again.findViewById(R.id.register_submit));
        TestSupport.idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("已注册"));
        assertEquals(1, store.table("registrations").length());
    }

    /** Opens the picker of the row and confirms its first choice. */
    private static void pick(Activity activity, int box) throws Exception {
        click(activity.findViewById(box));
        Dialog picker = ShadowDialog.getLatestDialog();
        findText(picker.getWindow().getDecorView(), "确定").performClick();
    }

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
        click(first.findViewById(R.id.next_btn));
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(TuanweiRegisterPersonalPager.class.getName(), intent.getComponent().getClassName());

        TuanweiRegisterPersonalPager pager = Robolectric.buildActivity(TuanweiRegisterPersonalPager.class, intent)
                .setup().get();
        int[] edits = {R.id.edt_xingming, R.id.edt_nianling, R.id.edt_gongzuodanwei, R.id.edt_gongzuodidian,
                R.id.edt_shehuizhiwu, R.id.edt_congshilingyu, R.id.edt_zhiyeshuiping, R.id.edt_zhuanyetechang};
        for (int id : edits) ((EditText) pager.findViewById(id)).setText("26");
        ((EditText) pager.findViewById(R.id.edt_lianxifangshi)).setText("13812345678");
        pick(pager, R.id.box_xingbie);
        pick(pager, R.id.box_chushengnianyue);
        pick(pager, R.id.box_zhengzhimianmao);
        pick(pager, R.id.box_changzhudi);
        assertEquals("内蒙古自治区呼和浩特市新城区",
                ((TextView) pager.findViewById(R.id.tv_changzhudi)).getText().toString());

        click(pager.findViewById(R.id.submit_btn));
        TestSupport.idleUntil(pager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        JSONObject user = store.find("users", "username", "youth01");
        assertEquals("tuanwei", user.getString("domain"));
        assertEquals("secret99", user.getString("password"));
        JSONArray attributes = user.getJSONArray("attributes");
        boolean home = false;
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject a = attributes.getJSONObject(i);
            home |= a.optInt("id") == 1643 && "内蒙古自治区呼和浩特市新城区".equals(a.optString("text"));
        }
        assertTrue(home);
    }
}
