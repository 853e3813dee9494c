/*
 * Collects a personal registration form for an account and password passed in by the caller, posts
 * it to the server and returns RESULT_OK on success. onCreate reads the extras and builds the
 * request helper and wait dialog. initViews then binds the widgets and builds the pickers, and
 * initListeners wires the clicks. Option pickers write the shown text into a TextView and a
 * numeric option id into that view's tag, which submit reads back. Submit checks that every field
 * is filled and the contact is a phone number, packs the values into a TuanweiRegisterModel as
 * numbered attributes, and doRegister sends it as a JSON body.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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
import com.ralrano.model.login.TuanweiRegisterModel.AttributesBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSWaitDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen meant to be launched through open(), so that both extras are present and the caller
 * receives the result.
 */
public class TuanweiRegisterPersonalPager extends BaseActivity {
    /**
     * Also passed to AppConfig.getRequestHelper when the helper is created in onCreate.
     */
    public static final String TAG = TuanweiRegisterPersonalPager.class.getSimpleName();

    /**
     * Shown while the register request is in flight; both response callbacks dismiss it, and
     * cancelling it cancels the helper's request.
     */
    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;
    private ImageView mBtnBack;
    private Button mSubmitBtn;

    private EditText mEdtXingming;
    private LinearLayout mBoxXingbie;
    private TextView mTvXingbie;
    /**
     * Two-entry picker whose callback fills mTvXingbie's text and stores a numeric option id in
     * that view's tag.
     */
    private OptionsPickerView<String> mSexPickerView;
    private LinearLayout mBoxChushengnianyue;
    private TextView mTvChushengnianyue;
    private TimePickerView mBirthdayPickerView;
    private EditText mEdtNianling;
    private EditText mEdtLianxifangshi;
    private LinearLayout mBoxChangzhudi;
    private TextView mTvChangzhudi;
    private EditText mEdtGongzuodanwei;
    private EditText mEdtGongzuodidian;
    private LinearLayout mBoxZhengzhimianmao;
    private TextView mTvZhengzhimianmao;
    private OptionsPickerView<String> mZhengzhimianmaoPickerView;
    private EditText mEdtShehuizhiwu;
    private EditText mEdtCongshilingyu;
    private EditText mEdtZhiyeshuiping;
    private EditText mEdtZhuanyetechang;

    /**
     * Raw-typed three-level picker fed by the three lists below, which must stay index-aligned
     * with one another.
     */
    private OptionsPickerView mLocationPickerView;
    /**
     * Level one: one bean per element of the asset JSON array; initJsonData replaces this list
     * rather than filling it.
     */
    private ArrayList<ProvinceJsonBean> options1Items = new ArrayList<>();
    /**
     * Level two: options2Items.get(i) lists the city names of options1Items.get(i).
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Level three: options3Items.get(i).get(c) lists the area names of city c in entry i.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Starts this screen for a result. Account and password travel as the "account" and "password"
     * extras read back in onCreate. requestCode comes back with RESULT_OK after a successful
     * registration.
     */
    public static void open(Activity activity, String account, String password, int requestCode) {
        Intent intent = new Intent(activity, TuanweiRegisterPersonalPager.class);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        activity.startActivityForResult(intent, requestCode);
    }

    private String mAccount;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuanwei_register_personal);

        // Both are null if the screen is started without these extras; they are passed unchanged
        // into the model on submit.
        mAccount = getIntent().getStringExtra("account");
        mPassword = getIntent().getStringExtra("password");

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog aborts the pending register request through the same helper
        // that doRegister uses.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        // Views and pickers must exist before the listeners are attached, because the click
        // handlers call show() on the picker fields.
        initViews();
        initListeners();
    }

    private void initViews() {
        mBtnBack = findViewById(R.id.btn_back);
        mEdtXingming = findViewById(R.id.edt_xingming);
        mBoxXingbie = findViewById(R.id.box_xingbie);
        mTvXingbie = findViewById(R.id.tv_xingbie);
        mBoxChushengnianyue = findViewById(R.id.box_chushengnianyue);
        mTvChushengnianyue = findViewById(R.id.tv_chushengnianyue);
        mEdtNianling = findViewById(R.id.edt_nianling);
        mEdtLianxifangshi = findViewById(R.id.edt_lianxifangshi);
        mBoxChangzhudi = findViewById(R.id.box_changzhudi);
        mTvChangzhudi = findViewById(R.id.tv_changzhudi);
        mEdtGongzuodanwei = findViewById(R.id.edt_gongzuodanwei);
        mEdtGongzuodidian = findViewById(R.id.edt_gongzuodidian);
        mBoxZhengzhimianmao = findViewById(R.id.box_zhengzhimianmao);
        mTvZhengzhimianmao = findViewById(R.id.tv_zhengzhimianmao);
        mEdtShehuizhiwu = findViewById(R.id.edt_shehuizhiwu);
        mEdtCongshilingyu = findViewById(R.id.edt_congshilingyu);
        mEdtZhiyeshuiping = findViewById(R.id.edt_zhiyeshuiping);
        mEdtZhuanyetechang = findViewById(R.id.edt_zhuanyetechang);
        mSubmitBtn = findViewById(R.id.submit_btn);
        // Builds every picker and loads the location data; the views the pickers write into are
        // already bound at this point.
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
                // 空提交
            }
        });
        //选择性别
        mBoxXingbie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard left open by the EditTexts before the picker opens; the
                // other picker boxes below do the same.
                KeyboardUtils.hideSoftInput(TuanweiRegisterPersonalPager.this);
                mSexPickerView.show();
            }
        });
        //选择出生年月
        mBoxChushengnianyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TuanweiRegisterPersonalPager.this);
                mBirthdayPickerView.show();
            }
        });
        //选择政治面貌
        mBoxZhengzhimianmao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TuanweiRegisterPersonalPager.this);
                mZhengzhimianmaoPickerView.show();
            }
        });
        //选择常住地
        mBoxChangzhudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TuanweiRegisterPersonalPager.this);
                mLocationPickerView.show();
            }
        });
        //提交
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker-backed values are read from TextViews that, in this code, only the picker
                // callbacks write to.
                String xingming = mEdtXingming.getText().toString().trim();
                String xingbie = mTvXingbie.getText().toString().trim();
                String chushengnianyue = mTvChushengnianyue.getText().toString().trim();
                String nianling = mEdtNianling.getText().toString().trim();
                String lianxifangshi = mEdtLianxifangshi.getText().toString().trim();
                String changzhudi = mTvChangzhudi.getText().toString().trim();
                String gongzuodanwei = mEdtGongzuodanwei.getText().toString().trim();
                String gongzuodidian = mEdtGongzuodidian.getText().toString().trim();
                String zhengzhimianmao = mTvZhengzhimianmao.getText().toString().trim();
                String shehuizhiwu = mEdtShehuizhiwu.getText().toString().trim();
                String congshilingyu = mEdtCongshilingyu.getText().toString().trim();
                String zhiyeshuiping = mEdtZhiyeshuiping.getText().toString().trim();
                String zhuanyetechang = mEdtZhuanyetechang.getText().toString().trim();
                // Values are trimmed before this check, so whitespace-only input is judged the
                // same as no input; any empty value stops submission with a toast.
                if (GeneralTools.isAnyEmpty(xingming, xingbie, chushengnianyue,
                        nianling, lianxifangshi, changzhudi,
                        gongzuodanwei, gongzuodidian, zhengzhimianmao,
                        shehuizhiwu, congshilingyu, zhiyeshuiping,
                        zhuanyetechang)) {
                    GeneralTools.showToast(TuanweiRegisterPersonalPager.this, "请填写完整。");
                    return;
                }
                // The contact passes if it matches either RegexUtils' simple mobile pattern or its
                // telephone pattern; failing both stops submission.
                if (!RegexUtils.isMobileSimple(lianxifangshi) && !RegexUtils.isTel(lianxifangshi)) {
                    GeneralTools.showToast(TuanweiRegisterPersonalPager.this, "请输入正确的联系方式。");
                    return;
                }

                // Account and password come from the launching intent, not from this form.
                TuanweiRegisterModel model = new TuanweiRegisterModel();
                model.setUseOriginPassword(true);
                model.setAccount(mAccount);
                model.setPassword(mPassword);
                model.setRegType(0);
                // Each attribute pairs a fixed numeric field id with a value; this first one is a
                // constant selected pair not tied to any input.
                model.addAttribute(AttributesBean.createWithSelected(1625, 6408));
                model.addAttribute(AttributesBean.createWithText(1639, xingming));
                // Casts back the option id the sex picker stored in the tag, in the same callback
                // that filled the text checked above. For example, choosing the second entry
                // stores 6426.
                model.addAttribute(AttributesBean.createWithSelected(1640, (Integer) mTvXingbie.getTag()));
                // Sent as the string TimeUtils produced when the date was confirmed.
                model.addAttribute(AttributesBean.createWithTime(1641, chushengnianyue));
                model.addAttribute(AttributesBean.createWithText(1642, nianling));
                model.addAttribute(AttributesBean.createWithText(1650, lianxifangshi));
                model.addAttribute(AttributesBean.createWithText(1643, changzhudi));
                model.addAttribute(AttributesBean.createWithText(1644, gongzuodanwei));
                model.addAttribute(AttributesBean.createWithText(1645, gongzuodidian));
                // Reads the id from zzmmIdList stored for the chosen entry; for example, the third
                // entry stores 6415.
                model.addAttribute(AttributesBean.createWithSelected(1627, (Integer) mTvZhengzhimianmao.getTag()));
                model.addAttribute(AttributesBean.createWithText(1646, shehuizhiwu));
                model.addAttribute(AttributesBean.createWithText(1647, congshilingyu));
                model.addAttribute(AttributesBean.createWithText(1648, zhiyeshuiping));
                model.addAttribute(AttributesBean.createWithText(1649, zhuanyetechang));

                doRegister(model);
            }
        });
    }

    /**
     * Builds the two option pickers, the birthday picker and the location picker. The location
     * data must be loaded before the location picker's setPicker call.
     */
    private void initPickerViews() {
        // 性别/男女
        final ArrayList<String> sexes = new ArrayList<>();
        sexes.add("男");
        sexes.add("女");
        mSexPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvXingbie.setText(sexes.get(options1));
                // Index 0 maps to 6427 and any other index to 6426, so the ids depend on the order
                // of the sexes list.
                mTvXingbie.setTag(options1 == 0 ? 6427 : 6426);
            }
        })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("选择性别")
                .isCenterLabel(false)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(false)
                .isDialog(false)
                .build();
        // Options appear in list order, and setSelectOptions preselects index 0.
        mSexPickerView.setPicker(sexes);
        // 出生年月日
        Calendar starDateCalendar = Calendar.getInstance();
        // The earliest selectable date keeps the current time of day but moves to 1 January a
        // hundred years back. If the current year is Y, the range starts on 1 January of Y-100.
        starDateCalendar.set(Calendar.YEAR, starDateCalendar.get(Calendar.YEAR) - 100);
        starDateCalendar.set(Calendar.MONTH, 0);
        starDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The wheel opens on today's month and day twenty years back, which lies inside the range
        // that ends at the current moment.
        Calendar defaultStartCalendar = Calendar.getInstance();
        defaultStartCalendar.set(Calendar.YEAR, defaultStartCalendar.get(Calendar.YEAR) - 20);

        mBirthdayPickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only the year, month and day wheels are shown, but the whole Date is formatted
                // with TimeUtils' default pattern.
                mTvChushengnianyue.setText(TimeUtils.date2String(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("选择出生年月")
                .setSubmitText("确定")
                .setCancelText("取消")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setDate(defaultStartCalendar)
                .setRangDate(starDateCalendar, Calendar.getInstance())
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .isDialog(false)
                .build();
        // 政治面貌
        final ArrayList<String> zhengmimianmaoList = new ArrayList<>();
        // Parallel to zhengmimianmaoList: entry i's id sits at index i. A new entry must go into
        // both lists at the same position, as each line below does.
        final ArrayList<Integer> zzmmIdList = new ArrayList<>();
        zhengmimianmaoList.add("中共党员");zzmmIdList.add(6413);
        zhengmimianmaoList.add("中共预备党员");zzmmIdList.add(6414);
        zhengmimianmaoList.add("共青团员");zzmmIdList.add(6415);
        zhengmimianmaoList.add("民革党员");zzmmIdList.add(6416);
        zhengmimianmaoList.add("民盟盟员");zzmmIdList.add(6417);
        zhengmimianmaoList.add("民建会员");zzmmIdList.add(6418);
        zhengmimianmaoList.add("民进会员");zzmmIdList.add(6419);
        zhengmimianmaoList.add("农工党党员");zzmmIdList.add(6420);
        zhengmimianmaoList.add("致公党党员");zzmmIdList.add(6421);
        zhengmimianmaoList.add("九三学社社员");zzmmIdList.add(6422);
        zhengmimianmaoList.add("台盟盟员");zzmmIdList.add(6423);
        zhengmimianmaoList.add("无党派人士");zzmmIdList.add(6424);
        zhengmimianmaoList.add("群众");zzmmIdList.add(6425);
        mZhengzhimianmaoPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvZhengzhimianmao.setText(zhengmimianmaoList.get(options1));
                // The tag keeps the Integer id that the submit handler casts back.
                mTvZhengzhimianmao.setTag(zzmmIdList.get(options1));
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
        mZhengzhimianmaoPickerView.setPicker(zhengmimianmaoList);
        //省市区三级联动
        mLocationPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            // Joins the three level names with no separator and skips any part whose list is
            // empty. For example, indexes (0, 1, 2) give the entry-0 name, then
            // options2Items.get(0).get(1), then options3Items.get(0).get(1).get(2).
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = (options1Items.size() > 0 ? options1Items.get(options1).getPickerViewText() : "")
                        + (options2Items.size() > 0 && options2Items.get(options1).size() > 0 ? options2Items.get(options1).get(option2) : "")
                        + (options2Items.size() > 0 && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(option2).size() > 0 ? options3Items.get(options1).get(option2).get(options3) : "");
                mTvChangzhudi.setText(tx);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("选择常住地")//标题
                .setContentTextSize(20)//设置滚轮文字大小
                .build();
        // Must run before setPicker below, because it replaces options1Items and fills the other
        // two lists that setPicker receives.
        initJsonData();

        mLocationPickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }
    //初始化地址基本数据。这里数据是一个asset json文件
    private void initJsonData() {
        // Reads the whole asset as one string. A missing or unreadable file yields whatever was
        // read so far, which parseData turns into a possibly empty list.
        String JsonData = getJson(this,"province_neimeng.json");//获取assets目录下的json文件数据
        ArrayList<ProvinceJsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        // Replaces the field's initial empty list. options2Items and options3Items are appended to
        // instead, so this relies on running once while they are still empty.
        options1Items = jsonBean;

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // Each pass adds the city's name at level two and a copy of its area names at level
            // three, keeping both aligned with the city index.
            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            // Added once per entry, even when the entry has no cities, so index i still matches
            // options1Items.
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Converts each element of the JSON array with Gson. Any exception stops the loop and returns
     * the beans parsed so far; this includes a non-object element, for which optJSONObject returns
     * null.
     */
    public ArrayList<ProvinceJsonBean> parseData(String result) {//Gson 解析
        ArrayList<ProvinceJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Each element is turned back into a string so that Gson can map it onto
                // ProvinceJsonBean.
                ProvinceJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Concatenates the asset's lines with their line breaks dropped, which does not change parsed
     * JSON; the reader uses the platform default charset.
     */
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on every path; bf stays null if the asset could not be opened.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After an IOException, the partly read content, possibly empty, is returned instead of an
        // error.
        return stringBuilder.toString();
    }

    /**
     * Posts the model as a JSON body and reacts to the outcome. The wait dialog is shown first and
     * dismissed in both callbacks.
     */
    private void doRegister(TuanweiRegisterModel model) {
        mDialog.show();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mDialog.dismiss();
                // A null body only closes the dialog, with no message.
                if (jsonObject == null) return;

                // optInt returns 0 when "code" is absent, so such a response is handled as
                // success.
                int errorCode = jsonObject.optInt("code");
                if (errorCode == 0) {
                    ToastUtils.showLong("注册成功");
                    // RESULT_OK reaches the caller of open() under its requestCode before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (40205 == errorCode) {
                    GeneralTools.showToast(TuanweiRegisterPersonalPager.this, "用户名不合法，请重新输入。");
                } else {
                    GeneralTools.showToast(TuanweiRegisterPersonalPager.this, "注册失败，请再次尝试。");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                // Without a network response, as after a timeout or lost connection, only the
                // dialog is dismissed and no message is shown.
                if (volleyError != null && volleyError.networkResponse != null) {
                    // A 401 or 403 is handed to LogicUtils for its expired-token alert, and a 400
                    // gets a toast. Other statuses show nothing.
                    if (volleyError.networkResponse.statusCode == 401 || volleyError.networkResponse.statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TuanweiRegisterPersonalPager.this);
                    } else if (volleyError.networkResponse.statusCode == 400) {
                        GeneralTools.showToast(TuanweiRegisterPersonalPager.this, "参数错误或账号已存在");
                    }
                }
            }
        };
        String url = AppHttpUrls.URL_TUANWEI_REGISTER;
        String body = new Gson().toJson(model);
        // Uses AppConfig.HTTP_TIMEOUT; the outcome arrives in one of the two listeners above.
        mRequestHelper.getJSONObject4PostWithBodyJsonString(
                url, body, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }
}
