/*
 * An activity that runs a keyword search against the server, lists the JSON results, and loads
 * further pages as the user scrolls to the bottom. Each edit to the input starts a search with no
 * wait dialog, unless a page load is in flight. The IME search action starts one that shows the
 * wait dialog. Every search response replaces the list data and stores the server's "next" URL.
 * The scroll callbacks use that URL, together with mIsLoading and mLastItemVisible, to append the
 * following page. Tapping a result branches on its "type" field: news opens a detail screen
 * directly, while plane and notice results fetch a detail record first and then open the matching
 * screen.
 */
package com.ralrano.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.HomeSearchListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.listeners.OnThemeChangeListener;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.model.zhiliao.MPSSendQuestionPager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.modules.AirPlaneGetEntity;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面的搜索页
 */
public class MPSHomeSearchPager extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, OnTaskRefreshListener {
    /**
     * Simple class name, passed to AppConfig.getRequestHelper in initViews to obtain the request
     * helper this screen uses for all of its requests.
     */
    private static final String TAG = MPSHomeSearchPager.class
            .getSimpleName();

    /**
     * This proxy is shared across all instances because it is static. This activity is added in
     * initViews, and onDestroy removes only this one.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskRefreshListener.class, OnThemeChangeListener.class);

    private LinearLayout mRootView;
    /**
     * Its trimmed text feeds the IME search action, the ask screen's "keywords" extra, and the
     * refreshes in onActivityResult and onTaskRefresh; the text watcher passes the untrimmed text
     * instead.
     */
    private EditText mSearchInput;
    private Button mSearchCancelBtn;
    private TextView mSearchAskBtn;
    private ImageView mLine;
    /**
     * mPromptlayout is made visible in initViews and hidden once any search answers or fails;
     * mAskLayout is shown at that same moment, except for one configured package.
     */
    private RelativeLayout mAskLayout, mPromptlayout;
    private LinearLayout mNewsIconLayout;

    private ListView mSearchList;
    /**
     * List footer row that is visible only while a next-page request started from
     * onScrollStateChanged is pending.
     */
    private View mMoreView;

    /** 翻页地址 **/
    private String mNextUrl;
    /** 是否滑动到了最后一个 */
    private boolean mLastItemVisible;
    /** 是否在加载更多 */
    private boolean mIsLoading;

    /**
     * The list handed to the adapter; doSearchData clears and refills it, loadMoreDatas appends to
     * it, and each of them calls notifyDataSetChanged afterwards.
     */
    private List<JSONObject> mListData;
    private HomeSearchListAdapter mListAdapter;
    /**
     * One helper serves searches, page loads and the detail fetches for tapped items, so the
     * cancelRequest call at the start of doSearchData goes to the same helper all of these use.
     */
    private VolleyRequestHelper mRequestHelper;

    private MPSWaitDialog mDialog;

    /**
     * Container of the tag labels; hidden for one configured package and shown for all others.
     */
    private View mWenDaLayout;
    private TextView mWendaTv, mNoticeTv, mCourseTv, mNewsTv;

    /**
     * setContentView must run before initViews, because initViews looks up every view by id in
     * this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_home_search_pager);
        initViews();
    }

    /**
     * Registers this activity with the static proxy, builds the wait dialog, binds the views and
     * applies colors and package-specific labels. It then wires the list footer, the adapter and
     * the click, scroll, text and editor listeners.
     */
    protected void initViews() {

        // Paired with removeListener in onDestroy, so the shared static proxy holds this instance
        // only between creation and destruction.
        listeners.addListener(this);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                // A user who cancels the dialog also cancels the pending request. Clearing
                // mIsLoading lets a later scroll to the bottom start a page load again.
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });

        mRootView = (LinearLayout) findViewById(R.id.root_view);
        mSearchInput = (EditText) findViewById(R.id.home_search_input);
        mSearchCancelBtn = (Button) findViewById(R.id.home_search_cancel_btn);
        mSearchAskBtn = (TextView) findViewById(R.id.home_search_ask_btn);
        mAskLayout = (RelativeLayout) findViewById(R.id.home_search_ask_layout);
        mPromptlayout = (RelativeLayout) findViewById(R.id.home_search_prompt_layout);
        mSearchList = (ListView) findViewById(R.id.home_search_list);
        mNewsIconLayout = (LinearLayout) findViewById(R.id.news_icon_layout);

        mWendaTv = (TextView) findViewById(R.id.search_wenda_tv);
        mNoticeTv = (TextView) findViewById(R.id.search_notice_tv);
        mCourseTv = (TextView) findViewById(R.id.search_course_tv);
        mNewsTv = (TextView) findViewById(R.id.search_news_tv);
        mLine = (ImageView) findViewById(R.id.line_img);
        // All four tag labels and the divider line take the configured text color, so they match
        // the app's theme.
        mWendaTv.setTextColor(AppColorConfig.TEXT_COLOR);
        mNoticeTv.setTextColor(AppColorConfig.TEXT_COLOR);
        mCourseTv.setTextColor(AppColorConfig.TEXT_COLOR);
        mNewsTv.setTextColor(AppColorConfig.TEXT_COLOR);
        mLine.setBackgroundColor(AppColorConfig.TEXT_COLOR);

        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            mNewsIconLayout.setVisibility(View.VISIBLE);
            mWendaTv.setText("智库");
        }

        if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
            mWendaTv.setText("答疑解惑");
        }

        // The prompt stays up until the first search response or error hides it.
        mPromptlayout.setVisibility(View.VISIBLE);

        mWenDaLayout = findViewById(R.id.wenda_tag_layout);
        if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
            mWenDaLayout.setVisibility(View.GONE);
        } else {
            mWenDaLayout.setVisibility(View.VISIBLE);
        }

        // Only the cancel button and the ask layout are routed through onClick; list rows use the
        // item listener below.
        mSearchCancelBtn.setOnClickListener(this);
        mAskLayout.setOnClickListener(this);

        // 加载更多
        mMoreView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer starts hidden. It is added before setAdapter, which older Android versions
        // require for ListView footers.
        mMoreView.setVisibility(View.GONE);
        mSearchList.addFooterView(mMoreView);
        mSearchList.setOnScrollListener(this);

        mListData = new ArrayList<JSONObject>();
        mListAdapter = new HomeSearchListAdapter(this, mListData, mRequestHelper);
        mSearchList.setAdapter(mListAdapter);
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // addFooterView(view) registers the footer with null data, so tapping the footer
                // row yields null here and the tap is ignored.
                JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
                if (null == obj) {
                    return;
                }

                // Dispatch is by the result's "type" string; types other than the four checked
                // below do nothing.
                String type = obj.optString("type");
                if ("course".equals(type)) {
                    String id1 = obj.optString("usertask_id");
                    // Android's optString returns the text "null" for a JSON null value, so both
                    // an absent or empty id and a JSON null lead to the no-permission alert.
                    if (GeneralTools.isEmpty(id1) || "null".equals(id1)) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                                MPSHomeSearchPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                null);
                        builder.create().show();
                        return;
                    }

                } else if ("news".equals(type)) {
                    Intent intent = new Intent(MPSHomeSearchPager.this,
                            MPSNewsDetailPager.class);
                    Bundle bundle = new Bundle();
                    // optInt falls back to 0 when "id" is missing or not numeric, so the detail
                    // screen then receives news_id 0.
                    bundle.putInt("news_id", obj
                            .optInt("id", 0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("plane".equals(type)) {
                    String id1 = obj.optString("id");
                    // Detail URL of the form host + "social/plane/" + id + "/"; for example, id 7
                    // gives "<host>social/plane/7/". Both callbacks below dismiss the wait dialog
                    // shown next.
                    String url = AppConfig.getHost() + "social/" + "plane/" + id1 + "/";
                    mDialog.show();

                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is copied into an AirPlaneGetEntity with one result;
                            // only that result's id is passed on, as "dataid", to the detail
                            // screen.
                            mDialog.dismiss();
                            if (response != null) {
                                JSONObject owner_info = response.optJSONObject("owner_info");
                                AirPlaneGetEntity obj = new AirPlaneGetEntity();
                                List<AirPlaneGetEntity.AirPlaneResults> datas = new ArrayList<AirPlaneGetEntity.AirPlaneResults>();
                                List<AirPlaneGetEntity.AirPlaneImages> datasImg = new ArrayList<AirPlaneGetEntity.AirPlaneImages>();
                                AirPlaneGetEntity.OwnerInfo info = new AirPlaneGetEntity().new OwnerInfo();
                                info.setAccount_name(owner_info.optString("account_name"));
                                info.setApproved_status(owner_info.optInt("approved_status"));
                                info.setEmail(owner_info.optString("email"));
                                info.setIcon(owner_info.optString("icon"));
                                info.setId(owner_info.optInt("id"));
                                info.setPhone(owner_info.optString("phone"));
                                info.setReal_name(owner_info.optString("real_name"));
                                info.setRole(owner_info.optInt("role"));
                                JSONArray array = response.optJSONArray("images");
                                for (int i = 0; i < array.length(); i++) {
                                    AirPlaneGetEntity.AirPlaneImages airPlaneImages = new AirPlaneGetEntity().new AirPlaneImages();
                                    JSONObject object = array.optJSONObject(i);
                                    airPlaneImages.setImage(object.optString("image"));
                                    // Each image's order is its array index as text, so the third
                                    // image gets "2".
                                    airPlaneImages.setOrder("" + i);
                                    datasImg.add(airPlaneImages);
                                }
                                AirPlaneGetEntity.AirPlaneResults results = new AirPlaneGetEntity().new AirPlaneResults();
                                results.setId(response.optInt("id"));
                                results.setTitle(response.optString("title"));
                                results.setContent(response.optString("content"));
                                results.setCreate_time(response.optString("create_time"));
                                results.setImages(datasImg);
                                results.setOwner_info(info);
                                results.setIs_anonymous(response.optString("is_anonymous"));
                                datas.add(results);
                                obj.setResults(datas);
                                Intent intent = new Intent(MPSHomeSearchPager.this,
                                        MPSZhiLiaoDetailPager.class);
                                // The entity holds exactly the one result added just above, so
                                // index 0 is that result.
                                int id = obj.getResults().get(0).getId();
                                intent.putExtra("dataid", id);
                                startActivity(intent);
                            }
                        }
                    };

                    Response.ErrorListener errListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only HTTP 401 and 403 produce feedback, in the form of the
                            // token-expired alert; other failures just close the dialog.
                            mDialog.dismiss();
                            if (null != error && null != error.networkResponse) {
                                int code = error.networkResponse.statusCode;
                                if (code == 401 || code == 403) {
                                    LogicUtils.getInstance()
                                            .showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                                }
                            }
                        }
                    };
                    mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errListener);
                } else if ("notice".equals(type)) {
                    // A notice needs both an "extra" object and a usable notice_result_id inside
                    // it; if either is missing, the same no-permission alert is shown as for
                    // courses.
                    JSONObject extra = obj.optJSONObject("extra");
                    if (extra == null) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                                MPSHomeSearchPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                null);
                        builder.create().show();
                        return;
                    }
                    // Declared final because the response listener below captures it for the
                    // bundle.
                    final String noticeResultId = extra
                            .optString("notice_result_id");
                    if (GeneralTools.isEmpty(noticeResultId) || "null".equals(noticeResultId)) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                                MPSHomeSearchPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                null);
                        builder.create().show();
                        return;
                    }
                    final String noticeId = obj.optString("id");
                    final String task = extra.optString("task");
                    final String submitRatioId = obj.optString("usertask_id");
                    final int noticeStatus = extra.optInt("status");
                    final int ratio = obj.optInt("ratio");
                    // For example, notice id 12 with task 5 gives
                    // "<host>survey/notice/12/?task=5".
                    String url = AppConfig.getHost() + "survey/" + "notice/" + noticeId
                            + "/?task=" + task;
                    mDialog.show();

                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resObj) {
                            mDialog.dismiss();
                            if (resObj != null) {
                                Gson gson = new Gson();
                                // The parsed entity only decides whether to navigate; the bundle
                                // carries the raw response string, not the entity.
                                NoticeEntityNew noticeEntity = gson.fromJson(resObj.toString(),
                                        NoticeEntityNew.class);
                                if (noticeEntity != null) {
                                    Intent intent = new Intent(MPSHomeSearchPager.this,
                                            ActionNoticePager.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("notice_entity", resObj.toString());
                                    bundle.putString("notice_result", noticeResultId);
                                    bundle.putString("notice_id", noticeId);
                                    bundle.putString("notice_submit_ratio_id",
                                            submitRatioId);
                                    bundle.putString("notice_task", task);
                                    bundle.putInt("ratio", ratio);
                                    // 状态为 4 或 3 时不可编辑
                                    if (4 == noticeStatus
                                            || 3 == noticeStatus) {
                                        bundle.putBoolean("notice_editable", false);
                                    } else {
                                        bundle.putBoolean("notice_editable", true);
                                    }
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else {
                                // A null response shows a short toast instead of opening the
                                // notice screen.
                                Toast.makeText(MPSHomeSearchPager.this,
                                        ralrano.core.R.string.learn_record_null_tip,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    Response.ErrorListener errListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            if (null != error && null != error.networkResponse) {
                                int code = error.networkResponse.statusCode;
                                if (code == 401 || code == 403) {
                                    LogicUtils.getInstance()
                                            .showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                                }
                            }
                        }
                    };
                    mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errListener);
                }

            }
        });

        // Every edit to the input starts a search without the wait dialog, so results follow the
        // typing as it happens.
        mSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == s) {
                    return;
                }
                // This skip applies only to the text watcher: while a page load is pending, edits
                // do not start a search, which would otherwise cancel that load through
                // doSearchData. The IME search action does not check this flag.
                if (mIsLoading) {
                    return;
                }

                doSearchData(false, s.toString());
            }
        });

        // 触发搜索
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored. Returning false leaves the default editor
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchInput.getText().toString().trim();
                    doSearchData(true, keyword);

                    // 隐藏虚拟键盘
                    InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(mSearchInput.getWindowToken(),
                            0);
                }

                return false;
            }
        });
    }

    /**
     * 搜索数据
     */
    private void doSearchData(final boolean showWaitDlg, String k) {
        // Any pending request on the shared helper, including a page load, is cancelled first.
        // mIsLoading and the footer are reset so that they stay consistent with no load running.
        mRequestHelper.cancelRequest();
        mIsLoading = false;
        mMoreView.setVisibility(View.GONE);
        // showWaitDlg is true only for the IME search action. The callbacks also use it to decide
        // when to toast: failure toasts appear only for searches started without the dialog.
        if (showWaitDlg) {
            mDialog.show();
        }

        String url;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                // Dismissed unconditionally, since the same listener serves searches that showed
                // the dialog and searches that did not.
                mDialog.dismiss();
                if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
                    mAskLayout.setVisibility(View.GONE);
                } else {
                    mAskLayout.setVisibility(View.VISIBLE);
                }
                mPromptlayout.setVisibility(View.GONE);
                if (obj != null) {
                    // optString yields "" for a missing key and "null" for a JSON null;
                    // onScrollStateChanged treats both as "no further page".
                    mNextUrl = obj.optString("next");

                    GeneralTools.dazhi("search---->" + obj);

                    // 解析数据
                    mListData.clear();

                    JSONArray jsonarray = obj.optJSONArray("results");
                    if (null == jsonarray) {
                        return;
                    }

                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonarray.optJSONObject(i).optString("type");
                        mListData.add(jsonarray.optJSONObject(i));
                    }

                    // The ask button's label depends on whether this search found at least one
                    // result.
                    if (jsonarray.length() > 0) {
                        mSearchAskBtn.setText(ralrano.core.R.string.home_search_add_question);
                    } else {
                        mSearchAskBtn.setText(ralrano.core.R.string.home_search_add_question1);
                    }

                    mListAdapter.notifyDataSetChanged();

                } else {
                    // A null body raises the failure toast only for searches started without the
                    // dialog.
                    if (!showWaitDlg) {
                        GeneralTools.showToast(MPSHomeSearchPager.this,
                                ralrano.core.R.string.home_search_failed);
                    }
                }
            }

        };
        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
                    mAskLayout.setVisibility(View.GONE);
                } else {
                    mAskLayout.setVisibility(View.VISIBLE);
                }
                mPromptlayout.setVisibility(View.GONE);
                // On failure the ask button always shows the label for the no-results case.
                mSearchAskBtn.setText(ralrano.core.R.string.home_search_add_question1);

                if (null != error && null != error.networkResponse) {
                    int code = error.networkResponse.statusCode;
                    // An expired token shows its alert and returns before any failure toast.
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                        return;
                    }
                }
                if (!showWaitDlg) {
                    GeneralTools.showToast(MPSHomeSearchPager.this, ralrano.core.R.string.home_search_failed);
                }
                if (!showWaitDlg) {
                    GeneralTools.showToast(MPSHomeSearchPager.this, ralrano.core.R.string.home_search_failed);
                }
            }
        };

        try {
            // UTF-8 is a charset every Java platform must support, so this encoding succeeds and
            // the catch is not reached in practice.
            k = URLEncoder.encode(k, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty keyword is sent as a single space, so the "q" parameter always has content; for
        // example, a cleared input gives "?q= &count=20".
        if (k.length() == 0) {
            k = " ";
        }
        /** 搜索接口 */
        url = AppConfig.getHostV2() + "search/zhiliao/"
                + "?q=" + k + "&count=20";
        GeneralTools.dazhi("搜索接口---" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener,
                errListener);
    }

    /**
     * Requests the page at mNextUrl and appends its results to the list. onScrollStateChanged sets
     * mIsLoading and shows the footer before calling this; both callbacks clear the flag and hide
     * the footer again.
     */
    private void loadMoreDatas() {
        // 解析数据
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {
                // Reset on both the success and error paths, so that the next scroll to the bottom
                // can request again.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);

                if (obj != null) {
                    // Replaced with each page, so the last page's missing or null "next" stops
                    // further loads.
                    mNextUrl = obj.optString("next");
                    JSONArray jsonarray = obj
                            .optJSONArray("results");
                    if (null == jsonarray) {
                        return;
                    }
                    // Appended rather than replaced, so earlier pages stay above the new rows.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        mListData.add(jsonarray.optJSONObject(i));
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);

                if (null != error && null != error.networkResponse) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        // Only 401 and 403 give feedback; any other error just hides the footer.
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSHomeSearchPager.this);
                    }
                }
            }
        };

        // 获取数据

        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener,
                errListener);
    }

    @Override
    public void onBackPressed() {
        // Ends with the same exit animation pair that the cancel button uses in onClick.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Clicks that GKUtils.isFastDoubleClick rejects are ignored, so a quick second tap does
        // not finish the activity twice or start the ask screen twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mSearchCancelBtn) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                    R.anim.v4_anim_right_out_3s);
        } else if (v == mAskLayout) {
            // The ask screen receives the trimmed search text as "keywords". Its result comes back
            // through onActivityResult under ASK_CALLBACK_CODE.
            Intent intent = new Intent(this, MPSSendQuestionPager.class);
            intent.putExtra("keywords", mSearchInput.getText().toString().trim());
            startActivityForResult(intent, ASK_CALLBACK_CODE);
            overridePendingTransition(R.anim.v4_anim_bottom_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page load starts only when scrolling settles with the last row visible, a real next
        // URL present and no load already pending. For example, an idle state at the bottom with
        // next set and mIsLoading false shows the footer and calls loadMoreDatas.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {

                if (!mIsLoading) {
                    mIsLoading = true;

                    mMoreView.setVisibility(View.VISIBLE);
                    loadMoreDatas();
                }
            } else {
                // With no next URL there is nothing left to load, so the flag and the footer are
                // reset.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row. For example, first 10 plus visible 10 against a
        // total of 20 marks the last row as visible, while a total of 0 never does.
        if (totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLastItemVisible = true;
        } else {
            mLastItemVisible = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only this instance from the shared proxy; other registered listeners stay.
        listeners.removeListener(this);
    }

    /**
     * Request code for the ask screen, checked in onActivityResult.
     */
    public static final int ASK_CALLBACK_CODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回到该页面的时候需要更新数据
        if (requestCode == ASK_CALLBACK_CODE && resultCode == RESULT_OK) {
            String keyword = mSearchInput.getText().toString().trim();
            doSearchData(false, keyword);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTaskRefresh() {
        Log.v("tbp", "ontask search refresh");
        String keyword = mSearchInput.getText().toString().trim();
        doSearchData(false, keyword);
    }
}
