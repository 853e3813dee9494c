/*
 * Shows one paged question-and-answer list that Volley fetches as JSON, with pull-to-refresh,
 * loading more when the last row is reached, and refreshing a single row after the user returns
 * from its detail screen. The view tree is inflated once in onCreate and reused by onCreateView,
 * so initViews has to run before any request is made. getDatas replaces the whole list from mUrl
 * with a count parameter appended. loadMoreMineDatas appends the page named by the response's
 * "next" field, and getSigleDatas swaps in the one clicked row when onResume finds a remembered
 * click. mNextUrl carries paging state between calls, and mIsLoading stops overlapping load-more
 * and refresh requests.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QAItemListAdapter;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * item Fragment
 */
public class MPSQAItemFragment extends Fragment {

	/**
	 * Argument key for the list url. The fragment appends a count parameter to it.
	 */
	public static final String QA_URL_KEY = "qa_url";
	/**
	 * Boolean argument that picks the list kind: it decides whether the detail screen gets the
	 * item's "id" or its "plane" field, which single-item endpoint is used, and which log prefix
	 * is written.
	 */
	public static final String QA_ISFIND_DATA = "is_find_data";
	/**
	 * Boolean argument that defaults to false; when true the empty text is greyed, the detail
	 * screen receives isAdmin, and every onResume reloads the whole list.
	 */
	public static final String QA_ADMIN_DATA = "is_admin_data";

	private VolleyRequestHelper mRequestHelper;
	private PullToRefreshListView mRefreshList;
	private LinearLayout mFooterView;
	private QAItemListAdapter mListAdapter;
	private MPSWaitDialog mDialog;
	private View mEmptyRootView;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewDes;
	private String mUrl;
	/**
	 * Next-page url taken from the last response's "next" field; an empty value or the text "null"
	 * means there are no more pages.
	 */
	private String mNextUrl;
	/**
	 * Set true before a load-more request and false when it finishes either way; while it is true,
	 * pull-to-refresh ends at once without sending a request.
	 */
	private boolean mIsLoading;
	private ArrayList<JSONObject> mListDatas;
	private RelativeLayout mRootLayout;
	private ListView mListView;
	private boolean isFindData;
	private boolean mIsAdmin;
	/**
	 * Static proxy shared by all instances; each fragment registers itself here on create and is
	 * removed in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class);


	/**
	 * 默认显示8条数据
	 */
	private int mItemCount = 8;

	/**
	 * 正在加载的 单条问答的id
	 */
	private int mClickID = -1;
	/**
	 * 正在加载的 单条问答的position
	 */
	private int mClickPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUrl = bundle.getString(QA_URL_KEY);
			isFindData = bundle.getBoolean(QA_ISFIND_DATA);
			mIsAdmin = bundle.getBoolean(QA_ADMIN_DATA, false);
		}
		listeners.addListener(this);
		// Inflated here rather than in onCreateView so the views exist before initViews wires them
		// and the first request starts.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.qa_item_fragment, null);
		initViews();
		// The first load runs without the wait dialog.
		getDatas(mUrl, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The same root view is returned whenever the fragment's view is re-created, so it must be
		// detached from any old parent first; adding a view that already has a parent throws
		// IllegalStateException.
		ViewGroup viewGroup = (ViewGroup) mRootLayout.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	private void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(mUrl);
		// Cancelling the dialog also cancels the request in flight through the helper.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mRefreshList = (PullToRefreshListView) mRootLayout.findViewById(R.id.mine_refresh_listview);

		mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);
		mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
		mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
		if (mIsAdmin) {
			mEmptyViewDes.setTextColor(Color.parseColor("#a8a8a8"));
		}
		mEmptyViewIcon.setVisibility(View.GONE);
		mListDatas = new ArrayList<JSONObject>();
		mListAdapter = new QAItemListAdapter(getActivity(), mListDatas, isFindData);
		mListView = mRefreshList.getRefreshableView();
		// The footer is added before setAdapter; older ListView versions reject addFooterView
		// after an adapter is set.
		mListView.addFooterView(mFooterView);
		mRefreshList.setEmptyView(mEmptyRootView);
		mListView.setAdapter(mListAdapter);

		mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a load-more is running, a pull only ends the refresh animation, so two
				// responses never race over mListDatas.
				if (mIsLoading) {
					mRefreshList.onRefreshComplete();
				} else {
					//下拉刷新时，默认8条
					mItemCount = 8;
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getDatas(mUrl, false);
				}
			}
		});

		mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// org.json's optString turns a JSON null into the text "null", so both forms mean
				// the last page has been reached.
				if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
					mFooterView.setVisibility(View.GONE);
				} else {
					if (!mIsLoading) {
						mIsLoading = true;
						mFooterView.setVisibility(View.VISIBLE);
						loadMoreMineDatas();
					}
				}
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObject != null) {
					Intent intent = new Intent(getActivity(), MPSZhiLiaoDetailPager.class);
                    /*
                    剔除headview
                     */
					mClickPosition = position - 1;
					// The item's own "id" is always kept for the single-row refresh, even when the
					// detail screen is given "plane".
					mClickID = jsonObject.optInt("id");
					intent.putExtra("dataid", isFindData ? jsonObject.optInt("id") : jsonObject.optInt("plane"));
					if (mIsAdmin) {
						intent.putExtra("isAdmin", true);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			}
		});
		setSuccessEmptyView();
	}


	/**
	 * Switches the fragment to another url and reloads; later pulls and admin resumes use this url
	 * too.
	 */
	public void refreshData(String url) {
		mUrl = url;
		getDatas(url, false);
	}

	/**
	 * isShow controls the wait dialog; a dialog that is still showing is dismissed first so that
	 * only one is ever visible.
	 */
	private void getDatas(String url, boolean isShow) {

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (isShow) {
			mDialog.show();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				if (response != null) {
					if (isFindData) {
						GeneralTools.dazhi("发现问答列表--->" + response.toString());
					} else {
						GeneralTools.dazhi("我的问答列表--->" + response.toString());
					}
					int count = response.optInt("count");
					mNextUrl = response.optString("next");
					// Cleared before filling so a refresh replaces the rows rather than appending;
					// a count of 0 leaves the list empty and shows the no-questions text.
					mListDatas.clear();
					if (count == 0) {
						setSuccessEmptyView();
					} else {
						JSONArray results = response.optJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject object = results.optJSONObject(i);
							mListDatas.add(object);
						}
					}
					mListAdapter.notifyDataSetChanged();
				} else {
					// A null response is treated the same as a network failure.
					setFailedEmptyView();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				setFailedEmptyView();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// Only 401 and 403 raise the expired-token alert; other failures only show the
					// network-error empty text.
					if (401 == statusCode || 403 == statusCode) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// An empty url falls back to the relation list endpoint; count is then appended with "&"
		// or "?", so ".../relation/?type=1&order=-last_update_time" becomes "...&count=8" and a
		// bare ".../relation/" becomes "...?count=8".
		String httpUrl = GeneralTools.isEmpty(url) ? (AppConfig.getHostV2() + "social/plane/relation/") : url;
		//拼接 获取指定条数
		httpUrl = httpUrl + (httpUrl.contains("?") ? "&" : "?") + "count=" + mItemCount;
		Log.e("广场", "广场url " + httpUrl);
		mRequestHelper.getJSONObject4Get(httpUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);

	}

	/**
	 * Appends the next page without touching the dialog or the empty view; the caller sets
	 * mIsLoading first, and both outcomes reset it and hide the footer.
	 */
	private void loadMoreMineDatas() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response != null) {
					mNextUrl = response.optString("next");
					JSONArray results = response.optJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject object = results.optJSONObject(i);
						mListDatas.add(object);
					}
					mListAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		// mNextUrl is requested as the server gave it, with no count appended.
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	private void setSuccessEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
		mEmptyViewDes.setText(ralrano.core.R.string.qa_no_new_questions);
	}

	private void setFailedEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}


	/**
	 * 获取单条问答最新数据
	 */
	private void getSigleDatas() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRefreshList.onRefreshComplete();
				if (response != null) {
					// Replaces the row in place at the remembered index, so scroll position and
					// the other rows are kept.
					mListDatas.remove(mClickPosition);
					mListDatas.add(mClickPosition, response);
					mListAdapter.notifyDataSetChanged();
					GeneralTools.dazhi("单条问答--->" + response.toString());
				}
				// Reset so the next onResume does not fetch the same row again.
				mClickID = -1;
				mClickPosition = -1;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GeneralTools.dazhi("单条问答失败--->");
				mRefreshList.onRefreshComplete();
				mClickID = -1;
				mClickPosition = -1;
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (401 == statusCode || 403 == statusCode) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// The endpoint depends on isFindData, and the id is appended directly: mClickID 42 gives
		// ".../social/plane/detail/42" or ".../social/plane/relation/detail/42".
		String httpUrl = null;
		if (isFindData) {
			httpUrl = AppConfig.getHostV2() + "social/plane/detail/" + mClickID;
		} else {
			httpUrl = AppConfig.getHostV2() + "social/plane/relation/detail/" + mClickID;
		}
		GeneralTools.dazhi("单条问答httpUrl--->" + httpUrl);
		mRequestHelper.getJSONObject4Get(httpUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		mFooterView.setVisibility(View.GONE);
		// Admin lists reload in full on every resume; other lists refresh only the clicked row,
		// and only when both a click id and a position were recorded.
		if (mIsAdmin) {
			getDatas(mUrl, false);
		} else if (mClickID != -1 && mClickPosition != -1) {
			getSigleDatas();
		}


	}

	@Override
	public void onDestroy() {
		// Removed from the static proxy so that it does not keep holding this destroyed fragment.
		listeners.removeListener(this);
		super.onDestroy();
	}
}
