/*
 * Shows a paged list of materials fetched as JSON from the server and lets the host activity pick
 * some of them. The first page is requested when the view is created and again on pull-to-refresh,
 * and it replaces the list. Reaching the last row follows the server's "next" URL and appends that
 * page. mListDatas is shared with the adapter, so each change is followed by notifyDataSetChanged.
 * Tapping a row toggles its selection in the adapter and reports the change to the attached
 * listener, which also supplies the counts that cap how many items can be picked.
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

public class SuperCreateMatrialFragment1 extends Fragment {
    private static final String TAG = "SuperCreateMatrialFragment1";

	private LinearLayout mDialog;
	private VolleyRequestHelper mRequestHelper;
	private LinearLayout mFooterView;
	private PullToRefreshListView mPullRefreshView;
	private TextView mEmptyView;
	private SuperCreateMatrialListAdapter mAdapter;
	
	/**
	 * Backing list handed to the adapter by reference; first-page loads clear and refill it, later
	 * pages append to it.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();

	// 下一页url
	private String mNextPageUrl;
	// 是否正在请求数据
	private boolean mIsLoading;
	
	/**
	 * Stays null when the activity does not implement the interface; then row taps are ignored and
	 * the adapter is told no listener is attached.
	 */
	private OnSelectedMatrialListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			if (activity instanceof OnSelectedMatrialListener) {
				mListener = (OnSelectedMatrialListener) activity;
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
		// Tapping the wait overlay hides it and cancels the pending request; the double-click
		// guard drops rapid repeat taps.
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
		// The footer is added without a data item, so a tap on it yields null from
		// getItemAtPosition and the click handler returns early.
		listView.addFooterView(mFooterView);

		mEmptyView = (TextView) getView().findViewById(R.id.empty_tv);
		mEmptyView.setVisibility(View.GONE);
		
		// The last argument tells the adapter whether a listener is attached, so selection only
		// matters when someone receives it.
		mAdapter = new SuperCreateMatrialListAdapter(getActivity(), mListDatas, 0, mRequestHelper, mListener != null);
		mPullRefreshView.setAdapter(mAdapter);
		
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh started while a next-page load is running is ended at once, so the two
				// responses cannot both rewrite mListDatas.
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
				// The literal text "null" also counts as no next page, because optString returns
				// that text when the server sends a JSON null for "next". mIsLoading is set before
				// the request, so repeated last-item callbacks start only one page load.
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
					// Only a new selection is checked against the cap; deselecting is always
					// allowed. The cap is 8 minus the chapters already present: with 3 chapters
					// and 5 items picked, 5 >= 8 - 3, so the toast is shown and nothing changes.
					if (!mAdapter.isSelectedAtPosition(id_Str)) { // 没有选
						if (mListener.hasSelectedCount() >= (8 - mListener.currentChapterCount())) {
							GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_course_chapters_max));
							
							return;
						}
					}
					
					// clickPosition toggles the id, so the state is read again afterwards to
					// choose between add and remove. Items from this list are reported with type
					// 1.
					mAdapter.clickPosition(id_Str);
					if (mAdapter.isSelectedAtPosition(id_Str)) {
						SuperMatrialEntity param = new SuperMatrialEntity();
						param.setMatrialType(1);
						param.setMatrialId(id_Str);
						param.setMatrialJson(json.toString());
						
						mListener.addMatrial(param);
					} else {
						mListener.removeMatrial(1, id_Str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The initial load shows the wait overlay. Pull-to-refresh passes false because the
		// refresh header already shows progress.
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
					// An empty result shows the empty text; a null response or a failed request
					// shows the error text instead.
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
				mDialog.setVisibility(View.GONE);
				
				mPullRefreshView.onRefreshComplete();
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyView.setText(ralrano.core.R.string.material_all_error);
				
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// A 401 or 403 means the login token is no longer accepted, so the shared
					// expired-token alert is shown.
					if ((statusCode == 401) || (statusCode == 403)) {
						/* Token比变或失效 */
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		String url = AppConfig.getHost() + "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=4"; 
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/** 分页数据加载 */
	private void loadMoreDatas() {
		// Appends the next page. On failure mNextPageUrl keeps its value, so reaching the last row
		// again retries the same page.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// mIsLoading is cleared on both success and failure; otherwise no further page
				// could be requested.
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
		// Cancels the helper's outstanding requests when the fragment is destroyed.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
	
	/**
	 * Implemented by the host activity. This fragment calls addMatrial and removeMatrial on
	 * toggles, and the two count methods to enforce the selection cap.
	 */
	public interface OnSelectedMatrialListener {
		public void addMatrial(SuperMatrialEntity json);
		public void removeMatrial(int type, String id);
		
		public int hasSelectedCount();
		public int currentChapterCount();
		
		public List<SuperMatrialEntity> getMatrials();
		public boolean canOnlySelectHtml();
	}
}
