/*
 * Collects an organisation's registration details on one screen and posts them as a JSON
 * registration request. The account and password arrive as intent extras set by open(). onCreate
 * builds the views and pickers before it attaches the listeners, because the listeners use both.
 * The two pickers write their choices into text views, and the category's numeric id is kept in
 * that view's tag. Submit reads every field back, validates it, packs the values into a
 * TuanweiRegisterModel as id-keyed attributes and passes that to doRegister. On success the screen
 * returns RESULT_OK and finishes.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 团委注册-组织填写信息.
 */
public class TuanweiRegisterGroupPager extends BaseActivity {

    /**
     * Used as the request helper's tag, which ties this screen's requests to the helper that
     * cancelRequest() acts on.
     */
    public static final String TAG = "TuanweiRegisterGroupPager";

    private ImageView mBtnBack;
    private EditText mEdtZuzhimingcheng;
    private LinearLayout mBoxZuzhileibie;
    private TextView mTvZuzhileibie;
    private EditText mEdtFarenxinxi;
    private EditText mEdtYewuzhuguandanwei;
    private EditText mEdtDengjiguanlijiguan;
    private EditText mEdtLianxiren;
    private EditText mEdtLianxifangshi;
    private LinearLayout mBoxChenglishijian;
    private TextView mTvChenglishijian;
    private EditText mEdtGongzuorenshu;
    private EditText mEdtJiandangjiantuan;
    private EditText mEdtZhuzhijigoudaima;
    private EditText mEdtPinggudengji;
    private Button mSubmitBtn;

    private TimePickerView mTimePickerView;
    private OptionsPickerView<String> mLeibiePickerView;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Both credentials come from the intent extras written by open(). They are copied into the
     * request body unchanged, so a missing extra leaves them null.
     */
    private String mAccount;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuanwei_register_group);

        mAccount = getIntent().getStringExtra("account");
        mPassword = getIntent().getStringExtra("password");
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog can be cancelled, and cancelling it aborts the in-flight request through
        // the helper. No response callback then runs for that request.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        initViews();
        initListeners();
    }

    /**
     * Looks up every input view. It ends by building the pickers, which must exist before
     * initListeners lets the category and date rows open them.
     */
    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);

        mEdtZuzhimingcheng = (EditText) findViewById(R.id.edt_zuzhimingcheng);

        mBoxZuzhileibie = (LinearLayout) findViewById(R.id.box_zuzhileibie);
        mTvZuzhileibie = (TextView) findViewById(R.id.tv_zuzhileibie);

        mEdtFarenxinxi = (EditText) findViewById(R.id.edt_farenxinxi);

        mEdtYewuzhuguandanwei = (EditText) findViewById(R.id.edt_yewuzhuguandanwei);

        mEdtDengjiguanlijiguan = (EditText) findViewById(R.id.edt_dengjiguanlijiguan);

        mEdtLianxiren = (EditText) findViewById(R.id.edt_lianxiren);

        mEdtLianxifangshi = (EditText) findViewById(R.id.edt_lianxifangshi);

        mBoxChenglishijian = (LinearLayout) findViewById(R.id.box_chenglishijian);
        mTvChenglishijian = (TextView) findViewById(R.id.tv_chenglishijian);

        mEdtGongzuorenshu = (EditText) findViewById(R.id.edt_gongzuorenshu);

        mEdtJiandangjiantuan = (EditText) findViewById(R.id.edt_jiandangjiantuan);

        mEdtZhuzhijigoudaima = (EditText) findViewById(R.id.edt_zhuzhijigoudaima);

        mEdtPinggudengji = (EditText) findViewById(R.id.edt_pinggudengji);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        initPickerViews();
    }

    private void initListeners() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Hides the soft keyboard first so it does not cover the category picker.
        mBoxZuzhileibie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TuanweiRegisterGroupPager.this);
                mLeibiePickerView.show();
            }
        });


        // Hides the soft keyboard first so it does not cover the date picker.
        mBoxChenglishijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TuanweiRegisterGroupPager.this);
                mTimePickerView.show();
            }
        });


        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so input made only of spaces counts as empty in the
                // check below.
                final String zhuzhimingcheng = mEdtZuzhimingcheng.getText().toString().trim();
                final String zuzhileibie = mTvZuzhileibie.getText().toString().trim();
                final String farenxinxi = mEdtFarenxinxi.getText().toString().trim();
                final String yewuzhuguandanwei = mEdtYewuzhuguandanwei.getText().toString().trim();
                final String dengjiguanlijiguan = mEdtDengjiguanlijiguan.getText().toString().trim();
                final String lianxiren = mEdtLianxiren.getText().toString().trim();
                final String lianxifangshi = mEdtLianxifangshi.getText().toString().trim();
                final String chenglishijian = mTvChenglishijian.getText().toString().trim();
                final String gogzuorenshu = mEdtGongzuorenshu.getText().toString().trim();
                final String jiandangjiantuan = mEdtJiandangjiantuan.getText().toString().trim();
                final String zhuzhijigoudaima = mEdtZhuzhijigoudaima.getText().toString().trim();
                final String pinggudengji = mEdtPinggudengji.getText().toString().trim();

                // All twelve values must be non-empty. This includes the category and date text
                // views, which only the pickers fill in.
                if (GeneralTools.isAnyEmpty(zhuzhimingcheng, zuzhileibie, farenxinxi, yewuzhuguandanwei,
                        dengjiguanlijiguan, lianxiren, lianxifangshi, chenglishijian, gogzuorenshu, jiandangjiantuan,
                        zhuzhijigoudaima, pinggudengji)) {
                    GeneralTools.showToast(TuanweiRegisterGroupPager.this, "请填写完整。");
                    return;
                }

                // The contact value passes if it matches either the simple mobile-number pattern
                // or the landline pattern.
                if (!RegexUtils.isMobileSimple(lianxifangshi) && !RegexUtils.isTel(lianxifangshi)) {
                    GeneralTools.showToast(TuanweiRegisterGroupPager.this, "请输入正确的联系方式。");
                    return;
                }

                // use_origin_password is true and reg_type is 1 for every submission from this
                // screen. The first attribute always sends id 1625 with selection 6407, whatever
                // the user entered.
                TuanweiRegisterModel model = new TuanweiRegisterModel();
                model.setUseOriginPassword(true);
                model.setAccount(mAccount);
                model.setPassword(mPassword);
                model.setRegType(1);
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithSelected(
                        1625, 6407));

                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1628, zhuzhimingcheng));
                // The category id is read from the tag set by the category picker, not from the
                // visible text. Picking "创业就业类" sends 6410 here.
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithSelected(
                        1626, (Integer) mTvZuzhileibie.getTag()));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1629, farenxinxi));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1630, yewuzhuguandanwei));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1631, dengjiguanlijiguan));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1632, lianxiren));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1651, lianxifangshi));
                // The date goes out as the formatted string shown in the date view, under the time
                // field rather than text.
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithTime(
                        1634, chenglishijian));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1635, gogzuorenshu));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1636, jiandangjiantuan));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1637, zhuzhijigoudaima));
                model.addAttribute(TuanweiRegisterModel.AttributesBean.createWithText(
                        1638, pinggudengji));

                // Attributes are serialised in the order they were added here.
                doRegister(model);
            }
        });
    }

    /**
     * Both pickers are built once and reused. Each click on its row only calls show() again.
     */
    private void initPickerViews() {
        // time picker
        Calendar startDate = Calendar.getInstance();
        // The earliest date allowed is 1 January, one hundred years before the current year. The
        // latest is the present moment, which is the upper bound of setRangDate.
        startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 100);
        startDate.set(Calendar.MONTH, 0);
        startDate.set(Calendar.DAY_OF_MONTH, 1);

        Calendar defaultDate = Calendar.getInstance();
        // The wheel opens on today's month and day, twenty years back.
        defaultDate.set(Calendar.YEAR, defaultDate.get(Calendar.YEAR) - 20);

        mTimePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is formatted with the library's default pattern. That exact
                // string is what submit sends as the time attribute.
                mTvChenglishijian.setText(TimeUtils.date2String(date));
            }
        })
                .setType(new boolean[] {true, true, true, false, false, false})
                .setTitleText("选择出生年月")
                .setSubmitText("确定")
                .setCancelText("取消")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setDate(defaultDate)
                .setRangDate(startDate, Calendar.getInstance())
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .isDialog(false)
                .build();

        // category picker
        final List<String> zuzhileibie = new ArrayList<>();
        // Kept index-aligned with the label list, so position n in the picker maps to id n. For
        // example, index 3 gives "其他类" and 6412. Adding a label without its id would break that
        // lookup.
        final List<Integer> zzlbList = new ArrayList<>();
        zuzhileibie.add("志愿服务类");
        zzlbList.add(6409);
        zuzhileibie.add("创业就业类");
        zzlbList.add(6410);
        zuzhileibie.add("文艺体育类");
        zzlbList.add(6411);
        zuzhileibie.add("其他类");
        zzlbList.add(6412);

        mLeibiePickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = zuzhileibie.get(options1);
                mTvZuzhileibie.setText(tx);
                // The tag holds an Integer, which submit casts back when building the category
                // attribute.
                mTvZuzhileibie.setTag(zzlbList.get(options1));
            }
        })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("选择政治面貌")
                .isCenterLabel(false)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(false)
                .isDialog(false)
                .build();

        // Only one level of options is given, so options2 and options3 in the callback carry no
        // meaning for this picker.
        mLeibiePickerView.setPicker(zuzhileibie);
    }

    /**
     * Shows the wait dialog, posts the serialised model, and then reacts to the server's code
     * field or to the HTTP status. Both callbacks dismiss the dialog first, so it closes on every
     * outcome that reaches them.
     */
    private void doRegister(TuanweiRegisterModel model) {
        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mDialog.dismiss();
                // A null body only closes the dialog, with no message to the user.
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code");
                    // A code of 0 means success. RESULT_OK tells the caller, which started this
                    // screen for a result, that registration finished.
                    if (code == 0) {
                        ToastUtils.showLong("注册成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 40205 gets its own message about the user name. Every other non-zero
                        // code gets a generic retry message.
                        if (40205 == code) {
                            GeneralTools.showToast(TuanweiRegisterGroupPager.this, "用户名不合法，请重新输入。");
                        } else {
                            GeneralTools.showToast(TuanweiRegisterGroupPager.this, "注册失败，请再次尝试。");
                        }
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Only 401, 403 and 400 produce feedback. Other statuses, and errors without a
                // network response such as timeouts, just close the dialog.
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        // 用户验证失败，提示用户重新登录
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TuanweiRegisterGroupPager.this);
                    } else if (code == 400) {
                        // 注册接口，如果返回400错误，则说明参数错误或账户已经存在
                        GeneralTools.showToast(TuanweiRegisterGroupPager.this,
                                "参数错误或账号已存在");
                    }
                }
            }
        };

        String url = AppHttpUrls.URL_TUANWEI_REGISTER;

        Gson gson = new Gson();
        // Gson uses the model's SerializedName keys and, by default, leaves out fields that are
        // null.
        String body = gson.toJson(model);

        mRequestHelper.getJSONObject4PostWithBodyJsonString(url, body,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Starts this screen for a result so the caller can react to the RESULT_OK set after a
     * successful registration.
     */
    public static void open(Activity activity, String account, String password, int requestCode) {
        Intent intent = new Intent(activity, TuanweiRegisterGroupPager.class);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        activity.startActivityForResult(intent, requestCode);
    }
}
