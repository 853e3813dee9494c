/*
 * Creates a member account from a form: the header holds name, phone, an optional username and an
 * organization, and an expandable list below it shows the required user attributes loaded from the
 * server. Every text change and organization pick runs checkInputParams, which enables the title
 * bar's right button only when all fields and required attributes are filled. The organization
 * comes back from a picker activity through onActivityResult. The right button posts everything to
 * a quickstart endpoint, and dealInviteResponse maps the reply's code to either an invite message
 * plus finishing with RESULT_OK, or an alert. An attribute request cut off by onPause is sent
 * again in onResume.
 */
package com.ralrano.model.admin.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserNewAddMemberAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.InviteTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the text watcher for every header field, and as the adapter's
 * CheckInputParams callback, so all validation goes through one method.
 */
public class SuperUserNewAddMemberPager extends BaseActivity implements View.OnClickListener, TextWatcher,
        SuperUserNewAddMemberAdapter.CheckInputParams {

    public static final String TAG = SuperUserNewAddMemberPager.class.getSimpleName();

    /**
     * Intent extra keys this screen reads to prefill the phone and name fields.
     */
    public static final String INVITE_PHONE = "phone";
    public static final String INVITE_NAME = "name";

    /**
     * Request code for the organization picker, matched in onActivityResult.
     */
    private static final int SELECTE_ORG = 1;

    private ImageView mLeftTitleImv;
    private TextView mRightTitleTv;
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mExpandableList;

    /**
     * Attribute rows shown as list groups, filled only by dealWithHttpResponse and read when
     * validating and building the request.
     */
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    private SuperUserNewAddMemberAdapter mListAdapter;

    /**
     * Group the user last toggled, or -1 before any click; used to collapse it so only one group
     * stays open.
     */
    private int mLastClickGroupPos = -1;

    private TextView mOrgNameTv;
    private EditText mNameEdt, mPhoneEdt;
    private RelativeLayout mOrgLayout, mUserNameLayout;
    private EditText mUserNameEdt;

    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;

    /**
     * Organization chosen in the picker; mSelectedId stays null until then, which keeps the submit
     * button disabled.
     */
    private String mOrgName = null;
    private String mSelectedId = null;
    private String mPhone = null, mName = null;
    
    private List<String> mGroupIdList = new ArrayList<String>();

    /**
     * Selection path returned by the picker and passed back to it on the next open, so it can
     * restore the earlier choice.
     */
    private ArrayList<String> mSelectLevelIds;

    /**
     * True while the attribute request is in flight; onPause copies it into mAttrRetry so onResume
     * knows to request again.
     */
    private boolean mAttrRequesting = false;
    private boolean mAttrRetry = false;

    private InputMethodManager mInputManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_user_add_pager);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initData must run before initViews, because initViews writes mName and mPhone into the
        // fields.
        initData();
        initViews();
        // The request needs mDialog and mRequestHelper, which initViews creates.
        getAttributeDatas(true);
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent both values stay null; getPhoneText still turns a null phone into an
        // empty string.
        if (intent != null) {
            mPhone = intent.getStringExtra(INVITE_PHONE);
            mName = intent.getStringExtra(INVITE_NAME);
            mPhone = mPhone == null ? "" : mPhone;
            mName = mName == null ? "" : mName;
        }
    }

    protected void initViews() {
        // The helper is keyed by TAG, and the dialog's cancel listener cancels it, so dismissing
        // the wait dialog by hand also drops the pending request.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mLeftTitleImv = (ImageView) findViewById(R.id.titlebar_left_btn);
        mRightTitleTv = (TextView) findViewById(R.id.titlebar_right_btn);

        LayoutInflater inflater = LayoutInflater.from(this);
        View extraHeadView = inflater.inflate(R.layout.v4_super_user_add_member_head, null);
        mNameEdt = (EditText) extraHeadView.findViewById(R.id.user_add_member_name_edt);
        mPhoneEdt = (EditText) extraHeadView.findViewById(R.id.user_add_member_phone_edt);
        mOrgLayout = (RelativeLayout) extraHeadView.findViewById(R.id.user_add_member_org_layout);
        mOrgNameTv = (TextView) extraHeadView.findViewById(R.id.filter_attr_name_tv);

        // The username row exists only for these two packages; otherwise mUserNameEdt stays null,
        // so every later use of it is behind the same package check.
        if (AppConfig.PKG_BASE.equals(AppConfig.getPackage())
                ||AppConfig.XMZ_PACKAGE.equals(AppConfig.getPackage())) {
            mUserNameLayout = (RelativeLayout)extraHeadView.findViewById(R.id.filter_username_layout);
            mUserNameLayout.setVisibility(View.VISIBLE);
            mUserNameEdt = (EditText)extraHeadView.findViewById(R.id.user_add_member_user_name_edt);
            mUserNameEdt.addTextChangedListener(this);
            extraHeadView.findViewById(R.id.user_line1).setVisibility(View.VISIBLE);
            extraHeadView.findViewById(R.id.user_line2).setVisibility(View.VISIBLE);
        }

        // Submit starts disabled and is only enabled by checkInputParams.
        mRightTitleTv.setTextColor(Color.parseColor("#b5b5b5"));
        mRightTitleTv.setClickable(false);
        
        mNameEdt.addTextChangedListener(this);
        mPhoneEdt.addTextChangedListener(this);
        mOrgNameTv.addTextChangedListener(this);

        // The watchers are already attached, so these setText calls run checkInputParams. That is
        // safe only because mListDatas is still empty and the adapter is not created yet: the loop
        // that reads mListAdapter does not run.
        mNameEdt.setText(mName);
        mPhoneEdt.setText(getPhoneText(mPhone));

        mOrgLayout.setOnClickListener(this);
        mLeftTitleImv.setOnClickListener(this);
        mRightTitleTv.setOnClickListener(this);
        // setOnClickListener makes the view clickable again, so the disabled state is restored.
        mRightTitleTv.setClickable(false);

        mRefreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.filter_attr_refresh_expand_list);
        // Pull-to-refresh is turned off; the wrapper is used only for its inner
        // ExpandableListView.
        mRefreshExpandListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mExpandableList = mRefreshExpandListView.getRefreshableView();

        mListAdapter = new SuperUserNewAddMemberAdapter(this, mListDatas);
        mListAdapter.setmCheckInputParams(this);
        // The form header scrolls with the list. Group positions in the click callback still count
        // only adapter groups.
        mExpandableList.addHeaderView(extraHeadView);
        mExpandableList.setAdapter(mListAdapter);
        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Always returns true, so the list's own expand and collapse never runs and only the
            // logic below toggles groups.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    final int attrType = mListDatas.get(groupPosition).optInt("type");
                    if (attrType == mListAdapter.TYPE_TEXT_INPUT || attrType == mListAdapter.TYPE_TIME) {
                        // 点击组件的disable期
                        return true;
                    }

                    mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so an opened option group is not covered.
                    mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (mExpandableList.isGroupExpanded(groupPosition)) {
                        mExpandableList.collapseGroup(groupPosition);
                    } else {
                        // Collapses the group opened before, so at most one group stays expanded
                        // from these clicks.
                        if (mLastClickGroupPos != groupPosition) {
                            if (mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
                                mExpandableList.collapseGroup(mLastClickGroupPos);
                            }
                        }
                        // Newer platforms use the animated expandGroup overload. Older ones expand
                        // without animation and then scroll the group into view with setSelection.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            mExpandableList.expandGroup(groupPosition, true);
                        } else {
                            mExpandableList.expandGroup(groupPosition);
                            mExpandableList.setSelection(groupPosition);
                        }
                    }
                    mLastClickGroupPos = groupPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Keeps only the ASCII digits of the prefilled phone, so "(012) 345-6789" becomes
     * "0123456789". Null or empty input gives an empty string.
     */
    private String getPhoneText(String phone) {
        String phoneText = "";
        if(null != phone && !"".equals(phone)){
            for (int i = 0; i < phone.length(); i++) {
                char c = phone.charAt(i);
                if (c >= '0' && c <= '9') {
                    phoneText += phone.charAt(i);
                }
            }
        }
        return phoneText;
    }

    /**
     * Dismissing first and then showing leaves one dialog visible when the method is called again,
     * for example from onResume.
     */
    private void getAttributeDatas(final boolean isShowDialog) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isShowDialog) {
            mDialog.show();
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                // Both listeners clear the in-flight flag before anything else, so a finished
                // request is not sent again after a pause.
                mAttrRequesting = false;
                mDialog.dismiss();
                if (jobj != null) {
                    dealWithHttpResponse(jobj);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAttrRequesting = false;
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // Only 401 and 403 produce feedback, a token-expired alert; other failures
                    // leave the list empty and show nothing.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserNewAddMemberPager.this);
                    }
                }
            }
        };
        mAttrRequesting = true;
        // Fetches attributes with fixed query values; only the first response page is used, and
        // next and previous are copied but never followed.
        String url = AppConfig.getHost() + "user/attribute/?sys=2&count=20";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }

    /**
     * Rows are appended and never cleared, so the list grows with each successful response that
     * reaches this method.
     */
    private void dealWithHttpResponse(JSONObject jObject) {
        try {
            JSONObject convertedJobj = convertAttributeJson(jObject);
            JSONArray jArray = convertedJobj.optJSONArray("results");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    mListDatas.add(jArray.optJSONObject(i));
                }
            }
            mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a reduced copy of the response with the paging fields and a filtered results array.
     * An entry without is_optional counts as false and is kept. Each kept copy has is_optional
     * forced to true. Example: results [{id:5,is_optional:false},{id:6,is_optional:true}] keeps
     * only id 5.
     */
    private JSONObject convertAttributeJson(JSONObject src) {
        if (null == src)
            return null;

        JSONObject tagJobj = new JSONObject();
        try {
            tagJobj.put("next", src.optString("next"));
            tagJobj.put("previous", src.optString("previous"));
            tagJobj.put("count", src.optInt("count"));

            JSONArray tagJarrs = new JSONArray();
            JSONArray newJArrs = src.optJSONArray("results");
            if (null != newJArrs) {
                for (int i = 0; i < newJArrs.length(); i++) {
                    JSONObject tagJobj2 = new JSONObject();
                    JSONObject newJobj = newJArrs.optJSONObject(i);

                    //当此条目可选时isoptional 为false时 才添加
                    boolean is_optional = newJobj.optBoolean("is_optional");
                    if (!is_optional) {
                        int type = newJobj.optInt("type");
                        tagJobj2.put("name", newJobj.optString("name"));
                        tagJobj2.put("type", type);
                        tagJobj2.put("id", newJobj.optInt("id"));
                        tagJobj2.put("is_optional", true);

                        // The id is also recorded as a string in mGroupIdList, in the same order
                        // as the kept rows.
                        mGroupIdList.add(newJobj.optString("id"));

                        JSONArray newOptions = newJobj.optJSONArray("options");

                        // Options are passed through as the same array object for the adapter to
                        // render.
                        tagJobj2.put("options", newOptions);

                        tagJarrs.put(tagJobj2);
                    }
                }
            }

            tagJobj.put("results", tagJarrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagJobj;
    }

    /**
     * Only redraws the list from the adapter's current state.
     */
    public void changeOrgNameLabel(String orgName) {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether the attribute request was still running, because cancelRequest stops
        // it and no listener will then clear the flag.
        mAttrRetry = mAttrRequesting;
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the attribute request at most once per pause; the flag is cleared before the
        // request so a later resume does not send it twice.
        if (mAttrRetry) {
            mAttrRetry = false;
            getAttributeDatas(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that GKUtils reports as a fast double click, so the picker does not open
        // twice and the invite is not sent twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mOrgLayout) {
            Intent intent = new Intent(this, SuperUserAddMemberOrgPager.class);
            intent.putStringArrayListExtra("org_select_ids", mSelectLevelIds);
            intent.putExtra("org_node_name", mOrgName);
            startActivityForResult(intent, SELECTE_ORG);
        } else if (v == mLeftTitleImv) {
            finish();
            // Leaves with the same exit animation as onBackPressed.
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
        } else if (v == mRightTitleTv) {
            // This branch only runs while checkInputParams has left the button clickable, which
            // requires an organization and all required fields.
            startInvite(true);
        }

    }

    private void startInvite(boolean isShowDialog) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isShowDialog) {
            mDialog.show();
        }

        // Removes spaces, plus signs and dashes, so "+86 138-0000" is sent as "861380000".
        String phone = mPhoneEdt.getText().toString();
        if (phone != null) {
            phone = phone.replaceAll(" ", "");
            phone = phone.replaceAll("\\+", "");
            phone = phone.replaceAll("-", "");
        }

        JSONArray inviteInfoJArry = getInviteInfo();

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                mDialog.dismiss();
                // The phone is read and cleaned again when the reply arrives, so the invite
                // message uses the field's current value.
                String phone = mPhoneEdt.getText().toString().trim();
                phone = phone.replaceAll(" ", "");
                phone = phone.replaceAll("\\+", "");
                phone = phone.replaceAll("-", "");
                dealInviteResponse(jobj, SuperUserNewAddMemberPager.this, mNameEdt.getText().toString().trim(), phone, AppConfig.getDomain());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserNewAddMemberPager.this);
                    }
                }
            }
        };
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // mSelectedId is set only by the picker, and it must be non-empty before the button can be
        // tapped.
        paramMap.put("org", Integer.parseInt(mSelectedId));
        paramMap.put("phone", phone == null ? "" : phone.trim());
        // For these two packages the typed username becomes the account; for others the account is
        // the cleaned phone number.
        if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
                || AppConfig.getPackage().equals(AppConfig.XMZ_PACKAGE)) {
            paramMap.put("account", mUserNameEdt.getText().toString().trim());
        } else {
            paramMap.put("account", phone == null ? "" : phone.trim());
        }

        paramMap.put("real_name", mNameEdt.getText().toString().trim());
        paramMap.put("attributes", inviteInfoJArry);

        String url = AppConfig.getHostV3() + "user/account/quickstart/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url, paramMap, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }

    /**
     * Builds one entry per attribute row with its numeric id and its answer taken from the
     * adapter's maps. Example: single-choice row "7" with selected ids ["3"] gives
     * {"id":7,"selected":[3]}. A choice row with no map entry gets an empty "selected" array.
     */
    private JSONArray getInviteInfo() {

        JSONArray jArray = new JSONArray();
        try {
            for (JSONObject jobj : mListDatas) {
                JSONObject optionJobj = new JSONObject();
                String attrId = jobj.optString("id");
                optionJobj.put("id", Integer.parseInt(attrId));

                JSONArray solJarr = new JSONArray();
                int attrType = jobj.optInt("type");
                if (attrType == mListAdapter.TYPE_MULT_CHOISE
                        || attrType == mListAdapter.TYPE_SING_CHOISE) {

                    ArrayList<String> strlist = mListAdapter.getmIdMaps().get(attrId);
                    if (null != strlist) {
                        for (int i = 0; i < strlist.size(); i++) {
                            String sel = strlist.get(i);
                            solJarr.put(Integer.parseInt(sel));
                        }
                    }
                    optionJobj.put("selected", solJarr);
                } else if (attrType == mListAdapter.TYPE_TEXT_INPUT) {
                    // If no text was entered, put receives null, and org.json then leaves the
                    // "text" key out.
                    optionJobj.put("text", mListAdapter.getmTextMaps().get(attrId));
                } else if (attrType == mListAdapter.TYPE_TIME) {
                    String[] datas = mListAdapter.getmDateMaps().get(attrId);
                    if (null != datas) {
                        // Only the first element of the stored date array is sent.
                        optionJobj.put("time", datas[0]);
                    }
                }

                jArray.put(optionJobj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or other requests only reach the superclass.
        if (requestCode == SELECTE_ORG && resultCode == RESULT_OK) {
            mSelectedId = data.getStringExtra("org_level_id");
            mSelectLevelIds = data.getStringArrayListExtra("org_select_ids");
            mOrgName = data.getStringExtra("org_node_name");
            // An empty name shows the hint string in a muted color; otherwise the chosen name is
            // shown in a dark color.
            if (GeneralTools.isEmpty(mOrgName)) {
                mOrgNameTv.setTextColor(Color.parseColor("#979797"));
                mOrgNameTv.setText(getString(ralrano.core.R.string.super_add_member_hint_2));
            } else {
                mOrgNameTv.setTextColor(Color.parseColor("#101010"));
                mOrgNameTv.setText(mOrgName);
            }
            // Setting the label already fired its text watcher, but mSelectedId was assigned just
            // before, so this pass sees the new selection as well.
            checkInputParams();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every watched field ends up here; the button state follows every keystroke.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkInputParams();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
    }


    /**
     * A reply without "code" reads as 0 and takes the success path, which still needs a "detail"
     * object. Codes that match no branch show nothing and leave the screen open.
     */
    public void dealInviteResponse(JSONObject jobj, Context context,
                                    String name, String phone, String domain) {
        if (jobj != null) {
            int code = jobj.optInt("code");
            if (code == 0) {
                JSONObject detailJobj = jobj.optJSONObject("detail");
                if (detailJobj == null) {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_contact_failed, context);
                    return;
                }
                String applink = detailJobj.optString("applink");
                String password = detailJobj.optString("password");
                // For this package the message takes four arguments and has no domain. An empty
                // applink is replaced by a fixed fallback link before sending.
                if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                    if(GeneralTools.isEmpty(applink)) {
                        applink = "http://invite.example/r/406/";
                    }
                    InviteTools.inviteStep2(phone, String.format(context.getString(ralrano.core.R.string.invite_message_eduqx), name, applink, phone, password), context);
                    setResult(RESULT_OK);
                    this.finish();
                } else {
                    // Both branches send the same five-argument message; they differ only in
                    // whether the fallback link replaces an empty applink.
                    if (!GeneralTools.isEmpty(applink)) {
                        InviteTools.inviteStep2(phone, String.format(context.getString(ralrano.core.R.string.invite_message_3), name, applink, phone, password, domain), context);
                        setResult(RESULT_OK);
                        this.finish();
                    } else {
                        applink = "http://invite.example/r/406/";
                        InviteTools.inviteStep2(phone, String.format(context.getString(ralrano.core.R.string.invite_message_3), name, applink, phone, password, domain), context);
                        setResult(RESULT_OK);
                        this.finish();
                    }
                }
            } else if (code == 40206) {
                if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
                        || AppConfig.getPackage().equals(AppConfig.XMZ_PACKAGE)) {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_member_has_exist, context);
                } else {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_member_has_exist2, context);
                }
            } else if (code == 40211) {
                JSONObject detailJobj = jobj.optJSONObject("detail");
                if (detailJobj == null) {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_contact_failed, context);
                    return;
                }
                String password = detailJobj.optString("password");
                String applink = detailJobj.optString("applink");
                if (!GeneralTools.isEmpty(applink)) {
                    InviteTools.inviteStep2(phone, String.format(context.getString(ralrano.core.R.string.invite_message_3), name, applink, phone, password, domain), context);
                    setResult(RESULT_OK);
                    this.finish();
                } else {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_link_empty, context);
                }
            } else if (code == 40205) {
                if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
                        || AppConfig.getPackage().equals(AppConfig.XMZ_PACKAGE)) {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_account_invalid, context);
                } else {
                    InviteTools.showAlertDialog(ralrano.core.R.string.invite_account_invalid2, context);
                }
            } else if (code == 4002) {
                InviteTools.showAlertDialog(ralrano.core.R.string.invite_server_error, context);
            } else if (code == 4001) {
                InviteTools.showAlertDialog(ralrano.core.R.string.invite_params_invalid, context);
            }
        } else {
            InviteTools.showAlertDialog(ralrano.core.R.string.invite_contact_failed, context);
        }
    }


    /**
     * Runs on every text change, after each organization pick, and when the adapter calls it. It
     * truncates the phone, checks each attribute row by type, and sets the submit button's color
     * and clickability to match the result.
     */
    @Override
    public boolean checkInputParams() {
        String phone = mPhoneEdt.getText().toString();
        // Cuts the phone to 11 characters. The setText here re-enters this method through
        // afterTextChanged, but at length 11 no second truncation happens, and the outer call then
        // reads the shortened text.
        if (phone.length() > 11) {
            Toast.makeText(this, ralrano.core.R.string.add_user_phone_error, Toast.LENGTH_SHORT).show();
            mPhoneEdt.setText(phone.substring(0, 11));
            mPhoneEdt.setSelection(11);
            phone = mPhoneEdt.getText().toString();
        }
        boolean checkOk = true;
        for (JSONObject jobj : mListDatas ){
            String attrId = jobj.optString("id");

            int attrType = jobj.optInt("type");
            // Text rows need a non-empty stored string, choice rows a non-empty id list, and time
            // rows a non-null, non-empty array. Rows of any other type are not checked.
            if (attrType == mListAdapter.TYPE_TEXT_INPUT) {
                if (!mListAdapter.getmTextMaps().containsKey(attrId)
                        || GeneralTools.isEmpty(mListAdapter.getmTextMaps().get(attrId))) {
                    checkOk = false;
                }
            } else if(attrType == mListAdapter.TYPE_SING_CHOISE
                    || attrType == mListAdapter.TYPE_MULT_CHOISE){

                if (!mListAdapter.getmIdMaps().containsKey(attrId)
                        || (mListAdapter.getmIdMaps().get(attrId).size() == 0)){
                    checkOk = false;
                }
            } else if (attrType == mListAdapter.TYPE_TIME) {
                if (!mListAdapter.getmDateMaps().containsKey(attrId)) {
                    checkOk = false;
                } else {
                    String[] datas = mListAdapter.getmDateMaps().get(attrId);
                    if (null == datas || 0 == datas.length) {
                        checkOk = false;
                    }
                }
            }
        }

        String name =  mNameEdt.getText().toString().trim();
        boolean canSelect = true;
        // The username is required only for the packages that show its row.
        if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
                ||AppConfig.getPackage().equals(AppConfig.XMZ_PACKAGE)) {
            if (TextUtils.isEmpty(mUserNameEdt.getText().toString().trim())) {
                canSelect = false;
            }
        }

        // All five conditions must hold. The orange color and clickable state together mark the
        // button as enabled, and the grey color and non-clickable state mark it as disabled.
        if (!GeneralTools.isEmpty(phone) && !GeneralTools.isEmpty(name) && !GeneralTools.isEmpty(mSelectedId) && checkOk && canSelect) {
            mRightTitleTv.setTextColor(Color.parseColor("#F56F0E"));
            mRightTitleTv.setClickable(true);
            return true;
        } else {
            mRightTitleTv.setTextColor(Color.parseColor("#b5b5b5"));
            mRightTitleTv.setClickable(false);
            return false;
        }
    }

}
