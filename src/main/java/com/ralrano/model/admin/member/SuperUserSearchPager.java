/*
 * Searches members or groups by keyword over HTTP and shows paged results in a list. A tapped row
 * either opens a detail screen or, in selection mode, is ticked so the choices can be returned to
 * the caller. onCreate reads the intent extras first, then finds the views, then wires the
 * listeners. The title's right button builds a first-page URL and calls getNetData. Scrolling to
 * the end while idle fetches the "next" URL from the last response and appends those rows.
 * mIsLoading, cleared on response, error or dialog cancel, stops the scroll listener from starting
 * a second page request while one is pending.
 */
package com.ralrano.model.admin.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.ralrano.adapters.SuperUserSearchListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the text watcher for the search box, and as the adapter's
 * callback for selection-count changes.
 */
public class SuperUserSearchPager extends BaseActivity implements View.OnClickListener, TextWatcher,
        SuperUserSearchListAdapter.UpdateSelecteStatus {
    public static final String TAG = "SuperUserSearchPager";
    public static final String FILTER_GROUP_ID = "filter_group_id";
    /**
     * Used both as an incoming extra (ids already chosen) and as the result extra when the
     * complete button is pressed.
     */
    public static final String SELECTED_IDS = "selected_ids";
    /**
     * The chosen rows travel as JSON strings rather than JSONObjects; initData parses them back
     * into mHistorySelectedJsonList.
     */
    public static final String SELECTED_JSONS = "selected_jsons";
    /**
     * Boolean extra; when true the adapter gets the history lists and the bottom selection bar is
     * shown.
     */
    public static final String SELECTE_MODE = "selecte_mode";
    private VolleyRequestHelper mRequestHelper;
    private SuperUserSearchListAdapter<JSONObject> mAdapter;
    private MPSWaitDialog mDialog;
    private ArrayList<String> mHistorySelectedIdList;
    /**
     * Created eagerly so the adapter receives a non-null list even when the SELECTED_JSONS extra
     * is absent.
     */
    private ArrayList<JSONObject> mHistorySelectedJsonList = new ArrayList<>();

    /**
     * Compared against the intent's flags, not an extra, in initData; any flags value other than
     * exactly 1 selects group search.
     */
    public static final int SEARCH_TYPE_MEMBER = 1;
    public static final int SEARCH_TYPE_GROUP = 2;

    /**
     * Stays -1 when the extra is absent; only a positive id sets isGroupFilter.
     */
    private int mFilterGroupId;
    private boolean isGroupFilter = false;
    private boolean isSelectedMode = false;

    private ImageView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private EditText mInputEdit;
    private TextView mSearchCountTv;
    private RelativeLayout mCheckBottomLayout;
    private Button mCheckCompleteBtn;
    private TextView mCheckCountTv;
    private TextView mEmptyView;
    private ListView mListView;
    private LinearLayout mMoreView;

    /**
     * Taken from the "next" field of the last response; the scroll listener treats an empty value
     * or the text "null" as no further page.
     */
    private String mNextPageUrl;
    private boolean mIsLoading;
    /**
     * Written by onScroll and read by onScrollStateChanged, so a page is requested only once
     * scrolling has stopped at the bottom.
     */
    private boolean mLastItemVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_user_member_search_pager);

        // Must run before bindViews, which reads isSelectedMode and uses mAdapter.
        initData();
        initViews();
        bindViews();
    }

    private void initData() {
        //load data
        if (getIntent() != null) {
            isSelectedMode = getIntent().getBooleanExtra(SELECTE_MODE, false);
            // May be null here; it is replaced with an empty list a few lines below.
            mHistorySelectedIdList = getIntent().getStringArrayListExtra(SELECTED_IDS);

            ArrayList<String> jsonStringList = getIntent().getStringArrayListExtra(SELECTED_JSONS);
            if (jsonStringList != null) {
                for (int i = 0; i < jsonStringList.size(); i++) {
                    try {
                        // An entry that fails to parse is logged and skipped, so this list can end
                        // up shorter than the id list.
                        mHistorySelectedJsonList.add(new JSONObject(jsonStringList.get(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mHistorySelectedIdList == null) {
                mHistorySelectedIdList = new ArrayList<>();
            }

            mFilterGroupId = getIntent().getIntExtra(FILTER_GROUP_ID, -1);
            // For example, an extra of 0, or a missing one (default -1), leaves group filtering
            // off.
            if (mFilterGroupId > 0){
                isGroupFilter = true;
            }

        }

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the dialog cancels the helper's requests and clears mIsLoading, so a later
        // scroll can try the next page again.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                });

        // The previously chosen ids and rows are passed to the adapter only in selection mode.
        if (!isSelectedMode) {
            mAdapter = new SuperUserSearchListAdapter<>(this, new ArrayList<JSONObject>(), isSelectedMode);
        } else {
            mAdapter = new SuperUserSearchListAdapter<>(this, new ArrayList<JSONObject>(), isSelectedMode, mHistorySelectedIdList, mHistorySelectedJsonList);
        }

        // 搜索类型 1 -> 人 2 -> 群
        if (getIntent().getFlags() == SEARCH_TYPE_MEMBER) {
            mAdapter.setmSearchType(SuperUserSearchListAdapter.SearchType.MEMBER);
        } else {
            mAdapter.setmSearchType(SuperUserSearchListAdapter.SearchType.GROUP);
        }
    }

    private void initViews() {
        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        mInputEdit = (EditText) findViewById(R.id.titlebar_input_edit);
        mSearchCountTv = (TextView) findViewById(R.id.search_count_tv);
        // Kept hidden until the first response arrives.
        mSearchCountTv.setVisibility(View.GONE);
        mCheckBottomLayout = (RelativeLayout) findViewById(R.id.member_select_result_layout);
        mCheckCompleteBtn = (Button) findViewById(R.id.member_select_complete_btn);
        mCheckCountTv = (TextView) findViewById(R.id.member_select_count_tv);

        mEmptyView = (TextView) findViewById(R.id.empty_tv);
        mEmptyView.setText(ralrano.core.R.string.user_search_empty);
        mEmptyView.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.matrial_list);

        // The footer is added here, before bindViews sets the adapter, which ListView required on
        // older platform versions.
        mMoreView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mMoreView);
    }

    private void bindViews() {

        if (isSelectedMode) {
            mCheckBottomLayout.setVisibility(View.VISIBLE);
            // Starts at 0; later values arrive through updateSelecteSize.
            mCheckCountTv.setText(getString(ralrano.core.R.string.super_user_member_select_count, 0));
        } else {
            mCheckBottomLayout.setVisibility(View.GONE);
        }

        mAdapter.setmUpdateSelecteStatus(this);
        mListView.setAdapter(mAdapter);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mInputEdit.addTextChangedListener(this);

        mCheckCompleteBtn.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectedMode) {
                    try {
                        // Wrapped in try so that a failed cast or a null item, such as the footer
                        // row, is only logged.
                        JSONObject json = (JSONObject) parent.getItemAtPosition(position);
                        String itemId = json.optString("id");
                        mAdapter.clickPosition(itemId, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //群组展开成员
                    if (mAdapter.getmSearchType() == SuperUserSearchListAdapter.SearchType.GROUP) {
                        JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                        Intent intent = new Intent(SuperUserSearchPager.this, SuperUserGroupMemberPager.class);
                        intent.putExtra("data", data != null ? data.toString() : "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    } else {
                        JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                        Intent intent;
                        intent = new Intent(SuperUserSearchPager.this, SuperNewUserMemberDetailPager.class);
                        intent.putExtra("data", data != null ? data.toString() : "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has come to rest with the last row on screen.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    boolean hasMore = !GeneralTools.isEmpty(mNextPageUrl) && !"null".equals(mNextPageUrl);
                    if (hasMore && !mIsLoading) {
                        mIsLoading = true;
                        mMoreView.setVisibility(View.VISIBLE);
                        getNetData(mNextPageUrl, true);
                    } else if (!mIsLoading) {
                        mIsLoading = false;
                        mMoreView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: first 10, visible 6, total 16 gives 16 >= 16, so true. The total
                // includes the footer row.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
    }

    /**
     * isLod true means this is a next-page load whose rows are appended; false means a fresh
     * search that replaces the list. The keyboard is hidden and the wait dialog shown before the
     * request.
     */
    private void getNetData(String url, final boolean isLod) {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                mDialog.dismiss();
                mIsLoading = false;
                try {
                    if (json != null) {
                        // Saved for the scroll listener to request the following page.
                        mNextPageUrl = json.optString("next");
                        int count = json.optInt("count");
                        ArrayList<JSONObject> data = GeneralTools.getResponseList(json, null);
                        // Passes true to clear old rows only for a fresh search.
                        mAdapter.update(data, !isLod);
                        mSearchCountTv.setVisibility(View.VISIBLE);
                        // Shows the server's total count, not the number of rows loaded so far.
                        mSearchCountTv.setText(String.format(getString(ralrano.core.R.string.user_search_cout), count));
                        if (mAdapter.getCount() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A null body only shows a toast; the list and next-page URL are left
                        // unchanged.
                        Toast.makeText(SuperUserSearchPager.this, ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mIsLoading = false;
                // A 401 or 403 shows the token-expired alert; every other failure just closes the
                // dialog.
                if (error != null && error.networkResponse != null) {
                    int stausCode = error.networkResponse.statusCode;
                    if (stausCode == 401 || stausCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserSearchPager.this);
                    }
                }
            }
        };
        String newUrl = url;
        if (isGroupFilter){
            // Appended with "&", so the URL must already carry a query string, as both search URLs
            // built in onClick do.
            newUrl = url + "&exclude_group=" + mFilterGroupId;
        }

        mRequestHelper.getJSONObject4Get(newUrl, AppConfig.HTTP_TIMEOUT, true, listener, error);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so a caller waiting for one receives RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so one press cannot start two searches or finish twice.
        if (GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == mTitleLeftBtn) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
        } else if (v == mTitleRightBtn) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
            JSONObject obj = new JSONObject();
            try {
                // Member search sends the trimmed keyword wrapped in JSON and URL-encoded in "s".
                // For example, input " ab " becomes {"keyword":"ab"}. Group search sends the raw
                // trimmed text in "q".
                obj.put("keyword", mInputEdit.getText().toString().trim());
                String url;
                if (mAdapter.getmSearchType() == SuperUserSearchListAdapter.SearchType.MEMBER) {
                    url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s=" + URLEncoder.encode(obj.toString());
                } else {
                    // Group search uses the V3 host, while member search uses the base host.
                    url = AppConfig.getHostV3() + "user/group/?count=15&q=" + URLEncoder.encode(mInputEdit.getText().toString().trim());
                }
                // false marks a fresh search, so the list is replaced rather than appended to.
                getNetData(url, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == mCheckCompleteBtn) {
            Intent intent = new Intent();
            // Returns the adapter's selected ids together with the selected rows as JSON strings,
            // under the same keys the screen accepts as input.
            intent.putExtra(SELECTED_IDS, mAdapter.getmSelectedItems());
            ArrayList<String> jsonString = new ArrayList<>();
            for (int i = 0; i < mAdapter.getmSelectedJsons().size(); i++) {
                jsonString.add(mAdapter.getmSelectedJsons().get(i).toString());
            }
            intent.putExtra(SELECTED_JSONS, jsonString);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The search button is enabled only when the box holds non-whitespace text, and its colour
        // shows that state.
        if (s.toString().trim().length() > 0) {
            mTitleRightBtn.setEnabled(true);
            mTitleRightBtn.setTextColor(Color.parseColor("#F56F0E"));
        } else {
            mTitleRightBtn.setEnabled(false);
            mTitleRightBtn.setTextColor(Color.parseColor("#808080"));
        }
    }

    @Override
    public void updateSelecteSize(int size) {
        if (mAdapter.getmSearchType() == SuperUserSearchListAdapter.SearchType.GROUP) {
            mCheckCountTv.setText(getString(ralrano.core.R.string.super_user_group_select_count, size));
        } else {
            mCheckCountTv.setText(getString(ralrano.core.R.string.super_user_member_select_count, size));
        }
    }
}
