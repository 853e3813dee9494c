/*
 * Shows one tab of a learner's task plans, with the tab picked by the "type" argument
 * (WAIT_COMPLETE, COMPLETED, EXPIRE or COLLECTED), which sets the task-list and category URLs.
 * When the view is created it loads a category grid and the first page of tasks. Tapping a
 * category or sub-category stores its id in mLableId and reloads the list filtered by it,
 * scrolling to the bottom fetches the "next" page, and pull-to-refresh reloads the whole list.
 * Group clicks check the invalid flag and dependencies first, then either toggle the group or
 * fetch a fresh status and open a detail screen. Callers outside the fragment use
 * onSingleTaskChanged, onCollectTaskChanged, scrollTo and checkRefresh to replace, remove or
 * reveal single rows in mTaskDatas, the list the adapter reads, and the static mRefreshingTaskId
 * marks the row whose request is in flight.
 */
package com.ralrano.model.task.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.task.MPSTaskExpandableListAdapter;
import com.ralrano.model.task.adapter.CategoryAdapter;
import com.ralrano.model.task.adapter.SubCategoryAdapter;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.NestedExpandableListView;
import com.google.gson.Gson;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshScrollView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles both group clicks on the expandable task list and pull-to-refresh on the outer scroll
 * view, so one instance is registered as the listener for each.
 */
public class HomeinnsTaskFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	public static final String TAG = "HomeinnsTaskFragment";

	/**
	 * Static, so its value is shared by every instance of this fragment. singleTaskRefresh and
	 * onCollectTaskChanged set it to the task id before they look up or request that row, and
	 * every exit path of those methods and their callbacks sets it back to null.
	 */
	public static String mRefreshingTaskId; // 正在刷新的任务的id

	// type:0, WAIT_COMPLETE; 1, COMPLETED ; 2, EXPIRE ; 3, COLLECTED；
	public static final int WAIT_COMPLETE = 0;
	/**
	 * These values double as mType, which initUrl, getEmptyText, singleTaskRefresh and
	 * onCollectTaskChanged branch on.
	 */
	public static final int COMPLETED = 1;
	public static final int EXPIRE = 2;
	public static final int COLLECTED = 3;

	/**
	 * The URL ends in "cat_id=", so getTaskDatas appends the label id directly, and an empty label
	 * id leaves the category unfiltered.
	 */
	private String mTaskUrl;// 获取任务列表的url

	private String mLabelUrl;// 获取任务分类的url

	private PullToRefreshScrollView mRefreshScrollView;
	private RecyclerView mCategoryRecyclerView;
	private RecyclerView mSubCategoryRecyclerView;
	private CategoryAdapter mCategoryAdapter;
	private SubCategoryAdapter mSubCategoryAdapter;

	private NestedExpandableListView mExpandListView;

	private List<JSONObject> mCategoryDatas;
	/**
	 * Holds one JSONObject per list group. When there is nothing to show, it holds a single
	 * placeholder with is_empty, is_error and txt instead. The same list instance is handed to the
	 * adapter, so the code edits it in place and then calls invalidateList to redraw.
	 */
	private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
	/**
	 * Ids of rows removed locally after completion or un-collecting. onGroupClick treats a
	 * dependency whose root_usertask_id is in this list as satisfied.
	 */
	private List<String> mDeleteTaskIds = new ArrayList<String>(); // 移除的任务id

	/**
	 * True while a full reload or a next-page load is pending. The scroll handler will not start
	 * another page, and onRefresh will not start a reload, while it is set.
	 */
	private boolean mIsLoading;
	private boolean mLastItemVisible;
	/**
	 * Next-page URL from the last list response. An empty value or the literal string "null" means
	 * there are no more pages.
	 */
	private String mNextUrl;
	private View mMoreView;

	private MPSWaitDialog mDialog;
	/**
	 * mIsFireTask (plan_type 10) and the submit fields below are reset on every group click,
	 * filled through onSingleTaskConfigChanged, and read in onResume to decide whether progress is
	 * PUT to the server.
	 */
	private boolean mIsFireTask;
	private boolean mIsExam;
	private boolean mShouldSubmit;
	private int mSubmitRatio;
	private String mSubmitId;
	private VolleyRequestHelper mRequestHelper;
	private int mType;
	private MPSTaskExpandableListAdapter mListAdapter;
	/**
	 * Group last expanded through a click, or -1 before any. onGroupClick collapses it when a
	 * different group is expanded.
	 */
	private int mLastClickGroupPos = -1;
	/**
	 * Category id appended to the task URL. The empty string is the synthetic "all" category that
	 * getCategoryDatas inserts first.
	 */
	public String mLableId = "";
	/**
	 * Id of the clicked row. handleGroupClick builds its status URL from it, and openGroupTask
	 * passes it on as the task id extra.
	 */
	private String mClickedTaskGroupId;
	private TabActionListener mTabActionListener;

	/**
	 * 数据加载完成后需要滚动到的任务id，-1 表示回到顶部。
	 */
	private int mWantToScrollId = -1;

	/**
	 * 是否是特殊的跳转模式。，true，设置mLableId = "";重置数据
	 */
	private boolean mIsSpecialJump = false;


	/**
	 * The first-level category last tapped, or the parent found by scrollTo(int, int). onBackClick
	 * compares the active label with this entry's id.
	 */
	public JSONObject mCurrentCategory;


	/**
	 * The position is stored under "type" and read back into mType in onViewCreated, so it should
	 * be one of the four tab constants.
	 */
	public static HomeinnsTaskFragment newInstance(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", position);
		HomeinnsTaskFragment fragment = new HomeinnsTaskFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sub_task, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mType must be read before initUrl, because the URLs depend on it.
		mType = getArguments().getInt("type");
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scrollView);
		mCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.category_recycler_view);
		mSubCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.sub_category_recycler_view);
		mExpandListView = (NestedExpandableListView) view.findViewById(R.id.expand_list_view);

		// Order matters here. initUrl sets the URLs, and initView creates mRequestHelper, mDialog,
		// the footer and both adapters, all of which the two requests and their callbacks use.
		initUrl();
		initView();
		getCategoryDatas();
		// The first load has no category filter because mLableId is still "", and it shows no wait
		// dialog.
		getTaskDatas(mLableId, false);
	}

	private void initView() {
		// The helper is tagged with TAG. Its cancelRequest is what the wait dialog's cancel action
		// calls.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						// Clearing mIsLoading after a cancel lets paging and pull-to-refresh start
						// new loads, since the cancelled request's callback cannot be relied on to
						// clear it.
						mRequestHelper.cancelRequest();
						mIsLoading = false;
					}
				});

		mRefreshScrollView.setOnRefreshListener(this);
		mRefreshScrollView.setOnScrollChanged(new PullToRefreshScrollView.OnScrollChanged() {

			@Override
			public void onScroll(int l, int t) {
				// The bottom is reached when scrollY is at least the content height minus the
				// viewport height. For example, with 2000 px of content in an 800 px view, the
				// check becomes true from scrollY 1200 onward.
				View view = mRefreshScrollView.getRefreshableView().getChildAt(0);
				boolean bChecked = false;
				if (view != null) {
					bChecked = mRefreshScrollView.getRefreshableView().getScrollY() >= view.getHeight()
							- mRefreshScrollView.getHeight();
				}

				// A page is fetched only at the bottom, only when a real next URL exists, and only
				// when no other load is pending.
				if (bChecked && !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					// The flag is set before the request because scroll events keep arriving
					// during the fling. Without it, each event would start another page load.
					mIsLoading = true;
					mMoreView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				}
			}
		});

		mExpandListView.setOnGroupClickListener(this);

		// The footer is inflated without a parent and added as a non-selectable footer view. It
		// stays hidden until a page load starts.
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mExpandListView.addFooterView(mMoreView, null, false);

		GridLayoutManager gridLayoutManager;
		mCategoryDatas = new ArrayList<JSONObject>();

		// Five fixed columns. Vertical scrolling is disabled so that the outer
		// PullToRefreshScrollView owns all scrolling.
		gridLayoutManager = new GridLayoutManager(getActivity(), 5) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		// The adapter shares mCategoryDatas. getCategoryDatas refills that same list and then
		// notifies the adapter.
		mCategoryAdapter = new CategoryAdapter(getActivity(), mCategoryDatas);
		mCategoryRecyclerView.setLayoutManager(gridLayoutManager);
		mCategoryRecyclerView.setAdapter(mCategoryAdapter);

		mCategoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
			@Override
			public void OnCategoryItemClick(JSONObject jsonObject, int position) {
				// A category with a "children" array swaps the first-level grid for its
				// sub-category grid. A category without children only reloads the task list.
				JSONArray subs = jsonObject.optJSONArray("children");
				if (subs != null) {
					mCategoryRecyclerView.setVisibility(View.GONE);
					mSubCategoryRecyclerView.setVisibility(View.VISIBLE);
					mSubCategoryAdapter.setSubCategory(subs);
					mSubCategoryAdapter.notifyDataSetChanged();
				}

				// Recorded even when there are no children, so onBackClick always compares against
				// the last tapped first-level entry.
				mCurrentCategory = jsonObject;
				mLableId = jsonObject.optString("id");
				getTaskDatas(mLableId, true);
			}

			@Override
			public void OnAdapterOpen(boolean isOpen) {
			}
		});

		// The sub-category grid uses four columns and also leaves vertical scrolling to the outer
		// scroll view.
		GridLayoutManager subCategoryLayoutManager = new GridLayoutManager(getActivity(), 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		mSubCategoryAdapter = new SubCategoryAdapter(getActivity());
		mSubCategoryRecyclerView.setLayoutManager(subCategoryLayoutManager);
		mSubCategoryRecyclerView.setAdapter(mSubCategoryAdapter);

		mSubCategoryAdapter.setOnSubCateClickListener(new SubCategoryAdapter.OnSubCateClickListener() {
			@Override
			public void onSubCateClick(JSONObject jsonObject, final int position) {

				mLableId = jsonObject.optString("id");
				getTaskDatas(mLableId, true);

			}

			@Override
			public void onBackClick() {
				mCategoryRecyclerView.setVisibility(View.VISIBLE);
				mSubCategoryRecyclerView.setVisibility(View.GONE);


				// Going back shows the first-level grid again. The list reloads only if a
				// sub-category had replaced the parent's id in mLableId. If the active label is
				// still the parent's, no request is made.
				String pageRightId = mCurrentCategory.optString("id");
				if (!TextUtils.equals(mLableId,pageRightId)){
					mLableId = pageRightId;
					getTaskDatas(mLableId, true);
				}
			}
		});
	}

	/**
	 * Each tab gets its own list path and category query. The three plan tabs use the v2 host with
	 * status_type 1, 3 or 4. The collected tab uses the collection path on the other host, and its
	 * category query uses status_type 0. Every list URL asks for 6 rows per page. Any other mType
	 * leaves both URLs null.
	 */
	private void initUrl() {
		if (mType == WAIT_COMPLETE) {
			mTaskUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?count=6&status_type=1&cat_id=";
			mLabelUrl = AppConfig.getHost()
					+ "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=1";
		} else if (mType == COMPLETED) {
			mTaskUrl = AppConfig.getHostV2()
					+ "notification/learner/usertask/ongoing-plan/?count=6&status_type=3&cat_id=";
			mLabelUrl = AppConfig.getHost()
					+ "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=3";
		} else if (mType == EXPIRE) {
			mTaskUrl = AppConfig.getHostV2()
					+ "notification/learner/usertask/ongoing-plan/?count=6&status_type=4&cat_id=";
			mLabelUrl = AppConfig.getHost()
					+ "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=4";
		} else if (mType == COLLECTED) {
			mTaskUrl = AppConfig.getHost()
					+ "notification/learner/usertask/collection/plan/?count=6&is_message=2&cat_id=";
			mLabelUrl = AppConfig.getHost()
					+ "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=0";
		}
	}

	/**
	 * 外部跳转过来，重置状态，重新刷新数据至默认状态。
	 *
	 * @param topicId 指定的需要展示详情的id
	 */
	public void scrollTo(int topicId) {
		// Both grids are reset to the first-level view with entry 0, the synthetic "all" category,
		// selected.
		Log.e("滚动","scrollTo " + topicId);
		mCategoryRecyclerView.setVisibility(View.VISIBLE);
		mSubCategoryRecyclerView.setVisibility(View.GONE);
		mCategoryAdapter.setOpen(false);
		mCategoryAdapter.setCurrentSelectedPosition(0);
		mCategoryAdapter.notifyDataSetChanged();

		// If a filter is active, it is dropped and the unfiltered list is reloaded. The target id
		// is kept in mWantToScrollId so that the success callback scrolls once the new rows exist.
		// Without an active filter, the current rows are searched right away.
		if (!TextUtils.isEmpty(mLableId)) {
			mLableId = "";
			mWantToScrollId = topicId;
			getTaskDatas(mLableId, true);
			mIsSpecialJump = true;
		} else {
			scrollToId(topicId);
		}
	}

	/**
	 * 带导航的跳转
	 *
	 * @param topicId 指定的需要展示详情的id
	 * @param categoryId 一级或二级分类的id
	 */
	public void scrollTo(int topicId, int categoryId) {

		// Looks for categoryId among the first-level entries first and then among each entry's
		// children. level1Pos counts positions in mCategoryDatas, including the "all" entry at 0.
		// For example, a match on the second child of the third list entry selects level1Pos 2 and
		// sub-position 1. If nothing matches, no request is made and mWantToScrollId keeps its
		// value.
		Log.e("滚动","scrollTo itemId "+ topicId+" categoryId "+ categoryId);

		// Converted to a string because category ids are read with optString and compared as text.
		String categoryIdStr = categoryId + "";


		int level1Pos = 0;
		for (JSONObject category : mCategoryDatas) {
			String id = category.optString("id");
			JSONArray children = category.optJSONArray("children");
			if (TextUtils.equals(categoryIdStr, id)) {
				//在1级目录找到跳转id
				mCategoryRecyclerView.setVisibility(View.VISIBLE);
				mSubCategoryRecyclerView.setVisibility(View.GONE);
				mCategoryAdapter.setOpen(false);
				mCategoryAdapter.setCurrentSelectedPosition(level1Pos);
				mCategoryAdapter.notifyDataSetChanged();
				mLableId = categoryIdStr;
				mWantToScrollId = topicId;
				getTaskDatas(mLableId, true);
				mIsSpecialJump = true;
				break;
			} else {
				//在二级目录找到跳转id
				if (children != null) {
					for (int j = 0; j < children.length(); j++) {
						JSONObject childEntity = children.optJSONObject(j);
						if (TextUtils.equals(categoryIdStr, childEntity.optString("id"))) {

							mCategoryAdapter.setCurrentSelectedPosition(level1Pos);
							mCategoryAdapter.notifyDataSetChanged();

							mCategoryRecyclerView.setVisibility(View.GONE);
							mSubCategoryRecyclerView.setVisibility(View.VISIBLE);
							mSubCategoryAdapter.setSubCategory(children);
							mSubCategoryAdapter.setCurrentSelectedPosition(j);
							mSubCategoryAdapter.notifyDataSetChanged();

							mCurrentCategory = category;
							mLableId = categoryIdStr;
							mWantToScrollId = topicId;
							getTaskDatas(mLableId, true);
							mIsSpecialJump = true;
							break;
						}
					}
				}
			}
			level1Pos++;
		}
	}

	/**
	 * Only a positive topicId is searched for. Expanding goes through onGroupClick, so the same
	 * invalid and dependency checks and their dialogs apply, and a mobiletask or lightapp row
	 * starts its status request instead of expanding.
	 */
	private void scrollToId(final int topicId) {
		if (topicId > 0){
			for(int i=0 ;i < mTaskDatas.size();i++){
				int id = mTaskDatas.get(i).optInt("id",-1);
				if (id==topicId){
					Log.e("找到了","找到了 "+i);
					if (!mExpandListView.isGroupExpanded(i)){
						onGroupClick(mExpandListView,null,i,0);
					}
					final int finalI = i;
					// Posted so that the heights are read after the expansion has been laid out.
					// The offset adds the visible grid heights to the first child's height times
					// the row index. For example, a 300 px grid, 120 px rows and index 3 give 300
					// + 360 = 660.
					mExpandListView.post(new Runnable() {
						@Override
						public void run() {
							int top = 0;
							if (mCategoryRecyclerView.getVisibility() == View.VISIBLE) {
								top += mCategoryRecyclerView.getHeight();
							}

							if (mSubCategoryRecyclerView.getVisibility() == View.VISIBLE) {
								top += mSubCategoryRecyclerView.getHeight();
							}
							Log.e("找到了","top "+top);

							if (mExpandListView.getChildCount()>0){
								top += mExpandListView.getChildAt(0).getHeight()*finalI;
								Log.e("找到了","top "+top);
							}


							mRefreshScrollView.getRefreshableView().smoothScrollTo(0, top);
						}
					});
					break;
				}
			}
		}else {
			// Any topicId of 0 or less, including the default -1, scrolls to the top and collapses
			// every group. Because getTaskDatas always calls this method, every reload without a
			// pending target ends this way.
			mExpandListView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
					for (int i = 0; i < mTaskDatas.size(); i++) {
						mExpandListView.collapseGroup(i);
					}
				}
			});
		}

		// Reset so that later reloads scroll to the top instead of jumping to this target again.
		this.mWantToScrollId = -1;
	}

	/**
	 * 检查是否需要刷新
	 */
	public void checkRefresh(){
		// Undoes the filter left behind by a jump. It acts only once per jump, and only if
		// mLableId is non-empty, returning the grid and the list to the unfiltered "all" state
		// with a dialog shown.
		Log.e("滚动","checkRefresh");
		if (mIsSpecialJump){
			mIsSpecialJump = false;
			if (!TextUtils.isEmpty(mLableId)){
				mCategoryRecyclerView.setVisibility(View.VISIBLE);
				mSubCategoryRecyclerView.setVisibility(View.GONE);
				mCategoryAdapter.setOpen(false);
				mCategoryAdapter.setCurrentSelectedPosition(0);
				mCategoryAdapter.notifyDataSetChanged();

				mLableId = "";
				getTaskDatas(mLableId, true);
			}
		}
	}


	/**
	 * Returns the index of the first row whose "id" equals the given id, skipping the row at
	 * groupPosition itself, or -1 if there is none. onGroupClick uses it to find a dependency's
	 * root task row.
	 */
	private int getPositionFromSectionId(String id, int groupPosition) {
		int index = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String plainTaskId = mTaskDatas.get(i).optString("id");
				if (plainTaskId.equals(id) && i != groupPosition) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return index;
	}

	/**
	 * Maps a dependency's content type to the label used in the dependency messages. An unknown
	 * type falls back to the course label.
	 */
	private String getTipType(String type) {
		String contentName = "";
		if ("course".equals(type)) {
			// 课程
			contentName = getString(ralrano.core.R.string.task_title_bar_course);
		} else if ("exam".equals(type)) {
			// 考试
			contentName = getString(ralrano.core.R.string.task_title_bar_exams);
		} else if ("survey".equals(type)) {
			contentName = getString(ralrano.core.R.string.task_title_bar_surveys);
		} else if ("notice".equals(type)) {
			contentName = getString(ralrano.core.R.string.task_title_bar_notices);
		} else if ("applysystem".equals(type)) {
			contentName = getString(ralrano.core.R.string.task_attend_bar_title);
		} else if ("livecourse".equals(type)) {
			contentName = getString(ralrano.core.R.string.course_video_bar_tilte);
		} else {
			contentName = getString(ralrano.core.R.string.task_title_bar_course);
		}
		return contentName;
	}

	/**
	 * Scans every row's "content" sections for a nested content id equal to the given id and
	 * returns that section's "ratio". Returns 0 when nothing matches. Any exception while walking
	 * the rows, such as a row without a content array, ends the search and also yields 0.
	 */
	private int getTaskRatioFromSectionId(String id) {
		int ratio = 0;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				JSONArray sections = mTaskDatas.get(i).optJSONArray("content");
				for (int j = 0; j < sections.length(); j++) {
					String plainTaskId = sections.optJSONObject(j).optJSONObject("content").optString("id");
					if (id.equals(plainTaskId)) {
						return sections.optJSONObject(j).optInt("ratio");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ratio;
	}

	/**
	 * Dismissing before showing keeps a single wait dialog on screen. Both callbacks end in
	 * openGroupTask, except on a 401 or 403 response, which shows the token-expired alert and
	 * opens nothing.
	 */
	private void handleGroupClick(final String taskType, final int groupPosition) {
		if (null != mDialog) {
			mDialog.dismiss();
		}
		if (null != mDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (response != null) {
					// A successful response passes its "status" to openGroupTask. Every other path
					// passes -1, which makes openGroupTask fall back to the status stored in the
					// list row.
					if (null != response) {
						int status = response.optInt("status");
						openGroupTask(taskType, groupPosition, status);
					} else {
						openGroupTask(taskType, groupPosition, -1);
					}
				} else {
					openGroupTask(taskType, groupPosition, -1);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
				openGroupTask(taskType, groupPosition, -1);
			}
		};

		// Built from mClickedTaskGroupId, so onGroupClick must set it before calling this method.
		String refreshStatusURL = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/";

		mRequestHelper.getJSONObject4Get(refreshStatusURL, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * Status 3 or 4 opens the target read-only, through mCanEdit false or html_fromlightapp false,
	 * and any other status opens it editable. For example, a fetched status of 4 sends mCanEdit
	 * false, while a failed fetch with a list status of 1 sends true. Only the mobiletask and
	 * lightapp types start an activity.
	 */
	private void openGroupTask(String taskType, int groupPosition, int status) {
		GeneralTools.dazhi("status1----" + status);
		// 状态为－1时，使用列表数据中的状态。
		if (-1 == status) {
			status = mTaskDatas.get(groupPosition).optInt("status");
		}
		GeneralTools.dazhi("单条数据---" + mTaskDatas.get(groupPosition).toString());
		if ("mobiletask".equals(taskType)) {
			// Gson maps the whole row JSON onto LearnRecordEntity.Results, so the detail screen
			// receives every row field that class declares.
			Gson gson = new Gson();
			LearnRecordEntity.Results recordEntity = gson.fromJson(mTaskDatas.get(groupPosition).toString(),
					LearnRecordEntity.Results.class);

			Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
			if (status == 3 || status == 4) {
				intent.putExtra("mCanEdit", false);
			} else {
				intent.putExtra("mCanEdit", true);
			}

			intent.putExtra("ratio_task_id", mClickedTaskGroupId);
			intent.putExtra("is_fire_task", mIsFireTask);
			intent.putExtra("results", recordEntity);
			startActivity(intent);
		} else if ("lightapp".equals(taskType)) {
			// The lightapp fields come from the nested "content" object of the first section.
			// html_chapter_id is the id of the section itself, while the share report id is the id
			// of the nested content.
			String html_title = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optString("name");
			String html_url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optString("url");
			String html_description = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optString("description");
			String html_icon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optString("icon");
			String html_chapter_id = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optString("id");

			boolean html_shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optBoolean("share_able");
			String html_report_shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optJSONObject("content").optString("id");
			Intent html_intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
			if (status == 3 || status == 4) {
				html_intent.putExtra("html_fromlightapp", false);
			} else {
				html_intent.putExtra("html_fromlightapp", true);
			}
			html_intent.putExtra("html_title", html_title);
			html_intent.putExtra("html_url", html_url);
			html_intent.putExtra("html_description", html_description);
			html_intent.putExtra("html_icon", html_icon);
			html_intent.putExtra("html_task_id", mClickedTaskGroupId);
			html_intent.putExtra("html_chapter_id", html_chapter_id);
			html_intent.putExtra("html_firetask", mIsFireTask);
			html_intent.putExtra("html_shareable", html_shareable);
			html_intent.putExtra("html_share_report_id", html_report_shareable);
			startActivity(html_intent);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
		try {
			// Per-click submit state is cleared here. onSingleTaskConfigChanged must run after the
			// click for onResume to submit anything.
			mIsExam = false;
			mShouldSubmit = false;
			mSubmitRatio = 0;
			mSubmitId = null;

			mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
			// plan_type 10 marks the task as the kind whose progress onResume submits and whose
			// completed row singleTaskRefresh removes after a delay.
			mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10);
			Log.v("tbp","lightapp shareable:"+ String.valueOf(mTaskDatas.get(groupPosition)));
			// 任务的状态
			if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
				showAlertDialog(ralrano.core.R.string.task_has_invalid);
				return true;
			}
			JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray("depends");
			// Each dependency is checked in order, and the first one that is not met stops the
			// click with a message. A dependency counts as met if its root row was removed locally
			// or its status is 3. Status 4 blocks the click outright. A missing root row blocks
			// it. A root row with a ratio below 100 blocks it and offers to jump to that row.
			if (depends != null && depends.length() > 0) {
				JSONObject depend;
				String taskName = mTaskDatas.get(groupPosition).optString("title");
				for (int i = 0; i < depends.length(); i++) {
					depend = depends.optJSONObject(i);

					String rootTaskId = depend.optString("root_usertask_id");
					String dependCourseTypename = depend.optString("type");
					String dependCourseTitle = depend.optString("name");
					int dependStatus = depend.optInt("status");

					if (!mDeleteTaskIds.contains(rootTaskId) && dependStatus != 3) {
						if (dependStatus == 4) {
							String message = String.format(getString(ralrano.core.R.string.task_do_depend_title1),
									taskName, getTipType(dependCourseTypename), dependCourseTitle);
							showAlertDialog(message);
							return true;
						}
						// Kept final because the confirm callback below expands this row.
						final int position = getPositionFromSectionId(rootTaskId, groupPosition);
						if (position == -1) {
							String message = String.format(getString(ralrano.core.R.string.task_do_depend_title3),
									taskName, getTipType(dependCourseTypename), dependCourseTitle);
							showAlertDialog(message);
							return true;
						}

						// The ratio is the root task row's own ratio.
						int ratio = mTaskDatas.get(position).optInt("ratio");
						if (ratio < 100) {
							String message = String.format(getString(ralrano.core.R.string.task_do_depend_title2),
									taskName, getTipType(dependCourseTypename), dependCourseTitle);

							MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
							builder.setTitle(ralrano.core.R.string.dialog_general_title);
							builder.setMessage(message);
							builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
									new MPSAlertInterface.PositiveClickListener() {

										@Override
										public void onPositiveClick(Dialog dialog) {
											dialog.dismiss();

											// Confirming collapses every group and then expands
											// only the root task, so that the unfinished
											// prerequisite is the one left open.
											for (int i = 0; i < mTaskDatas.size(); i++) {
												mExpandListView.collapseGroup(i);
											}

											// Above API 14 the two-argument expandGroup animates
											// the expansion. Older versions expand and then select
											// the row to bring it into view.
											if (Build.VERSION.SDK_INT > 14) {
												mExpandListView.expandGroup(position, true);
											} else {
												mExpandListView.expandGroup(position);
												mExpandListView.setSelection(position);
											}
										}
									});

							builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
							builder.create().show();
							return true;
						}
					}
				}
			}

			// The row type is taken from the first content section. mobiletask and lightapp rows
			// open a screen through a fresh status request instead of expanding.
			String taskType = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
			if ("mobiletask".equals(taskType)) {
				handleGroupClick("mobiletask", groupPosition);
				return true;
			} else if ("lightapp".equals(taskType)) {
				handleGroupClick("lightapp", groupPosition);
				return true;
			} else if (mExpandListView.isGroupExpanded(groupPosition)) {
				// 当点击已经扩展的分组的时候，当前的分组合并
				mExpandListView.collapseGroup(groupPosition);
			} else {
				// Keeps at most one group expanded through clicks by collapsing the previously
				// clicked one first.
				if (mLastClickGroupPos != groupPosition && mExpandListView.isGroupExpanded(mLastClickGroupPos)) {
					mExpandListView.collapseGroup(mLastClickGroupPos);
				}
				if (Build.VERSION.SDK_INT > 14) {
					mExpandListView.expandGroup(groupPosition, true);
				} else {
					mExpandListView.expandGroup(groupPosition);
					mExpandListView.setSelection(groupPosition);
				}
			}
			// Updated only on the expand and collapse paths. Every blocked click and every opened
			// screen returns before this line.
			mLastClickGroupPos = groupPosition;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * One-button alert that takes a message string, used when the message needs formatting.
	 */
	private void showAlertDialog(String message) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	/**
	 * Same alert, taking a string resource id.
	 */
	private void showAlertDialog(int messageId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(messageId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("滚动","HomeinnsTaskFragment onResume");
		// Progress is submitted only for a plan_type 10 task whose config arrived through
		// onSingleTaskConfigChanged with isExam false and shouldSubmit true. mIsFireTask is
		// cleared first so that a later resume does not submit again.
		if (mIsFireTask && !mIsExam && mShouldSubmit) {
			mIsFireTask = false;
			if (null != mDialog) {
				mDialog.dismiss();
			}
			if (null != mDialog) {
				mDialog.show();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("ratio", String.valueOf(mSubmitRatio));

			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// On success any stored pending ratio for this id is dropped. On failure the
					// ratio is saved under mSubmitId through NetStateService instead.
					NetStateService.removePendingRatio(mSubmitId);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// 保存待提交的进度
					NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
				}
			};

			// The ratio is sent with a PUT to the user-task path of the main host.
			String submitURL = AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/";
			mRequestHelper.getJSONObject4Put(submitURL, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		}
	}

	@Override
	public void onDestroyView() {
		// Dismissed here so the wait dialog does not outlive the fragment's view.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * With isError set, the text is the network-failure text. Otherwise it is the empty text for
	 * this tab, and any other mType gets a generic text.
	 */
	private String getEmptyText(boolean isError) {
		String emptyText = "";
		if (isError) {
			emptyText = "你确定你不是在月球上吗?";
		} else {
			if (mType == WAIT_COMPLETE) {
				emptyText = "天哪，你居然没有要完成的任务~";
			} else if (mType == COMPLETED) {
				emptyText = "奇怪，你没有完成过任何任务~";
			} else if (mType == EXPIRE) {
				emptyText = "太棒了，你没有过期任务~";
			} else if (mType == COLLECTED) {
				emptyText = "试试收藏，回头再找很方便~";
			} else {
				emptyText = "没有数据";
			}
		}

		return emptyText;
	}

	/**
	 * Replaces the whole list with the first page for labelId, then scrolls to mWantToScrollId.
	 * Passing showDialog false, as the first load and pull-to-refresh do, keeps the wait dialog
	 * hidden. mIsLoading stays true until one of the callbacks runs.
	 */
	private void getTaskDatas(String labelId, boolean showDialog) {
		if (null != mDialog) {
			mDialog.dismiss();
		}

		if (null != mDialog && showDialog) {
			mDialog.show();
		}
		mIsLoading = true;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response != null) {
						Log.e("测试一下",response.toString());
					}

					mIsLoading = false;
					if (null != mDialog) {
						mDialog.dismiss();
					}
					mRefreshScrollView.onRefreshComplete();
					// The dialog, loading flag and refresh indicator are reset before this check,
					// so a detached fragment still ends its load state. The rest needs
					// getActivity() and getString, which require an attached fragment.
					if (!HomeinnsTaskFragment.this.isAdded()) {
						return;
					}

					// convertTaskAndHistoryJson returns the paged object that is read below. A
					// null result is shown as an error row rather than an empty one.
					JSONObject object = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (null != object) {

						mNextUrl = object.optString("next");
						// The footer is hidden when another page exists. When none is left, its
						// visibility is not changed here.
						if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						} else {
							mMoreView.setVisibility(View.GONE);
						}

						mTaskDatas.clear();

						JSONArray childrens = object.optJSONArray("results");
						JSONObject currentObject;
						if (null != childrens && childrens.length() > 0) {
							for (int i = 0; i < childrens.length(); i++) {
								currentObject = childrens.optJSONObject(i);
								mTaskDatas.add(currentObject);
							}
						} else {
							// An empty results array becomes a single non-error placeholder row
							// carrying this tab's empty text.
							JSONObject empty = new JSONObject();
							empty.put("is_empty", true);
							empty.put("is_error", false);
							empty.put("txt", getEmptyText(false));
							mTaskDatas.add(empty);
						}
					} else {
						mNextUrl = "";
						mTaskDatas.clear();
						mMoreView.setVisibility(View.GONE);

						JSONObject empty = new JSONObject();
						empty.put("is_empty", true);
						empty.put("is_error", true);
						empty.put("txt", getEmptyText(true));
						mTaskDatas.add(empty);
					}

					// A new adapter is created on every full reload, which also drops any previous
					// expansion state.
					mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false, mType);
					mExpandListView.setAdapter(mListAdapter);

					// Runs after setAdapter so that the rows exist. With no pending target (-1),
					// the list returns to the top with every group collapsed.
					scrollToId(mWantToScrollId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					if (null != mDialog) {
						mDialog.dismiss();
					}
					mRefreshScrollView.onRefreshComplete();
					mIsLoading = false;
					if (!HomeinnsTaskFragment.this.isAdded()) {
						return;
					}

					mTaskDatas.clear();
					JSONObject empty = new JSONObject();
					empty.put("is_empty", true);
					empty.put("is_error", true);
					empty.put("txt", getEmptyText(true));
					mTaskDatas.add(empty);

					// The adapter is reused if one exists, so a failed reload redraws the shared
					// list as a single error row.
					if (mListAdapter == null) {
						mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper,//
								false, mType);
						mExpandListView.setAdapter(mListAdapter);
					} else {
						mListAdapter.invalidateList();
					}
					if (error != null && error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The label id is appended to a URL that ends in "cat_id=". For example, label "12"
		// filters by 12, and "" lists every category.
		String taskUrl = mTaskUrl + labelId;
		GeneralTools.dazhi("任务列表---" + taskUrl);
		mRequestHelper.getJSONObject4Get(taskUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * Appends the next page to mTaskDatas in place and redraws through the existing adapter. It
	 * shows no dialog and does not replace the adapter.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {

					JSONObject object = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (null != object) {
						mNextUrl = object.optString("next");
						if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						} else {
							mMoreView.setVisibility(View.GONE);
						}

						JSONObject currentObject;
						JSONArray childrens = object.optJSONArray("results");
						if (null != childrens) {
							for (int i = 0; i < childrens.length(); i++) {
								currentObject = childrens.optJSONObject(i);
								mTaskDatas.add(currentObject);
							}
							mListAdapter.invalidateList();
						}
					} else {
						mMoreView.setVisibility(View.GONE);
						mNextUrl = "";
					}
					// Cleared only after the rows are appended, so the scroll handler cannot
					// request the same page again in the meantime.
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// mNextUrl is used as the complete URL, so the task URL and label are not applied again
		// here.
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * Fills mCategoryDatas with a synthetic "all" entry followed by the server's categories. A
	 * null response leaves the list as it was and only hides the sub-category grid.
	 */
	private void getCategoryDatas() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				mSubCategoryRecyclerView.setVisibility(View.GONE);

				if (response != null) {
					GeneralTools.dazhi("获取的分类数据---" + response.toString());
					JSONArray categorys = response.optJSONArray("results");
					if (categorys != null && categorys.length() > 0) {
						mCategoryRecyclerView.setVisibility(View.VISIBLE);

						mCategoryDatas.clear();
						// The "all" entry has id "", the same value mLableId uses for no filter.
						// This shifts every server category one position down, which is why
						// scrollTo counts it in level1Pos.
						JSONObject allCategory = new JSONObject();
						try {
							allCategory.put("id", "");
							allCategory.put("name", getString(ralrano.core.R.string.task_all));
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCategoryDatas.add(allCategory);

						for (int i = 0; i < categorys.length(); i++) {
							JSONObject category = categorys.optJSONObject(i);
							mCategoryDatas.add(category);
						}
					} else {
						// An empty category list or a failed request hides the grid entirely, so
						// onRefresh's isEmpty check will request the categories again on the next
						// pull.
						mCategoryDatas.clear();
						mCategoryRecyclerView.setVisibility(View.GONE);
					}
					mCategoryAdapter.setOpen(false);
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mCategoryDatas.clear();
				mCategoryRecyclerView.setVisibility(View.GONE);
				mCategoryAdapter.setOpen(false);
				mCategoryAdapter.notifyDataSetChanged();
				mSubCategoryRecyclerView.setVisibility(View.GONE);
			}
		};
		GeneralTools.dazhi("获取的分类数据 url---" + mLabelUrl);
		mRequestHelper.getJSONObject4Get(mLabelUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	// 下拉刷新时合并所有分组并重新加载数据
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The label shows the abbreviated date and time of this pull.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		for (int i = 0; i < mTaskDatas.size(); i++) {
			mExpandListView.collapseGroup(i);
		}

		// Categories are fetched again only when none are loaded. The task list is not reloaded
		// while another load is pending. In that case, onRefreshComplete is called here, since a
		// next-page load does not call it.
		if (mCategoryDatas.isEmpty()) {
			getCategoryDatas();
		}
		if (!mIsLoading) {
			getTaskDatas(mLableId, false);
		} else {
			mRefreshScrollView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshScrollView.onRefreshComplete();
				}
			});
		}
		// Notified on every pull, whether or not a reload was started.
		if (mTabActionListener != null) {
			mTabActionListener.onTabTaskCountChanged();
		}
	}

	/**
	 * Linear search for the first row whose "id" equals the given id. Returns -1 when no row has
	 * that id, including when the list holds only the placeholder row.
	 */
	private int getPositionFromTaskId(String id) {
		int index = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String taskId = mTaskDatas.get(i).optString("id");
				if (id.equals(taskId)) {
					index = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return index;
	}

	/**
	 * Refreshes one row after it changes elsewhere. Nothing is requested on the completed and
	 * expired tabs, or for a collected row whose status is 3 or 4. An unfinished row is replaced
	 * in place. A row that reached ratio 100 or status 3 or 4 is removed, immediately or after 3 s
	 * for plan_type 10. willRefresh is not read.
	 */
	private void singleTaskRefresh(final String id, boolean willRefresh) {
		HomeinnsTaskFragment.mRefreshingTaskId = id;
		final int position = getPositionFromTaskId(id);
		if (position == -1) {
			HomeinnsTaskFragment.mRefreshingTaskId = null;
			if (null != mDialog) {
				mDialog.dismiss();
			}
			return;
		}
		int status = mTaskDatas.get(position).optInt("status");
		if ((mType == COMPLETED) || (mType == EXPIRE)) {
			HomeinnsTaskFragment.mRefreshingTaskId = null;
			return;
		} else if ((mType == COLLECTED) && (status == 3 || status == 4)) {
			HomeinnsTaskFragment.mRefreshingTaskId = null;
			return;
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (response != null) {
					try {
						// The single-task response is wrapped in a one-item page, {count 1, next
						// "null", previous "null", results [response]}, so that the same list
						// converter can process it. Its converted row is then read back as
						// results[0].
						JSONObject originalObject = new JSONObject();
						originalObject.put("count", 1);
						originalObject.put("next", "null");
						originalObject.put("previous", "null");
						JSONArray builder = new JSONArray();
						builder.put(response);
						originalObject.put("results", builder);

						final JSONObject object = JSONDataConverter.convertTaskAndHistoryJson(originalObject);
						if (object != null) {
							JSONObject currentTaskObject = object.optJSONArray("results").optJSONObject(0);
							boolean isFireTask = (currentTaskObject.optInt("plan_type") == 10);
							// On the collected tab only plan_type 10 rows go through the
							// completion check below. Any other row is simply replaced in place.
							if ((mType == COLLECTED) && !isFireTask) {
								mTaskDatas.remove(position);
								mTaskDatas.add(position, currentTaskObject);
								mListAdapter.invalidateList();
								HomeinnsTaskFragment.mRefreshingTaskId = null;
								return;
							}

							int ratio = currentTaskObject.optInt("ratio", 0);
							int taskStatus = currentTaskObject.optInt("status");
							// The row is kept only while it is still in progress. For example,
							// ratio 80 with status 1 replaces the row, while ratio 100 with status
							// 2, or any ratio with status 3, removes it.
							if ((ratio != 100) && (taskStatus != 3) && (taskStatus != 4)) {
								mTaskDatas.remove(position);
								mTaskDatas.add(position, currentTaskObject);
								mListAdapter.invalidateList();
							} else {
								for (int i = 0; i < mTaskDatas.size(); i++) {
									mExpandListView.collapseGroup(i);
								}
								// A plan_type-10 task is first redrawn through
								// invalidateList(position). It is then removed 3000 ms later. The
								// delayed runnable looks its row up again by task id.
								if (isFireTask) {
									// 三秒钟后移除
									GeneralTools.dazhi("进入月后积分任务-----555");
									mListAdapter.invalidateList(position);
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											try {
												// The row is looked up again by id because the list
												// may have been reloaded or edited during the 3 s
												// delay. If the row is gone, nothing happens.
												int pos = getPositionFromTaskId(id);
												if (pos == -1) {
													return;
												}
												// Must run before the removal, because it reads the
												// id from the row at pos.
												saveRemovedSectionIds(pos);
												mTaskDatas.remove(pos);
												if (mTaskDatas.size() == 0) {
													JSONObject empty = new JSONObject();
													empty.put("is_empty", true);
													empty.put("is_error", false);
													empty.put("txt", getEmptyText(false));
													mTaskDatas.add(empty);
												}
												mListAdapter.invalidateList();

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 3000);

								} else {
									// 完成，不是积分任务，直接删除
									saveRemovedSectionIds(position);
									mTaskDatas.remove(position);

									if (mTaskDatas.size() == 0) {
										JSONObject empty = new JSONObject();
										empty.put("is_empty", true);
										empty.put("is_error", false);
										empty.put("txt", getEmptyText(false));
										mTaskDatas.add(empty);
									}
									mListAdapter.invalidateList();

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Cleared after every successful response, whether the row was kept, replaced or
				// removed.
				HomeinnsTaskFragment.mRefreshingTaskId = null;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				HomeinnsTaskFragment.mRefreshingTaskId = null;
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// The single-task URL switches to the custom host and its own path when
		// AppConfig.getPackage() matches AppConfig.HOMEINNS_PACKAGE. Otherwise the v2 host is
		// used.
		String refreshStatusURL = "";
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			refreshStatusURL = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/"
					+ id + "/";
		} else {
			refreshStatusURL = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + id
					+ "/";
		}
		mRequestHelper.getJSONObject4Get(refreshStatusURL, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * Records the id of the row at position in mDeleteTaskIds, so callers must call it before
	 * removing that row. The same id can be added more than once.
	 */
	private void saveRemovedSectionIds(int position) {
		try {
			String id = mTaskDatas.get(position).optString("id");
			mDeleteTaskIds.add(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null request helper means onViewCreated has not run yet, so the change is ignored.
	 */
	public void onSingleTaskChanged(String id) {
		if (mRequestHelper == null) {
			return;
		}
		singleTaskRefresh(id, false);
	}

	/**
	 * Stores what onResume needs to submit progress. Because onGroupClick clears these values,
	 * this must be called after the click that opened the task.
	 */
	public void onSingleTaskConfigChanged(boolean isExam, boolean shouldSubmit, int ratio, String submitId) {
		mIsExam = isExam;
		mShouldSubmit = shouldSubmit;
		mSubmitRatio = ratio;
		mSubmitId = submitId;
	}

	/**
	 * 收藏/ 移除 刷新
	 */
	public void onCollectTaskChanged(final String id) {
		// Same guard as onSingleTaskChanged: before the view exists there is neither a list nor a
		// request helper to use.
		if (mRequestHelper == null) {
			return;
		}
		HomeinnsTaskFragment.mRefreshingTaskId = id;
		final int position = getPositionFromTaskId(id);
		if (position == -1) {
			HomeinnsTaskFragment.mRefreshingTaskId = null;
			if (null != mDialog) {
				mDialog.dismiss();
			}
			return;
		}

		try {
			// On the collected tab, removal happens locally with no request. A resulting empty
			// list gets the empty placeholder and this tab's empty text.
			if (mType == COLLECTED) // 收藏页面， 从列表中删除
			{
				saveRemovedSectionIds(position);
				mTaskDatas.remove(position);
				if (mTaskDatas.size() == 0) {
					JSONObject empty = new JSONObject();
					empty.put("is_empty", true);
					empty.put("is_error", false);
					empty.put("txt", getEmptyText(false));
					mTaskDatas.add(empty);
				}
				mListAdapter.invalidateList();
			} else // 其他页面重新获取该任务
			{
				// On the other tabs the row is fetched again. The completed and expired tabs
				// always replace it in place. The remaining tabs apply the same keep-or-remove
				// rule as singleTaskRefresh, but remove completed rows at once, with no delay for
				// plan_type 10.
				Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (response != null) {
							try {
								JSONObject originalObject = new JSONObject();
								originalObject.put("count", 1);
								originalObject.put("next", "null");
								originalObject.put("previous", "null");
								JSONArray builder = new JSONArray();
								builder.put(response);
								originalObject.put("results", builder);

								final JSONObject object = JSONDataConverter.convertTaskAndHistoryJson(originalObject);
								if (object != null) {
									JSONObject currentTaskObject = object.optJSONArray("results").optJSONObject(0);
									if ((mType == COMPLETED) || (mType == EXPIRE)) {
										mTaskDatas.remove(position);
										mTaskDatas.add(position, currentTaskObject);
										mListAdapter.invalidateList();
										HomeinnsTaskFragment.mRefreshingTaskId = null;
										return;
									}

									int ratio = currentTaskObject.optInt("ratio", 0);
									int taskStatus = currentTaskObject.optInt("status");
									if ((ratio != 100) && (taskStatus != 3) && (taskStatus != 4)) { // 当前数据状态没有发生变化
										mTaskDatas.remove(position);
										mTaskDatas.add(position, currentTaskObject);
										mListAdapter.invalidateList();
									} else {
										for (int i = 0; i < mTaskDatas.size(); i++) {
											mExpandListView.collapseGroup(i);
										}
										// 已完成，直接删除
										saveRemovedSectionIds(position);
										mTaskDatas.remove(position);
										if (mTaskDatas.size() == 0) {
											JSONObject empty = new JSONObject();
											empty.put("is_empty", true);
											empty.put("is_error", false);
											empty.put("txt", getEmptyText(false));
											mTaskDatas.add(empty);
										}
										mListAdapter.invalidateList();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						HomeinnsTaskFragment.mRefreshingTaskId = null;
					}
				};

				Response.ErrorListener errorListener = new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}

						HomeinnsTaskFragment.mRefreshingTaskId = null;
						if (error != null && error.networkResponse != null) {
							int statusCode = error.networkResponse.statusCode;
							if (statusCode == 401 || statusCode == 403) {
								LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							}
						}
					}
				};

				// The URL choice follows the same package check as in singleTaskRefresh.
				String refreshStatusURL = "";
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
					refreshStatusURL = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/"
							+ id + "/";
				} else {
					refreshStatusURL = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/"
							+ id + "/";
				}
				mRequestHelper.getJSONObject4Get(refreshStatusURL, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
