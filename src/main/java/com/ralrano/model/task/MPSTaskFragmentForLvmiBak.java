/*
 * Shows a learner's task list in a pull-to-refresh expandable list, with four status tabs, a row
 * of category labels that is drawn twice (once in the list header and once in a pinned overlay),
 * and an auto-scrolling news headline pager above them. onCreate builds the per-tab URL lists,
 * inflates the root layout once and wires the views in initViews. It then sends the headline,
 * category and task requests through the shared VolleyRequestHelper, showing cached task JSON from
 * ACache first when there is any. Tab and label clicks swap mUseTaskUrl, mUseLableUrl and mLableId
 * and reload, and scrolling to the bottom pages through mNextUrl. mTaskDatas is the one list
 * behind the adapter and is changed by full reloads, paging, single-task refreshes from the static
 * listener proxy, and onResume. Group clicks check a task's dependencies before they expand it or
 * open a mobile-task or light-app screen.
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
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.home.MPSHomeSearchPager;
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

public class MPSTaskFragmentForLvmiBak extends Fragment implements
		View.OnClickListener, OnSingleTaskChangedListener, AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener, SynScrollListener,
		PullToRefreshBase.OnRefreshListener<ExpandableListView> {
	
	/**
	 * Passed to AppConfig.getRequestHelper in initViews, which gives this fragment its request
	 * helper.
	 */
	private static final String TAG = MPSTaskFragmentForLvmiBak.class.getSimpleName();

	/**
	 * Static, so it outlives any one fragment. Each instance adds itself in initViews and removes
	 * itself in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);

	/**
	 * Static final, so the "ue_id" preference is read once when the class is initialised. A later
	 * change to that preference in the same process does not change the key.
	 */
	private static final String CACHE_KEY = "gk_task_cache_"
			+ Preferences.getString("ue_id", "");
	
	/**
	 * Obtained lazily. onCreate, cacheTaskDatas and getCacheTaskDatas each fetch it with
	 * ACache.get if it is still null.
	 */
	private ACache mCache = null;

	/**
	 * Static. singleTaskRefresh and onCollectTaskChanged set it to the id they are refreshing.
	 * They reset it to null when the row is not found and inside their response handlers.
	 */
	public static String mRefreshingTaskId = null;
	
	/**
	 * Category id appended to the task URL's trailing "cat_id=". An empty string selects the
	 * synthetic "all" label that getCategoryDatas puts at index 0.
	 */
	public String mLableId = "";

	/**
	 * Set by onSingleTaskConfigChanged and reset on every group click. onResume reads them to
	 * decide whether to submit a ratio before refreshing the clicked task.
	 */
	private boolean mIsExam;
	private boolean mIsFireTask;
	private boolean mShouldSubmit;
	private String mSubmitId;
	private int mSubmitRatio;
	/**
	 * Rows backing the adapter. When there is nothing to show, it holds a single placeholder
	 * object with is_empty, is_error and txt keys instead of task rows.
	 */
	private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
	
	private MPSTaskExpandableListAdapter mListAdapter;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	private ExpandableListView mExpandableList;
	private View mMoreView;

	/**
	 * URL of the next page, taken from the response's "next". An empty value or the literal string
	 * "null" means there are no more pages.
	 */
	private String mNextUrl;
	/**
	 * Id of the last clicked row. handleGroupClick and onResume use it to fetch or refresh that
	 * task.
	 */
	private String mClickedTaskGroupId;
	/**
	 * mLastItemVisible is updated in onScroll. mIsLoading stops paging and pull-to-refresh from
	 * starting a second task request while one is in flight.
	 */
	private boolean mLastItemVisible;
	private boolean mIsLoading;

	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	private List<JSONObject> mCategoryDatas;

	private BadgeView mMsgBadge;

	private TextView mHiTV;
	
	private RelativeLayout mSearch, mHeaderSearch;
	private LinearLayout mEmptyHead;
	
	private LinearLayout mScroolTabContain;
	private LinearLayout mScroolTabContain2;
	private TextView mNewsHeaderTitle,mMoreTv;
	private RelativeLayout mRootLayout;
	private View header,header_stick;
	private LinearLayout mTopStickLayout;
	private SynHorScrollView mScrool,mScrool2;
	private ImageView mMsgIcon;
	private TabActionListener mTabActionListener;
	
	private AutoScrollViewPager mAutoScrollPager;
	private NewsLinePageIndicator mPagerIndicator;
	private NewsHeaderAdapter mHeaderAdapter;
	private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();

	/**
	 * Ids of rows removed after finishing. onGroupClick skips any dependency whose root id is in
	 * this list.
	 */
	private List<String> mDeleteTaskIds = new ArrayList<String>();
	/**
	 * Group position of the previous click, starting at -1. It lets onGroupClick collapse the old
	 * group before it expands a new one.
	 */
	private int mLastClickGroupPos = -1;

	/**
	 * Index i of mTabs, mTabs_stick, mTaskUrls and mLableUrls all refer to the same tab. Index i
	 * of mLables and mLables2 matches index i of mCategoryDatas.
	 */
	private ArrayList<TextView> mTabs = new ArrayList<TextView>(), mTabs_stick = new ArrayList<TextView>();
	private ArrayList<TextView> mLables = new ArrayList<TextView>(), mLables2 = new ArrayList<TextView>();
	private ArrayList<String> mTaskUrls = new ArrayList<String>(), mLableUrls = new ArrayList<String>();
	
	/**
	 * mClickTab is the selected tab index (0 to 3) and mClickLable is the selected label index.
	 * Index 0 of the labels is "all".
	 */
	private String mUseTaskUrl,mUseLableUrl;
	private int mClickTab, mClickLable;

	private LayoutInflater mInflater;

	/**
	 * Builds the URLs and the whole view tree here rather than in onCreateView, so data loads once
	 * per fragment instance and the same root is handed out on every view recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Only a MPSMainPager host gets tab-count callbacks. Any other activity leaves
			// mTabActionListener null, and onRefresh checks for that.
			if (getActivity() instanceof MPSMainPager) {
				mTabActionListener = ((MPSMainPager) getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inflated with a null parent and kept in a field. onCreateView detaches it from any
		// earlier parent before returning it.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.v4_task_content_frame2_for_lvmi, null);
		
		// One package's first tab adds order=-release_time to sort by newest release. The other
		// tabs use status_type 3 and 4, and the fourth tab uses a collection endpoint on getHost
		// instead of getHostV2. Every URL ends with "cat_id=" so a label id can be appended
		// directly.
		if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
			mTaskUrls.add(AppConfig.getHostV2()
					+ "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&order=-release_time&status_type=1&cat_id=");
		} else {
			mTaskUrls.add(AppConfig.getHostV2()
					+ "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=1&cat_id=");
		}
		mTaskUrls.add(AppConfig.getHostV2()
				+ "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=3&cat_id=");
		mTaskUrls.add(AppConfig.getHostV2()
				+ "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=4&cat_id=");
		mTaskUrls.add(AppConfig.getHost()
				+ "notification/learner/usertask/collection/plan/?count=6&is_message=2&cat_id=");
		mUseTaskUrl = mTaskUrls.get(0);
		
		
		// Category URLs line up with the tabs by index (status_type 1, 3, 4 and then 0 for the
		// fourth tab). changeTabs switches both lists together.
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=1");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=3");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=4");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=0");
		mUseLableUrl = mLableUrls.get(0);

		// Must run before the requests below, because it creates mRequestHelper, mDialog and the
		// views their callbacks write to.
		initViews();
		getAllHeaderDatas(false);
		
		mCache = ACache.get(getActivity());
		getCategoryDatas();
		// If a cached array exists, its rows are shown at once and the refresh runs without a
		// dialog. Otherwise the dialog is shown only when "is_first_start_main" is false.
		JSONArray cacheTaskDatas = getCacheTaskDatas();
		boolean isFirstStart = Preferences.getBoolean("is_first_start_main", true);
		if(cacheTaskDatas == null){
			getTaskDatas(mLableId,!isFirstStart);
		} else {
			for(int i=0;i<cacheTaskDatas.length();i++){
				mTaskDatas.add(cacheTaskDatas.optJSONObject(i));
			}
			getTaskDatas(mLableId,false);
		}
		// Starts with the cached or empty rows. Each successful getTaskDatas replaces this adapter
		// with a new one.
		mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
				mTaskDatas, mRequestHelper, false, mClickTab);
		mExpandableList.setAdapter(mListAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Adding a view that still has a parent throws IllegalStateException, so the reused root
		// is removed from the old container first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	
	/**
	 * Wires every view once against mRootLayout and the two list headers. It registers this
	 * fragment with the static listener proxy and creates the request helper and the wait dialog.
	 * The dialog can be cancelled: that cancels pending requests and clears mIsLoading so paging
	 * can start again.
	 */
	@SuppressWarnings("deprecation")
	protected void initViews() {
		listeners.addListener(this);
		Log.e("测试监听器", "测试监听器 是否是null "+(listeners.getListener()==null));
		mCategoryDatas = new ArrayList<JSONObject>();
		mInflater = LayoutInflater.from(getActivity());
		mMsgBadge = new BadgeView(getActivity());
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						mIsLoading = false;
					}
				});
		

		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
		mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));

		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setOnClickListener(this);
		}

		// Matches the initial mClickTab of 0. The pinned copy is coloured the same way further
		// down.
		mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
		
		// Overlay that holds the pinned tab and label row. onScroll toggles it as the list header
		// scrolls away.
		mTopStickLayout = (LinearLayout) mRootLayout.findViewById(R.id.task_stick_ll);
		
		mScroolTabContain = (LinearLayout) mRootLayout.findViewById(R.id.lable_contain);
		mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout
				.findViewById(R.id.refreshExpandList);
		mRefreshExpandListView.setOnRefreshListener(this);
		mExpandableList = mRefreshExpandListView.getRefreshableView();

		// header holds the greeting, message icon and news pager. header_stick holds the second
		// copy of the tabs and labels and scrolls with the list.
		header = mInflater.inflate(R.layout.v5_task_header_for_lvmi, null);
		header_stick = mInflater.inflate(R.layout.mps5_main_head_stick_for_lvmi, null);
		
		mExpandableList.addHeaderView(header);
		mExpandableList.addHeaderView(header_stick);
		
		mScroolTabContain2 = (LinearLayout)header_stick.findViewById(R.id.lable_contain);
		
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab1_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab2_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab3_tv));
		mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab4_tv));

		for (int i = 0; i < mTabs_stick.size(); i++) {
			mTabs_stick.get(i).setOnClickListener(this);
		}
		
		// For one package the third tab is hidden in both rows. Its index and URLs stay in the
		// lists, so the other tab indices do not change.
		if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
			mTabs.get(2).setVisibility(View.GONE);
			mTabs_stick.get(2).setVisibility(View.GONE);
		}
		
		mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
		mScrool2 = (SynHorScrollView) header_stick.findViewById(R.id.lable_scroll1);
		mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);
		// Both label scroll views report to onScrollChanged, which keeps their horizontal offsets
		// equal.
		mScrool2.setOnSynScrollListener(this);
		mScrool.setOnSynScrollListener(this);
		mNewsHeaderTitle = (TextView) header.findViewById(R.id.header_title);
		mHiTV = (TextView) header.findViewById(R.id.header_hello);
		mMoreTv = (TextView) header.findViewById(R.id.header_title_more);
		mMsgIcon = (ImageView) header.findViewById(R.id.img_mesg);
		mMsgIcon.setOnClickListener(this);
		mMoreTv.setOnClickListener(this);
		mSearch = (RelativeLayout) mRootLayout.findViewById(R.id.search_task);
		mSearch.setOnClickListener(this);
		mHeaderSearch = (RelativeLayout) header_stick.findViewById(R.id.header_search_task);
		mHeaderSearch.setOnClickListener(this);
		mEmptyHead = (LinearLayout)header.findViewById(R.id.emptyLayout);
		mEmptyHead.setOnClickListener(this);
		mAutoScrollPager = (AutoScrollViewPager) header
				.findViewById(R.id.header_view_pager);
		mAutoScrollPager.setSlideBorderMode(2);
		mAutoScrollPager.setInterval(3000);
		mPagerIndicator = (NewsLinePageIndicator) header
				.findViewById(R.id.header_indicator);
		mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
		mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas,
				new NewsHeaderAdapter.OnHeadItemClickListener() {

					@Override
					public void onHeadItemClick(NewsEntity obj) {
						// Guards against a quick double tap opening the news screen twice.
						if (GKUtils.isFastDoubleClick()) {
							return;
						}
						Intent intent = new Intent(getActivity(), MPSNewsPager.class);
						intent.putExtra("open_detail", true);
						intent.putExtra("open_news_id", obj.getId());
						intent.putExtra("open_news_comment_count",
								obj.getCommentCount());
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.v4_anim_right_in_3s,
								R.anim.v4_anim_zoomout_95p_3s);
					}
				});
		mAutoScrollPager.setAdapter(mHeaderAdapter);
		mPagerIndicator.setViewPager(mAutoScrollPager);
		mPagerIndicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The page-change callback can fire after the fragment is detached, so the
						// title is only updated while it is still attached.
						if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
							mNewsHeaderTitle.setText(mHeaderDatas.get(position)
									.getName());
						}
					}
				});

		mExpandableList.setOnScrollListener(this);
		mExpandableList.setOnGroupClickListener(this);
		// Added with selectable set to false. onScrollStateChanged shows it only while a next page
		// is loading.
		mMoreView = LayoutInflater.from(getActivity()).inflate(
				ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mExpandableList.addFooterView(mMoreView, null, false);
	}

	/**
	 * Picks a greeting from the current hour of day using strict bounds. Hours 6–7, 8–10, 11–13,
	 * 14–17, 18–19 and 20–23 each get their own text, and hours 0–5 fall to the last branch. For
	 * example, hour 13 passes hour > 10 && hour < 14.
	 */
	private String getHiText() {
		Calendar ca = Calendar.getInstance();
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		if (hour > 5 && hour < 8) {
			return "Hi！早上好";
		} else if (hour > 7 && hour < 11) {
			return "Hi！上午好";
		} else if (hour > 10 && hour < 14) {
			return "Hi！中午好";
		} else if (hour > 13 && hour < 18) {
			return "Hi！下午好";
		} else if (hour > 17 && hour < 20) {
			return "Hi！傍晚好";
		} else if (hour > 19) {
			return "Hi！晚上好";
		} else {
			return "Hi！凌晨好";
		}
	}

	/**
	 * Fetches up to five headline news items and fills the pager. isReload only decides whether
	 * the wait dialog is re-shown; neither listener here dismisses it.
	 */
	private void getAllHeaderDatas(boolean isReload) {
		if (isReload && mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The response can arrive after the host is finishing or the fragment is detached,
				// and the views must not be touched then.
				if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
					return;
				}
				if (response != null) {
					JSONArray result = response.optJSONArray("results");
					if (result != null && result.length() > 0) {
						mAutoScrollPager.setVisibility(View.VISIBLE);
						mEmptyHead.setVisibility(View.GONE);
						buildNewsEntityDatas(result);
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

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only errors that carry an HTTP response switch to the empty header. Errors
				// without one, such as timeouts, leave the last headlines in place. A 401 or 403
				// shows the expired-token alert instead.
				if (error != null && error.networkResponse != null) {
					mAutoScrollPager.setVisibility(View.INVISIBLE);
					mNewsHeaderTitle.setText("");
					mEmptyHead.setVisibility(View.VISIBLE);
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
			}
		};
        String url = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
		mRequestHelper.getJSONObject4Get(url,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);

	}
	
	/**
	 * Returns to the first tab with the "all" label. changeTabs also clears mLableId and reloads
	 * categories and tasks.
	 */
	public void changeNewTask(){
		mClickTab = 0;
		mClickLable = 0;
		changeTabs(0);
	}
	/**
	 * Rebuilds mHeaderDatas from the headline JSON and restarts auto-scroll. An empty or null
	 * array returns early and keeps the current items.
	 */
	private void buildNewsEntityDatas(JSONArray results) {
		if (results == null || results.length() == 0) {
			return;
		}
		mHeaderDatas.clear();
		for (int i = 0; i < results.length(); i++) {
			JSONObject temp = results.optJSONObject(i);
			NewsEntity obj = new NewsEntity();
			obj.setId(temp.optInt("id"));
			obj.setShareAble(temp.optBoolean("share_able"));
			obj.setCategory(temp.optInt("category"));
			obj.setCategoryName(temp.optString("category_name"));
			obj.setNewsAbstract(temp.optString("abstract"));
			obj.setName(temp.optString("name"));
			obj.setBigCover(temp.optString("big_cover"));
			obj.setCreateTime(temp.optString("create_time"));
			obj.setLastUpdateTime(temp.optString("last_update_time"));
			obj.setComment(temp.optBoolean("is_comment", false));
			obj.setCommentCount(temp.optInt("comment_num", 0));
			obj.setBrowseCount(temp.optInt("click_times", 0));
			obj.setPraiseCount(temp.optInt("praise_num", 0));
			obj.setShareCount(temp.optInt("share_num", 0));
			// The later call wins, so shareable is true only when "share_able" reads as the
			// integer 1.
			obj.setShareAble(temp.optInt("share_able") == 1);
			mHeaderDatas.add(obj);
		}
		// Each indicator segment gets an equal share of the screen width. For example, a
		// 1080-pixel screen with 5 items gives 216 per segment.
		float lineWidth = GeneralTools.getScreenWidth(getActivity())
				/ mHeaderDatas.size();
		mPagerIndicator.setLineWidth(lineWidth);
		int currPosition = mAutoScrollPager.getCurrentItem();
		// The pager may still be on a page beyond the new list size. With page 4 and 3 items, the
		// title is taken from index 2.
		mNewsHeaderTitle.setText(mHeaderDatas.get(Math.min(currPosition, mHeaderDatas.size() - 1)).getName());
		mAutoScrollPager.startAutoScroll();
		mHeaderAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list with the first page for the current tab and the label id lable_id.
	 * Any dialog already showing is dismissed first, and a new one is shown only when isFirst is
	 * true. mIsLoading stays true until a listener clears it.
	 */
	private void getTaskDatas(String lable_id,final boolean isFirst) {
		
		if(mDialog!=null){
			mDialog.dismiss();
		}
		if(mDialog!=null&&isFirst){
			mDialog.show();
		}
		mIsLoading = true;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(JSONObject response) {
				try {
					mIsLoading = false;
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// The pull indicator is ended before the isAdded check, so it stops even if
					// the fragment has been detached.
					mRefreshExpandListView.onRefreshComplete();
					if(!isAdded()){
						return;
					}
					// convertTaskAndHistoryJson returns null on failure. That case becomes the
					// error placeholder in the else branch below.
					JSONObject result = JSONDataConverter
							.convertTaskAndHistoryJson(response);
					if (result != null) {
						mNextUrl = result.optString("next");
						if (!GeneralTools.isEmpty(mNextUrl)
								&& !"null".equals(mNextUrl)) {
							mMoreView.setVisibility(View.GONE);
						}
						// The list is cleared only after a usable result arrives, so earlier rows
						// stay visible until then.
						mTaskDatas.clear();
						JSONArray temps = result.optJSONArray("results");
						if (temps != null && temps.length() > 0) {
								for (int i = 0; i < temps.length(); i++) {
									mTaskDatas.add(temps.optJSONObject(i));
								}
						} else {
							// A page with no rows turns into a single placeholder row whose text
							// depends on the current tab (getEmptyText(false)).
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
					// A fresh adapter is built on every reload so it receives the current
					// mClickTab. setAdapter also resets the expansion state.
					mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
							mTaskDatas, mRequestHelper,
							false, mClickTab);
					mExpandableList.setAdapter(mListAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mRefreshExpandListView.onRefreshComplete();
					mIsLoading = false;
					if(!isAdded()){
						return;
					}
					// Any failure, including 401 or 403, replaces the rows with the error
					// placeholder. The expired-token alert is shown afterwards.
					mTaskDatas.clear();
					JSONObject empty = new JSONObject();
					empty.put("is_empty", true);
					empty.put("is_error", true);
					empty.put("txt", getEmptyText(true));
					mTaskDatas.add(empty);
					if (mListAdapter == null) {
						mListAdapter = new MPSTaskExpandableListAdapter(
								getActivity(), mTaskDatas, mRequestHelper,
								false, mClickTab);
						mExpandableList.setAdapter(mListAdapter);
					} else {
						mListAdapter.invalidateList();
					}
					if (error != null && error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						if (code == 401 || code == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(
									getActivity());
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String url;
		// One package takes its URL from a custom host with a fixed path, so for it the tab choice
		// does not change the endpoint. Only the label id is appended.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			url = AppConfig.getCustomHost()+ "notification/homeinns/learner/usertask/ongoing-plan/?count=6&cat_id="+lable_id;
		} else {
			url = mUseTaskUrl + lable_id;
		}
		GeneralTools.dazhi("任务列表---"+url);
		mRequestHelper.getJSONObject4Get(url,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);
	}

	/**
	 * Errors always give the same text. An empty result gives a message for mClickTab 0 to 3, and
	 * any other index gets a generic fallback.
	 */
	private String getEmptyText(boolean isError){
		String msg = "";
		if(isError){
			msg = "你确定你不是在月球上吗?";
		} else {
			if (mClickTab == 0) {
				msg = "天哪，你居然没有要完成的任务~";
			} else if (mClickTab == 1) {
				msg = "奇怪，你没有完成过任何任务~";
			} else if (mClickTab == 2) {
				msg = "太棒了，你没有过期任务~";
			} else if (mClickTab == 3) {
				msg = "试试收藏，回头再找很方便~";
			} else {
				msg = "没有数据";
			}
		}
		return msg;
	}
	
	/**
	 * Requests mNextUrl and appends its rows to mTaskDatas. The caller has already set mIsLoading
	 * and shown the footer.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject result = JSONDataConverter
							.convertTaskAndHistoryJson(response);
					// A null conversion clears mNextUrl, so onScrollStateChanged stops asking for
					// more pages.
					if (result != null) {
						mNextUrl = result.optString("next");
						if (!GeneralTools.isEmpty(mNextUrl)
								&& !"null".equals(mNextUrl)) {
							mMoreView.setVisibility(View.GONE);
						}
						JSONArray temps = result.optJSONArray("results");
						if (temps != null) {
							for (int i = 0; i < temps.length(); i++) {
								mTaskDatas.add(temps.optJSONObject(i));
							}
							// invalidateList refreshes the existing adapter. A new adapter here
							// would reset the scroll position and the expanded groups.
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
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextUrl,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);
	}

	/**
	 * Loads the category labels for the current tab from mUseLableUrl and rebuilds both label
	 * strips. Both listeners call setLable, setLable2 and setLableHisTory, so the strips are
	 * redrawn even on failure.
	 */
	private void getCategoryDatas() {
	
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Checks that the fragment is still attached before using getString and the views.
				if (!isAdded()) {
					return;
				}
				if (response != null) {
					GeneralTools.dazhi("获取的分类数据---"+response.toString());
					JSONArray result = response.optJSONArray("results");
					if (result != null && result.length() > 0) {
						mScrool.setVisibility(View.VISIBLE);
						mScrool2.setVisibility(View.VISIBLE);
						mCategoryDatas.clear();
						// A synthetic "all" entry with id "" is put at index 0. Label index 0 then
						// means no category filter, and the server list starts at index 1.
						JSONObject all = new JSONObject();
						try {
							all.put("id", "");
							all.put("name", getString(ralrano.core.R.string.task_all));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCategoryDatas.add(all);
						for (int i = 0; i < result.length(); i++) {
							JSONObject temp = result.optJSONObject(i);
							mCategoryDatas.add(temp);
						}
					} else {
						mCategoryDatas.clear();
						mScrool.setVisibility(View.GONE);
						mScrool2.setVisibility(View.GONE);
					}
				}
				setLable();
				setLable2();
				setLableHisTory();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mCategoryDatas.clear();
				mScrool.setVisibility(View.GONE);
				mScrool2.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
				setLable();
				setLable2();
				setLableHisTory();
			}
		};

		mRequestHelper.getJSONObject4Get(mUseLableUrl,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);

	}
	
	/**
	 * Restores the label selection after the categories reload. It does nothing when mLableId is
	 * empty, which is always the case right after changeTabs. If the stored id is still present at
	 * index k > 0 (for example at index 3), that label is highlighted again. If the id is gone,
	 * the search leaves index 0, so the selection resets to "all" and the tasks reload with a
	 * dialog.
	 */
	private void setLableHisTory(){
		if(!TextUtils.isEmpty(mLableId)){
			int temp_index = 0;
			for(int i=0;i<mCategoryDatas.size();i++){
				String temp_lable_id = mCategoryDatas.get(i).optString("id");
				if(mLableId.equals(temp_lable_id)){
					temp_index = i;
					break;
				}
			}
			if(temp_index!=0){
				chandeLable(temp_index);
				mClickLable = temp_index;
				mLableId = mCategoryDatas.get(temp_index).optString("id");
			} else {
				mClickLable = 0;
				mLableId = "";
				getTaskDatas(mLableId,true);
			}
			
		} 
	}
	
	/**
	 * Rebuilds the main label strip from mCategoryDatas, one TextView per entry. Each TextView's
	 * index in mLables equals its category index, which onClick relies on. It also empties the
	 * pinned strip, which setLable2 then fills.
	 */
	private void setLable(){
		mScroolTabContain.removeAllViews();
		mScroolTabContain2.removeAllViews();
		mLables2.clear();
		mLables.clear();
		for(int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject temp = mCategoryDatas.get(i);
			View lableView = mInflater.inflate(R.layout.task_lable_item, null);
			TextView lable = (TextView)lableView.findViewById(R.id.lable_tv);
			lable.setText(temp.optString("name"));
			if(i==0){
				lable.setTextColor(Color.parseColor("#ffffff"));
				lable.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				lable.setTextColor(Color.parseColor("#7c7c7c"));
				lable.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			lable.setOnClickListener(this);
			mLables.add(lable);
			mScroolTabContain.addView(lableView);
		}

	}
	
	/**
	 * Same as setLable for the pinned copy. Both strips start with index 0 highlighted;
	 * setLableHisTory changes that only when a stored label is still present.
	 */
	private void setLable2(){
		mScroolTabContain2.removeAllViews();
		mLables2.clear();
		for(int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject temp = mCategoryDatas.get(i);
			View lableView = mInflater.inflate(R.layout.task_lable_item, null);
			TextView lable = (TextView)lableView.findViewById(R.id.lable_tv);
			lable.setText(temp.optString("name"));
			if(i==0){
				lable.setTextColor(Color.parseColor("#ffffff"));
				lable.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				lable.setTextColor(Color.parseColor("#7c7c7c"));
				lable.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			lable.setOnClickListener(this);
			mLables2.add(lable);
			mScroolTabContain2.addView(lableView);
		}
	}

	/**
	 * Pages only when scrolling comes to rest with the last item visible. A next URL must exist
	 * and no request may be in flight. The "null" string check matters because optString returns
	 * "null" for a JSON null value.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {
			boolean hasNext = !GeneralTools.isEmpty(mNextUrl)
					&& !"null".equals(mNextUrl);
			if (hasNext && !mIsLoading) {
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Header and footer views count as items. For example, first 10, visible 6 and total 16
		// gives 16 >= 16, so the last item is visible.
		mLastItemVisible = (totalItemCount > 0 && (firstVisibleItem
				+ visibleItemCount >= totalItemCount));
		
		// Position 0 is the news header. Once it has scrolled off, the pinned overlay takes over
		// from header_stick. Only VISIBLE and INVISIBLE are swapped, so a GONE overlay stays GONE.
		if(firstVisibleItem>=1){
			if(mTopStickLayout.getVisibility()==View.INVISIBLE){
				mTopStickLayout.setVisibility(View.VISIBLE);
			}
			
		} else {
			if(mTopStickLayout.getVisibility()==View.VISIBLE){
				mTopStickLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Always consumes the click, so the list never expands a group by itself. The click first
	 * resets the submit state that onResume uses. It then records the task id and whether
	 * plan_type is 10, and refuses rows marked invalid.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long arg3) {
		try {
			mIsExam = false;
			mShouldSubmit = false;
			mSubmitRatio = 0;
			mSubmitId = null;
			mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
			mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;

			com.umeng.socialize.utils.Log.v("tbp", "lightapp shareable:"+String.valueOf(mTaskDatas.get(groupPosition)));

			boolean invalid = mTaskDatas.get(groupPosition).optBoolean("invalid");
			if (invalid) {
				showAlertDialog(ralrano.core.R.string.task_has_invalid);
				return true;
			}

			// Each dependency is checked in order. Dependencies already removed locally, or with
			// status 3 (finished), are skipped. Status 4 (overdue) blocks with an alert. A root
			// task not in the list, not counting the clicked row, also blocks with an alert. A
			// root row with ratio below 100 (for example 80) offers to jump to that row.
			JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray("depends");
			if (depends != null && depends.length() > 0) {
				String currTitle = mTaskDatas.get(groupPosition).optString("title");
				for (int i = 0; i < depends.length(); i++) {
					JSONObject depend = depends.optJSONObject(i);
					String rootUserTaskId = depend.optString("root_usertask_id");
					String type = depend.optString("type");
					String name = depend.optString("name");
					int status = depend.optInt("status");
					if (mDeleteTaskIds.contains(rootUserTaskId)
							|| status == 3) {
						continue;
					}
					if (status == 4) {// 依赖某个任务逾期
						String msg = String
								.format(getString(ralrano.core.R.string.task_do_depend_title1),
										currTitle, getTipType(type),
										name);
						showAlertDialog(msg);
						return true;
					}
					final int position = getPositionFromSectionId(rootUserTaskId, groupPosition);
					if (position == -1) {// 依赖的某个任务未发布
						String msg = String
								.format(getString(ralrano.core.R.string.task_do_depend_title3),
										currTitle, getTipType(type),
										name);
						showAlertDialog(msg);
						return true;
					}
					// The ratio is the root task row's own ratio.
					int ratio = mTaskDatas.get(position).optInt("ratio");
					boolean isComplete = (ratio >= 100);
					if (!isComplete) {// 依赖某个任务未完成
						String msg = String
								.format(getString(ralrano.core.R.string.task_do_depend_title2),
										currTitle, getTipType(type),
										name);
						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
								getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(msg);
						builder.setOnPositiveClickListener(
								ralrano.core.R.string.dialog_btn_confirm,
								new MPSAlertInterface.PositiveClickListener() {

									// Collapses every group and then expands only the root task
									// row, so the user lands on the task that has to be finished
									// first.
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										for (int i = 0; i < mTaskDatas.size(); i++) {
											mExpandableList.collapseGroup(i);
										}
										// expandGroup(int, boolean) with animation exists only
										// from API 14. The older path expands without animation
										// and scrolls with setSelection.
										if (Build.VERSION.SDK_INT > 14) {
											mExpandableList.expandGroup(
													position, true);
										} else {
											mExpandableList.expandGroup(
													position);
											mExpandableList
													.setSelection(position);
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
			// The first content item's type chooses the action. A row without a content array
			// throws here; the catch below handles it and the click is still consumed.
			String type = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
					.optString("type");
			if ("mobiletask".equals(type)) {
				handleGroupClick("mobiletask", groupPosition);
				return true;
			}
			if ("lightapp".equals(type)) {
				handleGroupClick("lightapp", groupPosition);
				return true;
			}
			// Behaves like an accordion. Expanding a row first collapses the previously clicked
			// group if it is still open.
			if (mExpandableList.isGroupExpanded(groupPosition)) {
				mExpandableList.collapseGroup(groupPosition);
			} else {
				if (mLastClickGroupPos != groupPosition
						&& mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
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

	/**
	 * Fetches the latest state of the clicked task before opening its screen. The dialog is
	 * re-shown while the request runs. A 401 or 403 stops here with the expired-token alert.
	 */
	private void handleGroupClick(final String TASKTYPE, final int position) {
		if(mDialog!=null){
			mDialog.dismiss();
		}
		if(mDialog!=null){
			mDialog.show();
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A missing response or another failure passes -1, so openGroupTask falls back to
				// the status stored in the row at position.
				if (response != null) {
					if(response!=null){
						int status = response.optInt("status");
						openGroupTask(TASKTYPE, position, status);
					} else {
						openGroupTask(TASKTYPE, position, -1);
					}
				} else {
					openGroupTask(TASKTYPE, position, -1);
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
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
				openGroupTask(TASKTYPE, position, -1);
			}
		};
        String url = AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/"
                + mClickedTaskGroupId + "/";
		mRequestHelper.getJSONObject4Get(url,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);
	}

	/**
	 * Opens the screen for a mobile task or a light app. Status 3 or 4 opens it read-only:
	 * mCanEdit or html_fromlightapp is false.
	 */
	private void openGroupTask(String TASKTYPE, int position, int status) {
		GeneralTools.dazhi("status1----"+status);
		if (status == -1) {
			status = mTaskDatas.get(position).optInt("status");
		}
		GeneralTools.dazhi("单条数据---"+mTaskDatas.get(position).toString());
		if ("mobiletask".equals(TASKTYPE)) {
			// The row's JSON text is parsed with Gson into LearnRecordEntity.Results and passed as
			// an extra.
			Gson gson = new Gson();
			LearnRecordEntity.Results results = gson.fromJson(mTaskDatas.get(position).toString(),
					LearnRecordEntity.Results.class);
			Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
			if (status == 3 || status == 4) {
				intent.putExtra("mCanEdit", false);
			} else {
				intent.putExtra("mCanEdit", true);
			}
			intent.putExtra("ratio_task_id", mClickedTaskGroupId);
			intent.putExtra("is_fire_task", mIsFireTask);
			intent.putExtra("results", results);
			startActivity(intent);
		} else if ("lightapp".equals(TASKTYPE)) {
			// All light-app fields come from content[0].content, except chapter_id, which is the
			// id of content[0] itself.
			String html_title = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
			String html_url = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
			String html_description = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
			String html_icon = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");

			String chapter_id = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optString("id");
			boolean  shareable = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
			String share_report_id = mTaskDatas.get(position).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");

			Intent i = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
			if (status == 3 || status == 4) {
				i.putExtra("html_fromlightapp", false);
			} else {
				i.putExtra("html_fromlightapp", true);
			}

			i.putExtra("html_title", html_title);
			i.putExtra("html_url", html_url);
			i.putExtra("html_description", html_description);
			i.putExtra("html_icon", html_icon);
			i.putExtra("html_task_id", mClickedTaskGroupId);
			i.putExtra("html_chapter_id", chapter_id);
			i.putExtra("html_firetask", mIsFireTask);
			i.putExtra("html_shareable", shareable);
			i.putExtra("html_share_report_id", share_report_id);
			startActivity(i);
		}
	}

	/**
	 * Maps a dependency type to the label text used in the dependency alerts. Unknown types get
	 * the course label.
	 */
	private String getTipType(String type) {
		String tip = "";
		if ("course".equals(type)) {
			tip = getString(ralrano.core.R.string.task_title_bar_course);
		} else if ("exam".equals(type)) {
			tip = getString(ralrano.core.R.string.task_title_bar_exams);
		} else if ("survey".equals(type)) {
			tip = getString(ralrano.core.R.string.task_title_bar_surveys);
		} else if ("notice".equals(type)) {
			tip = getString(ralrano.core.R.string.task_title_bar_notices);
		} else if ("applysystem".equals(type)) {
			tip = getString(ralrano.core.R.string.task_attend_bar_title);
		} else if ("livecourse".equals(type)) {
			tip = getString(ralrano.core.R.string.course_video_bar_tilte);
		} else {
			tip = getString(ralrano.core.R.string.task_title_bar_course);
		}
		return tip;
	}

	/**
	 * Shows a one-button dialog. The button has a null listener.
	 */
	private void showAlertDialog(String msg) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msg);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(resId);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}

	/**
	 * Refreshes the greeting on every resume. The block after it runs only once after returning
	 * from a row whose plan_type was 10, because the flag is cleared at once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mHiTV.setText(getHiText());
		if (mIsFireTask) {
			mIsFireTask = false;
			if (mIsExam) {
				singleTaskRefresh(mClickedTaskGroupId, true);
			} else {
				// Sends the stored ratio with PUT. If that fails, the ratio is parked in
				// NetStateService; if it succeeds, it is removed there. The dialog shown here is
				// dismissed by singleTaskRefresh on each of its paths or by the error listener.
				if (mShouldSubmit) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (mDialog != null) {
						mDialog.show();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("ratio", String.valueOf(mSubmitRatio));
					Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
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
							NetStateService.putPendingRatio(mSubmitId,
									mSubmitRatio);
						}
					};
					String url = AppConfig.getHost()
							+ "notification/user-task/" + mSubmitId + "/";
					mRequestHelper.getJSONObject4Put(url, params,
							AppConfig.HTTP_TIMEOUT, true,
							successListener, errorListener);
				} else {
					singleTaskRefresh(mClickedTaskGroupId, true);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog so it is not left attached to a window that is going away, and
		// removes this instance from the static proxy so it gets no more callbacks.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		listeners.removeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Stores every current row, including a placeholder row, as one JSONArray under CACHE_KEY. An
	 * empty list writes nothing and keeps the previous cache.
	 */
	private void cacheTaskDatas(){
		if(mTaskDatas!=null&&mTaskDatas.size()>0){
			try{
				JSONArray taskArray = new JSONArray();
				for(JSONObject temp:mTaskDatas){
					taskArray.put(temp);
				}
				if(mCache==null){
					mCache = ACache.get(getActivity());
				}
				mCache.put(CACHE_KEY, taskArray);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null on a cache miss or on any exception. onCreate treats null as no cache and
	 * requests with a dialog unless this is the first start.
	 */
	private JSONArray getCacheTaskDatas(){
		JSONArray taskDatas = null;
		try{
			if(mCache==null){
				mCache = ACache.get(getActivity());
			}
			taskDatas = mCache.getAsJSONArray(CACHE_KEY);
		} catch (Exception e){
			e.printStackTrace();
		}
		return taskDatas;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed. The result is
	 * then false.
	 */
	private boolean checkPackInfo(String packname) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getActivity().getPackageManager().getPackageInfo(
					packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * Finds the first launcher activity whose package matches packageName and returns an intent
	 * aimed at it. It returns null when no launcher activity matches.
	 */
	public static Intent getAppOpenIntentByPackageName(Context context,
			String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is needed because openPackage starts the intent from a package context rather
		// than an activity.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		List<ResolveInfo> resolveinfoList = packageManager
				.queryIntentActivities(mainIntent, 1);
		String className = null;
		for (int i = 0; i < resolveinfoList.size(); i++) {
			ResolveInfo resolveInfo = resolveinfoList.get(i);
			String packname = resolveInfo.activityInfo.packageName;
			if (packname.equals(packageName)) {
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		mainIntent.setComponent(new ComponentName(packageName, className));
		return mainIntent;
	}

	/**
	 * Returns the given context when pkgName is this app's own package. Otherwise it creates a
	 * context for that package, or returns null if the package is not installed.
	 */
	public static Context getPackageContext(Context context, String pkgName) {
		Context pkgContext = null;
		if (context.getPackageName().equals(pkgName)) {
			pkgContext = context;
		} else {
			// 创建第三方应用的上下文环境
			try {
				pkgContext = context.createPackageContext(pkgName,
						Context.CONTEXT_IGNORE_SECURITY
								| Context.CONTEXT_INCLUDE_CODE);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return pkgContext;
	}

	/**
	 * Returns true only when both the package context and a launcher intent were found and the
	 * activity was started.
	 */
	public static boolean openPackage(Context context, String pkgName) {
		boolean flag = false;
		Context pkgContext = getPackageContext(context, pkgName);
		Intent intent = getAppOpenIntentByPackageName(context, pkgName);
		if (pkgContext != null && intent != null) {
			pkgContext.startActivity(intent);
			flag = true;
		}
		return flag;
	}

	/**
	 * Uses one handler for every clickable view. The fixed views are handled first; the loops
	 * below then match tabs and labels by identity.
	 */
	@Override
	public void onClick(View v) {
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if (v == mSearch||v==mHeaderSearch) {
			Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
			getActivity().startActivity(intent);
		} else if (v == mMsgIcon){
			((MPSMainPager)getActivity()).changeToMine();
		} else if (v == mMoreTv) {
			Intent intent = new Intent(getActivity(), MPSNewsPager.class);
			getActivity().startActivity(intent);
		} else if(v == mEmptyHead){
			Intent intent = new Intent(getActivity(), MPSNewsPager.class);
			getActivity().startActivity(intent);
		}
		// A top-row tab reloads even when it is already selected. A pinned tab reloads only when
		// it differs. Either way, mClickTab is set before changeTabs, because getEmptyText and the
		// new adapter read it.
		for(int i=0;i<mTabs.size();i++){
			if(v==mTabs.get(i)){
				mClickTab = i;
				mClickLable = 0;
				changeTabs(i);
				return;
			}
		}
		for(int i=0;i<mTabs_stick.size();i++){
			if(v==mTabs_stick.get(i)){
				if(mClickTab!=i){
					mClickTab = i;
					mClickLable = 0;
					changeTabs(i);
				}
				return;
			}
		}
		// Labels reload only when a different index is chosen. mLableId comes from the category at
		// the same index, which holds because setLable builds mLables in category order.
		for(int i=0;i<mLables.size();i++){
			if(v==mLables.get(i)){
				if(mClickLable!=i){
					mClickLable = i;
					mLableId = mCategoryDatas.get(i).optString("id");
					getTaskDatas(mLableId,true);
					chandeLable(i);
	
				}
				return;
			}
		}
		for(int i=0;i<mLables2.size();i++){
			if(v==mLables2.get(i)){
				if(mClickLable!=i){
					mClickLable = i;
					mLableId = mCategoryDatas.get(i).optString("id");
					getTaskDatas(mLableId,true);
					chandeLable(i);
				}
				return;
			}
		}
	}
	
	/**
	 * Highlights the label at position in both strips and greys out all the others, so the two
	 * copies always look the same.
	 */
	private void chandeLable(int position){
		for(int i=0;i<mLables.size();i++){
			if(i==position){
				mLables.get(i).setTextColor(Color.parseColor("#ffffff"));
				mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
				mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
		for(int i=0;i<mLables2.size();i++){
			if(i==position){
				mLables2.get(i).setTextColor(Color.parseColor("#ffffff"));
				mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				mLables2.get(i).setTextColor(Color.parseColor("#7c7c7c"));
				mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
	}

	/**
	 * Switches to a tab. It clears the label filter, selects that tab's task and category URLs,
	 * and reloads both with a dialog. The requests are sent only for the matching index, so once
	 * per call. For example, position 2 uses the status_type=4 URLs.
	 */
	private void changeTabs(int position) {
		mLableId = "";
		
		for(int i = 0; i < mTabs.size(); i++){
			if(i==position){
				mUseTaskUrl = mTaskUrls.get(i);
				mUseLableUrl = mLableUrls.get(i);
				getCategoryDatas();
				getTaskDatas(mLableId,true);
				mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
				mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
				mTabs_stick.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
				mTabs_stick.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
			} else {
				mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
				mTabs.get(i).setTextColor(Color.parseColor("#525252"));
				mTabs_stick.get(i).setBackgroundColor(Color.TRANSPARENT);
				mTabs_stick.get(i).setTextColor(Color.parseColor("#525252"));
			}
		}
	}

	/**
	 * Returns the index of the first row whose "id" equals taskId, or -1. A null taskId throws
	 * inside the try and also gives -1.
	 */
	private int getPositionFromTaskId(String taskId) {
		try {
			int target = -1;
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String currTaskId = mTaskDatas.get(i).optString("id");
				if (taskId.equals(currTaskId)) {
					target = i;
					break;
				}
			}
			return target;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Like getPositionFromTaskId, but it skips the clicked row. A task listing itself as a
	 * dependency is therefore treated as not published.
	 */
	private int getPositionFromSectionId(String rootUserTaskId, int groupPosition) {
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String currTaskId = mTaskDatas.get(i)
						.optString("id");
				if (currTaskId.equals(rootUserTaskId) && i != groupPosition) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Searches each row's content items for one whose inner content id matches and returns that
	 * item's ratio, or 0 when there is none. Any exception, such as a row without a content array,
	 * ends the search with 0.
	 */
	private int getTaskRatioFromSectionId(String rootTaskUserId) {
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				JSONArray contents = mTaskDatas.get(i)
						.optJSONArray("content");
				for (int j = 0; j < contents.length(); j++) {
					String currId = contents
							.optJSONObject(j).optJSONObject("content")
							.optString("id");
					if (rootTaskUserId.equals(currId)) {
						return contents.optJSONObject(j).optInt("ratio");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reloads one task after it changed and updates its row. Rows on the finished or overdue tabs,
	 * and finished or overdue rows on the collection tab, are left as they are. Every exit
	 * dismisses the wait dialog.
	 */
	private void singleTaskRefresh(final String taskId, boolean isFromResume) {
		MPSTaskFragmentForLvmiBak.mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
			return;
		}
		int currTaskStatus = mTaskDatas.get(position)
				.optInt("status");
		if (mClickTab == 1 || mClickTab == 2) {// 如果当前标签是"已完成"或"逾期"
			MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
			return;
		}
		if (mClickTab == 3) {// 如果当前标签是"收藏"
			if (currTaskStatus == 3 || currTaskStatus == 4) {// 如果已经完成或逾期
				MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
				if (mDialog != null) {
					mDialog.dismiss();
				}
				return;
			}
		}
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (response != null) {
					// The single task is wrapped as a one-item page (count, next, previous,
					// results) because convertTaskAndHistoryJson works on page-shaped JSON.
					JSONObject result = new JSONObject();
					try {
						result.put("count", 1);
						result.put("next", "null");
						result.put("previous", "null");
						JSONArray results = new JSONArray();
						results.put(response);
						result.put("results", results);
						JSONObject dataObj = JSONDataConverter
								.convertTaskAndHistoryJson(result);
						if (dataObj != null) {
							JSONObject obj = dataObj.optJSONArray("results").optJSONObject(0);
							boolean isFireTask = obj.optInt("plan_type") == 10;
							// On the collection tab, a task whose plan_type is not 10 is only
							// replaced in place. Collected rows stay even when they are finished.
							if (mClickTab == 3 && !isFireTask) {// 如果当前标签是"收藏类"
								mTaskDatas.remove(position);
								mTaskDatas.add(position, obj);
								mListAdapter.invalidateList();
								MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
								return;
							}
							
							int ratio = obj.optInt("ratio", 0);
							int status = obj.optInt("status");
							// A task still in progress (ratio not 100 and status neither 3 nor 4)
							// is replaced in place. Otherwise it leaves this list: for example,
							// ratio 100 with status 1 goes to the removal branch.
							if (ratio != 100 && (status != 3 && status != 4)) {
								mTaskDatas.remove(position);
								mTaskDatas.add(position, obj);
								mListAdapter.invalidateList();
							} else {
								for (int i = 0; i < mTaskDatas.size(); i++) {
									mExpandableList.collapseGroup(i);
								}
								// For a plan_type 10 task, only that row is redrawn at first, and
								// removal waits 3 seconds. The row is then looked up again by id
								// because the list may have changed during the delay.
								if (isFireTask) {
									GeneralTools.dazhi("进入月后积分任务-----555");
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
												// Removing the last row would leave an empty
												// adapter, so the placeholder row is added in its
												// place.
												if(mTaskDatas.size()==0){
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
									}, 3*1000);
								} else {
									saveRemovedSectionIds(position);
									mTaskDatas.remove(position);
									if(mTaskDatas.size()==0){
										JSONObject empty = new JSONObject();
										empty.put("is_empty", true);
										empty.put("is_error", false);
										empty.put("txt", getEmptyText(false));
										mTaskDatas.add(empty);
									}
									mListAdapter.invalidateList();
								}
								// Categories are reloaded after a row is removed. setLableHisTory
								// then resets to "all" if the selected category no longer exists.
								getCategoryDatas();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
			}
		};
		String url;
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
        } else {
            url = AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/"
                    + taskId + "/";
        }

		mRequestHelper.getJSONObject4Get(url,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);
	}

	/**
	 * Records the id before the row is removed, so later dependency checks in onGroupClick treat
	 * that task as satisfied.
	 */
	private void saveRemovedSectionIds(int position) {
		try {
			String id = mTaskDatas.get(position)
					.optString("id");
			mDeleteTaskIds.add(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called through the listener proxy. It runs the same refresh as onResume but without showing
	 * a dialog first.
	 */
	@Override
	public void onSingleTaskChanged(String taskId) {
		singleTaskRefresh(taskId, false);
	}

	/**
	 * Only stores the values. onResume acts on them the next time the fragment resumes after a row
	 * with plan_type 10.
	 */
	@Override
	public void onSingleTaskConfigChanged(boolean isExam, boolean shouldSubmit,
			int submitRatio, String submitId) {
		mIsExam = isExam;
		mShouldSubmit = shouldSubmit;
		mSubmitRatio = submitRatio;
		mSubmitId = submitId;
	}

	/**
	 * On the collection tab the row is removed locally with no request. An emptied list gets the
	 * empty placeholder here.
	 */
	@Override
	public void onCollectTaskChanged(String taskId) {
		MPSTaskFragmentForLvmiBak.mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
			return;
		}
		try {
			// On the collection tab, an uncollected row is removed at once, with the empty
			// placeholder when needed, and the categories reload.
			if (mClickTab == 3) {
				saveRemovedSectionIds(position);
				mTaskDatas.remove(position);
				if(mTaskDatas.size()==0){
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
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (response != null) {
						JSONObject result = new JSONObject();
						try {
							result.put("count", 1);
							result.put("next", "null");
							result.put("previous", "null");
							JSONArray results = new JSONArray();
							results.put(response);
							result.put("results", results);
							JSONObject dataObj = JSONDataConverter
									.convertTaskAndHistoryJson(result);
							if (dataObj != null) {
								JSONObject obj = dataObj.optJSONArray(
										"results").optJSONObject(0);
								// On the finished and overdue tabs, the row is only replaced in
								// place. On the other tabs, an in-progress task is replaced and a
								// finished or overdue one is removed right away without the delay
								// used in singleTaskRefresh.
								if (mClickTab == 1 || mClickTab == 2) {// 如果当前标签是"已完成"或"逾期"
									mTaskDatas.remove(position);
									mTaskDatas.add(position, obj);
									mListAdapter.invalidateList();
									MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
									return;
								}
								int ratio = obj.optInt("ratio", 0);
								int status = obj.optInt("status");
								if (ratio != 100
										&& (status != 3 && status != 4)) {// 如果完成度不为100/已完成/逾期
								
									mTaskDatas.remove(position);
									mTaskDatas.add(position, obj);
									mListAdapter.invalidateList();
								} else {
									for (int i = 0; i < mTaskDatas.size(); i++) {
										mExpandableList.collapseGroup(i);
									}
									saveRemovedSectionIds(position);
									mTaskDatas.remove(position);
									if(mTaskDatas.size()==0){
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
					MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					MPSTaskFragmentForLvmiBak.mRefreshingTaskId = null;
					if (error != null && error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						if (code == 401 || code == 403) {
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(getActivity());
							return;
						}
					}
				}
			};
			String url;
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				url = AppConfig.getCustomHost()
						+ "notification/homeinns/learner/usertask/ongoing-plan/"
						+ taskId + "/";
			} else {
				  url = AppConfig.getHostV2()
							+ "notification/learner/usertask/ongoing-plan/"
							+ taskId + "/";

			}
			mRequestHelper.getJSONObject4Get(url,
					AppConfig.HTTP_TIMEOUT, true, successListener,
					errorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollChanged(SynHorScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Mirrors a scroll of either label strip onto the other, so the list-header copy and the
		// pinned copy stay aligned.
		if(scrollView == mScrool){   
		     //当主动滑mScrollView时 副滑动mScrollView  
			mScrool2.scrollTo(x, y);   
        }else if(scrollView == mScrool2){   
		    //当主动滑副mScrollView时 滑动mScrollView  
			mScrool.scrollTo(x, y);   
	    }  
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);
		// Collapses every group before the rows change. The task reload is skipped while one is in
		// flight, and the pull indicator is then ended here. Categories and headers still reload.
		for (int i = 0; i < mTaskDatas.size(); i++) {
			mExpandableList.collapseGroup(i);
		}
		getCategoryDatas();
		if(!mIsLoading){
			getTaskDatas(mLableId, false);
		} else {
			// Posted so the indicator is ended after this callback returns. Otherwise the refresh
			// started for an in-flight load would stay open.
			mRefreshExpandListView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshExpandListView.onRefreshComplete();
				}
			});
		}
		// Headlines also reload on every pull. The host is told to recount tabs only when it is a
		// MPSMainPager.
		getAllHeaderDatas(false);
		if (mTabActionListener != null) {
			mTabActionListener.onTabTaskCountChanged();
		}
	}

	/**
	 * Points the badge at the message icon with the given count. A count of 0 hides it and any
	 * other value shows it.
	 */
	public void setmMsgBadge(int count) {
		if(mMsgBadge!=null){
			mMsgBadge.setBadgeCount(count);
			mMsgBadge.setTargetView(mMsgIcon);
			if(count==0){
				mMsgBadge.setVisibility(View.GONE);
			} else {
				mMsgBadge.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
}
