/*
 * Runs the admin-side search screen for zhiliao entries. Typed text, the keyboard search action,
 * each resume and a successful return from the question page all go through doSearchData, which
 * requests the first page of up to 20 results from the v2 search endpoint and replaces the list
 * rows. Stopping a scroll at the list end pages further through the next URL stored from each
 * response, and loadMoreDatas appends those rows. The mIsLoading flag is set only when a page load
 * starts and is cleared by each page callback, by the wait dialog's cancel and by every new
 * search; while it is set, typed text starts no search.
 */
package com.ralrano.model.zhiliao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.ZhiliaoSearchListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnThemeChangeListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 企业后台知了管理 -- 搜索页
 * 
 */
public class MPSZhiLiaoAdminSearchPager extends BaseActivity implements OnClickListener, OnScrollListener, OnThemeChangeListener {

	private static final String TAG = "MPSZhiLiaoAdminSearchPager";
	/**
	 * Request code for the question page; onActivityResult matches it to rerun the search after a
	 * RESULT_OK return.
	 */
	public static final int ASK_CALLBACK_CODE = 0;
	
	private LinearLayout mRootView;
	
	private Button mSearchCancelBtn;	// 取消按钮
	
	private TextView mSearchAskBtn;		// 可提交
	
	private EditText mSearchInput;		// 搜索关键字输入框

	private ListView mSearchList;
	
	private ZhiliaoSearchListAdapter mListAdapter;
	
	/**
	 * Rows shared with the adapter: doSearchData clears and refills them, loadMoreDatas appends,
	 * and notifyDataSetChanged follows each change.
	 */
	private List<JSONObject> mListData = new ArrayList<JSONObject>();
	
	private View mMoreView;
	
	/**
	 * True from the start of a page load until its callback runs, the wait dialog is cancelled or
	 * a new search begins; it blocks a second page load and searches from typing.
	 */
	private boolean mIsLoading;

	/**
	 * Refreshed on every scroll so onScrollStateChanged knows whether the list end is on screen
	 * when scrolling stops.
	 */
	private boolean mLastItemVisible;
	
	/**
	 * Next page URL from the latest response's next field; empty or the text "null" (what
	 * optString yields for a JSON null) means no further page.
	 */
	private String mNextUrl;
	
	private MPSWaitDialog mDialog;
	
	private VolleyRequestHelper mRequestHelper;
	
	/**
	 * Static proxy for theme-change listeners; this activity adds itself in initViews and removes
	 * itself in onDestroy.
	 */
	public static MPSMonitorProxy listeners;
	static {
		listeners = new MPSMonitorProxy(OnThemeChangeListener.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_zhiliao_adimin_search_pager);
		initViews();
	}
	
	protected void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the pending request and clears the loading flag, so a
		// later scroll or search is not blocked.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
				mIsLoading = false;
			}
		});
		mRootView = (LinearLayout) findViewById(R.id.root_view);
		mSearchInput = (EditText) findViewById(R.id.zhiliao_search_input);
		mSearchCancelBtn = (Button) findViewById(R.id.zhiliao_search_cancel_btn);
		mSearchAskBtn = (TextView) findViewById(R.id.zhiliao_search_ask_btn);
		mSearchList = (ListView) findViewById(R.id.zhiliao_search_list);
		mSearchList.setOnScrollListener(this);
		mSearchCancelBtn.setOnClickListener(this);
		mSearchAskBtn.setOnClickListener(this);
		mMoreView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		// Added with null data and as not selectable, so the footer cannot be clicked as an item.
		mSearchList.addFooterView(mMoreView, null, false);
		mListAdapter = new ZhiliaoSearchListAdapter(this, mListData);
		mSearchList.setAdapter(mListAdapter);
		
		mSearchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject mJSONObject = (JSONObject) parent.getItemAtPosition(position);
				// Skips any position that yields no JSON object rather than opening the detail
				// page without an id.
				if (mJSONObject == null) return;
				Intent intent = new Intent(MPSZhiLiaoAdminSearchPager.this, MPSZhiLiaoDetailPager.class);
				intent.putExtra("dataid", mJSONObject.optInt("id"));
				intent.putExtra("isAdmin", true);
				startActivity(intent);
			}
		});
		mSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s == null) return;
				if (mIsLoading) {// 数据正在加载中，先不搜索
					return;
				}
				// Each edit runs a search without the dialog; because doSearchData cancels the
				// helper's pending request first, each keystroke supersedes the last.
				doSearchData(false, s.toString());
			}
		});
		mSearchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keywords = mSearchInput.getText().toString().trim();
					// Searches the trimmed text with the wait dialog, then hides the keyboard;
					// returning false leaves the action unconsumed.
					doSearchData(true, keywords);
					
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
				}
				return false;
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// Reloads the first page for the current text on every resume, for example after returning
		// from a detail page; with no text this only resets state.
		doSearchData(true, mSearchInput.getText().toString().trim());
		super.onResume();
	}
	
	/**
	 * 动态搜索数据
	 */
	private void doSearchData(boolean isShowDialog, String keywords) {
		// Resets state before every search: the pending request is cancelled and the flag and
		// footer cleared, even when the keywords then turn out empty and the list keeps its rows.
		mRequestHelper.cancelRequest();
		mIsLoading = false;
		mMoreView.setVisibility(View.GONE);
		if (GeneralTools.isEmpty(keywords)) {
			return;
		}
		if (isShowDialog) {
			mDialog.show();
		}
		
		final Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any reply dismisses the dialog and shows the ask button; a non-null reply
				// replaces all rows with this first page and stores its next URL.
				mDialog.dismiss();
				mSearchAskBtn.setVisibility(View.VISIBLE);
				if (response != null) {
					mNextUrl = response.optString("next");
					JSONArray mResults = response.optJSONArray("results");
					mListData.clear();
					if (mResults != null && mResults.length() > 0) {
						for (int i = 0; i < mResults.length(); i++) {
							JSONObject mJSONObject = mResults.optJSONObject(i);
							mListData.add(mJSONObject);
						}
					}
					mListAdapter.notifyDataSetChanged();
				}
			}
		};
		
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mSearchAskBtn.setVisibility(View.VISIBLE);
				// A 401 or 403 reply shows the token-expired alert; other failures leave the
				// current rows untouched.
				if (null != error && null != error.networkResponse) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoAdminSearchPager.this);
						return;
					}
				}
			}
		};
		
		try {
			// Encodes for the query string, e.g. "a b" becomes "a+b", giving host +
			// "search/zhiliao/?q=a+b&type=plane&count=20".
			keywords = URLEncoder.encode(keywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = keywords.length() == 0 ? AppConfig.getHostV2() + "search/zhiliao/?order=-create_time&type=plane&count=20" : AppConfig.getHostV2() + "search/zhiliao/?q=" + keywords + "&type=plane&count=20";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
	}
	
	/**
	 * 滑动到最后时加载更多数据
	 */
	private void loadMoreDatas() {
		final Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// Rows are appended rather than replaced, and the next URL advances so the
					// following load fetches the page after this one.
					mNextUrl = response.optString("next");
					JSONArray mResults = response.optJSONArray("results");
					if(mResults != null && mResults.length() > 0) {
						for(int i = 0; i < mResults.length(); i++) {
							JSONObject mJSONObject = mResults.optJSONObject(i);
							mListData.add(mJSONObject);
						}
					}
					mListAdapter.notifyDataSetChanged();
				}
				// Cleared after every reply, even a null one, so the next scroll stop can page
				// again.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		};
		
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (null != error && null != error.networkResponse) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoAdminSearchPager.this);
						return;
					}
				}
			}
		};
		// Fetches the stored next URL; the caller has already set mIsLoading and shown the footer.
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, onSuccess, onError);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat clicks reported by GKUtils.isFastDoubleClick are dropped, so a page is not
		// opened twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mSearchCancelBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mSearchAskBtn) {
			Intent intent = new Intent(MPSZhiLiaoAdminSearchPager.this, MPSSendQuestionPager.class);
			intent.putExtra("keywords", mSearchInput.getText().toString().trim());
			// Passes the trimmed text as the question's keywords and waits for its result under
			// ASK_CALLBACK_CODE.
			startActivityForResult(intent, ASK_CALLBACK_CODE);
			overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState && mLastItemVisible) {
			// A page load starts only when scrolling stops with the end visible, a next URL exists
			// and none is running; otherwise the footer is hidden unless a load is in progress.
			if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
				mIsLoading = true;
				mMoreView.setVisibility(View.VISIBLE);
				loadMoreDatas();
			} else if (!mIsLoading) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end counts as visible when the shown rows reach the total, e.g. first 14 plus 6
		// visible against 20 total gives 20 >= 20; an empty list never counts.
		mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listeners.removeListener(this);
	}
	
	@Override
	public void onThemeChanged(int theme) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case ASK_CALLBACK_CODE:
			if (RESULT_OK == resultCode) {
				// Refreshes the first page without the dialog after a question was submitted.
				doSearchData(false, mSearchInput.getText().toString().trim());
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
