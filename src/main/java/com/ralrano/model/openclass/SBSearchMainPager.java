/*
 * Searches courses by keyword and shows the results as a paged list. A tap on the search icon, or
 * a "keyword" extra at launch, calls getSearchListDatas, which fetches page one, replaces the list
 * and stores the server's next-page URL in mNextUrl. Scrolling to the bottom then calls
 * loadMoreSearchDatas, which appends pages until that URL is empty or "null", with mLoadingMore
 * allowing one page request at a time. onPause cancels requests and uses mReloadOnResume to rerun
 * an interrupted first-page search; a RESULT_OK return from the detail screen bumps the tapped
 * item's view count locally.
 */
package com.ralrano.model.openclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.modules.SBCollectEntity.CollectResults;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SBSearchMainPager extends BaseActivity implements View.OnClickListener, OnTaskRefreshListener {

	static {
		// Each instance adds itself here in initViews and removes itself in onDestroy;
		// onTaskRefresh reruns the current search.
		listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);
	};

	public static MPSMonitorProxy listeners;

	public static final String TAG = SBSearchMainPager.class.getSimpleName();

	private TextView mSearch_title;
	private ImageView mBackImg;
	private ImageView mSearchQuit;
	private ImageView mSearchIcon;
	private RelativeLayout mSearch_layout;
	private EditText mSearchEditText;
	private ListView mSearchList;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private SBCourseListAdapter mSearchAdapter;
	private List<CollectResults> mSearchListDatas;
	private LinearLayout mFooterView;
	/**
	 * Full next-page URL exactly as the server sent it; empty or the literal string "null" means
	 * no more pages.
	 */
	private String mNextUrl = "";// 下一页列表地址
	/**
	 * True while a next-page request is pending, so repeated onScroll calls at the bottom start no
	 * duplicate request.
	 */
	private boolean mLoadingMore = false;
	/**
	 * Set in onPause when the wait dialog was still showing, meaning a first-page search was cut
	 * off; onResume repeats it once.
	 */
	private boolean mReloadOnResume = false;
	public static final int REQUEST_VIEW = 0x11;
	/**
	 * Row tapped last, kept so onActivityResult can find the same item when the detail screen
	 * returns.
	 */
	private int mCurrentPosition = 0;// 当前选中的

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sb_search_main);
		initViews();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling drops the pending request and clears mLoadingMore, so a later scroll to the
		// bottom can ask for the next page again.
		mDialog = new MPSWaitDialog(SBSearchMainPager.this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						mLoadingMore = false;
					}
				});

		mSearch_layout = (RelativeLayout) findViewById(R.id.rl_search_layout);
		mSearchEditText = (EditText) findViewById(R.id.sb_search_input);
		mSearchEditText.setOnClickListener(this);
		mSearch_title = (TextView) findViewById(R.id.tv_search_title);
		// 返回键
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		// 搜索图标
		mSearchIcon = (ImageView) findViewById(R.id.img_search);
		// 退出编辑
		mSearchQuit = (ImageView) findViewById(R.id.img_quit_search);
		mBackImg.setOnClickListener(this);
		mSearchIcon.setOnClickListener(this);
		mSearchQuit.setOnClickListener(this);

		mSearchList = (ListView) findViewById(R.id.lv_search);
		// 脚布局
		mFooterView = (LinearLayout) LayoutInflater.from(SBSearchMainPager.this).inflate(R.layout.sb_list_footer,
				null);
		mFooterView.setVisibility(View.GONE);
		mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row, the footer once added, is on screen, e.g. first=15,
				// visible=6, total=21 (20 results plus footer); a list short enough to fit on
				// screen also triggers it.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						mFooterView.setVisibility(View.GONE);
						return;
					}
					mFooterView.setVisibility(View.VISIBLE);
					// The footer stays visible while the pending page loads, but no second request
					// starts.
					if (mLoadingMore) {
						return;
					}
					mLoadingMore = true;
					loadMoreSearchDatas();
				}
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentPosition = position;
				Intent intent = new Intent(SBSearchMainPager.this, SBCourseDetailPager.class);
				// The whole record goes to the detail screen as one JSON string extra.
				CollectResults itemData = mSearchAdapter.getItem(mCurrentPosition);
				String dataStr = new Gson().toJson(itemData).toString();
				intent.putExtra("data", dataStr);
				startActivityForResult(intent, REQUEST_VIEW);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
		mSearchList.addFooterView(mFooterView);
		mSearchListDatas = new ArrayList<CollectResults>();
		mSearchAdapter = new SBCourseListAdapter(this, mSearchListDatas);
		mSearchList.setAdapter(mSearchAdapter);
		// A launch keyword follows the user's path: clicking the input opens the search bar and
		// hides the back arrow, then clicking the icon runs the search.
		if (getIntent().getExtras() != null) {
			String kw = getIntent().getStringExtra("keyword");
			if (!TextUtils.isEmpty(kw)) {
				mSearchEditText.setText(kw);
				mSearchEditText.performClick();
				mSearchIcon.performClick();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return counts as a view; the count is raised locally, e.g. 12 becomes
		// 13, with no refetch, and any exception from the lookup is caught and printed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_VIEW) {
				try {
					CollectResults itemData = mSearchAdapter.getItem(mCurrentPosition);
					itemData.setViewCount(itemData.getViewCount() + 1);
					mSearchAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取搜索数据
	 */
	private void getSearchListDatas(String keyword) {
		// onPause reads this dialog's visibility to decide whether to rerun the search on resume.
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mSearch_title.setVisibility(View.VISIBLE);
				if (null != response) {
					SBCollectEntity datas = GeneralTools.convertJsonToObject(response.toString(),
							SBCollectEntity.class);
					// A new search replaces the list instead of appending and resets the next-page
					// URL, so later scrolls continue from this result set.
					mNextUrl = datas.getNext();
					mFooterView.setVisibility(View.GONE);
					mSearchListDatas.clear();
					mSearchListDatas.addAll(datas.getResults());
					int searchCount = datas.getCount();
					// Shows the server's total match count, not the rows loaded so far (at most 20
					// on page one).
					mSearch_title
							.setText(getString(R.string.tab_open_course_search_result, searchCount));
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mFooterView.setVisibility(View.GONE);
				if (null != error && null != error.networkResponse) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {// token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBSearchMainPager.this);
					}
				}
			}
		};
		try {
			// Percent-encodes spaces and non-ASCII text for the query string.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only page one is built here; later pages come from the server's next URL.
		String url = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=20&q=" + keyword;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 加载
	 */
	private void loadMoreSearchDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared on success and on error alike, so a failed page is retried by scrolling
				// to the bottom again.
				mLoadingMore = false;
				if (null != response) {
					SBCollectEntity datas = GeneralTools.convertJsonToObject(response.toString(),
							SBCollectEntity.class);
					mNextUrl = datas.getNext();
					mFooterView.setVisibility(View.GONE);
					mSearchListDatas.addAll(datas.getResults());
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingMore = false;
				if (null != error && null != error.networkResponse) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {// token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBSearchMainPager.this);
					}
				}
			}
		};
		// onScroll has already checked that the URL is neither empty nor "null".
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImg) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mSearchEditText) {
			// With the search bar already open, tapping the input clears the old results and title
			// before a new keyword is entered.
			if (mSearch_layout.getVisibility() == View.VISIBLE) {
				mSearch_title.setText("");
				mSearchListDatas.clear();
				mSearchAdapter.notifyDataSetChanged();
			} else {
				mSearch_layout.setVisibility(View.VISIBLE);
				mBackImg.setVisibility(View.GONE);
			}
		} else if (v == mSearchQuit) {
			mSearch_layout.setVisibility(View.GONE);
			mSearchEditText.setText("");
			mBackImg.setVisibility(View.VISIBLE);
			mSearch_title.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			mSearchListDatas.clear();
			mSearchAdapter.notifyDataSetChanged();
		} else if (v == mSearchIcon) {
			String keyword = mSearchEditText.getText().toString().trim();
			// Blank or whitespace-only input shows a toast and sends no request.
			if (!TextUtils.isEmpty(keyword)) {
				getSearchListDatas(keyword);
			} else {
				Toast.makeText(this, R.string.tab_open_course_search_toast, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReloadOnResume) {
			// Reset first; onPause sets it again only if this new search is interrupted in turn.
			mReloadOnResume = false;
			getSearchListDatas(mSearchEditText.getText().toString().trim());
		}
	}

	@Override
	protected void onPause() {
		// Pending requests are cancelled on pause, so a page still loading when the detail screen
		// opens is dropped. A search cancelled while its wait dialog showed runs again on resume.
		mRequestHelper.cancelRequest();
		mLoadingMore = false;
		mReloadOnResume = mDialog.isShowing();
		mDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onTaskRefresh() {
		getSearchListDatas(mSearchEditText.getText().toString().trim());
	}
}
