/*
 * Shows the user's task history as an expandable, pull-to-refresh list, and can switch it to a
 * list of locally stored favorites. On first view it shows any cached history at once and then
 * reloads from the server. Loading more happens as the list scrolls to the end, and a category
 * drop-down filters the list. mHistoryDatas is the single list behind the adapter, so every load,
 * favorites switch and delete changes it in place and then notifies the adapter. isMyFavorite
 * decides whether server responses may overwrite that list, whether loading more is allowed and
 * whether the list is cached in onDestroy. A static listener proxy delivers count and
 * favorite-count changes to each live instance.
 */
package com.ralrano.model.history;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.listeners.OnFavoriteCountChangeListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.CacheDBManager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.TaskCategoryView;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSHistoryFragment extends Fragment implements View.OnClickListener, OnCountChangeListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, OnFavoriteCountChangeListener,
		PullToRefreshBase.OnRefreshListener<ExpandableListView>, AdapterView.OnItemLongClickListener {
	
	public static final String TAG = "MPSHistoryFragment";
	/**
	 * Shared by all instances; initViews adds this fragment and onDestroy removes it, and calls on
	 * the proxy reach onCountChanged and onFavoriteCountChanged.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class, OnFavoriteCountChangeListener.class);
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mExpandableList;
	private MPSHistoryExpandableListAdapter mListAdapter;
	private TaskCategoryView mCategoryView;
	/**
	 * Set in onCreate; read in onViewCreated and on leaving favorites, written in onDestroy.
	 */
	private ACache mCache = null;
	/**
	 * The key is built for each instance, from the "ue_id" preference stored when the fragment is
	 * created.
	 */
	private final String CACHE_KEY = "gk_record_cache_" + Preferences.getString("ue_id", "");
	
	private VolleyRequestHelper mRequestHelper;
	private RelativeLayout mRootLayout;
	
	private ImageView mTitleLeftBtn, mTitleBackBtn;
	private TextView mTitleLeftCount;
	private RelativeLayout mTitleLeftLayout; // titlebar 左侧布局
	private TextView mTitleDropDownBtn; // 分类按钮

	private LinearLayout mContain_layout;

	/**
	 * The adapter gets this same reference in invalidateListView, so it must be changed in place
	 * and never reassigned.
	 */
	private List<JSONObject> mHistoryDatas = new ArrayList<JSONObject>();

	/**
	 * Set in onScrollStateChanged before loadMoreDatas starts; cleared by both of its callbacks
	 * and by cancelling the wait dialog, so only one load-more runs at a time.
	 */
	private boolean mIsLoading;
	/**
	 * Taken from the "next" field of each page; empty or the text "null" means there is no further
	 * page.
	 */
	private String mNextUrl;
	private boolean mLastItemVisible;
	private View mMoreView;
	private MPSWaitDialog mDialog;
	private View mEmptyRootView;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewDes;
	/**
	 * An empty id is the "all" entry that initViews seeds, and it is sent as an empty cat_id.
	 */
	private String mCurrentCategoryId = "";
	private List<JSONObject> mCategoryDatas;
	/**
	 * True while the category drop-down is open; onClick, onItemSelected and the two
	 * getCategoryView methods all flip it together with the arrow icon.
	 */
	private boolean mIsShow;
	/**
	 * getCategoryViewShow checks this so it does nothing before the views exist.
	 */
	private boolean mHasStart;

	private TextView mTitleRightBtn;
	/**
	 * True while the list holds favorites from the database rather than server history.
	 */
	private boolean isMyFavorite = false;
	private CacheDBManager mDbManager;
	/**
	 * Starts at 0, so the first expand also checks group 0 for collapsing.
	 */
	private int mLastClickGroupPos;
	private List<String> mFavorites;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent, so the same layout and its found views survive a recreated
		// fragment view.
		mRootLayout=(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_history_frame, null);
		mCache = ACache.get(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused layout may still be attached to the old container, and adding a view that
		// already has a parent throws IllegalStateException.
		ViewGroup parent=(ViewGroup) mRootLayout.getParent();
		if (parent!=null)
		{
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mCategoryView stays set after the first run, so on a recreated view the listeners,
		// footer and category view are not added a second time.
		if (mCategoryView == null) {
			initViews();
		}
		// With a cache, the cached rows appear at once and a silent reload follows without the
		// wait dialog; without one, the wait dialog is shown.
		JSONArray cache = getCacheTaskDatas();
		if (cache == null) {
			getHistoryDatas(mCurrentCategoryId, true);
		} else {
			mHistoryDatas.clear();
			for (int i = 0; i < cache.length(); i++) {
				mHistoryDatas.add(cache.optJSONObject(i));
			}
			invalidateListView();
			getHistoryDatas(mCurrentCategoryId, false);
		}
		mHasStart = true;
		
	}
	
	@SuppressLint("InflateParams")
	private void initViews() {
		// listeners is static and shared. onDestroy removes only this fragment from it.
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						// Cancelling the wait dialog also cancels the request running through the
						// helper, so no callback arrives for it and a page load is no longer running.
						mRequestHelper.cancelRequest();
						mIsLoading = false;
					}

				});
		mTitleLeftLayout = (RelativeLayout) getView().findViewById(R.id.titlebar_left_layout);
		mTitleLeftBtn = (ImageView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleBackBtn = (ImageView) getView().findViewById(R.id.titlebar_back_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.title_right_btn);
		mTitleLeftCount = (TextView) getView().findViewById(R.id.titlebar_left_count);
		mTitleDropDownBtn = (TextView) getView().findViewById(R.id.task_title_dropdown_btn);
		mContain_layout = (LinearLayout) getView().findViewById(R.id.contain_layout);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleBackBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mTitleDropDownBtn.setOnClickListener(this);
		
		mTitleBackBtn.setVisibility(View.VISIBLE);
		mTitleLeftLayout.setVisibility(View.GONE);
		
		mFavorites = new ArrayList<String>();
		
		// The drop-down title depends on which package the app is built as.
		if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
			mTitleDropDownBtn.setText(R.string.tab_task_record_crtc);
		} else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
			mTitleDropDownBtn.setText(R.string.tab_ryv_record);
		} else {
			mTitleDropDownBtn.setText(ralrano.core.R.string.menu_record);
		}
		// 数据加载
		mCategoryDatas = new ArrayList<JSONObject>();
		JSONObject firstCategoryData = new JSONObject();
		try {
			firstCategoryData.put("id", "");
			firstCategoryData.put("name", getString(ralrano.core.R.string.task_all));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCategoryDatas.add(firstCategoryData);
		// The view shares mCategoryDatas by reference, which is why getCategoryDatas only has to
		// call notifyDataSetChanged.
		mCategoryView = new TaskCategoryView(getActivity(), AppConfig.getHost() + "course/category/?content_type=plan&count=1000", mCategoryDatas,
				mRequestHelper, new TaskCategoryView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(String id, String name) {
						mTitleDropDownBtn.setText(name);
						// Closing the drop-down: the list fades back to full opacity over 200 ms
						// and the arrow points down again, as in onClick.
						ObjectAnimator.ofFloat(mRefreshExpandListView, "alpha", 0.03f, 1.0f).setDuration(200).start();
						Drawable money=getResources().getDrawable(R.drawable.ic_v4_arrow_fill_down_white);
				        money.setBounds(0, 0, money.getMinimumWidth(), money.getMinimumHeight());
				        mTitleDropDownBtn.setCompoundDrawables(null, null, money, null);
						mIsShow = false;
						mTitleRightBtn.setText(ralrano.core.R.string.my_favorite);
						// Picking a category always leaves favorites mode, so the reload that
						// follows is not thrown away.
						isMyFavorite = false;
						// Groups are collapsed before the rows are replaced, so no group stays
						// expanded over a different record.
						for (int a = 0; a < mHistoryDatas.size(); a++) {
							if (mExpandableList.isGroupExpanded(a)) {
								mExpandableList.collapseGroup(a);
							}
						}
						mCurrentCategoryId = id;
						getHistoryDatas(id, true);
					}
				});
		getCategoryDatas();
		mContain_layout.addView(mCategoryView);

		mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
		mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

		mRefreshExpandListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.refreshExpandList);
		mExpandableList = mRefreshExpandListView.getRefreshableView();
		// The empty view's icon and text are set by setSuccessEmptyView or setFailedEmptyView
		// before the list is refreshed.
		mRefreshExpandListView.setEmptyView(mEmptyRootView);
		mRefreshExpandListView.setOnRefreshListener(this);
		mExpandableList.setOnScrollListener(this);
		mExpandableList.setOnGroupClickListener(this);
		// Long-press delete is wired only for this one package; mDbManager is set only here, and
		// onItemLongClick relies on it.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
		    mDbManager = AppConfig.getDBManager();
		    mExpandableList.setOnItemLongClickListener(this);
		}
		
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		// Added once, before any adapter is set, and not selectable; it is shown only while a
		// load-more request runs.
		mExpandableList.addFooterView(mMoreView,null,false);
	}

	/**
	 * Replaces the whole list with the first page for category id; isFirstInit decides whether the
	 * blocking wait dialog is shown. Dismissing first keeps a dialog from an earlier call from
	 * staying on screen.
	 */
	private void getHistoryDatas(String id, boolean isFirstInit) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mDialog != null && isFirstInit) {
			mDialog.show();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// 转换 JSON 数据
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mRefreshExpandListView.onRefreshComplete();
					// The dialog and refresh indicator are reset first. A response that arrives
					// after the fragment is detached, or after switching to favorites, is dropped
					// so it cannot replace the favorites.
					if (!MPSHistoryFragment.this.isAdded() || isMyFavorite) {
						return;
					}
					// A null result from the converter counts as a failure and shows the network
					// error text.
					JSONObject entity = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (entity != null) {
						mNextUrl = entity.optString("next");
						// The list is cleared before refilling. For example, count 0 leaves it
						// empty with the "no history" text, while count 3 with a three-item
						// results array gives three groups.
						mHistoryDatas.clear();
						if (entity.optInt("count") == 0) {
							setSuccessEmptyView();
						} else {
							JSONArray results = entity.optJSONArray("results");
							if (results != null) {
								for (int i = 0; i < results.length(); i++) {
									mHistoryDatas.add(results.optJSONObject(i));
								}
							}
						}
					} else {
						setFailedEmptyView(false);
					}
					invalidateListView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mRefreshExpandListView.onRefreshComplete();
				if (!MPSHistoryFragment.this.isAdded()) {
					return;
				}

				if (error != null) {
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						// For 401 or 403 the token-expired alert is shown and the current rows and
						// empty text are left as they are.
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
				}
				setFailedEmptyView(false);
				invalidateListView();

			}
		};

		// Both branches ask for status 2 and a count of 8, newest first; an empty id gives an
		// empty cat_id. Only the host and path differ for that one package.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			mRequestHelper.getJSONObject4Get(
				AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/?status="
				+ "2" + "&count=" + "8"
				+ "&order=-last_update_time&is_delete=1" + "&cat_id=" + id,
				AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		} else {
		    mRequestHelper.getJSONObject4Get(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?status=" + "2"
				    + "&count=" + "8" + "&order=-last_update_time" + "&cat_id=" + id, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		}
	}

	private void invalidateListView() {
		if (mListAdapter == null) {
			mListAdapter = new MPSHistoryExpandableListAdapter(getActivity(), mHistoryDatas, mRequestHelper);
			mExpandableList.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void loadMoreDatas() {
		// The category is captured when the request starts. If the user picks another category
		// before the reply arrives, the page is dropped, although the loading flag and footer are
		// still reset.
		final String categoryId = mCurrentCategoryId;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				JSONObject entity = JSONDataConverter.convertTaskAndHistoryJson(response);
				if (entity != null && categoryId.equals(mCurrentCategoryId)) {
					mNextUrl = entity.optString("next");
					JSONArray results = entity.optJSONArray("results");
					if (results != null) {
						for (int i = 0; i < results.length(); i++) {
							mHistoryDatas.add(results.optJSONObject(i));
						}
						// The adapter is told only when a results array was present.
						mListAdapter.notifyDataSetChanged();
					}
				}
				// Runs whatever the response holds, so a failed parse cannot leave load-more
				// blocked.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null) {
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
				}
			}
		};

		// mNextUrl is used as the full request URL; onScrollStateChanged has already checked that
		// it is not empty or "null".
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * Loads the categories once. Each category with a children array gets a new "all" child in
	 * front that copies the parent's id, type, parent and content_type. For example, id 7 with
	 * children [A, B] becomes [All(7), A, B], so choosing that "all" filters by 7.
	 */
	private void getCategoryDatas() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response!= null){
					JSONArray hetro = response.optJSONArray("results");
					if(hetro!=null){
						for (int i = 0; i < hetro.length(); i++) {
							JSONObject categoryData = hetro.optJSONObject(i);
							if (categoryData != null) {
								JSONArray children = categoryData.optJSONArray("children");
								if (children != null) {
									JSONObject firstCategoryData = new JSONObject();
									try {
										firstCategoryData.put("id", categoryData.optInt("id"));
										firstCategoryData.put("type", categoryData.optInt("type"));
										firstCategoryData.put("parent", categoryData.optInt("parent"));
										firstCategoryData.put("content_type", categoryData.optInt("content_type"));
										firstCategoryData.put("name", getString(ralrano.core.R.string.task_all));
										JSONArray d = new JSONArray();
										d.put(firstCategoryData);
										for (int j = 0; j < children.length(); j++) {
											d.put(children.get(j));
										}
										categoryData.put("children", d);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Categories are appended after the "all" entry from initViews,
							// whether or not they had children.
							mCategoryDatas.add(categoryData);
						}
						mCategoryView.notifyDataSetChanged();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
				}
			}
		};

		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "course/category/?content_type=plan&count=1000", AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	private void setSuccessEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mEmptyViewDes.setText(ralrano.core.R.string.history_task_empty);
	}

	/**
	 * Uses the parameter, not the field: true shows the favorites-empty text, false shows the
	 * network-error text.
	 */
	private void setFailedEmptyView(boolean isMyFavorite) {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		if (isMyFavorite) {
			mEmptyViewDes.setText(ralrano.core.R.string.history_favorite_empty);
		} else {
			mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading more runs only when scrolling has stopped with the last row on screen and only
		// outside favorites mode.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible && !isMyFavorite) {
			// org.json's optString returns "null" for a JSON null "next", so that text is treated
			// as the end of the list.
			boolean hasNextPage = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
			if (hasNextPage && !mIsLoading) {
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
		// The footer is counted in totalItemCount. Example: first 10, visible 6, total 16 gives 16
		// >= 16, so true.
		mLastItemVisible = (totalItemCount > 0) &&  
	            (firstVisibleItem + visibleItemCount >= totalItemCount); 
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		try {
			// Records marked invalid show a one-button alert and consume the click without opening
			// anything.
			if (mHistoryDatas.get(groupPosition).optBoolean("invalid")) {
				MPSAlert1BDialog.Builder builder = new  MPSAlert1BDialog.Builder(getActivity());
	            builder.setTitle(ralrano.core.R.string.dialog_general_title);
	            builder.setMessage(ralrano.core.R.string.task_has_invalid);
	     		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
				builder.create().show();
				return true;
			}
			// The type comes from the first element of the "content" array; if that is missing,
			// the exception is caught below and the click is still consumed.
			String type = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
			JSONObject obj = mHistoryDatas.get(groupPosition);
			// A JSON null "depends" is replaced with an empty array before Gson builds the entity,
			// so the entity gets an empty list rather than null.
			if (obj.optString("depends").equals("null")) {
				obj.put("depends", new JSONArray());
			}
			LearnRecordEntity.Results entity = new Gson().fromJson(obj.toString(),
					LearnRecordEntity.Results.class);
			// Mobile tasks open their detail page read-only, with the Gson entity passed as the
			// "results" extra.
			if ("mobiletask".equals(type)) {
				Intent intent1 = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
				intent1.putExtra("mCanEdit", false);
				intent1.putExtra("results", entity);
				startActivity(intent1);
				return true;
			} else if ("lightapp".equals(type)) {
                String name = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optString("name");
                String url = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optString("url");
                String description = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optString("description");
                String icon = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optString("icon");
                boolean shareAble = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optBoolean("share_able");
                String shareId = mHistoryDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                        .optJSONObject("content").optString("id");
                
                Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
                intent.putExtra("html_title", name);
                intent.putExtra("html_url", url);
                intent.putExtra("html_description", description);
                intent.putExtra("html_icon", icon);
                intent.putExtra("html_shareable", shareAble);
                intent.putExtra("html_share_report_id", shareId);
                startActivity(intent);
                return true;
			}
			// Other types toggle expansion like an accordion. For example, with group 2 open,
			// clicking group 5 collapses 2 and expands 5; clicking 5 again collapses it.
			if (mExpandableList.isGroupExpanded(groupPosition)) {
				mExpandableList.collapseGroup(groupPosition);
			} else {
				if (mLastClickGroupPos != groupPosition) {
					if (mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
						mExpandableList.collapseGroup(mLastClickGroupPos);
					}
				}
				// The animated expandGroup(int, boolean) exists from API 14; here it is used for
				// 15 and up, while older versions expand and then scroll to the group.
				if (Build.VERSION.SDK_INT > 14) {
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
		// Returning true in every path stops the list's own expand handling from running as well.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
            return;
        }
		if (v == mTitleLeftBtn || v == mTitleBackBtn) {
			// nothing to do for the title bar back/left buttons
		} else if (v == mTitleDropDownBtn) {
			// Opening fades the list to 0.03 alpha over 400 ms and points the arrow up; closing
			// reverses this over 200 ms.
			if(mIsShow==false)
			{
				ObjectAnimator.ofFloat(mRefreshExpandListView, "alpha", 1.0f,0.03f).setDuration(400).start();
				Drawable money=getResources().getDrawable(R.drawable.ic_v4_arrow_fill_up_white);
			    money.setBounds(0, 0, money.getMinimumWidth(), money.getMinimumHeight());
			    mTitleDropDownBtn.setCompoundDrawables(null, null, money, null);
				mIsShow=true;
			}else
			{
				ObjectAnimator.ofFloat(mRefreshExpandListView, "alpha", 0.03f,1.0f).setDuration(200).start();
				Drawable money=getResources().getDrawable(R.drawable.ic_v4_arrow_fill_down_white);
		        money.setBounds(0, 0, money.getMinimumWidth(), money.getMinimumHeight());
		        mTitleDropDownBtn.setCompoundDrawables(null, null, money, null);
				mIsShow=false;
			}
			mCategoryView.getViewShowOrMiss();
		} else if (v == mTitleRightBtn) {
			// Entering favorites fills the list from the database. Leaving goes back to the "all"
			// category with the same cache-first load as onViewCreated.
			if (!isMyFavorite) {
				mHistoryDatas.clear();
				List<JSONObject> data = AppConfig.getDBManager().getAllJsonObjFromFavorite();
				mHistoryDatas.addAll(data);
				if (data == null || data.size() == 0) {
					setFailedEmptyView(true);
				}
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				mTitleDropDownBtn.setText(ralrano.core.R.string.title_bar_all);
			} else {
				mTitleDropDownBtn.setText(ralrano.core.R.string.title_bar_all);
				mCurrentCategoryId = "";
				JSONArray cache = getCacheTaskDatas();
				if (cache == null) {
					getHistoryDatas(mCurrentCategoryId, true);
				} else {
					mHistoryDatas.clear();
					for (int i = 0; i < cache.length(); i++) {
						mHistoryDatas.add(cache.optJSONObject(i));
					}
					invalidateListView();
					getHistoryDatas(mCurrentCategoryId, false);
				}
			}
			// The label is chosen from the old flag before it flips, so entering favorites shows
			// title_bar_all and leaving shows my_favorite.
			mTitleRightBtn.setText(isMyFavorite ? ralrano.core.R.string.my_favorite : ralrano.core.R.string.title_bar_all);
			isMyFavorite = !isMyFavorite;
		}
	}
	
	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Removed here because the proxy is static and would otherwise keep calling this destroyed
		// fragment.
		listeners.removeListener(this);
		// This caches whatever mHistoryDatas holds when the fragment is destroyed outside favorites
		// mode. An empty list leaves the previous cache untouched.
		if (!isMyFavorite) {
			cacheTaskDatas();
		}
		super.onDestroy();
	}

	/**
	 * Stores the current rows as one JSONArray under CACHE_KEY; an empty list writes nothing.
	 */
	private void cacheTaskDatas() {
		if (mHistoryDatas != null && mHistoryDatas.size() > 0) {
			JSONArray array = new JSONArray();
			for (JSONObject entity : mHistoryDatas) {
				array.put(entity);
			}
			mCache.put(CACHE_KEY, array);
		}
	}

	private JSONArray getCacheTaskDatas() {
		return mCache.getAsJSONArray(CACHE_KEY);
	}
	
	@Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        bindData();
    }

    /**
     * Stamps the refresh time, collapses all groups, then reloads the current category without the
     * dialog. In favorites mode there is nothing to fetch, so the indicator is simply stopped.
     */
    private void bindData() {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        for (int a = 0; a < mHistoryDatas.size(); a++) {
            mExpandableList.collapseGroup(a);
        }
        if (isMyFavorite) {
            mRefreshExpandListView.onRefreshComplete();
        } else {
            getHistoryDatas(mCurrentCategoryId, false);
        }
    }
    
    @Override
    public void onCountChanged(int count) {
        setCountLabel(count);
    }

    /**
     * Zero or a negative count hides the badge; any positive count is shown as its number.
     */
    private void setCountLabel(int count) {
        if (count <= 0) {
            mTitleLeftCount.setVisibility(View.GONE);
        } else {
            mTitleLeftCount.setText("" + count);
            mTitleLeftCount.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onFavoriteCountChanged(int count) {
        if (isMyFavorite) {
			mHistoryDatas.clear();
			List<JSONObject> data = AppConfig.getDBManager().getAllJsonObjFromFavorite();
			mHistoryDatas.addAll(data);
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
        }
    }
	
	
	
	/**
	 * Closes the drop-down, with the same fade and arrow as onClick, but only if it is open.
	 */
	public void getCategoryViewMiss() //listView不显示
	{
		if(mIsShow)
		{
			ObjectAnimator.ofFloat(mRefreshExpandListView, "alpha", 0.03f,1.0f).setDuration(200).start();
			Drawable money=getResources().getDrawable(R.drawable.ic_v4_arrow_fill_down_white);
	        money.setBounds(0, 0, money.getMinimumWidth(), money.getMinimumHeight());
	        mTitleDropDownBtn.setCompoundDrawables(null, null, money, null);
			mIsShow=false;
			mCategoryView.setListviewGone();
		}
	}
	
	public void getCategoryViewShow()//listView显示
	{
		// Opens the drop-down only if it is closed and onViewCreated has already run.
		if(!mIsShow&&mHasStart)
		{
			ObjectAnimator.ofFloat(mRefreshExpandListView, "alpha", 1.0f,0.03f).setDuration(400).start();
			Drawable money=getResources().getDrawable(R.drawable.ic_v4_arrow_fill_up_white);
		    money.setBounds(0, 0, money.getMinimumWidth(), money.getMinimumHeight());
		    mTitleDropDownBtn.setCompoundDrawables(null, null, money, null);
			mIsShow=true;
			mCategoryView.setListViewShow();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The group and child positions are read from the row's view tags. Outside favorites, a
		// child position of -1 shows no dialog, yet the long-press is still consumed.
		int childPosition = (Integer) view.getTag(R.id.tag_child);
		final int groupPosition = (Integer) view.getTag(R.id.tag_group);
		if (!isMyFavorite && childPosition != -1) {
			final JSONObject jsonObject = mHistoryDatas.get(groupPosition);
			mFavorites.clear();
			// The favorite ids are reloaded at press time so the confirm handler knows whether
			// this task is a favorite.
			mFavorites.addAll(mDbManager.getAllTaskFromFavorite());
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage("您确定要删除该条记录吗？");
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					
					// 从收藏中删除
					if (mFavorites.contains(jsonObject.optString("task"))) {
						mDbManager.removeFavorite(jsonObject.optString("task"));
					}
					
					deleteOneRecord(jsonObject.optInt("id"), groupPosition);
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
				
				@Override
				public void onNegativeClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} 
		return true;
	}
	
	/**
	 * 删除单条历史记录
	 */
	private void deleteOneRecord(int usertaskId, final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("usertask_id", usertaskId);
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (response.optInt("code") == 0) {
						mHistoryDatas.remove(position);
						mListAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), ralrano.core.R.string.video_delete_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), ralrano.core.R.string.video_delete_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), ralrano.core.R.string.video_delete_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), ralrano.core.R.string.video_delete_fail, Toast.LENGTH_SHORT).show();
				if (error != null) {
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							// Here the token-expired alert comes after the failure toast, so both
							// are shown.
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
					}
				}
			}
		};

		 mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getCustomHost() + "notification/delete/", params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

}
