/*
 * Shows the learner's task plans in a pull-to-refresh expandable list. A self-scrolling news
 * header sits on top, with four status tabs and a row of category labels drawn twice: once in the
 * root layout's sticky bar and once inside the list header. onCreate builds the views once, shows
 * any cached first page, then requests headlines, categories and tasks; each task response
 * rewrites mTaskDatas and the adapter built over it. Tab and label clicks switch mUseTaskUrl,
 * mUseLableUrl and mLableId before reloading, and each loaded page keeps its "next" URL for paging
 * on scroll. Group clicks check dependencies and open mobile or light-app tasks, while single-task
 * events from the static listener proxy re-fetch one task and replace or remove its row.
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.MPSApplication;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.live.LiveListPager;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.news.NewsHeaderAdapter;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.modules.NewsEntity;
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
import com.ralrano.views.SynScrollListener;
import com.google.gson.Gson;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.BadgeView;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 普通任务Fragment
public class MPSTaskFragment extends Fragment implements View.OnClickListener,
		OnSingleTaskChangedListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener,
		SynScrollListener , PullToRefreshBase.OnRefreshListener<ExpandableListView>{

	/**
	 * Also passed to AppConfig.getRequestHelper in initViews to obtain this fragment's request
	 * helper.
	 */
	public static final String TAG = "MPSTaskFragment";

	/**
	 * Static, so shared by every instance and typed over both listener interfaces; each fragment
	 * adds itself in initViews and removes itself in onDestroy, and events sent through it reach
	 * onSingleTaskChanged, onSingleTaskConfigChanged and onCollectTaskChanged.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);
	
	 /**
	  * Store for the first task page; set in onCreate, and cacheTaskDatas and getCacheTaskDatas
	  * fetch it again if it is still null.
	  */
	 private ACache mCache = null;

	/** 顶部自动滚动相关 */
	private AutoScrollViewPager mAutoScrollPager;
	private NewsLinePageIndicator mPagerIndicator;
	/**
	 * Headline entities the header adapter renders; buildNewsEntityDatas refills this same list in
	 * place, so the adapter keeps its reference.
	 */
	private List<NewsEntity> mHeaderDatas;
	private NewsHeaderAdapter mHeaderAdapter;
	private TextView mNewsHeaderTitle;
	private View mMoreView;
	private TextView mHiTV;

	/**
	 * Id of the selected category label, appended to the task URL after "cat_id="; the empty
	 * string asks for every category and matches the synthetic entry at label index 0.
	 */
	public String mLableId  = "";
	/**
	 * Label entries in display order, index 0 being the synthetic all-categories entry; mLables
	 * and mLables2 hold one TextView per entry at the same index.
	 */
	private List<JSONObject> mCategoryDatas;
	/**
	 * Rows behind the list adapter, one JSON object per task, or a single placeholder carrying
	 * is_empty, is_error and txt when there is nothing to show.
	 */
	private List<JSONObject> mTaskDatas;
	/**
	 * Ids of tasks taken out of the list after they were finished; onGroupClick treats a
	 * dependency whose root id is in here as already met.
	 */
	private List<String> mDeleteTaskIds;
	private MPSTaskExpandableListAdapter mListAdapter;

	/**
	 * Paging URL taken from the last response's "next" field; empty or the literal text "null"
	 * means there is no further page.
	 */
	private String mNextUrl;
	private View header;
	private View header_stick;

	private MPSWaitDialog mDialog;
	/**
	 * True while a full load or a next-page load is in flight; it blocks a second paging request
	 * and makes onRefresh skip the task reload.
	 */
	private boolean mIsLoading;
	/**
	 * Written by onScroll when the last adapter item is on screen, read by onScrollStateChanged to
	 * decide on paging.
	 */
	private boolean mLastItemVisible;
	private RelativeLayout mRootLayout;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mExpandableList;
	private RelativeLayout mHeaderHelloBox;



	/**
	 * True when the last clicked task has plan_type 10; onResume acts only when this is set and
	 * clears it.
	 */
	private boolean mIsFireTask;
	/**
	 * These three, with mSubmitId, are reset on each group click and filled by
	 * onSingleTaskConfigChanged; onResume reads them to choose between a plain refresh and a ratio
	 * submission.
	 */
	private boolean mIsExam;
	private boolean mShouldSubmit;
	private int mSubmitRatio;
	/**
	 * Id of the last clicked task; handleGroupClick fetches it and onResume refreshes it.
	 */
	private String mClickedTaskGroupId;
	private String mSubmitId;

	/**
	 * Group index last expanded by a click, so the next click on another group can collapse it; -1
	 * until the first click.
	 */
	private int mLastClickGroupPos = -1;

	private VolleyRequestHelper mRequestHelper;

	/**
	 * Static and public: holds the id being refreshed by singleTaskRefresh or
	 * onCollectTaskChanged, and goes back to null when that request ends or is skipped.
	 */
	public static String mRefreshingTaskId = null;

	private LayoutInflater mInflater;
	private BadgeView mMsgBadge;

	/**
	 * Tabs from the root layout; mTabs_stick holds the matching four in the header_stick list
	 * header, and index i in both means the same status tab and the same index in mTaskUrls and
	 * mLableUrls.
	 */
	private ArrayList<TextView> mTabs;
	private ArrayList<TextView> mTabs_stick;
	/**
	 * Label views for the root-layout row; mLables2 holds those for the header_stick row.
	 */
	private ArrayList<TextView> mLables = new ArrayList<TextView>();//标签
	private ArrayList<TextView> mLables2 = new ArrayList<TextView>();//标签
	private TextView mMoreTv;
	private ImageView mMsgIcon;
	private RelativeLayout mSearch;
	private TabActionListener mTabActionListener;

	/**
	 * Four task list URLs ending in "cat_id=" so a label id can be appended; the index is the tab
	 * index.
	 */
	private ArrayList<String> mTaskUrls;
	/**
	 * Four category URLs, index-aligned with mTaskUrls and the tabs.
	 */
	private ArrayList<String> mLableUrls;
	/**
	 * URLs of the current tab; onCreate starts them at index 0 and changeTabs swaps them.
	 */
	private String mUseTaskUrl;
	private String mUseLableUrl;


	private LinearLayout mScroolTabContain2;
	/**
	 * Root-layout bar that onScroll shows once the news header has scrolled out of view.
	 */
	private LinearLayout mTopStickLayout;
	private LinearLayout mScroolTabContain;
	/**
	 * The two horizontal label rows; onScrollChanged keeps them at the same offset.
	 */
	private SynHorScrollView mScrool2;
	private SynHorScrollView mScrool;
	private LinearLayout mEmptyHead;

	private LinearLayout mLiveHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mTaskDatas = new ArrayList<JSONObject>();
		mDeleteTaskIds = new ArrayList<String>();

		// The tab action listener is set only when the host is MPSMainPager; otherwise it stays
		// null and onRefresh skips the count callback.
		try {
			if (getActivity() instanceof MPSMainPager) {
				mTabActionListener = (MPSMainPager) getActivity();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The root layout is inflated once here, before any view callback, and onCreateView
		// returns this same instance every time.
		mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.v4_task_content_frame2, null);

		mTaskUrls = new ArrayList<String>();
		// Only the FORNET package adds an order on release_time to tab 0's URL; the other three
		// tab URLs are the same for all packages.
		if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&order=-release_time&status_type=1&cat_id=");// 全部
		}else{
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=1&cat_id=");// 全部
		}
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=3&cat_id=");// 已完成
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=4&cat_id=");// 已过期
		mTaskUrls.add(AppConfig.getHost() + "notification/learner/usertask/collection/plan/?count=6&is_message=2&cat_id=");// 收藏的任务
		mUseTaskUrl = mTaskUrls.get(0);

		mLableUrls = new ArrayList<String>();

		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=1");// 全部
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=3");// 已完成
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=4");// 已过期
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=0");// 收藏的任务
		
		mUseLableUrl = mLableUrls.get(0);

		// initViews must run before the requests below: it creates mRequestHelper and mDialog and
		// finds the views their callbacks write to.
		initViews();
		getAllHeaderDatas(false);
		
		mCache = ACache.get(getActivity());
		getCategoryDatas();
		// With a cached array, the last first page is shown at once and the fresh request is sent
		// without the wait dialog.
		JSONArray obj = getCacheTaskDatas(); 
		
		// 第一次进入时不显示等待对话框
		boolean mShowWaitDialog = true;
		// The preference defaults to true when never stored, so the first start shows no dialog
		// even when there is no cache.
		if (Preferences.getBoolean("is_first_start_main", true)) {
			mShowWaitDialog = false;
		} 
		
		if(obj == null)
			getTaskDatas(mLableId,mShowWaitDialog);
		else{ 
			for (int i = 0; i < obj.length(); i++) {
				mTaskDatas.add(obj.optJSONObject(i));
			}
			getTaskDatas(mLableId,false);
		}
		
		// The adapter wraps the shared mTaskDatas list and the current tab index; getTaskDatas
		// builds a new one after each full load.
		mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
		mExpandableList.setAdapter(mListAdapter); 
		
	}
	
	/**
	 * The key is built for each instance, from the "ue_id" stored when the fragment is created.
	 */
	private final String CACHE_KEY = "gk_task_cache_"+ Preferences.getString("ue_id", "");

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  

		// mRootLayout outlives the fragment's view, so it may still sit in an old container;
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent(); 
        if (parent != null) {  
        	parent.removeView(mRootLayout);  
        } 
        return mRootLayout; 
	}

	protected void initViews() {

		// Registers with the static proxy; the log line reports whether the proxy's listener is
		// null.
		listeners.addListener((OnSingleTaskChangedListener) this);
		Log.e("测试监听器", "测试监听器 是否是null "+(listeners.getListener()==null));
		mCategoryDatas = new ArrayList<JSONObject>();
		mHeaderDatas = new ArrayList<NewsEntity>();

		mInflater = LayoutInflater.from(getActivity());
		mMsgBadge = new BadgeView(getActivity());
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The cancel handler cancels this helper's requests and clears mIsLoading, so a later
		// scroll to the bottom can page again.
		mDialog = new MPSWaitDialog(
				getActivity(),
				ralrano.core.R.string.aq_wait_msg,
				true, new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						mIsLoading = false;
					}
				});
		
		mTabs = new ArrayList<TextView>();
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));
		
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setOnClickListener(this);
		}
		// Tab 0 starts highlighted, matching mClickTab of 0 and mUseTaskUrl at index 0.
		mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR); 
		
		mTopStickLayout = (LinearLayout) mRootLayout.findViewById(R.id.task_stick_ll);//主页，黏贴布局
		mScroolTabContain = (LinearLayout) mRootLayout.findViewById(R.id.lable_contain);//主页标签
		
		mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout.findViewById(R.id.refreshExpandList);
		mRefreshExpandListView.setOnRefreshListener(this); 
		mExpandableList = mRefreshExpandListView.getRefreshableView();

		header = mInflater.inflate(R.layout.v5_task_header, null);
		header_stick = mInflater.inflate(R.layout.mps5_main_head_stick,null);
		
		// The news header is list position 0 and the tab/label strip is position 1, which is why
		// onScroll shows the sticky bar once firstVisibleItem reaches 1.
		mExpandableList.addHeaderView(header);
		mExpandableList.addHeaderView(header_stick);
		
		mScroolTabContain2 = (LinearLayout) header_stick.findViewById(R.id.lable_contain);//外部布局
		
		mTabs_stick = new ArrayList<TextView>();		
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab1_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab2_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab3_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab4_tv));
		 
		for (int i = 0; i < mTabs_stick.size(); i++) {
			mTabs_stick.get(i).setOnClickListener(this);
		} 
		
		// The EDUQX package hides the third tab in both rows; the other tabs keep their indices.
		if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)){
			mTabs.get(2).setVisibility(View.GONE);
			mTabs_stick.get(2).setVisibility(View.GONE);
		}
		 
		mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

		 
		mScrool2 = (SynHorScrollView) header_stick.findViewById(R.id.lable_scroll1);
		mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);
		
		// Both scroll views report to onScrollChanged, which moves the other one to the same
		// offset.
		mScrool2.setOnSynScrollListener(this);
		mScrool.setOnSynScrollListener(this);
		

		mNewsHeaderTitle = (TextView) header.findViewById(R.id.header_title);
		mHeaderHelloBox = (RelativeLayout)header.findViewById(R.id.header_hello_box);
		mHiTV = (TextView)header.findViewById(R.id.header_hello);
		RelativeLayout header_search = (RelativeLayout)header.findViewById(R.id.search_task_layout);
				
		// The demo build hides the search box in the header.
		if(MPSApplication.instance().isDemo01()){
			header_search.setVisibility(View.GONE);
		}else{
			header_search.setVisibility(View.VISIBLE);
		} 
		
		mMoreTv = (TextView) header.findViewById(R.id.header_title_more);
		mMsgIcon = (ImageView) header.findViewById(R.id.img_mesg);
		mLiveHelper = (LinearLayout)header.findViewById(R.id.live_helper);
		// The live helper entry is shown only for the DFXY package, and the greeting box is hidden
		// only for TUANWEI.
		if(TextUtils.equals(AppConfig.getPackage(), AppConfig.DFXY_PACKAGE)){
			mLiveHelper.setVisibility(View.VISIBLE);
		}else{
			mLiveHelper.setVisibility(View.GONE);
		}
		if(TextUtils.equals(AppConfig.getPackage(), AppConfig.TUANWEI_PACKAGE)){
			mHeaderHelloBox.setVisibility(View.GONE);
		}else{
			mHeaderHelloBox.setVisibility(View.VISIBLE);
		}
		mMsgIcon.setOnClickListener(this);
		mMoreTv.setOnClickListener(this);
		mLiveHelper.setOnClickListener(this);
		mSearch = (RelativeLayout) header.findViewById(R.id.search_task);
		mSearch.setOnClickListener(this);

		mEmptyHead = (LinearLayout) header.findViewById(R.id.emptyLayout);
		mEmptyHead.setOnClickListener(this);

		
		mAutoScrollPager = (AutoScrollViewPager) header.findViewById(R.id.header_view_pager);
		// Pages switch every 3000 ms once buildNewsEntityDatas calls startAutoScroll.
		mAutoScrollPager.setSlideBorderMode(2);
		mAutoScrollPager.setInterval(3000);
		mPagerIndicator = (NewsLinePageIndicator) header.findViewById(R.id.header_indicator);
		mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);

		mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {

				@Override
				public void onHeadItemClick(NewsEntity entity) {
					// Fast repeated taps are dropped before the news detail is opened with the
					// item's id and comment count.
					if (GKUtils.isFastDoubleClick()) {
						return;
					}
					
					Intent mIntent = new Intent(getActivity(),MPSNewsPager.class);
					mIntent.putExtra("open_detail", true);
					mIntent.putExtra("open_news_id", entity.getId());
					mIntent.putExtra("open_news_comment_count", entity.getCommentCount());
					getActivity().startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			});
		
		mAutoScrollPager.setAdapter(mHeaderAdapter);
		mPagerIndicator.setViewPager(mAutoScrollPager);
		mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page changes can arrive after the fragment has left its activity, and the title
				// is then left alone.
				if(getActivity() == null || getActivity().isFinishing() || !MPSTaskFragment.this.isAdded()){
					return;
				}
				
				mNewsHeaderTitle.setText(mHeaderDatas.get(position).getName());
			}
		});

		mExpandableList.setOnScrollListener(this);
		mExpandableList.setOnGroupClickListener(this);

		// Footer shown only while a next page is being requested; added as not selectable.
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mExpandableList.addFooterView(mMoreView, null, false);
	}
	
	private  String getHiText(){
		
    	// Picks the greeting from the 24-hour clock: 6–7, 8–10, 11–13, 14–17, 18–19 and 20–23 each
    	// have a branch, and 0–5 fall through to the last text. For example, hour 10 passes
    	// hour>7&&hour<11 and gets the second text, while hour 5 matches no branch.
    	Calendar c = Calendar.getInstance();
		int hour= c.get(Calendar.HOUR_OF_DAY);  
		 /**早上（6：00-8：00）；
		 * 上午（8：00-11：00）；
		 *中午（11：00-14：00）；下午（14：00-18：00）；傍晚（18：00-20：00）；晚上（20：00-24：00）；凌晨（0：00-6：00）
		 */   
		 if(hour>5 &&hour<8){     
			 return "Hi！早上好"; 
		 }else if(hour>7&&hour<11){ 
			 return "Hi！上午好";
		 }else if(hour>10&&hour<14){
			 return "Hi！中午好"; 
		 }else if(hour>13&&hour<18){  
			 return "Hi！下午好"; 
		 }else if(hour>17&&hour<20){     
			 return "Hi！傍晚好";
		 }else if(hour>19){  
			 return "Hi！晚上好"; 
		}else {   
			 return"Hi！凌晨好";
		}
    } 

	/**
	 * Loads up to five headline news items (is_headliner=1, count=5) into the auto-scroll header;
	 * when showWaitDialog is true the dialog is dismissed and shown again first.
	 */
	private void getAllHeaderDatas(boolean showWaitDialog) {
		if(showWaitDialog && mDialog != null){
			mDialog.dismiss();
			mDialog.show();
		}
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The response can arrive after the fragment has gone, and the header is then left
				// untouched.
				if(getActivity() == null || getActivity().isFinishing() || !MPSTaskFragment.this.isAdded()){
					return;
				}
				
				if (response != null) {
					JSONArray mResult = response.optJSONArray("results");
					
					// Non-empty results show the pager and hide the empty placeholder; empty
					// results clear the header list and blank the title.
					if (mResult != null && mResult.length() > 0) {
						mAutoScrollPager.setVisibility(View.VISIBLE);
						mEmptyHead.setVisibility(View.GONE);
						buildNewsEntityDatas(mResult);
					} else {
						mAutoScrollPager.setVisibility(View.INVISIBLE);
						mHeaderDatas.clear();
						mHeaderAdapter.notifyDataSetChanged();
						mNewsHeaderTitle.setText("");
						mEmptyHead.setVisibility(View.VISIBLE);
					}

				} else {
					mAutoScrollPager.setVisibility(View.INVISIBLE);
					mEmptyHead.setVisibility(View.VISIBLE);
				}
			} 

		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors without a network response, such as timeouts or no connection, leave the
				// header as it was; only HTTP errors switch to the empty placeholder.
				if (error == null || error.networkResponse == null) {
					return;
				}

				 mAutoScrollPager.setVisibility(View.INVISIBLE);
				 mNewsHeaderTitle.setText("");
				 mEmptyHead.setVisibility(View.VISIBLE);
				 
				int statusCode = error.networkResponse.statusCode;
				// HTTP 401 or 403 goes to the shared token-expired alert.
				if(statusCode==401||statusCode==403){
					LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
				}
				
			}
		};
		
		String url_new = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
		mRequestHelper.getJSONObject4Get(url_new, AppConfig.HTTP_TIMEOUT, true,l, el);
	}

	public void changeNewTask() {
		
		// Resets tab and label to index 0 and reloads tab 0; changeTabs also clears mLableId.
		mClickTab = 0;
		mClickLable =0;
		changeTabs(0);
		
		
	}

	
	
	
	private void buildNewsEntityDatas(JSONArray result) {
		if (result == null || result.length() == 0) {
			return;
		}

		// Returns early on an empty array, so an empty response never leaves the indicator width
		// divided by zero.
		mHeaderDatas.clear();
		for (int i = 0; i < result.length(); i++) {
			JSONObject mObj = result.optJSONObject(i);
			NewsEntity mEntity = new NewsEntity();

			mEntity.setId(mObj.optInt("id"));
			mEntity.setShareAble(mObj.optBoolean("share_able"));
			mEntity.setCategory(mObj.optInt("category"));
			mEntity.setCategoryName(mObj.optString("category_name"));
			mEntity.setNewsAbstract(mObj.optString("abstract"));
			mEntity.setName(mObj.optString("name"));
			mEntity.setBigCover(mObj.optString("big_cover"));
			mEntity.setCreateTime(mObj.optString("create_time"));
			mEntity.setLastUpdateTime(mObj.optString("last_update_time"));

			mEntity.setComment(mObj.optBoolean("is_comment", false));
			mEntity.setCommentCount(mObj.optInt("comment_num", 0));
			mEntity.setBrowseCount(mObj.optInt("click_times", 0));
			mEntity.setPraiseCount(mObj.optInt("praise_num", 0));
			mEntity.setShareCount(mObj.optInt("share_num", 0));
			// This second setShareAble call wins: the flag is true only when share_able reads as
			// the integer 1.
			mEntity.setShareAble(mObj.optInt("share_able") == 1 ? true : false);

			mHeaderDatas.add(mEntity);
		}

		int mWidth = GeneralTools.getScreenWidth(getActivity());
		// The division is done in int before widening, so a 1080 px screen with 5 items gives
		// 216.0, and 1000 px with 3 items gives 333.0.
		float mItemWidth = mWidth / mHeaderDatas.size();
		mPagerIndicator.setLineWidth(mItemWidth);
		
		// Clamps the pager's current page to the new list, e.g. page 4 with only 3 new items shows
		// the title of index 2.
		int mCurIndex = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
		mNewsHeaderTitle.setText(mHeaderDatas.get(mCurIndex).getName());

        mAutoScrollPager.startAutoScroll();
		mHeaderAdapter.notifyDataSetChanged();
	}

	private void getTaskDatas(String lable, boolean showWaitDialog) {
		// Dismissing first keeps a second call from stacking dialogs; the dialog is shown again
		// only when asked.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mDialog != null && showWaitDialog) {
			mDialog.show();
		}
		// Set before sending, so paging stays blocked until one of the callbacks clears it.
		mIsLoading = true; 

		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The loading flag, dialog and pull indicator are released before the isAdded
					// check, so they are released even when the fragment has gone.
					mIsLoading = false;
					if(mDialog!=null)
						mDialog.dismiss();
					mRefreshExpandListView.onRefreshComplete();
					if(!MPSTaskFragment.this.isAdded()){
						return;
					}
					
					// The converter reshapes the raw page; a null result is handled below like a
					// failed load.
					JSONObject mDatas = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (mDatas != null) {
						mNextUrl = mDatas.optString("next");
						// When a next page exists the footer is hidden; only onScrollStateChanged
						// makes it visible.
						if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
							mMoreView.setVisibility(View.GONE);
						}

						// A full load replaces rather than appends: earlier pages are dropped and
						// paging restarts from the new mNextUrl.
						mTaskDatas.clear();
						JSONArray mResults = mDatas.optJSONArray("results");
						if (mResults != null && mResults.length() > 0) {
							for (int i = 0; i < mResults.length(); i++) {
								mTaskDatas.add(mResults.optJSONObject(i));
							}
						}else{ 
							// Placeholder row the adapter shows as a message; is_error false picks
							// the tab-specific empty text.
							JSONObject empty = new JSONObject();
							empty.put("is_empty", true);
							empty.put("is_error", false);
							empty.put("txt", getEmptyText(false));
							mTaskDatas.add(empty);
						}
						// Only the list onCreate shows first (tab 0, all labels) is cached.
						if(mClickTab == 0 && TextUtils.isEmpty(mLableId)){
							cacheTaskDatas();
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

					// A new adapter per full load, so the rows follow the current mClickTab.
					mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
					mExpandableList.setAdapter(mListAdapter);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					if(mDialog!=null)
						mDialog.dismiss();
					mRefreshExpandListView.onRefreshComplete();
					mIsLoading = false;
					
					if(!MPSTaskFragment.this.isAdded()){
						return;
					}
					
					// On failure the list becomes a single error placeholder; the adapter is
					// created if missing, otherwise redrawn.
					mTaskDatas.clear();
					JSONObject empty = new JSONObject();
					empty.put("is_empty", true);
					empty.put("is_error", true);
					empty.put("txt", getEmptyText(true));
					mTaskDatas.add(empty);
					
					if(mListAdapter == null){
						mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false,mClickTab);
						mExpandableList.setAdapter(mListAdapter);
					} else {
						mListAdapter.invalidateList();
					}
					
					// Only HTTP errors reach the token check; the placeholder is already in place
					// for the rest.
					if (error == null || error.networkResponse == null) {
						return;
					}
					
					int statusCode = error.networkResponse.statusCode;
					if(statusCode==401 ||
					        statusCode==403){
					LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					     }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		String mUrl = "";
		// 特定包名采用新的接口
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			mUrl = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/?count=6&cat_id="+lable;
		} else {
			// For example, tab 2 with label id "12" requests the status_type=4 URL ending in
			// cat_id=12.
			mUrl = mUseTaskUrl + lable;
		}
		GeneralTools.dazhi("任务列表---"+mUrl);
		mRequestHelper.getJSONObject4Get(mUrl, AppConfig.HTTP_TIMEOUT, true, l, el);
	}

	
	/**
	 * 无数据或网络异常的提示
	 * @param isError 是否是网络异常
	 * @return 提示文字
	 */
	private String getEmptyText(boolean isError){
		// The error text is the same for every tab; otherwise the text follows mClickTab 0 to 3,
		// with a generic fallback for other values.
		String emptyTxt = "";
		if(isError){
			emptyTxt = "你确定你不是在月球上吗?";
		}else{
			if(mClickTab == 0){
				emptyTxt = "天哪，你居然没有要完成的任务~";
			}else if(mClickTab == 1){
				emptyTxt = "奇怪，你没有完成过任何任务~";
			}else if(mClickTab == 2){
				emptyTxt = "太棒了，你没有过期任务~";
			}else if(mClickTab == 3){
				emptyTxt = "试试收藏，回头再找很方便~";
			}else{
				emptyTxt = "没有数据";
			}
		}
		return emptyTxt;
	}
	
	private void loadMoreDatas() {

		// Requests the page at mNextUrl and appends it. Callers must first check that mNextUrl is
		// usable and set mIsLoading, as onScrollStateChanged does.
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject mDatas = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (mDatas != null) {
						mNextUrl = mDatas.optString("next");
						if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
							mMoreView.setVisibility(View.GONE);
						}

						JSONArray mResults = mDatas.optJSONArray("results");
						// Rows are appended to the same list the adapter holds, so invalidateList
						// only redraws.
						if (mResults != null) {
							for (int i = 0; i < mResults.length(); i++) {
								mTaskDatas.add(mResults.optJSONObject(i));
							}
							mListAdapter.invalidateList();
						}
					} else {
						mMoreView.setVisibility(View.GONE);
						mNextUrl = "";
					}
					// After any success the loading flag is cleared and the footer hidden, even
					// when results were missing.
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// mNextUrl is not changed on failure, so the next scroll to the bottom tries the
				// same page again.
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error == null || error.networkResponse == null) {
					return;
				}
				int statusCode = error.networkResponse.statusCode;
				if(statusCode==401 ||
				        statusCode==403){
				LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
				     }
			}
		};

		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, l, el);//获取更多数据
	}

	private void getCategoryDatas() {
		// Loads the labels for the current tab from mUseLableUrl. It then rebuilds both label rows
		// and restores the selected label; success and error both end the same way.
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if(!MPSTaskFragment.this.isAdded()){
						return;
					}
					
					GeneralTools.dazhi("获取的分类数据---"+response.toString());
					
					JSONArray mResults = response.optJSONArray("results");
					if (mResults != null && mResults.length() > 0) {
						mScrool.setVisibility(View.VISIBLE);
						mScrool2.setVisibility(View.VISIBLE); 
						mCategoryDatas.clear();
						
						// Synthetic first entry with an empty id stands for all categories, so
						// label index 0 always means no cat_id filter.
						JSONObject all = new JSONObject();
						try {
							all.put("id", "");
							all.put("name", getString(ralrano.core.R.string.task_all));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						mCategoryDatas.add(all);
						for (int i = 0; i < mResults.length(); i++) {
							JSONObject mResult = mResults.optJSONObject(i);
							mCategoryDatas.add(mResult);
						}
						
					} else {

						// No categories hides both label rows; the rows are still rebuilt, empty,
						// below.
						mCategoryDatas.clear();
						mScrool.setVisibility(View.GONE);
						mScrool2.setVisibility(View.GONE); 
					}
				}
				
				// Also reached for a null response, where mCategoryDatas keeps its old entries and
				// the rows are redrawn from them.
				setLable();
				setLable2();
				
				setLableHisTory();

			}
		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the entries are cleared and both rows hidden, then rebuilt empty so
				// mLables and mLables2 stay aligned with mCategoryDatas.
				mCategoryDatas.clear();
				mScrool.setVisibility(View.GONE);
				mScrool2.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if(statusCode==401 ||
							statusCode==403){
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						}
				}
				
				setLable();
				setLable2();
				
				setLableHisTory();

			}
		};
		mRequestHelper.getJSONObject4Get(mUseLableUrl, AppConfig.HTTP_TIMEOUT, true, l, el);//获取分类标签数据
	}

	
	/**
	 * 历史记录
	 */
	private void setLableHisTory(){
		// Re-selects the label whose id equals mLableId after the rows were rebuilt. If mLableId
		// "7" sits at index 3, label 3 is highlighted and mClickLable becomes 3 with no reload. If
		// the id is no longer among the entries, index stays 0, so the selection falls back to all
		// categories and the task list reloads with the dialog. An empty mLableId needs nothing,
		// because index 0 is already drawn selected.
		if(!TextUtils.isEmpty(mLableId)){
			int index = 0;
			for (int i = 0; i < mCategoryDatas.size(); i++) {
				String id = mCategoryDatas.get(i).optString("id");
				if(mLableId.equals(id)){
					index = i;
					break;
				}
			}
			if (index != 0) {
				chandeLable(index);
				mClickLable = index;
				mLableId = mCategoryDatas.get(mClickLable).optString("id");
				
			}else {
				mClickLable = 0;
				mLableId = "";
				getTaskDatas(mLableId, true);
			}
		}
	}
	
	private void setLable() {
		// Clears both containers and both view lists, then fills the root-layout row; setLable2
		// fills the header row, so the two are always called together.
		mScroolTabContain.removeAllViews();
		mScroolTabContain2.removeAllViews();
		mLables2.clear();
		mLables.clear();
		
		for (int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject lItem = mCategoryDatas.get(i);
			View view = mInflater.inflate(R.layout.task_lable_item, null);
			
			
			TextView tv = (TextView) view.findViewById(R.id.lable_tv);
			tv.setText(lItem.optString("name"));
			// Index 0 starts selected in red and every other label grey; chandeLable later moves
			// the selection.
			if (i == 0) {
				tv.setTextColor(Color.parseColor("#ffffff"));	
				tv.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				tv.setTextColor(Color.parseColor("#7c7c7c"));	
				tv.setBackgroundResource(R.drawable.task_lable_item_grey);
			}

			tv.setOnClickListener(this);
			mLables.add(tv);
			mScroolTabContain.addView(view);
		}
	}
	
	private void setLable2() {
		// Fills the header_stick row the same way, so mLables2 has the same indices as mLables and
		// mCategoryDatas.
		mScroolTabContain2.removeAllViews();
		mLables2.clear();
		for (int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject lItem = mCategoryDatas.get(i);
			View view = mInflater.inflate(R.layout.task_lable_item, null);
			TextView tv = (TextView) view.findViewById(R.id.lable_tv);
			tv.setText(lItem.optString("name"));
			if (i == 0) {
				tv.setTextColor(Color.parseColor("#ffffff"));	
				tv.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				tv.setTextColor(Color.parseColor("#7c7c7c"));	
				tv.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			tv.setOnClickListener(this);
			mLables2.add(tv);
			mScroolTabContain2.addView(view);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging is considered only when scrolling stops with the last item visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
			// A page is requested when the next URL is neither empty nor "null" and nothing is
			// loading; the flag is set before the request, so a second idle event cannot start
			// another.
			if (!(GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl))	//有更多数据吗？？
					&& !mIsLoading) {
				mIsLoading = true;
				mMoreView.setVisibility(View.VISIBLE);
				loadMoreDatas();//去获取更多数据
			} else if (!mIsLoading) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		// True when the visible range reaches the end, e.g. first 10 plus 5 visible against 15
		// total items; an empty list never counts.
		mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		
		// Once the news header (position 0) has scrolled off, the sticky bar in the root layout
		// appears; it hides again when the header returns.
		if(firstVisibleItem>=1){
			if(mTopStickLayout.getVisibility() == View.INVISIBLE){
				mTopStickLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if(mTopStickLayout.getVisibility() == View.VISIBLE){
				mTopStickLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,final int groupPosition, long id) {
		// Always returns true, so the list never expands a group by itself. The checks run in
		// order: the invalid flag, then each dependency, then the content type; expansion happens
		// only if all pass.
		try {
			// Per-click state is reset so onResume only acts on values reported for this click
			// through onSingleTaskConfigChanged.
			mIsExam = false;
			mShouldSubmit = false;
			mSubmitRatio = 0;
			mSubmitId = null;
			mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
			// plan_type 10 marks the kind of task that onResume refreshes or submits for once the
			// user comes back.
			mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10);
		com.umeng.socialize.utils.Log.v("tbp", "lightapp shareable:"+mTaskDatas.get(groupPosition));
			// A task flagged invalid only gets an alert.
			if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
				showAlertDialog(ralrano.core.R.string.task_has_invalid);
				return true;	
			}

			JSONArray mDepends = mTaskDatas.get(groupPosition).optJSONArray("depends");//依赖
			if (mDepends != null && mDepends.length() > 0) {
				String mTaskTitle = mTaskDatas.get(groupPosition).optString("title");
				for (int i = 0; i < mDepends.length(); i++) {
					JSONObject mDepend = mDepends.optJSONObject(i);
					String mRootUsertaskId = mDepend.optString("root_usertask_id");
					String mType = mDepend.optString("type");
					String mName = mDepend.optString("name");
					int mStatus = mDepend.optInt("status");
					// A dependency counts as met when its root task was taken out of this list as
					// finished, or when its status is 3.
					if (mDeleteTaskIds.contains(mRootUsertaskId)
							|| mStatus == 3) {		//完成的
						continue;
					}

					// An expired dependency (status 4) blocks the click with the first message and
					// stops the loop.
					if (mStatus == 4) {		//过期的
						String mAlertMsg1 = String.format(getString(ralrano.core.R.string.task_do_depend_title1), mTaskTitle, getTipType(mType), mName);
						showAlertDialog(mAlertMsg1);
						return true;
					}

					// Otherwise the dependency must be one of the other rows; when it is not, the
					// third message explains it and the click stops.
					final int position = getPositionFromSectionId(mRootUsertaskId,groupPosition);	// 依赖任务在当前列表中的位置
					if (position == -1) {
						String mAlertMsg3 = String.format(getString(ralrano.core.R.string.task_do_depend_title3), mTaskTitle, getTipType(mType), mName);
						showAlertDialog(mAlertMsg3);
						return true;
					}

					// The dependency's own ratio decides whether the jump prompt is shown.
					int mTaskRatio = mTaskDatas.get(position).optInt("ratio");
					// Below 100 the user is asked to go to the dependency: confirming collapses
					// all groups and expands that row. At 100 the loop moves on to the next
					// dependency.
					if (mTaskRatio < 100) {
						String mAlertMsg2 = String.format(getString(ralrano.core.R.string.task_do_depend_title2), mTaskTitle, getTipType(mType), mName);
						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(mAlertMsg2);
						builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,new MPSAlertInterface.PositiveClickListener() {
									
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();

										for (int i = 0; i < mTaskDatas.size(); i++) {
											mExpandableList.collapseGroup(i);
										}

										// The two-argument expandGroup with animation is used
										// above API 14; older versions expand and then scroll the
										// row into view with setSelection.
										if (Build.VERSION.SDK_INT > 14) {
											mExpandableList.expandGroup(position, true);
										} else {
											mExpandableList.expandGroup(position);
											mExpandableList.setSelection(position);
										}
									}
								});
						builder.setOnNegativeClickListener(
								ralrano.core.R.string.dialog_btn_cancel, null);
						builder.create().show();
						return true;
					}
				}
			}
					
			// The first content entry's type decides the route; a placeholder row has no content
			// array, so this throws and the catch ends the click with true.
			String task_type = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");

		
			// 移动任务添加的
			if ("mobiletask".equals(task_type)) {
				handleGroupClick("mobiletask",groupPosition);
				return true;
			}
			
			if("lightapp".equals(task_type)){
				handleGroupClick("lightapp",groupPosition);
				return true;
			}
			
			// Plain tasks toggle open or closed, and opening one collapses the group opened by the
			// previous click.
			if (mExpandableList.isGroupExpanded(groupPosition)) {
				mExpandableList.collapseGroup(groupPosition);
			} else {
				if (mLastClickGroupPos != groupPosition) {
					if (mExpandableList	.isGroupExpanded(mLastClickGroupPos)) {
						mExpandableList.collapseGroup(mLastClickGroupPos);
					}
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
		// Shows the wait dialog and fetches the clicked task again by mClickedTaskGroupId, so the
		// screen opens with the server's current status. openGroupTask receives -1 when the status
		// could not be read.
		if(mDialog != null){
			mDialog.dismiss();
		}
		if(mDialog != null){
			mDialog.show();
		}
		
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				if(mDialog!=null)
					mDialog.dismiss();
				if (response != null) {
					if (response != null) {
						int status = response.optInt("status");
						openGroupTask(taskType, groupPosition, status);
					}else{
						openGroupTask(taskType, groupPosition, -1);
					}
				}else{
					openGroupTask(taskType, groupPosition, -1);
				}
			}

		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(mDialog!=null)
					mDialog.dismiss();
				if (error == null || error.networkResponse == null) {
					openGroupTask(taskType, groupPosition, -1);
					return;
				}
				int statusCode = error.networkResponse.statusCode;
				// HTTP 401 or 403 shows the token alert and the task is not opened; any other
				// failure opens it with the list's status.
				if(statusCode==401 ||
				        statusCode==403){
				LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
				     }else{
				openGroupTask(taskType, groupPosition, -1);
				     }
			}
		};
		String dependUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/"+ mClickedTaskGroupId + "/";
		mRequestHelper.getJSONObject4Get(dependUrl, AppConfig.HTTP_TIMEOUT, true, l, el);
	}
	
	/**
	 * Opens the detail screen for a mobile task or the page for a light app; a status of -1 is
	 * replaced by the status stored in the clicked row.
	 */
	private void openGroupTask(String taskType,int groupPosition,int status){
		GeneralTools.dazhi("status1----"+status);
		 
		if(status == -1){
			status = mTaskDatas.get(groupPosition).optInt("status"); 
		} 

		
		GeneralTools.dazhi("单条数据---"+mTaskDatas.get(groupPosition).toString());
		
		// 移动任务添加的
		if ("mobiletask".equals(taskType)) {
				Gson gson = new Gson();
				// The row's JSON is parsed again by Gson into LearnRecordEntity.Results and passed
				// whole as an extra.
				LearnRecordEntity.Results results = gson.fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);

				Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
				// Status 3 or 4 opens the task read-only; any other status allows editing.
				if(status == 3 || status == 4){
					intent.putExtra("mCanEdit", false);
				}else{
					intent.putExtra("mCanEdit", true);
				}
				
				intent.putExtra("ratio_task_id", mClickedTaskGroupId);
				intent.putExtra("is_fire_task", mIsFireTask);
				intent.putExtra("results", results);
				startActivity(intent);
				
		}else if("lightapp".equals(taskType)){
			
			// Name, URL, description, icon, share flag and report id come from content[0].content,
			// while the chapter id is content[0].id.
			String title = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
			String url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
			String description = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
			String icon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
			String chapter_id =mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
			
			boolean shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
			String mshare_REPORTId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");
			
			Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class); 
			// As for mobile tasks, status 3 or 4 opens the page with html_fromlightapp set to
			// false.
			if(status == 3 || status == 4){
				intent.putExtra("html_fromlightapp", false);
			}else{
				intent.putExtra("html_fromlightapp", true);
			}
			intent.putExtra("html_title", title);
			intent.putExtra("html_url", url);
			intent.putExtra("html_description", description);
			intent.putExtra("html_icon", icon);
			intent.putExtra("html_task_id", mClickedTaskGroupId);
			intent.putExtra("html_chapter_id", chapter_id);
			intent.putExtra("html_firetask", mIsFireTask);
			intent.putExtra("html_shareable", shareable);
			intent.putExtra("html_share_report_id",mshare_REPORTId);
			
			startActivity(intent);
		}
	
	}

	private String getTipType(String type) {

		// Maps a dependency type to a title string for the alert messages; unknown types fall back
		// to the course title.
		String typeStr = "";
		 
		if ("course".equals(type)) {
			typeStr = getString(ralrano.core.R.string.task_title_bar_course);
		} else if ("exam".equals(type)) {
			typeStr = getString(ralrano.core.R.string.task_title_bar_exams);
		} else if ("survey".equals(type)) {
			typeStr = getString(ralrano.core.R.string.task_title_bar_surveys);
		} else if ("notice".equals(type)) {
			typeStr = getString(ralrano.core.R.string.task_title_bar_notices);
		} else if ("applysystem".equals(type)) {
			typeStr = getString(ralrano.core.R.string.task_attend_bar_title);
		} else if("livecourse".equals(type)){
			typeStr = getString(ralrano.core.R.string.course_video_bar_tilte);
		}else {
			typeStr = getString(ralrano.core.R.string.task_title_bar_course);
		}

		return typeStr;
	}

	private void showAlertDialog(String message) {
		// Overload for a ready message text; the one below takes a string resource id.
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	private void showAlertDialog(int message) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	@Override 
	public void onResume() {
		super.onResume();
		
		// Updated on every resume so the greeting follows the current hour.
		mHiTV.setText(getHiText());
		
		// Acts only after a plan_type 10 task was opened; the flag is cleared first so one return
		// triggers one action.
		if (!mIsFireTask) {
			return;
		}
		mIsFireTask = false;

		// An exam refreshes the row; a pending submission PUTs the ratio to the user-task URL
		// built from mSubmitId; any other case refreshes the row.
		if (mIsExam) {
			singleTaskRefresh(mClickedTaskGroupId, true);
		} else if (mShouldSubmit) {
			if(mDialog!=null)
				mDialog.dismiss();
			if(mDialog!=null)
				mDialog.show();
			Map<String, String> mPostParas = new HashMap<String, String>();
			mPostParas.put("ratio", String.valueOf(mSubmitRatio));

			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Success refreshes the row and drops the stored pending ratio for this id.
					singleTaskRefresh(mClickedTaskGroupId, true);
					NetStateService.removePendingRatio(mSubmitId);
				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog!=null)
						mDialog.dismiss();
					// On failure the ratio is handed to NetStateService as pending, keyed by
					// mSubmitId.
					NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
				}
			};

			String mTaskUrl = AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/";
			mRequestHelper.getJSONObject4Put(mTaskUrl, mPostParas, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		} else {
			singleTaskRefresh(mClickedTaskGroupId, true);
		}
	}

	@Override
	public void onDestroy() {
		if(mDialog!=null)
			mDialog.dismiss();
		// Leaves the static proxy so it stops delivering task events to this fragment.
		listeners.removeListener(this);
		super.onDestroy();
	}
	
	private void cacheTaskDatas(){
		// Copies every row into a JSONArray stored under CACHE_KEY; an empty-result placeholder is
		// stored the same way, and onCreate then shows it from cache.
		if(mTaskDatas != null && mTaskDatas.size() > 0){
			try {
				JSONArray obj = new JSONArray();
				for (JSONObject object : mTaskDatas) {
					obj.put(object);
				}
				
				if(mCache == null){
					mCache = ACache.get(getActivity());
				}
				mCache.put(CACHE_KEY, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private JSONArray getCacheTaskDatas(){
		// Any exception leaves the result null, which onCreate treats as no cache.
		JSONArray obj = null;
		try {
			if(mCache == null){
				mCache = ACache.get(getActivity());
			}
			
			obj = mCache.getAsJSONArray(CACHE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	private boolean checkPackInfo(String packName) {
        // True when the package manager knows packName; NameNotFoundException leaves packageInfo
        // null and gives false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
	
	/** 
     * 通过包名获取启动此APP的Intent 
     *  
     * @param packageName  
     *            包名 
     */   
    public static Intent getAppOpenIntentByPackageName(Context context,    
            String packageName) {   
          
        String mainAct = null;   
        PackageManager pckMan = context.getPackageManager();   
           
        // The query lists launcher entry activities; NEW_TASK lets the intent start from a
        // non-activity context.
        Intent intent = new Intent(Intent.ACTION_MAIN);   
        intent.addCategory(Intent.CATEGORY_LAUNCHER);   
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
        		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        List<ResolveInfo> resolveInfoList = pckMan.queryIntentActivities(intent,   
         PackageManager.GET_ACTIVITIES);   
           
        // The first launcher activity whose package matches is taken.
        for (int i = 0; i < resolveInfoList.size(); i++) {
        	ResolveInfo info = resolveInfoList.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {   
                mainAct = info.activityInfo.name;   
                break;   
            }   
        }   
        // Null when the package has no launcher activity, so openPackage can refuse.
        if (TextUtils.isEmpty(mainAct)) {   
            return null;   
        }   
        intent.setComponent(new ComponentName(packageName, mainAct));   
          
        return intent;   
    }
    
    public static Context getPackageContext(Context context, String packageName) {     
        // For this app's own package the given context is returned; otherwise a package context is
        // created with CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY, and it stays null when
        // the package is not installed.
        Context pkgContext = null;     
        if (context.getPackageName().equals(packageName)) {     
            pkgContext = context;     
        } else {    
            try {     
                pkgContext = context.createPackageContext(packageName,     
                        Context.CONTEXT_INCLUDE_CODE     
                                | Context.CONTEXT_IGNORE_SECURITY);     
            } catch (PackageManager.NameNotFoundException e) {     
            	e.printStackTrace();
            }     
        }     
        return pkgContext;     
    } 
    
    public static boolean openPackage(Context context, String packageName) {     
        // Starts the launcher activity only when both the context and the intent exist; returns
        // whether it did.
        Context pkgContext = getPackageContext(context, packageName);     
        Intent intent = getAppOpenIntentByPackageName(context, packageName);     
        
        if (pkgContext != null && intent != null) {     
            pkgContext.startActivity(intent);     
            return true;     
        }     
        return false;     
    } 
    
    /**
     * 当前标签位置
     */
    private int mClickTab=0;
    /**
     * Index of the selected label, shared by both label rows and by mCategoryDatas; 0 means all
     * categories.
     */
    private int mClickLable=0;
    
	@Override
	public void onClick(View v) { 
		
		// Fast repeated taps are ignored for every view this fragment listens to.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}  
 
		if(v == mSearch){
			// TUANWEI opens its own task search with an empty keyword; other packages open the
			// home search.
			if(AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage())){
				Intent mSearch = new Intent(getActivity(),TaskSearchPager.class);
				mSearch.putExtra("keyword", "");
				startActivity(mSearch);
			}else{
				Intent mSearch = new Intent(getActivity(),MPSHomeSearchPager.class);
                getActivity().startActivity(mSearch);
			}
		}else if (v == mMsgIcon) {
			((MPSMainPager) getActivity()).changeToMine();
		} else if (v == mMoreTv) {
			Intent in = new Intent(getActivity(), MPSNewsPager.class);
			getActivity().startActivity(in);
		} else if (v == mEmptyHead) {
			Intent in = new Intent(getActivity(), MPSNewsPager.class);
			getActivity().startActivity(in);
		}
		//在线学堂
		else if (v == mLiveHelper) {
			LiveListPager.open(getActivity());
		}
		
		// tab的
		for (int i = 0; i < mTabs.size(); i++) {
			// A root-layout tab click always resets the label and reloads through changeTabs; the
			// header tab loop below returns when the tapped tab is already selected.
			if(v == mTabs.get(i)){
				mClickTab = i;
				mClickLable = 0;
				changeTabs(i);
				return;
			}
		}
		for (int i = 0; i < mTabs_stick.size(); i++) {
			if(v == mTabs_stick.get(i)){
				if(mClickTab == i){
					return;
				}else {
					mClickTab = i;
					mClickLable = 0;
					changeTabs(i);
					return;
				}	
			}
		}
		
		// 标签的
		for (int i = 0; i < mLables.size(); i++) {
			// A label click on the current index does nothing. Otherwise the id comes from
			// mCategoryDatas at the same index, the list reloads with the dialog, and both rows
			// are recoloured.
			if(v == mLables.get(i)){
				if(mClickLable == i)
					return;
				mClickLable = i;
				mLableId = mCategoryDatas.get(mClickLable).optString("id");
				getTaskDatas(mLableId,true);
				
				chandeLable(i);
				return;
				
			}
		}
		
		for (int i = 0; i < mLables2.size(); i++) {
			if(v == mLables2.get(i)){
				if(mClickLable == i)
					return;
				mClickLable = i;
				mLableId = mCategoryDatas.get(mClickLable).optString("id");
				getTaskDatas(mLableId,true);
				
				chandeLable(i);
				return;
				
			}
		}
		 
		
	}

	private void chandeLable(int i) {
		// Colours index i red in both rows and the rest grey; the rows have the same length, so
		// one index fits both.
		for (int j = 0; j < mLables.size(); j++) {
			if(j==i){
				mLables.get(j).setTextColor(Color.parseColor("#ffffff"));	
				mLables.get(j).setBackgroundResource(R.drawable.task_lable_item_red);
			}else{
				mLables.get(j).setTextColor(Color.parseColor("#7c7c7c"));	
				mLables.get(j).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
		
		for (int j = 0; j < mLables2.size(); j++) {
			if(j==i){
				mLables2.get(j).setTextColor(Color.parseColor("#ffffff"));	
				mLables2.get(j).setBackgroundResource(R.drawable.task_lable_item_red);
			}else{
				mLables2.get(j).setTextColor(Color.parseColor("#7c7c7c"));	
				mLables2.get(j).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		
		}
	}
	
	private void changeTabs(int pos) {
		// mLableId is cleared first, so both requests below go out with no category filter; only
		// the matching index loads, and the others are drawn plain.
		mLableId = "";
		//切换标签 
		for (int i = 0; i < mTabs.size(); i++) {
			
			if(i==pos ){
				mUseTaskUrl = mTaskUrls.get(i);
				mUseLableUrl = mLableUrls.get(i);
				
				//加载标签的
				
				getCategoryDatas();
				//加载内容的
				getTaskDatas(mLableId,true);
				
				mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
				mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
				
				mTabs_stick.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
				mTabs_stick.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
			}else{
				
				mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
				mTabs.get(i).setTextColor(Color.parseColor("#525252"));
				
				mTabs_stick.get(i).setBackgroundColor(Color.TRANSPARENT);
				mTabs_stick.get(i).setTextColor(Color.parseColor("#525252"));
			}
		}
		
	}

	private int getPositionFromTaskId(String taskId) {
		// Linear search by "id"; -1 when absent, and a null taskId ends in the catch with -1 as
		// well.
		int position = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String id = mTaskDatas.get(i).optString("id");
				if (taskId.equals(id)) {
					position = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return position;
	}

	private int getPositionFromSectionId(String rootUsertaskId,int currPos) {
		// Same search, but it skips currPos, so a task naming itself as a dependency is never
		// found.
		int position = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String id = mTaskDatas.get(i).optString("id");
				if (id.equals(rootUsertaskId) && i != currPos) {
					position = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return position;
	}

	private int getTaskRatioFromSectionId(String rootUsertaskId) {
		// Looks through every row's content chapters for one whose nested content id matches and
		// returns that chapter's ratio. It returns 0 when nothing matches, or when a row without
		// content stops the scan through the catch.
		int ratio = 0;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				JSONArray mTaskChapters = mTaskDatas.get(i).optJSONArray("content");
				for (int j = 0; j < mTaskChapters.length(); j++) {
					if (rootUsertaskId.equals(mTaskChapters.optJSONObject(j).optJSONObject("content").optString("id"))) {
						ratio = mTaskChapters.optJSONObject(j).optInt("ratio");
						return ratio;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ratio;
	}

	private void singleTaskRefresh(final String taskId, boolean showWaitDialog) {
		
		// Marks the task being refreshed; every path below, including skips, puts it back to null.
		mRefreshingTaskId = taskId;
		
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if(mDialog!=null)
				mDialog.dismiss();
			return;
		}

		// The completed and expired tabs never refresh a row, and the collected tab skips rows
		// with status 3 or 4.
		int status = mTaskDatas.get(position).optInt("status");
		
		// 如果是已经完成的任务或者是已经过期的任务，就不加载了，不进行单条刷新
		if(mClickTab == 1 || mClickTab == 2){
			mRefreshingTaskId = null;
			if(mDialog!=null)
				mDialog.dismiss();
		}else if(mClickTab == 3 && (status == 3 || status == 4)){
			// 收藏的任务如果已经完成或者是过期的，也没办法操作了，不进行刷新
			mRefreshingTaskId = null;
			if(mDialog!=null)
				mDialog.dismiss();
		}else{
			Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(mDialog!=null)
						mDialog.dismiss();
					if (response != null) {
						// The single task is wrapped as a one-item page with "null" paging, so the
						// list converter can process it the same way as a full page.
						JSONObject mData = new JSONObject();
						try {
							mData.put("count", 1);
							mData.put("next", "null");
							mData.put("previous", "null");

							JSONArray mResults = new JSONArray();
							mResults.put(response);
							mData.put("results", mResults);

							JSONObject mDatas = JSONDataConverter.convertTaskAndHistoryJson(mData);
							if (mDatas != null) {
								JSONObject data = mDatas.optJSONArray("results").optJSONObject(0);
								// plan_type为10的任务
								boolean isFire = (data.optInt("plan_type") == 10);
								
								// In the collected tab a task that is not plan_type 10 is replaced
								// in place and never removed.
								if(mClickTab == 3&&(!isFire)){
									mTaskDatas.remove(position);
									mTaskDatas.add(position, data);
									mListAdapter.invalidateList();
									mRefreshingTaskId = null;
									return;
								}
								
								int ratio = data.optInt("ratio", 0);
								int status = data.optInt("status");
								// A task counts as done at ratio 100 or status 3 or 4, e.g. ratio
								// 100 with status 1 is removed while ratio 60 with status 1 is
								// replaced in place.
								boolean isDo = (ratio == 100 || status == 3|| status == 4);
								if (!isDo) {
									mTaskDatas.remove(position);
									mTaskDatas.add(position, data);
									mListAdapter.invalidateList();
								} else {
									for (int i = 0; i < mTaskDatas.size(); i++) {
										mExpandableList	.collapseGroup(i);
									}

									// A finished plan_type 10 task is first redrawn at its row and
									// removed 3000 ms later; the row is looked up again by id
									// because the list may have shifted or lost it by then.
									if (isFire) { 
										GeneralTools.dazhi("进入月后积分任务-----555");
										// 为了能够让用户看到已完成状态，延迟3秒再删除 （月后积分-做完的任务）
										mListAdapter.invalidateList(position);
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												try {
													int pos = getPositionFromTaskId(taskId);
													if (pos == -1) {
														return;
													}
													saveRemovedSectionIds(pos);
													mTaskDatas.remove(pos);
													if(mTaskDatas.size() == 0){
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
										// The id is recorded before removal so dependency checks
										// treat it as met, and an emptied list gets the
										// placeholder row.
										saveRemovedSectionIds(position);
										mTaskDatas.remove(position);
										if(mTaskDatas.size() == 0){
											JSONObject empty = new JSONObject();
											empty.put("is_empty", true);
											empty.put("is_error", false);
											empty.put("txt", getEmptyText(false));
											mTaskDatas.add(empty);
										}
										mListAdapter.invalidateList();
									}
									// Labels are reloaded after a removal; the category request
									// follows the current tab.
									getCategoryDatas();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Cleared after any response; the early return above clears it itself.
					mRefreshingTaskId = null;
				}

			};

			Response.ErrorListener el = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog!=null)
						mDialog.dismiss();
					mRefreshingTaskId = null;
					if (error == null || error.networkResponse == null) {
						return;
					}
					int statusCode = error.networkResponse.statusCode;
					if(statusCode==401 ||
					        statusCode==403){
					LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					     }
				}
			};

			String mUrl = "";
			// 特定包名采用新的接口
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				// mRefreshingTaskId equals taskId here, so the URL names the task being refreshed.
				mUrl = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/"+ mRefreshingTaskId + "/";
			} else {
				mUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/"+ mRefreshingTaskId + "/";
			}
			mRequestHelper.getJSONObject4Get(mUrl, AppConfig.HTTP_TIMEOUT, true, l, el); 
		}

	}

	private void saveRemovedSectionIds(int position) {
		// Records the id of the row at position; callers do this before removing the row.
		try {
			String id = mTaskDatas.get(position).optString("id");
			mDeleteTaskIds.add(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSingleTaskChanged(String taskId) {
		// Refreshes without the wait dialog.
		singleTaskRefresh(taskId, false);
	}

	@Override
	public void onSingleTaskConfigChanged(boolean isExam,
			boolean shouldSubmit, int ratio, String submitId) {
		// Only stored here; onResume reads these after returning from a plan_type 10 task.
		mIsExam = isExam;
		mShouldSubmit = shouldSubmit;
		mSubmitRatio = ratio;
		mSubmitId = submitId;

	}

	@Override
	public void onCollectTaskChanged(String taskId) {
		
		// Same flow as singleTaskRefresh with these differences: the collected tab removes the row
		// at once without a request, the completed and expired tabs replace the row in place, and
		// there is no delayed removal.
		mRefreshingTaskId = taskId;
		
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if(mDialog!=null)
				mDialog.dismiss();
			return;
		}

		try {
			// 收藏的任务
			if(mClickTab == 3){
				saveRemovedSectionIds(position);
				mTaskDatas.remove(position);
				if(mTaskDatas.size() == 0){
					JSONObject empty = new JSONObject();
					empty.put("is_empty", true);
					empty.put("is_error", false);
					empty.put("txt", getEmptyText(false));
					mTaskDatas.add(empty);
				}
				mListAdapter.invalidateList();
				getCategoryDatas();
				return;
			}

			Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(mDialog!=null)
						mDialog.dismiss();
					if (response != null) {
						JSONObject mData = new JSONObject();
						try {
							mData.put("count", 1);
							mData.put("next", "null");
							mData.put("previous", "null");

							JSONArray mResults = new JSONArray();
							mResults.put(response);
							mData.put("results", mResults);

							JSONObject mDatas = JSONDataConverter.convertTaskAndHistoryJson(mData);
							if (mDatas != null) {

								JSONObject data = mDatas.optJSONArray("results").optJSONObject(0);
								// 第一第二列表的物理刷新,只换入单个data,不重新刷新list
								if(mClickTab==1||mClickTab==2){
									mTaskDatas.remove(position);
									mTaskDatas.add(position, data);
									mListAdapter.invalidateList();
									mRefreshingTaskId = null;
									return;
								}
								
								int ratio = data.optInt("ratio", 0);
								int status = data.optInt("status");
								boolean isDo = (ratio == 100 || status == 3 || status == 4);
								
								if (!isDo) {
									mTaskDatas.remove(position);
									mTaskDatas.add(position, data);
									mListAdapter.invalidateList();
								} else {
									for (int i = 0; i < mTaskDatas.size(); i++) {
										mExpandableList	.collapseGroup(i);
									}

									saveRemovedSectionIds(position);
									mTaskDatas.remove(position);
									if(mTaskDatas.size() == 0){
										JSONObject empty = new JSONObject();
										empty.put("is_empty", true);
										empty.put("is_error", false);
										empty.put("txt", getEmptyText(false));
										mTaskDatas.add(empty);
									}
									mListAdapter.invalidateList();
									getCategoryDatas();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mRefreshingTaskId = null;
				}

			};

			Response.ErrorListener el = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog!=null)
						mDialog.dismiss();
					mRefreshingTaskId = null;
					if (error == null || error.networkResponse == null) {
						return;
					}
					int statusCode = error.networkResponse.statusCode;
					if(statusCode==401 ||
					        statusCode==403){
					LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					     }
				}
			};

			String mUrl = "";
			// 特定包名采用新的接口 
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				mUrl = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/"+ mRefreshingTaskId + "/";
			} else {
				mUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/"+ mRefreshingTaskId + "/";
			}
			mRequestHelper.getJSONObject4Get(mUrl, AppConfig.HTTP_TIMEOUT, true, l, el); 
				 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override 
	public void onScrollChanged(SynHorScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Each label row copies the other's scroll offset, so both show the same labels when the
		// sticky bar swaps in.
		if(scrollView == mScrool){
			mScrool2.scrollTo(x, y);
		}else if(scrollView == mScrool2){
			mScrool.scrollTo(x, y);
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		
		// The pull header shows the time of this refresh as its last-updated label.
		String label = DateUtils.formatDateTime(
				getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// Groups are collapsed first, since the reload may replace the rows beneath them.
		for (int i = 0; i < mTaskDatas.size(); i++) {
			mExpandableList.collapseGroup(i);
		}
		
		getCategoryDatas();//(分类)
		// If a load is already running, no second one is sent; instead the pull indicator is
		// closed in a runnable posted to the list view.
		if(!mIsLoading)
			getTaskDatas(mLableId,false);//任务数据
		else
			mRefreshExpandListView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshExpandListView.onRefreshComplete();
				}
			});
		// Headlines reload too, and the host activity, when it is MPSMainPager, is told to update
		// the task count.
		getAllHeaderDatas(false);//头布局

		if(mTabActionListener != null){
			mTabActionListener.onTabTaskCountChanged();
		}
	}
	
	public void setmMsgBadge(int unreadMsgCount) {
		
		// The badge is attached to the message icon and hidden when the count is 0.
		if(mMsgBadge!=null){
			mMsgBadge.setBadgeCount(unreadMsgCount);
			mMsgBadge.setTargetView(mMsgIcon);// 角标显示在消息图标上
			if(unreadMsgCount==0){
				mMsgBadge.setVisibility(View.GONE);
			}else
				mMsgBadge.setVisibility(View.VISIBLE);
			
			return;
		}
	}

}
