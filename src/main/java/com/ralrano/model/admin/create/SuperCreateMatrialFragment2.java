/*
 * Lists a second set of server materials in the same paged, selectable way, and shares the
 * selection contract declared by SuperCreateMatrialFragment1. The first page loads on view
 * creation and on pull-to-refresh and replaces mListDatas. Scrolling to the end appends the page
 * named by the last response's "next" URL. Row taps toggle selection in the adapter and tell the
 * host activity to add or remove the item, subject to the chapter cap that the host's counts
 * provide.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateMatrialListAdapter;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCreateMatrialFragment2 extends Fragment {
    private static final String TAG = "SuperCreateMatrialFragment2";

	private LinearLayout mDialog;
	private VolleyRequestHelper mRequestHelper;
	private LinearLayout mFooterView;
	private PullToRefreshListView mPullRefreshView;
	private TextView mEmptyView;
	private SuperCreateMatrialListAdapter mAdapter;
	
	/**
	 * Same list object the adapter reads; it is refilled on a first-page load and extended by each
	 * later page.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();

	// 下一页url
	private String mNextPageUrl;
	// 是否正在请求数据
	private boolean mIsLoading;
	
	/**
	 * Null unless the activity implements the shared interface; without it, taps do nothing and
	 * the adapter is built without selection support.
	 */
	private SuperCreateMatrialFragment1.OnSelectedMatrialListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			if (activity instanceof SuperCreateMatrialFragment1.OnSelectedMatrialListener) {
				mListener = (SuperCreateMatrialFragment1.OnSelectedMatrialListener) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectedMatrialListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_add_matrial_frame, null);
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		mDialog = (LinearLayout) getView().findViewById(R.id.wait_dialog_root);
		// The overlay doubles as a cancel button: a tap hides it and drops the running request,
		// ignoring quick repeated taps.
		mDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				mDialog.setVisibility(View.GONE);
				mRequestHelper.cancelRequest();
			}
		});

		mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);
		
		mPullRefreshView = (PullToRefreshListView) getView().findViewById(R.id.matrial_refresh_list);
		ListView listView = mPullRefreshView.getRefreshableView();
		// The footer carries no data item, which is why the click handler sees null for its
		// position.
		listView.addFooterView(mFooterView);

		mEmptyView = (TextView) getView().findViewById(R.id.empty_tv);
		mEmptyView.setVisibility(View.GONE);
		
		// Adapter type argument is 1 here; the last argument reflects whether a listener exists.
		mAdapter = new SuperCreateMatrialListAdapter(getActivity(), mListDatas, 1, mRequestHelper, mListener != null);
		mPullRefreshView.setAdapter(mAdapter);
		
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skips the refresh while a next-page request is in flight, and closes the pull
				// header so it does not spin.
				if (mIsLoading) {
					mPullRefreshView.onRefreshComplete();
					return;
				}
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				getListDatas(false);
			}
		});

		// 滑到最后一项时加载下一页
		mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A missing "next" or the text "null" from a JSON null means the last page is
				// shown. Setting mIsLoading first keeps repeated callbacks from issuing duplicate
				// requests.
				if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
					mFooterView.setVisibility(View.GONE);
				} else {
					if (!mIsLoading) {
						mIsLoading = true;
						mFooterView.setVisibility(View.VISIBLE);
						loadMoreDatas();
					}
				}
			}
		});

		mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null) {
					return;
				}
				JSONObject json = (JSONObject) parent.getItemAtPosition(position);
				if (json == null) {
					return;
				}
				try {
					String id_Str = json.optString("id");
					
					// The limit applies only when adding. For example, with 2 existing chapters
					// the cap is 6, so a seventh pick is refused with a toast while removals still
					// work.
					if (!mAdapter.isSelectedAtPosition(id_Str)) { // 没有选
						if (mListener.hasSelectedCount() >= (8 - mListener.currentChapterCount())) {
							GeneralTools.showToast(getActivity(), ralrano.core.R.string.super_course_chapters_max);
							
							return;
						}
					}
					
					// The adapter's state is checked after toggling to decide the outcome. Items
					// here are reported to the host as type 0.
					mAdapter.clickPosition(id_Str);
					if (mAdapter.isSelectedAtPosition(id_Str)) {
						SuperMatrialEntity param = new SuperMatrialEntity();
						param.setMatrialType(0);
						param.setMatrialId(id_Str);
						param.setMatrialJson(json.toString());
						
						mListener.addMatrial(param);
					} else {
						mListener.removeMatrial(0, id_Str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The first load shows the wait overlay; refreshes hide it and rely on the pull header
		// instead.
		getListDatas(true);
	}

	/** 获取文件列表 */
	private void getListDatas(boolean isShoWait) {
		if (isShoWait) {
			mDialog.setVisibility(View.VISIBLE);
		} else {
			mDialog.setVisibility(View.GONE);
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.setVisibility(View.GONE);

				mPullRefreshView.onRefreshComplete();

				if (response != null) {
					mListDatas.clear();
					mNextPageUrl = response.optString("next");
					JSONArray array = response.optJSONArray("results");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							mListDatas.add(json);
						}
					}
					mAdapter.notifyDataSetChanged();
					// Distinguishes an empty result, which shows the empty text, from a null
					// response or request error, which shows the error text.
					if (mListDatas.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyView.setText(ralrano.core.R.string.material_all_empty);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
				} else { // 数据错误，请求错误/数据空
					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyView.setText(ralrano.core.R.string.material_all_error);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.setText(ralrano.core.R.string.material_all_error);
				
				mDialog.setVisibility(View.GONE);

				mPullRefreshView.onRefreshComplete();

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// An authorization failure (401 or 403) triggers the shared expired-token
					// alert instead of only the error text.
					if ((statusCode == 401) || (statusCode == 403)) {
						/* Token比变或失效 */
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		String url = AppConfig.getHost() + "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=1"; 
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/** 分页数据加载 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Clearing the flag in both listeners re-enables paging after every outcome.
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response != null) {
					mNextPageUrl = response.optString("next");
					JSONArray array = response.optJSONArray("results");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							mListDatas.add(json);
						}
						mAdapter.notifyDataSetChanged();
					}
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
					if ((statusCode == 401) || (statusCode == 403)) {
						/* Token比变或失效 */
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	@Override
	public void onDestroy() {
		// Stops any pending requests of this fragment's helper before teardown.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
