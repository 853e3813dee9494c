/*
 * Shows the learner's task plans as an expandable, pull-to-refresh list split into four top tabs,
 * with a horizontal bar of category labels and an optional second bar of child categories. Each
 * tab index selects one task URL and one label URL. The current label id is appended to the task
 * URL as cat_id, and further pages follow the server's "next" URL. Tapping a group checks its
 * "invalid" flag and its dependencies before expanding it or opening a mobile-task or light-app
 * screen. Single-task change events arrive through a static listener proxy; each one re-fetches
 * one task and replaces the row or removes it. The first list (tab 0, all labels) is cached per
 * user id so it can be shown before the network answers.
 */
package com.ralrano.model.task;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SynHorScrollView;
import com.google.gson.Gson;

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

/**
 * 任务CeshiFragment
 */
public class MPSTaskFragmentForHomeinnsBak extends Fragment
		implements View.OnClickListener,OnSingleTaskChangedListener,
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener,PullToRefreshBase.OnRefreshListener<ExpandableListView> {

	/**
	 * TAG also names the request helper obtained in initViews, so that helper is looked up under
	 * this class name.
	 */
	public static final String TAG = MPSTaskFragmentForHomeinnsBak.class.getSimpleName();
	/**
	 * The proxy is static and outlives any single fragment instance. initViews adds this instance
	 * to it and onDestroy removes it. The OnSingleTaskChangedListener callbacks further down reach
	 * this fragment through it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class, 
    		OnSingleTaskChangedListener.class);
	/**
	 * Set only when the host activity is an MPSMainPager; otherwise it stays null, and onRefresh
	 * checks for null before using it.
	 */
	private TabActionListener mTabActionListener;
	
	private RelativeLayout mRootLayout;
	private MPSWaitDialog mDialog;
	private LinearLayout mScroolTabContain;
	private LinearLayout mSubScrollTabContain;
	private SynHorScrollView mScrool;
	private SynHorScrollView mSubScroll;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mExpandableList;
	private View mMoreView;
	private LayoutInflater mInflater;
	private MPSTaskExpandableListAdapter mListAdapter;
	/**
	 * Category rows backing the first label bar. When the server returns categories, index 0 is a
	 * locally built "all" entry with an empty id. Index m here always matches index m in mLables.
	 */
	private List<JSONObject> mCategoryDatas;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * mIsExam, mShouldSubmit, mSubmitRatio and mSubmitId are cleared on every group click and
	 * refilled by onSingleTaskConfigChanged. onResume reads them once after a fire task returns.
	 */
	private boolean mIsExam;
	private boolean mShouldSubmit;
	private int mSubmitRatio;
	private String mSubmitId;
	/**
	 * True when the last clicked task has plan_type equal to 10. onResume uses it as a one-shot
	 * trigger and clears it.
	 */
	private boolean mIsFireTask;
	
	/**
	 * Guards against overlapping list loads. getTaskDatas and onScrollStateChanged set it, and
	 * every response or error path clears it, as does cancelling the wait dialog.
	 */
	private boolean mIsLoading;
	/**
	 * The server's "next" page URL. Both an empty string and the literal text "null" mean there is
	 * no further page.
	 */
	private String mNextUrl;
	/**
	 * Appended directly to the task URL as the cat_id value. An empty string requests tasks from
	 * all categories; it can hold either a top-level or a child category id.
	 */
	public String mLableId = "";
	/**
	 * Rows shown by the adapter, one per task group. After an empty or failed load it holds a
	 * single placeholder object flagged with is_empty.
	 */
	private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
	/**
	 * Ids of rows removed locally after they finished. The dependency check in onGroupClick treats
	 * a prerequisite whose root_usertask_id is listed here as satisfied.
	 */
	private List<String> mDeleteTaskIds = new ArrayList<String>();
	/**
	 * Updated by onScroll and read by onScrollStateChanged to decide whether to start paging.
	 */
	private boolean mLastItemVisible;
	
	/**
	 * -1 until the first group click; used to collapse the previously expanded group so only one
	 * stays open.
	 */
	private int mLastClickGroupPos = -1;
	
	/**
	 * Id of the last tapped task. It is used for the detail request in handleGroupClick, as an
	 * intent extra, and for the refresh in onResume.
	 */
	private String mClickedTaskGroupId;
	/**
	 * Set to the task id while a single-task or collect refresh is in progress, and reset to null
	 * when that refresh finishes or cannot start.
	 */
	public static String mRefreshingTaskId = null;  // 某个学习任务正在进行状态刷新操作
	
	/**
	 * Built for each instance, from the ue_id stored when the fragment is created.
	 */
	private final String CACHE_KEY = "gk_task_cache_"+Preferences.getString("ue_id", "");		
	
	private LinearLayout mTopStickLayout;
	
	//任务顶部选项卡
	private ArrayList<TextView> mTabs=new ArrayList<TextView>();
	//第一栏标题
	private ArrayList<TextView> mLables=new ArrayList<TextView>();
	//第二栏标题
	private ArrayList<TextView> mLables2=new ArrayList<TextView>();	
	
	/**
	 * Created in onCreate; the cache read and write helpers also create it on demand if it is
	 * still null.
	 */
	private ACache mCache=null;
	
	/**
	 * mTaskUrls and mLableUrls are parallel lists indexed by tab number 0 to 3, matching the order
	 * of mTabs. changeTabs picks both with the same index.
	 */
	private ArrayList<String> mTaskUrls=new ArrayList<String>();
	private ArrayList<String> mLableUrls=new ArrayList<String>();
	//使用的
	private String mUseTaskUrl;
	private String mUseLableUrl;
	
	/**
	 * Selected top tab index. It also chooses the empty-list text, is passed to each new adapter,
	 * and changes how refreshes treat a changed row.
	 */
	private int mClickTab=0;
	
	//当前栏
	private int mClickLable=0;
	//当前栏(二级)
	private int mClickSubLabel=0;
		
	
	/**
	 * The order of steps matters. URLs are built first, and initViews must run before
	 * getCategoryDatas because that request needs mRequestHelper and its callbacks touch the label
	 * views. The adapter is attached last over mTaskDatas.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast is attempted only when the host activity is an MPSMainPager; any exception just
		// leaves the listener null.
		try {
			if (getActivity() instanceof MPSMainPager) {
				this.mTabActionListener = ((MPSMainPager) getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The layout is inflated once with no parent and kept for the fragment's whole life.
		// onCreateView hands back this same view each time.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.v4_task_content_frame2_for_homeinns, null);
		
		
		//任务列表
		if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			// Each task URL ends with "cat_id=" so getTaskDatas can append the label id directly.
			// count=6 sets the page size. For example, an id of "42" yields
			// "...&status_type=1&cat_id=42", and an empty id yields "...&cat_id=".
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6" +
					"&order=-release_time" +
					"&status_type=1&cat_id=");
		} else {
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6" +
					"&status_type=1&cat_id=");
		}
		
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6" +
				"&status_type=3&cat_id=");
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6" +
				"&status_type=4&cat_id=");
		// The fourth tab (index 3) uses a collection endpoint on getHost() instead of the V2 host,
		// with no status_type.
		mTaskUrls.add(AppConfig.getHost() + "notification/learner/usertask/collection/plan/?count=6&is_message=2"+"&cat_id=");
		
		mUseTaskUrl=mTaskUrls.get(0);
		
		//标签
		mLableUrls.add(AppConfig.getHost() + "course/category/?content_type=plan&count=1000&is_message=2"+
                "&status_type=1");
		mLableUrls.add(AppConfig.getHost() + "course/category/?content_type=plan&count=1000&is_message=2"+
                "&status_type=3");
		mLableUrls.add(AppConfig.getHost() + "course/category/?content_type=plan&count=1000&is_message=2"+
                "&status_type=4");
		mLableUrls.add(AppConfig.getHost() + "course/category/?content_type=plan&count=1000&is_message=2"+
                "&status_type=0");		
		
		mUseLableUrl=mLableUrls.get(0);
		
		
		initViews();
		
		mCache = ACache.get(getActivity());
		
		
		// The category request is sent before the task request, but their responses can arrive in
		// either order.
		getCategoryDatas();  // 初始化进行的第一个接口调用
		
		// A cached list is shown at once and then refreshed without a dialog. Without a cache, the
		// dialog appears only when the "is_first_start_main" preference is false (isFirstStart ?
		// false : true).
		JSONArray taskCacheDatas = getCacheTaskDatas();
		boolean isFirstStart=Preferences.getBoolean("is_first_start_main", true);
		if (taskCacheDatas == null) {
			// 如果taskCacheDatas为null，则请求任务接口加载数据
			getTaskDatas(mLableId,isFirstStart?false:true);
		} else {
			// 如果taskCacheDatas不为空，则塞入mTaskDatas
			for (int i = 0; i < taskCacheDatas.length(); i++) {
				mTaskDatas.add(taskCacheDatas.optJSONObject(i));
			}
			getTaskDatas(mLableId,false);
		}
		
		// This first adapter shows the cached rows, or an empty list. The task response later
		// replaces it with a new adapter.
		mListAdapter = new MPSTaskExpandableListAdapter(
				getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
		mExpandableList.setAdapter(mListAdapter);
	}

	/**
	 * The same root view is returned every time the view is recreated. A view that still has a
	 * parent cannot be added to a new container, so it is detached from the old one first, and the
	 * existing rows and state stay as they were.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 当移除重构后，不需要刷新页面，展现原有数据状态
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	
	
	/**
	 * The dialog's cancel callback cancels the helper's requests and clears mIsLoading, so a later
	 * scroll or refresh can start a new load.
	 */
	protected void initViews() {
		listeners.addListener(this);
		mCategoryDatas = new ArrayList<JSONObject>();
		mInflater = LayoutInflater.from(getActivity());
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						mIsLoading = false;
					}
				});
		
		// The four tabs are added in index order; that index is the one used for mTaskUrls,
		// mLableUrls and mClickTab.
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab1_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab2_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab3_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab4_tv));
		
		for(int m=0;m<mTabs.size();m++){
			mTabs.get(m).setOnClickListener(this);
		}
		
		// Tab 0 starts highlighted to match mUseTaskUrl and mUseLableUrl, which also start at
		// index 0.
		mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
				
		
		
		mTopStickLayout=(LinearLayout)mRootLayout.findViewById(R.id.task_stick_ll);
		mScroolTabContain=(LinearLayout)mRootLayout.findViewById(R.id.lable_contain);
		mSubScrollTabContain=(LinearLayout)mRootLayout.findViewById(R.id.lable_sub_contain);
		mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout.findViewById(R.id.refreshExpandList);
		mRefreshExpandListView.setOnRefreshListener(this);
		mExpandableList = mRefreshExpandListView.getRefreshableView();
		// EDUQX 不显示第三个选项卡
		if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
			mTabs.get(2).setVisibility(View.GONE);
		}
		mScrool=(SynHorScrollView)mRootLayout.findViewById(R.id.lable_scroll);
		mSubScroll=(SynHorScrollView)mRootLayout.findViewById(R.id.lable_sub_scroll);
		
		mExpandableList.setOnScrollListener(this);
		mExpandableList.setOnGroupClickListener(this);
		// This footer is the load-more indicator. It is added as a non-selectable footer and
		// starts hidden; onScrollStateChanged shows it when a next page is being fetched.
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mExpandableList.addFooterView(mMoreView, null, false);
	}

	/**
	 * Replaces the whole list with the first page for the current tab URL plus lableId. Any open
	 * wait dialog is dismissed first, then shown again only when showWaitDialog is true, so there
	 * is never more than one call to show.
	 */
	private void getTaskDatas(String lableId, boolean showWaitDialog) {
		if(mDialog!=null){
			mDialog.dismiss();
		}
		if (mDialog != null && showWaitDialog){
			mDialog.show();
		}
			
		
		//取任务列表
		mIsLoading = true;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
                    if (response != null){
                        Log.e("测试一下", response.toString());
                    }
					mIsLoading = false;
					if (mDialog != null)
						mDialog.dismiss();
					// The loading flag, dialog and pull-to-refresh header are reset before the
					// isAdded check, so they are cleared even when the fragment has been detached.
					mRefreshExpandListView.onRefreshComplete();
					if (!isAdded()){
						return;
					}

					// The raw response goes through the shared converter; a null result is handled
					// below as a load error.
					JSONObject datas = JSONDataConverter.convertTaskAndHistoryJson(response);

		            if (datas != null) {
		            	// Stored for loadMoreDatas; onScrollStateChanged tests it for empty or
		            	// "null" before paging.
		            	mNextUrl = datas.optString("next");
		            	if (!(GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl))){
		            		mMoreView.setVisibility(View.GONE);
		            	}
		            	// The old rows are cleared only once a response arrives, so they stay
		            	// visible while the request is in flight.
		            	mTaskDatas.clear();
		            	JSONArray results = datas.optJSONArray("results");
		                if (results != null && results.length() > 0) {
			            	for (int i = 0; i < results.length(); i++) {
			            		JSONObject result = results.optJSONObject(i);
			            		mTaskDatas.add(result);
			            	}
		                } else {
		                	// An empty page becomes one placeholder row with is_error false and
		                	// the current tab's empty text, so the list is never empty.
		                	JSONObject obj = new JSONObject();
		                	obj.put("is_empty", true);
		                	obj.put("is_error", false);
		                	obj.put("txt", getEmptyText(false));
		                	mTaskDatas.add(obj);
		                }
		                // Only the list onCreate shows first (tab 0, all labels) is cached.
		                if (mClickTab == 0 && TextUtils.isEmpty(mLableId)) {
		                	cacheTaskDatas();
		                }
		            } else {
		            	// The converter returned null: paging stops because the next URL is
		            	// cleared, and an error placeholder row replaces the list.
		            	mNextUrl = "";
		            	mTaskDatas.clear();
		            	mMoreView.setVisibility(View.GONE);
		            	JSONObject obj = new JSONObject();
		            	obj.put("is_empty", true);
		            	obj.put("is_error", true);
		            	obj.put("txt", getEmptyText(true));
		            	mTaskDatas.add(obj);
		            }
		            // A fresh adapter is built on each successful load with the current mClickTab,
		            // so it always reflects the selected tab.
		            mListAdapter = new MPSTaskExpandableListAdapter(
							getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
					mExpandableList.setAdapter(mListAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Error path for the first-page load. The list becomes a single error placeholder. If an
		// adapter already exists it is told to invalidate; otherwise one is created.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                try {
                    if (mDialog != null){
                        mDialog.dismiss();
                    }
                    mRefreshExpandListView.onRefreshComplete();
                    mIsLoading = false;
                    if (!isAdded()){
                        return;
                    }
                    mTaskDatas.clear();
                    JSONObject obj = new JSONObject();
                    obj.put("is_empty", true);
                    obj.put("is_error", true);
                    obj.put("txt", getEmptyText(true));
                    mTaskDatas.add(obj);
                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(
                                getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }

                    // Only HTTP 401 and 403 add the token-expired alert; any other failure shows
                    // just the placeholder row.
                    if (error == null || error.networkResponse == null) {

                    } else {
                        if (error.networkResponse.statusCode == 401
                                || error.networkResponse.statusCode == 403) {
                            // 友好提示token过期
                            LogicUtils.getInstance().showAlertAfterTokenExpired(
                                    getActivity());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
			}
		};
		
		// For example, tab 1 with label "7" requests the status_type=3 URL ending in "&cat_id=7".
		String continueUrl = mUseTaskUrl+lableId;
		GeneralTools.dazhi("任务列表---" + continueUrl);
		mRequestHelper.getJSONObject4Get(continueUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	/**
	 * Error text is the same for every tab. Otherwise the text depends on mClickTab; an index
	 * outside 0 to 3 falls back to the default "没有数据".
	 */
	private String getEmptyText(boolean isError) {
		String emptyText = "没有数据";
		if (isError) {
			emptyText = "你确定你不是在月球上吗?";
		} else {
			if (mClickTab==0) {
				emptyText = "天哪，你居然没有要完成的任务~";
			} else if (mClickTab==1) {
				emptyText = "奇怪，你没有完成过任何任务~";
			} else if (mClickTab==2) {
				emptyText = "太棒了，你没有过期任务~";
			} else if (mClickTab==3) {
				emptyText = "试试收藏，回头再找很方便~";
			}
		}
		return emptyText;
	}

	/**
	 * Appends the page at mNextUrl to mTaskDatas. Its only caller is onScrollStateChanged, which
	 * has already set mIsLoading and shown the footer. Unlike getTaskDatas, it never clears rows
	 * or adds a placeholder.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					JSONObject datas = JSONDataConverter
							.convertTaskAndHistoryJson(jsonObject);
					if (datas != null) {
		            	mNextUrl = datas.optString("next");
		            	if (!(GeneralTools.isEmpty(mNextUrl) 
		            			|| "null".equals(mNextUrl))){
		            		mMoreView.setVisibility(View.GONE);
		            	}
		            	JSONArray results = datas.optJSONArray("results");
		            	// A missing results array leaves the rows as they are, but the loading
		            	// flag and footer are still reset below.
		            	if (results != null) {
			            	for (int i = 0; i < results.length(); i++) {
			            		JSONObject task = results.optJSONObject(i);
			            		mTaskDatas.add(task);
			            	}
			            	mListAdapter.invalidateList();
		            	}
		            } else {
		            	mMoreView.setVisibility(View.GONE);
		            	mNextUrl = "";
		            }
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
				// On failure the loaded rows are kept and only the loading state and footer are
				// reset; 401 and 403 also show the token-expired alert.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error == null || error.networkResponse == null) {
					return;
				}
				if (error.networkResponse.statusCode == 401
						|| error.networkResponse.statusCode == 403) {
					// 友好提示token过期
					LogicUtils.getInstance().showAlertAfterTokenExpired(
							getActivity());
				}
			}
		};
		
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	
	/**
	 * Re-fetches the label bar for the current tab. Both the success and error callbacks end with
	 * setLable then setLableHisTory, so the bar is rebuilt either way. A null response body leaves
	 * mCategoryDatas unchanged but still redraws from it.
	 */
	private void getCategoryDatas() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					GeneralTools.dazhi("获取的分类数据---" + jsonObject.toString());
					JSONArray results = jsonObject.optJSONArray("results");
					if (results != null && results.length() > 0) {
						mScrool.setVisibility(View.VISIBLE);
						mCategoryDatas.clear();

                        // A synthetic "all" entry with an empty id goes first. Tapping label 0
                        // therefore sets mLableId to "" and loads every category.
                        JSONObject allCategory = new JSONObject();
                        try {
                            allCategory.put("id", "");
                            allCategory.put("name", getString(ralrano.core.R.string.task_all));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						mCategoryDatas.add(allCategory);


						for (int i = 0; i < results.length(); i++) {
							JSONObject category = results.optJSONObject(i);
							mCategoryDatas.add(category);
						}
					} else {
						// No categories: the list is emptied and the whole label bar is hidden.
						mCategoryDatas.clear();
						mScrool.setVisibility(View.GONE);
					}
				}
				
				setLable();
				setLableHisTory();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mCategoryDatas.clear();
				mScrool.setVisibility(View.GONE);
				if (error == null || error.networkResponse == null) {

				} else {
					if (error.networkResponse.statusCode == 401
							|| error.networkResponse.statusCode == 403) {
						// 友好提示token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
				setLable();
				setLableHisTory();
			}
		};
		
		GeneralTools.dazhi("获取的分类数据 url---" + mUseLableUrl);
		mRequestHelper.getJSONObject4Get(mUseLableUrl, AppConfig.HTTP_TIMEOUT, true, listener,
				errorListener);		
	}
	
	/**
	 * 选中上一次的分类
	 */
	private void setLableHisTory(){
		// Runs only when a category was selected before the labels were rebuilt. Its index is
		// looked up by id; if found, that label is highlighted again. Otherwise the selection
		// resets to "all" and the list reloads. For example, if mLableId is "42" and the new
		// categories lack id 42, clickLable stays 0, so mLableId becomes "" and getTaskDatas is
		// called with the dialog shown.
		if(!TextUtils.isEmpty(mLableId)){
			int clickLable=0;
			for(int m=0;m<mCategoryDatas.size();m++){
				String id=mCategoryDatas.get(m).optString("id");
				if(mLableId.equals(id)){
					clickLable=m;
					break;
				}
			}
			
			// Index 0 is the "all" entry with an empty id, so a match at 0 cannot happen when
			// mLableId is non-empty; 0 here always means not found.
			if(clickLable!=0){
				//选中id
				mClickLable=clickLable;
				//设置标题
				chandeLable(clickLable);
				mLableId=mCategoryDatas.get(clickLable).optString("id");
			}else{
				mClickLable=0;
				mLableId="";
				//获取全部
				getTaskDatas(mLableId,true);
			}
		}
	}
	
	/**
	 * 分类标签栏
	 */
	private void setLable(){
		// Rebuilds one chip per category and highlights index 0, and hides the child bar.
		// setLableHisTory then moves the highlight if an earlier choice still exists.
		mSubScroll.setVisibility(View.GONE);
		mScroolTabContain.removeAllViews();
		mLables.clear();
		for(int m=0;m<mCategoryDatas.size();m++){
			JSONObject categor=mCategoryDatas.get(m);
			View convertView=mInflater.inflate(R.layout.task_lable_item, null);
			TextView tv=(TextView)convertView.findViewById(R.id.lable_tv);
			tv.setText(categor.optString("name"));
			
			if(m==0){
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundResource(R.drawable.task_lable_item_red);
			}else{
				tv.setTextColor(Color.parseColor("#7c7c7c"));
				tv.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			
			tv.setOnClickListener(this);
			mLables.add(tv);
			mScroolTabContain.addView(convertView);
		}
	}
	
	/**
	 * 分类标签栏(二级)
	 */
	private void setSubLable(){
		// Builds the child bar for mCategoryDatas[mClickLable]. Chip 0 is a local "all" chip
		// tagged "all", and chip k for k ≥ 1 stands for children[k-1]. This mapping is used by
		// onClick. It expects the "children" array to exist; chandeLable checks this before
		// calling.
		mSubScrollTabContain.removeAllViews();
		mLables2.clear();
		JSONArray subjectArr=mCategoryDatas.get(mClickLable).optJSONArray("children");

        JSONObject allCategory = new JSONObject();
        try {
            allCategory.put("id", "");
            allCategory.put("name", getString(ralrano.core.R.string.task_all));
        } catch (JSONException e) {
            e.printStackTrace();
        }

		View convertView=mInflater.inflate(R.layout.task_lable_item, null);
		TextView tv=(TextView)convertView.findViewById(R.id.lable_tv);
		tv.setText(getString(ralrano.core.R.string.task_all));
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundResource(R.drawable.task_lable_item_red);
		
		tv.setOnClickListener(this);
		//作为标签
		tv.setTag("all");
		
		mLables2.add(tv);
		mSubScrollTabContain.addView(convertView);		
		
		for(int m=0;m<subjectArr.length();m++){
			JSONObject categor=subjectArr.optJSONObject(m);
			convertView=mInflater.inflate(R.layout.task_lable_item, null);
			tv=(TextView)convertView.findViewById(R.id.lable_tv);
			tv.setText(categor.optString("name"));
			
			tv.setTextColor(Color.parseColor("#7c7c7c"));
			tv.setBackgroundResource(R.drawable.task_lable_item_grey);
			
			tv.setOnClickListener(this);
			mLables2.add(tv);
			mSubScrollTabContain.addView(convertView);
		}
	}	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling comes to rest with the last item visible, a usable
		// next URL exists and no load is running.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (mLastItemVisible) {
				boolean toLoadMore = true;
				if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl))
					toLoadMore = false;
				if (toLoadMore && !mIsLoading) {
					mIsLoading = true;
					mMoreView.setVisibility(View.VISIBLE);
					loadMoreDatas();//加载更多的任务数据
				} else if (!mIsLoading) {
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as an item, so it is the footer coming into view that sets the flag.
		// For example, first 3 plus visible 5 is at least total 8, which gives true; first 2 plus
		// visible 5 against 8 gives false.
		if (totalItemCount > 0
				&& (firstVisibleItem + visibleItemCount >= totalItemCount))
			mLastItemVisible = true;
		else
			mLastItemVisible = false;
		
	}
	
	@Override
	public boolean onGroupClick(
			ExpandableListView parent, View v, int groupPosition, long id) {
		// The submit config is cleared first, so onResume acts only on config reported again
		// through onSingleTaskConfigChanged after this tap. The method returns true on every path,
		// so the list's default expand and collapse never runs; all expanding is done here.
		try {
			mIsExam = false;
			mShouldSubmit = false;
			mSubmitRatio = 0;
			mSubmitId = null;
			mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
			mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10 ? true : false);
			com.umeng.socialize.utils.Log.v("tbp","lightapp shareable:"+String.valueOf(mTaskDatas.get(groupPosition)));

			// Tasks flagged "invalid" only show an alert and are never opened or expanded.
			if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
				showAlertDialog(ralrano.core.R.string.task_has_invalid);
				return true;
			}

			// Each dependency is checked in order, and the first one that blocks ends the click.
			// It is skipped if it was removed locally or has status 3. Status 4 gives an alert.
			// Otherwise its row is looked up: if absent, another alert; if present with ratio
			// below 100, a confirm dialog offers to jump to it.
			JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray("depends");
			if (depends != null && depends.length() > 0) {
				String title = mTaskDatas.get(groupPosition).optString("title");
				for (int i = 0; i < depends.length(); i++) {
					JSONObject depend = depends.optJSONObject(i);
					String root_usertask_id = depend.optString("root_usertask_id");
					String type = depend.optString("type");
					String name = depend.optString("name");
					int status = depend.optInt("status");
					if (mDeleteTaskIds.contains(root_usertask_id) || status == 3) {

					} else if (status == 4) {   // 过期
						showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title1), 
								title, getTipType(type), name));
						return true;
					} else {   // 正常
						// Declared final so the dialog callback can scroll to this row. The
						// clicked row itself is excluded from the search.
						final int position = getPositionFromSectionId(root_usertask_id, groupPosition);
						if (position == -1) {   // 未获取到前置任务
							showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title3), 
									title, getTipType(type), name));
							return true;
						} else {   // 获取到了前置任务
							// The ratio is the dependency row's own ratio.
							int ratio = mTaskDatas.get(position).optInt("ratio");
							if (ratio < 100) {  // 前置任务未完成
								String tip = String.format(getString(ralrano.core.R.string.task_do_depend_title2), 
										title, getTipType(type), name);
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
								builder.setTitle(ralrano.core.R.string.dialog_general_title);
								builder.setMessage(tip);
								builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										for (int i = 0; i < mTaskDatas.size(); i++) {
											mExpandableList.collapseGroup(i);
										}
										// The two-argument expandGroup with animation exists from
										// API 14. This check uses it only above 14 and otherwise
										// expands and then selects the row.
										if (Build.VERSION.SDK_INT > 14) {
			        						mExpandableList.expandGroup(position, true);
					        			} else {
					        				mExpandableList.expandGroup(position);
					        				mExpandableList.setSelection(position);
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
			}

			// 移动任务和轻应用单独打开
			String mainTypeName=mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
			if ("mobiletask".equals(mainTypeName)) {
				handleGroupClick("mobiletask", groupPosition);
				return true;
			} else if ("lightapp".equals(mainTypeName)) {
				handleGroupClick("lightapp", groupPosition);
				return true;
			}

			
			
			// Tapping an expanded group collapses it. Expanding a different group first collapses
			// the one tapped last, so at most one stays open.
			if (mExpandableList.isGroupExpanded(groupPosition)) {// 合拢
				mExpandableList.collapseGroup(groupPosition);
			} else {// 展开
				if (mLastClickGroupPos != groupPosition	&& mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
					mExpandableList.collapseGroup(mLastClickGroupPos);
				}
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
		return true;
	}

	private void handleGroupClick(final String taskType, final int groupPosition) {
		// Any open dialog is dismissed, then the wait dialog is shown for the status request.
		if (mDialog != null)
			mDialog.dismiss();
		if (mDialog != null)
			mDialog.show();
		// The task's current status is fetched before opening it. A non-null response supplies
		// "status" (0 if the field is missing); a null response or a failure passes -1, which
		// makes openGroupTask use the status in the cached row.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null)
					mDialog.dismiss();
				int status = -1;
				if (response != null) {
					if (response != null) {
						status = response.optInt("status");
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
				if (mDialog != null)
					mDialog.dismiss();
				if (error == null || error.networkResponse == null) {

				} else {
					// On 401 or 403 only the token-expired alert appears and the task is not
					// opened; other errors still open it with the cached status.
					if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
						// 友好提示token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
				openGroupTask(taskType, groupPosition, -1);
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
}

	private void openGroupTask(String taskType, int groupPosition, int status) {
		GeneralTools.dazhi("status1----" + status);
		// -1 stands for "no fresh status", so the status stored in the row is used instead.
		if (status == -1) {
			status = mTaskDatas.get(groupPosition).optInt("status");
		}
		GeneralTools.dazhi("单条数据---" + mTaskDatas.get(groupPosition).toString());
		if ("mobiletask".equals(taskType)) {
			// For mobile tasks, the row's JSON is mapped by Gson onto LearnRecordEntity.Results
			// and passed along with the task id and fire flag.
			LearnRecordEntity.Results results = new Gson().fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);
			Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
			// Status 3 or 4 opens the detail screen with editing turned off; any other status
			// allows editing.
			if (status == 3 || status == 4) {// 已完成或已过期，则不能编辑
				intent.putExtra("mCanEdit", false);
			} else {
				intent.putExtra("mCanEdit", true);
			}
			intent.putExtra("ratio_task_id", mClickedTaskGroupId);				        					
			intent.putExtra("is_fire_task", mIsFireTask);
			intent.putExtra("results", results);
			startActivity(intent);
		} else if ("lightapp".equals(taskType)) {
			// Light-app fields are read from content[0].content, while chapter_id is the id of
			// content[0] itself.
			String html_title = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");				        					
			String html_url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
			String html_description = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
			String html_icon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
			String chapter_id = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
			boolean share_able=mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
			String share_report_id=mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");
			Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
			// The same status rule as for mobile tasks decides html_fromlightapp: false for status
			// 3 or 4, true otherwise.
			if (status == 3 || status == 4) {// 已完成或已过期，则不能编辑
				intent.putExtra("html_fromlightapp", false);
			} else {
				intent.putExtra("html_fromlightapp", true);
			}
			intent.putExtra("html_title", html_title);	
			intent.putExtra("html_url", html_url);
			intent.putExtra("html_description", html_description);
			intent.putExtra("html_icon", html_icon);	
			intent.putExtra("html_task_id", mClickedTaskGroupId);
			intent.putExtra("html_chapter_id", chapter_id);	
			intent.putExtra("html_firetask", mIsFireTask);
			intent.putExtra("html_shareable",share_able);
			intent.putExtra("html_share_report_id",share_report_id);			
			startActivity(intent);
		}
	}
	
	private String getTipType(String type) {
		// Maps a dependency's type to the label inserted in the prerequisite alerts. Unknown types
		// use the course label.
		if ("course".equals(type)) {    // 课程
			return getString(ralrano.core.R.string.task_title_bar_course);
		} else if ("exam".equals(type)) {   // 考试
			return getString(ralrano.core.R.string.task_title_bar_exams);
		} else if ("survey".equals(type)) {   // 调查
			return getString(ralrano.core.R.string.task_title_bar_surveys);
		} else if ("notice".equals(type)) {   // 通知
			return getString(ralrano.core.R.string.task_title_bar_notices);
		} else if ("applysystem".equals(type)) {   // 报名
			return getString(ralrano.core.R.string.task_attend_bar_title);
		} else if ("livecourse".equals(type)) {//直播课程
			return getString(ralrano.core.R.string.course_video_bar_tilte);
		} else {  // 其他当成课程
			return getString(ralrano.core.R.string.task_title_bar_course);
		}
	}
	
	/**
	 * Builds a one-button alert from a literal message; the overload below takes a string resource
	 * id instead.
	 */
	private void showAlertDialog(String message) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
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
		// Runs its work at most once per fire-task visit, because the flag is cleared immediately.
		// Exams refresh the row. A pending submit PUTs the ratio and then refreshes. Anything else
		// just refreshes the row.
		if (mIsFireTask) {
			mIsFireTask = false;
			if (mIsExam) {   // 是考试，必须要刷新UI状态
				singleTaskRefresh(mClickedTaskGroupId, true);
			} else if (mShouldSubmit) {
				if (mDialog != null)
					mDialog.dismiss();
				if (mDialog != null)
					mDialog.show();
				
		        // The ratio is sent as its decimal string, for example 80 becomes "80", in a PUT
		        // to notification/user-task/{mSubmitId}/.
		        Map<String, String> bodys = new HashMap<String, String>();
				bodys.put("ratio", String.valueOf(mSubmitRatio));
		        
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On success the row is refreshed (which also dismisses the dialog) and
						// the pending ratio for this id is removed. On failure the ratio is stored
						// through NetStateService.putPendingRatio.
						singleTaskRefresh(mClickedTaskGroupId, true);
						NetStateService.removePendingRatio(mSubmitId);
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// 提交失败，保存待提交的进度
						NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
					}
				};
				
				mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/", bodys,
						AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
			} else {   // 对任务中任何一个地方的刷新，都需要刷新单条UI节点状态
				singleTaskRefresh(mClickedTaskGroupId, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed from the static proxy here; without this, the proxy would keep a
		// reference to this destroyed fragment.
		if (mDialog != null){
			mDialog.dismiss();
		}
		listeners.removeListener(this);
		super.onDestroy();
	}
	
	private void cacheTaskDatas(){
		// Writes the current rows as one JSONArray under the per-user key. A lone placeholder row
		// also has size 1 and is cached the same way.
		if (mTaskDatas != null && mTaskDatas.size() > 0) {
			try {
				JSONArray datas = new JSONArray();
				for (JSONObject data : mTaskDatas) {
					datas.put(data);
				}
				if (mCache == null){
					mCache = ACache.get(getActivity());
				}
				mCache.put(CACHE_KEY, datas);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}		
	}
	
	/**
	 * Returns the cached array, or null if reading throws. onCreate treats null as "no cache" and
	 * loads with a request.
	 */
	private JSONArray getCacheTaskDatas(){
		JSONArray jsonArray = null;
		try {
			if (mCache == null){
				mCache = ACache.get(getActivity());
			}				
			jsonArray = mCache.getAsJSONArray(CACHE_KEY);			

		} catch (Exception e) {
			e.printStackTrace();
		}		
		return jsonArray;
	}
	
	private boolean checkPackInfo(String packname) {
        // True when the package manager can resolve the package name, false when it throws
        // NameNotFoundException.
        PackageInfo packageInfo;
        try {
        packageInfo = getActivity().getPackageManager().getPackageInfo(
        				packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
        packageInfo = null;
        e.printStackTrace();
        }
        if (packageInfo == null) {
        return false;
        } else {
        return true;
        }
	}
    //打开外部app
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName){
        //Activty完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        // Lists every launcher activity and takes the first one whose package matches. It returns
        // null when none matches, and otherwise returns the launcher intent aimed at that
        // component.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        //获取所有Activity
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            //判断包名是否相同
            if (info.activityInfo.packageName.equals(packageName)){
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if(TextUtils.isEmpty(mainAct)){
            return null;
        }
        //设置ComponentName参数1:packagename参数2:MainActivity路径
        ComponentName cn = new ComponentName(packageName, mainAct);
        intent.setComponent(cn);
        return intent;

    }

    public static Context getPackageContext(Context context, String packageName){
        Context pkgContext = null;
        // The caller's own package returns the given context. Any other package gets a context
        // created with CONTEXT_IGNORE_SECURITY and CONTEXT_INCLUDE_CODE, or null if the package is
        // not installed.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        }else{
            // 创建第三方应用的上下文环境
            try {
                pkgContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY|Context.CONTEXT_INCLUDE_CODE
                );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }
    public static boolean openPackage(Context context, String packageName){
        // Returns true only when both a package context and a launch intent exist.
        // FLAG_ACTIVITY_NEW_TASK on the intent allows starting it from a context that is not an
        // activity.
        Context pkgContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (pkgContext!=null && intent!=null) {
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }

	/**
	 * 选中上一次的分类
	 */
	private void setSubLableHisTory(){
		// Same lookup as setLableHisTory: it re-highlights the stored category if found, and
		// otherwise resets to "all" and reloads. Here chandeLable is called before mClickLable is
		// updated.
		if(!TextUtils.isEmpty(mLableId)){
			int clickLable=0;
			for(int m=0;m<mCategoryDatas.size();m++){
				String id=mCategoryDatas.get(m).optString("id");
				if(mLableId.equals(id)){
					clickLable=m;
					break;
				}
			}
			
			if(clickLable!=0){
				//设置标题
				chandeLable(clickLable);
				//选中id
				mClickLable=clickLable;
				mLableId=mCategoryDatas.get(clickLable).optString("id");
			}else{
				mClickLable=0;
				mLableId="";
				//获取全部
				getTaskDatas(mLableId,true);
			}
		}
	}	
	
	
	@Override
	public void onClick(View v) {
		//当时点击一个视图的时候，判断是否在进行快速双击
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		
		// Views are matched in order: top tabs, then first-level labels, then child labels. Each
		// branch returns once it matches.
		for(int m=0;m<mTabs.size();m++){
			if(v==mTabs.get(m)){
				mClickTab=m;
				
				// A tab switch resets both label indexes; changeTabs then clears mLableId and
				// reloads categories and tasks.
				mClickLable=0;
				mClickSubLabel=0;	
				
				changeTabs(m);
				
				return;
			}
		}
		
		for(int m=0;m<mLables.size();m++){
			if(v==mLables.get(m)){
				// Tapping the label that is already selected does nothing. Otherwise its id (empty
				// for index 0) becomes mLableId, the list reloads, and the bars are redrawn.
				if(mClickLable!=m){
					mClickLable=m;
					mClickSubLabel=0;
					mLableId=mCategoryDatas.get(m).optString("id");
					
					getTaskDatas(mLableId,true);
					
					//更新ui
					chandeLable(m);
				}
				
				return;
			}
		}
		
		for(int k=0;k<mLables2.size();k++){
			if(v==mLables2.get(k)){
				// Child chip 0 loads the parent category itself, and chip k loads children[k-1].
				// For example, chip 2 uses children[1].id.
				if(mClickSubLabel!=k){
					mClickSubLabel=k;
					//获取子部数据
					if(k==0){
						mLableId=mCategoryDatas.get(mClickLable).optString("id");
					}else{
						mLableId=mCategoryDatas.get(mClickLable).optJSONArray("children").optJSONObject(mClickSubLabel-1).optString("id");
					}
					
					getTaskDatas(mLableId,true);			
					//更新ui					
					chandeSubLable(k);
				}
				
				return;
			}
		}
		
	}
	
	/**
	 * 更新标签视图
	 */
	private void chandeLable(int position){
		// Highlights the chip at position and greys the rest. The "all" entry (empty id) hides the
		// child bar. Other entries show and rebuild it only when mCategoryDatas[mClickLable] has a
		// "children" array, so callers must set mClickLable before calling.
		for(int m=0;m<mLables.size();m++){
			if(m==position){
				mLables.get(m).setTextColor(Color.parseColor("#ffffff"));
				mLables.get(m).setBackgroundResource(R.drawable.task_lable_item_red);
			}else{
				mLables.get(m).setTextColor(Color.parseColor("#7c7c7c"));
				mLables.get(m).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
		if (TextUtils.isEmpty(mCategoryDatas.get(position).optString("id"))){
			mSubScroll.setVisibility(View.GONE);
		}else{
			if (mCategoryDatas.get(mClickLable).optJSONArray("children") != null){
				mSubScroll.setVisibility(View.VISIBLE);
				setSubLable();
			}else{
				mSubScroll.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 更新标签视图(二级)
	 */
	private void chandeSubLable(int position){
		// Highlights the child chip at position and greys the others; it does not change the data.
		for(int m=0;m<mLables2.size();m++){
			if(m==position){
				mLables2.get(m).setTextColor(Color.parseColor("#ffffff"));
				mLables2.get(m).setBackgroundResource(R.drawable.task_lable_item_red);
			}else{
				mLables2.get(m).setTextColor(Color.parseColor("#7c7c7c"));
				mLables2.get(m).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
	}
	
	
	/**
	 * 更新顶部选项卡
	 */
	private void changeTabs(int position){
		// mLableId is cleared before the loop so both requests for the new tab ask for all
		// categories. Only the matching index switches the URLs and sends requests, so each call
		// makes exactly one category request and one task request.
		mLableId="";
		for(int m=0;m<mTabs.size();m++){
			if(m==position){
				mUseTaskUrl=mTaskUrls.get(m);
				mUseLableUrl=mLableUrls.get(m);
				
				//获取数据分类
				getCategoryDatas();
				//获取任务列表数据
				 getTaskDatas(mLableId,true);
				

				mTabs.get(m).setBackgroundResource(R.drawable.ic_v4_text_red_line);
				mTabs.get(m).setTextColor(AppColorConfig.TEXT_COLOR);
			}else{
				mTabs.get(m).setBackgroundColor(Color.TRANSPARENT);
				mTabs.get(m).setTextColor(Color.parseColor("#525252"));
			}
		}
	}
	
	private int getPositionFromTaskId(String taskId) {
		// Returns the index of the first row whose id equals taskId, or -1. A null taskId throws
		// inside the try and also yields -1.
		int position = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				if (taskId.equals(mTaskDatas.get(i).optString("id"))) {
					position = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}
	
	/**
	 * Like getPositionFromTaskId but skips groupPosition, so the clicked row never counts as its
	 * own prerequisite.
	 */
	private int getPositionFromSectionId(String sectionId, int groupPosition) {
		int position = -1;
		try {
			for (int k = 0; k < mTaskDatas.size(); k++) {
				String id = mTaskDatas.get(k).optString("id");
				if (id.equals(sectionId) && k != groupPosition) {
					position = k;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}
	
	private int getTaskRatioFromSectionId(String sectionId) {
		// Searches every row's content entries for one whose nested content id matches, and
		// returns that entry's ratio. If nothing matches, 0 is returned. A row without a content
		// array throws, which stops the search and also returns 0.
		int ratio = 0;
		try {
			for (int k = 0; k < mTaskDatas.size(); k++) {
				JSONArray contents = mTaskDatas.get(k).optJSONArray("content");
				for (int m = 0; m < contents.length(); m++) {
					String id = contents.optJSONObject(m).optJSONObject("content").optString("id");
					if (sectionId.equals(id)) {
						return contents.optJSONObject(m).optInt("ratio");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ratio;
	}
	
	private void singleTaskRefresh(final String taskId, final boolean queryServer) {
		// Re-fetches one task and updates its row. Tabs 1 and 2 never send the request, and tab 3
		// skips it when the cached status is 3 or 4. In those cases only the refreshing id is
		// cleared and the dialog closed.
		mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if (mDialog != null)
				mDialog.dismiss();
			return;
		}
		int status = mTaskDatas.get(position).optInt("status");
        //已过期， 已完成 ，返修任务刷新3是已完成 4是已过期
        if (mClickTab==1 || mClickTab==2) {
            mRefreshingTaskId = null;
            if (mDialog != null)
                mDialog.dismiss();
        } else if (mClickTab==3 && (status == 3 || status ==4)){
            mRefreshingTaskId = null;
            if (mDialog != null)
                mDialog.dismiss();
        } else {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    if (response != null) {
                        // The single task is wrapped as a one-item page with next "null", so it
                        // goes through the same converter as list pages and the result is read
                        // from results[0].
                        JSONObject datas = new JSONObject();
                        try {
                            datas.put("count", 1);
                            datas.put("next", "null");
                            datas.put("previous", "null");
                            JSONArray results = new JSONArray();
                            results.put(response);
                            datas.put("results", results);
                            JSONObject responseResults = JSONDataConverter.convertTaskAndHistoryJson(datas);
                            if (responseResults != null) {
                                JSONObject result = responseResults.optJSONArray("results").optJSONObject(0);
                                // 规则：如果含有阶段（即月后积分），则不删除，而是刷新任务状态
                                boolean isFireTask = (result.optInt("plan_type") == 10 ? true : false);
                                // On the collection tab, a task that is not a fire task is always
                                // replaced in place, whatever its progress.
                                if (mClickTab == 3 && !isFireTask) {    // 收藏任务操作
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, result);
                                    mListAdapter.invalidateList();
                                    mRefreshingTaskId = null;
                                } else {
                                    // 如果进度到100%，或任务过期
                                    int responseRatio = result.optInt("ratio", 0);
                                    int responseStatus = result.optInt("status");
                                    // A ratio of 100 or a status of 3 or 4 removes the row. All
                                    // groups are collapsed first so expanded children do not
                                    // linger at shifted positions.
                                    if (responseRatio == 100 || responseStatus == 3 || responseStatus == 4) {
                                        // 如果是进月后积分任务，积分完成延迟3s清除任务
                                        for (int i = 0; i < mTaskDatas.size(); i++) {
                                            mExpandableList.collapseGroup(i);
                                        }
                                        if (isFireTask) {
                                            GeneralTools.dazhi("进入月后积分任务-----555");
                                            // The fire-task row is invalidated at its position
                                            // first; its removal happens in the delayed runnable
                                            // below.
                                            mListAdapter.invalidateList(position);
                                            // Fire tasks stay visible for 3000 ms after
                                            // invalidateList(position) before they are removed.
                                            // The runnable looks the row up again by task id.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        int pos = getPositionFromTaskId(taskId);
                                                        // The row may have been removed or reloaded during
                                                        // the delay; in that case there is nothing to
                                                        // remove.
                                                        if (pos == -1) {
                                                            return;
                                                        }
                                                        // The id must be recorded before removal because
                                                        // saveRemovedSectionIds reads it from the row at
                                                        // that position.
                                                        saveRemovedSectionIds(pos);
                                                        mTaskDatas.remove(pos);
                                                        if (mTaskDatas != null && mTaskDatas.size() == 0) {
                                                            JSONObject obj = new JSONObject();
                                                            obj.put("is_empty", true);
                                                            obj.put("is_error", false);
                                                            obj.put("txt", getEmptyText(false));
                                                            mTaskDatas.add(obj);
                                                        }
                                                        mListAdapter.invalidateList();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 3000);
                                        } else {
                                            saveRemovedSectionIds(position);
                                            mTaskDatas.remove(position);
                                            if (mTaskDatas != null && mTaskDatas.size() == 0) {
                                                JSONObject obj = new JSONObject();
                                                obj.put("is_empty", true);
                                                obj.put("is_error", false);
                                                obj.put("txt", getEmptyText(false));
                                                mTaskDatas.add(obj);
                                            }
                                            mListAdapter.invalidateList();
                                        }
                                        // After a removal the label bar is fetched again from the
                                        // server.
                                        getCategoryDatas();
                                    } else {
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, result);
                                        mListAdapter.invalidateList();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared after every response, including a null body or a conversion failure.
                    mRefreshingTaskId = null;
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshingTaskId = null;
                    if (error == null || error.networkResponse == null) {

                    } else {
                        if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                            // 友好提示token过期
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            };

            // For one build package the single-task URL uses the custom host and its own path;
            // other packages use the V2 host.
            String url = "";
            if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
            } else {
                url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + taskId + "/";
            }
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        }
	}

	private void saveRemovedSectionIds(int position) {
		// Records the id of the row at position so later dependency checks treat it as done. It
		// must run before the row is removed. Repeated ids are appended again.
		try {
			String id = mTaskDatas.get(position).optString("id");
			mDeleteTaskIds.add(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSingleTaskChanged(String taskId) {
		// Every change event goes through the same single-row refresh.
		singleTaskRefresh(taskId, false);
	}

	@Override
	public void onSingleTaskConfigChanged(boolean isExam, boolean shouldSubmit,
			int ratio, String mSubmitId) {
		// The parameter shadows the field of the same name, so this.mSubmitId is needed to store
		// it. onResume reads these values once the fire task returns.
		mIsExam = isExam;
		mShouldSubmit = shouldSubmit;
		mSubmitRatio = ratio;
		this.mSubmitId = mSubmitId;
	}

	@Override
	public void onCollectTaskChanged(String taskId) {
		// On the collection tab the row is removed locally with no request, and the labels are
		// refetched. On other tabs the task is fetched. Tabs 1 and 2 replace the row. Other tabs
		// remove it at ratio 100 or status 3 or 4, and otherwise replace it.
		mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if (mDialog != null)
				mDialog.dismiss();
			return;
		}
		try {
			if (mClickTab==3) {// 收藏
				saveRemovedSectionIds(position);
				mTaskDatas.remove(position);
				if (mTaskDatas != null && mTaskDatas.size() == 0) {
                	JSONObject obj = new JSONObject();
                	obj.put("is_empty", true);
                	obj.put("is_error", false);
                	obj.put("txt", getEmptyText(false));
                	mTaskDatas.add(obj);
                }
				mListAdapter.invalidateList();
				getCategoryDatas();
			} else {
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (response != null) {
							// The response is wrapped as a one-item page so it converts the same
							// way as list pages.
							JSONObject datas = new JSONObject();
							try {
								datas.put("count", 1);
								datas.put("next", "null");
								datas.put("previous", "null");
								JSONArray results = new JSONArray();
								results.put(response);
								datas.put("results", results);

								JSONObject responseResults = JSONDataConverter.convertTaskAndHistoryJson(datas);
								if (responseResults != null) {
				                	JSONObject result = responseResults.optJSONArray("results").optJSONObject(0);
				            		if (mClickTab==1 || mClickTab==2) {// 已完成、已过期选项卡，则不删除，替换数据即可
				            			mTaskDatas.remove(position);
				                    	mTaskDatas.add(position, result);
				                    	mListAdapter.invalidateList();
				                    	mRefreshingTaskId = null;
				            		} else {
					                	// 如果进度到100%
					                	int ratio = result.optInt("ratio", 0);
					                	int status = result.optInt("status");
					                	if (ratio == 100 || status == 3 || status == 4) {
					                		for (int i = 0; i < mTaskDatas.size(); i++) {
			            	                	mExpandableList.collapseGroup(i);
			            	                }
					                		// Recorded before removal, as in singleTaskRefresh, so
					                		// dependent tasks no longer wait on it.
					                		saveRemovedSectionIds(position);
											mTaskDatas.remove(position);
											if (mTaskDatas != null && mTaskDatas.size() == 0) {
							                	JSONObject obj = new JSONObject();
							                	obj.put("is_empty", true);
							                	obj.put("is_error", false);
							                	obj.put("txt", getEmptyText(false));
							                	mTaskDatas.add(obj);
							                }
											mListAdapter.invalidateList();
					                		getCategoryDatas();
					                	} else {
					                		mTaskDatas.remove(position);
					                    	mTaskDatas.add(position, result);
					                    	mListAdapter.invalidateList();
					                	}
				            		}
				                }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		                 
						mRefreshingTaskId = null;
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						mRefreshingTaskId = null;
						if (error == null || error.networkResponse == null) {
		
						} else {
							if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
								// 友好提示token过期
								LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							}
						}
					}
				};
				String url = "";
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
					 url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
				} else {
					 url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + taskId + "/";
				}
				mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// The pull header's "last updated" text is set to the current date and time in abbreviated
		// form.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	    // All groups are collapsed before the reload, so no expanded group refers to a row that is
	    // about to be replaced.
	    for (int i = 0; i < mTaskDatas.size(); i++) {
        	mExpandableList.collapseGroup(i);
        }
	    getCategoryDatas();
		// A load already running is not restarted. The header is then released through a runnable
		// posted to the list view rather than called inside this callback.
		if (!mIsLoading) {
			getTaskDatas(mLableId,false);
		} else {
			mRefreshExpandListView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshExpandListView.onRefreshComplete();
				}
			});
		}
		//刷新底部栏
		if(mTabActionListener!=null){
			mTabActionListener.onTabTaskCountChanged();
		}
	}
	
}
