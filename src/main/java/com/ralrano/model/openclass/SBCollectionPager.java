/*
 * Shows the user's collected courses as a pull-to-refresh list and lets them pick entries and
 * remove them from the collection. On create it fills the list from two cache entries if both
 * exist, then requests the first page from the server; scrolling to the end requests the next page
 * by URL, and leaving the screen for good writes the loaded items back to the cache. Parsed items
 * in mList and raw JSON objects in mJsonObjects are appended in the same order, so one index
 * reaches both. Edit mode keeps the selection in mDeleteId, keyed by row index, and the delete
 * button posts those course ids and then reloads.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.cache.ACache;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own four header and bottom-bar buttons through onClick, checking which view was
 * tapped.
 */
public class SBCollectionPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SBCollectionPager";
	/**
	 * These keys are built for each instance, from the "ue_id" stored when the screen is created.
	 */
	private final String CACHE_KEY_OBJECT = "course_collection_" + Preferences.getString("ue_id", "");
	private final String CACHE_KEY_LIST = "course_collenction_list_" + Preferences.getString("ue_id", "");
	private RelativeLayout mRootView;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout mFooterView;
	private ListView mCourseList;
	private LinearLayout mBottomLayout;
	private ImageView mBackImg;
	private TextView mEdit;
	private TextView mAll;
	private TextView mCheck;
	private VolleyRequestHelper mRequestHelper;
	private SBCollectListAdapter mAdapter;
	private MPSWaitDialog mDialog;
	/**
	 * Last parsed page; loadMoreDatas replaces it, and cacheCurrentData swaps its results for the
	 * whole loaded list before storing it.
	 */
	private SBCollectEntity sbCollectEntity;
	/**
	 * Parsed items the adapter shows; the adapter is built over this same instance, so the code
	 * only clears or appends to it and never reassigns it.
	 */
	private List<SBCollectEntity.CollectResults> mList;
	/**
	 * Raw JSON for each row, in step with mList, passed as a string to the detail screen.
	 */
	private List<JSONObject> mJsonObjects = new ArrayList<JSONObject>();
	/**
	 * URL of the next page; an empty value or the literal text "null" means no further page.
	 */
	private String mNextUrl;
	/**
	 * Selected rows: key is the row index in mList, value is that item's course id. For example,
	 * picking rows 0 and 2 stores {0: id0, 2: id2}.
	 */
	private SparseArray<Integer> mDeleteId = new SparseArray<Integer>();
	private boolean mIsEdit = false;
	private boolean mIsSlectAll = false;
	/**
	 * Blocks a second page request while one is pending, since the last-item callback can fire
	 * again before the response comes back.
	 */
	private boolean mIsLoadingMore = false;
	private View mEmptyRootView;
	private LinearLayout mEmptyLaout;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewDes;
	private ACache mCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sb_collection);
		
		initViews();
		getCacheData();
	}
	
	/**
	 * Both cache entries are needed because rows and raw JSON must line up. With both present the
	 * cached list is shown at once and refreshed with no dialog; otherwise the wait dialog covers
	 * the first load. onResume runs after this and calls getListDatas(true), which cancels the
	 * request started here and sends a new one.
	 */
	private void getCacheData() {
		SBCollectEntity sbce = (SBCollectEntity) mCache.getAsObject(CACHE_KEY_LIST);
		JSONArray jsonArray = mCache.getAsJSONArray(CACHE_KEY_OBJECT);
		if (sbce != null && jsonArray != null) {
			dataFormat(sbce, jsonArray);
			getListDatas(false);
		} else {
			getListDatas(true);
		}
	}
	
	/**
	 * Applies a cached page the same way a fresh response is applied: footer, empty layout, edit
	 * button and selection are reset, then the raw objects are appended to match mList.
	 */
	private void dataFormat(SBCollectEntity sbce, JSONArray jsonArray) {
		sbCollectEntity = sbce;
		mNextUrl = sbCollectEntity.getNext();
		if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
			mFooterView.setVisibility(View.GONE);
		}
		mList.addAll(sbCollectEntity.getResults());
		if (sbCollectEntity.getResults().size() > 0) {
			mEmptyLaout.setVisibility(View.GONE);
			mEdit.setVisibility(View.VISIBLE);
		} else {
			mEmptyLaout.setVisibility(View.VISIBLE);
			mEdit.setVisibility(View.GONE);
		}
		mIsEdit = false;
		mBottomLayout.setVisibility(View.GONE);
		mEdit.setText(ralrano.core.R.string.member_edit_group_title);
		// A new map, so no selection survives a reload of the rows.
		mDeleteId = new SparseArray<Integer>();
		mAdapter.notifyDataSetChanged(false);
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				mJsonObjects.add(json);
			}
		}
	}
	
	/**
	 * Must run before getCacheData, which uses mCache, mList, mAdapter and the views set here.
	 */
	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mCache = ACache.get(this);
		// Cancelling the wait dialog also cancels the helper's pending request, so no response
		// arrives after the user gives up.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// The footer starts hidden and shows only while a next page exists and the last row is
		// visible.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sb_list_footer, null);
		mRootView = (RelativeLayout) findViewById(R.id.collection_pager_root_view);
		mFooterView.setVisibility(View.GONE);
		mEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
		mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		mEdit = (TextView) findViewById(R.id.tv_edit);
		mAll = (TextView) findViewById(R.id.tv_all);
		mCheck = (TextView) findViewById(R.id.tv_check);
		mBackImg.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mAll.setOnClickListener(this);
		mCheck.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, abbreviated, before
				// reloading the first page.
				String label = DateUtils.formatDateTime(SBCollectionPager.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListDatas(false);
			}
		});
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
					mFooterView.setVisibility(View.VISIBLE);
					// Shows the footer whenever more pages remain, but starts a request only if
					// none is in flight.
					if (!mIsLoadingMore) {
						loadMoreDatas();
					}
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			}
		});
		mCourseList = pullToRefreshListView.getRefreshableView();
		mCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Rows are one position ahead of mList, so position 0 is ignored
								// and position p maps to index p - 1.
								if (position > 0) {
									if (mIsEdit) {
										// Tapping a checked row unchecks it and drops its key;
										// select-all is cleared because at least one item is now
										// unchecked, and the button label loses its count when
										// nothing is left.
										if (mList.get(position - 1).getIsCheck()) {
											mList.get(position - 1).setIsCheck(false);
											mDeleteId.remove(position - 1);
											if (mIsSlectAll) {
												mIsSlectAll = false;
												mAll.setText(R.string.tab_open_course_choose_all);
											}
											if (mDeleteId.size() == 0) {
												mCheck.setText(R.string.tab_open_course_choose_cancel);
											} else {
												mCheck.setText(getString(R.string.tab_open_course_choose_cancel) + "("
														+ mDeleteId.size() + ")");
											}
										} else {
											mList.get(position - 1).setIsCheck(true);
											mDeleteId.put(position - 1, mList.get(position - 1).getId());
											// Select-all turns on when every loaded item is
											// selected, e.g. 5 of 5.
											if (mDeleteId.size() == mList.size()) {
												mIsSlectAll = true;
												mAll.setText(R.string.tab_open_course_no_chose);
											}
											mCheck.setText(getString(R.string.tab_open_course_choose_cancel) + "("
													+ mDeleteId.size() + ")");
										}
										mAdapter.notifyDataSetChanged();
									} else {
										Intent intent = new Intent(SBCollectionPager.this, SBCourseDetailPager.class);
										// Outside edit mode, opens the detail screen with the
										// row's raw JSON, which relies on mJsonObjects being in
										// step with mList.
										intent.putExtra("data", mJsonObjects.get(position - 1).toString());
										startActivity(intent);
										overridePendingTransition(R.anim.v4_anim_right_in_3s,
												R.anim.v4_anim_zoomout_95p_3s);
									}
								}
							}
						});
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		mEmptyLaout = (LinearLayout) findViewById(R.id.ll_empty);
		mList = new ArrayList<SBCollectEntity.CollectResults>();
		// The footer is added before the adapter is set.
		mCourseList.addFooterView(mFooterView);
		mCourseList.setEmptyView(mEmptyRootView);
		mAdapter = new SBCollectListAdapter(SBCollectionPager.this, mList);
		mCourseList.setAdapter(mAdapter);
	}

	@Override
	protected void onPause() {
		// Drops any pending request when the screen leaves the foreground, so callbacks don't
		// update a paused screen.
		mRequestHelper.cancelRequest();
		super.onPause();
	}
	
	private void setFailedEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);;
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}

	/**
	 * Reloads page 1 and replaces everything shown. Any earlier request is cancelled and the
	 * load-more flag cleared so a later last-item callback can page again; an open dialog is
	 * closed first so show() leaves one dialog at most.
	 */
	private void getListDatas(boolean isShowDialog) {
		mRequestHelper.cancelRequest();
		mIsLoadingMore = false;
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (isShowDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> listeners = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Ends the pull animation whether the request came from a pull or not.
				mDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (response != null) {
					GeneralTools.dazhi("sbCollectEntity-----" + response.toString());
					mNextUrl = response.optString("next");
					// Both lists are cleared together so their indexes stay matched after the new
					// page is appended.
					mList.clear();
					mJsonObjects.clear();
					sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();
					if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						mFooterView.setVisibility(View.GONE);
					}
					mList.addAll(sbCollectEntity.getResults());
					if (sbCollectEntity.getResults().size() > 0) {
						mEmptyLaout.setVisibility(View.GONE);
						mEdit.setVisibility(View.VISIBLE);
					} else {
						mEmptyLaout.setVisibility(View.VISIBLE);
						mEdit.setVisibility(View.GONE);
					}
					mIsEdit = false;
					mBottomLayout.setVisibility(View.GONE);
					mEdit.setText(ralrano.core.R.string.member_edit_group_title);
					// Unlike dataFormat, this also resets select-all and both bottom-bar labels.
					mDeleteId = new SparseArray<Integer>();
					mIsSlectAll = false;
					mAll.setText(R.string.tab_open_course_choose_all);
					mCheck.setText(R.string.tab_open_course_choose_cancel);
					mAdapter.notifyDataSetChanged(false);
					// The raw "results" array is read from the response itself, in the same order
					// as the parsed results.
					JSONArray jsonArray = response.optJSONArray("results");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							mJsonObjects.add(json);
						}
					}
					mEmptyRootView.setVisibility(View.GONE);;
				} else {
					// A null response shows the network-error icon and text in the empty view, as
					// a failed request does.
					mEmptyRootView.setVisibility(View.VISIBLE);
					setFailedEmptyView();
				}

			}

		};

		Response.ErrorListener errorListeners = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mEmptyRootView.setVisibility(View.VISIBLE);
				setFailedEmptyView();
				pullToRefreshListView.onRefreshComplete();
				// A 401 or 403 status shows the expired-token alert; other failures only show the
				// error empty view.
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					if (responseCode == 401 || responseCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBCollectionPager.this);
					}
				}
			}
		};
		// The first page is always fetched with page=1 and count=8; later pages come from the
		// server's next URL.
		String url = AppConfig.getCustomHost() + "course/starbucks/class/box/?page=1&count=8";
		mRequestHelper.<JSONObject> getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
				true, listeners, errorListeners);
	}
	
	/**
	 * Appends the page at mNextUrl to both lists without touching the selection or edit state.
	 */
	private void loadMoreDatas() {
		mIsLoadingMore = true;
		Response.Listener<JSONObject> listeners = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mIsLoadingMore = false;
				if (response != null) {
					sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();
					// The footer is hidden after each page; the next last-item callback shows it
					// again if mNextUrl still points at a page.
					mFooterView.setVisibility(View.GONE);
					mList.addAll(sbCollectEntity.getResults());
					mAdapter.notifyDataSetChanged();
					JSONArray jsonArray = response.optJSONArray("results");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							mJsonObjects.add(json);
						}
					}
				}

			}

		};

		Response.ErrorListener errorListeners = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed page clears the flag so scrolling to the end again retries the same
				// URL.
				mIsLoadingMore = false;
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					if (responseCode == 401 || responseCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBCollectionPager.this);
					}
				}
			}
		};
		mRequestHelper.<JSONObject> getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT,
				true, listeners, errorListeners);
	}

	/**
	 * Removes the selected courses from the collection by posting is_collect 0 with their ids,
	 * then reloads page 1 on success. Selection and labels are reset only on success; on failure
	 * the selection stays.
	 */
	private void deleteCollect() {
		mDialog.show();
		Response.Listener<JSONObject> listeners = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mIsSlectAll = false;
				mAll.setText(R.string.tab_open_course_choose_all);
				mCheck.setText(R.string.tab_open_course_choose_cancel);
				mDeleteId.clear();
				getListDatas(true);
			}

		};

		Response.ErrorListener errorListeners = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					if (responseCode == 401 || responseCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBCollectionPager.this);
					}
				}
			}
		};
		String url = AppConfig.getCustomHost() + "course/starbucks/class/record/";
		// Reads values in key order; rows 0 and 2 selected give course_ids [id0, id2].
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mDeleteId.size(); i++) {
			int key = mDeleteId.keyAt(i);
			jsonArray.put(mDeleteId.get(key));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("is_collect", 0);
		params.put("course_ids", jsonArray);
		mRequestHelper.<JSONObject> getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT,
				true, listeners, errorListeners);
	}

	@Override
	public void onClick(View view) {
		if (view == mBackImg) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (view == mEdit) {
			// Leaving edit mode unchecks every item and drops the selection; entering it starts
			// with an empty selection.
			if (mIsEdit) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setIsCheck(false);
				}
				mIsSlectAll = false;
				mAll.setText(R.string.tab_open_course_choose_all);
				mCheck.setText(R.string.tab_open_course_choose_cancel);
				mAdapter.notifyDataSetChanged(false);
				mIsEdit = false;
				mBottomLayout.setVisibility(View.GONE);
				mEdit.setText(ralrano.core.R.string.member_edit_group_title);
				mDeleteId = new SparseArray<Integer>();
			} else {
				mAdapter.notifyDataSetChanged(true);
				mIsEdit = true;
				mBottomLayout.setVisibility(View.VISIBLE);
				mEdit.setText(ralrano.core.R.string.register_finish);
				mDeleteId = new SparseArray<Integer>();
			}
		} else if (view == mAll) {
			// When every item is selected, a tap unchecks all; otherwise it checks every loaded
			// item and keys each by its index.
			if (mIsSlectAll) {
				mDeleteId = new SparseArray<Integer>();
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setIsCheck(false);
					mDeleteId.remove(i);
				}
				mAdapter.notifyDataSetChanged();
				mIsSlectAll = false;
				mAll.setText(R.string.tab_open_course_choose_all);
				mCheck.setText(R.string.tab_open_course_choose_cancel);
			} else {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setIsCheck(true);
					mDeleteId.put(i, mList.get(i).getId());
				}
				mAdapter.notifyDataSetChanged();
				mIsSlectAll = true;
				mAll.setText(R.string.tab_open_course_no_chose);
				mCheck.setText(getString(R.string.tab_open_course_choose_cancel) + "(" + mDeleteId.size() + ")");
			}
		} else if (view == mCheck) {
			// The delete request is sent only when something is selected; otherwise a toast is
			// shown.
			if (mDeleteId.size() > 0) {
				deleteCollect();
			} else {
				Toast.makeText(SBCollectionPager.this, R.string.tab_open_course_no_course, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on each return to the screen, so the list is reloaded from page 1 with the wait
		// dialog every time.
		getListDatas(true);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
	
	@Override
	protected void onDestroy() {
		// Saves the list before the activity is torn down, so the next visit can show it at once.
		cacheCurrentData();
		super.onDestroy();
	}
	
	private void cacheCurrentData() {
		// Writes only when both lists hold items, so an empty collection leaves any earlier cache
		// entries in place.
		if (sbCollectEntity == null || mList == null || mJsonObjects == null || mJsonObjects.size() <= 0 || mList.size() <= 0) {
			return;
		}
		// The stored entity carries every loaded page, not just the last one, matched by the raw
		// array saved under the other key.
		sbCollectEntity.getResults().clear();
		sbCollectEntity.setResults(mList);
		mCache.put(CACHE_KEY_LIST, sbCollectEntity);
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mJsonObjects.size(); i++) {
			jsonArray.put(mJsonObjects.get(i));
		}
		mCache.put(CACHE_KEY_OBJECT, jsonArray);
	}
}
