/*
 * Runs the app's main tabbed screen, in which a row of MainTabView tabs at the bottom drives a
 * ViewPager of fragments. setMainPager picks which tabs and pages exist, and in what order, from
 * AppConfig.getPackage() and two preference or demo flags. It fills mTabs and mFragments in
 * parallel, so tab i always drives page i, and onClick and the page-change listener keep the
 * checked tab in step with the visible page. Each onResume polls three endpoints through Volley to
 * set badges on the task, tool, QA and mine tabs, and passes the message count on to the task
 * fragments. onCreate also starts network monitoring and push, schedules a daily reminder alarm,
 * and for some packages asks the server for a newer version, showing an update dialog when it
 * finds one.
 */
package com.ralrano.model.main.mps5;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.app.MPSApplication;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnThemeChangeListener;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.TabHomeFragmentForHomeinns;
import com.ralrano.model.main.TabOpenForLvmiFragment;
import com.ralrano.model.main.TabOpenFragment;
import com.ralrano.model.main.TabOpenFragmentForHominns;
import com.ralrano.model.main.TabToolFragment;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.zhiliao.MPSQAFragment;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.receivers.AlarmsReceiver;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.MainTabView;
import com.ralrano.views.TaskGuideView;
import com.tencent.bugly.beta.Beta;

import ralrano.core.component.BadgeView;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MPSMainPager extends BaseActivity implements View.OnClickListener,
		TabActionListener {

	/**
	 * Used as the tag passed to AppConfig.getRequestHelper in initView.
	 */
	public static final String TAG = "MPSMainPager";
	/**
	 * A static proxy typed to OnThemeChangeListener. initView adds this activity to it and
	 * onDestroy removes it, so the registration lasts as long as the activity does, even though
	 * the proxy itself outlives every instance.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnThemeChangeListener.class);

	/**
	 * Keys for boolean intent extras. OPEN_ZHILIAO selects page 1 and IS_MSG jumps to the last
	 * page through changeToMine; both are read in onCreate and again in onNewIntent. OPEN_HISTORY
	 * is read only in onCreate.
	 */
	public static final String OPEN_HISTORY = "open_history_flag";
	public static final String IS_MSG = "open_task_flag";
	public static final String OPEN_ZHILIAO = "open_zhiliao_flag";
	/**
	 * Copied from the launching intent's extras; onNewIntent overwrites mShouldOpenMsg and
	 * mShouldOpenZhiliao but not mShouldOpenHistory.
	 */
	boolean mShouldOpenMsg, mShouldOpenHistory, mShouldOpenZhiliao;


	/**
	 * These views come from the layout, but setMainPager removes and re-adds them to mBottomLayout
	 * in a package-specific order, so their position in the layout XML does not decide their order
	 * on screen.
	 */
	private MainTabView mTaskBar;
	private MainTabView mQABar;
	private MainTabView mToolBar;
	private MainTabView mOpenBar;
	private MainTabView mMineBar;

	/**
	 * Each badge is bound to its tab with setTargetView when it is shown. mTaskBadge displays a
	 * number; the tool, QA and mine badges display a large dot.
	 */
	private BadgeView mTaskBadge;
	private BadgeView mToolBadge;
	private BadgeView mQaBadge;
	private BadgeView mMineBadge;

	private TaskGuideView mGuideView;
	private boolean mIsFirst;

	private LinearLayout mBottomLayout;

	/**
	 * Created for every package in initView and used by onNewIntent and setMsgCount, even in the
	 * HOMEINNS layout, which puts its own task fragment into the pager in its place.
	 */
	private MPSTaskFragment mpsTaskFragment;

	/**
	 * Assigned only in the LMDX case of the first setMainPager branch and null otherwise, which is
	 * why onNewIntent and setMsgCount check it for null.
	 */
	private MPSTaskFragmentForLvmi mMPSTaskFragmentForLvmi;

	private MPSQAFragment mQaFragment;

	private TabToolFragment mToolFragment;
	private TabOpenFragment mOpenFragment;
	private TabOpenForLvmiFragment mOpenForLvmiFragment;

	private MPSMineFragment mMineFragment;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Kept in step so that mTabs.get(i) is the tab for mFragments.get(i). onClick, onPageSelected,
	 * changeToMine and the gotoMore methods all depend on this, so adding a tab without its
	 * fragment at the same index shifts every later page.
	 */
	private ArrayList<MainTabView> mTabs = new ArrayList<MainTabView>();
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private VolleyRequestHelper mRequestHelper;

	private InputMethodManager mInputMethodManager;
	private View mCurrentFocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps5_main_pager);

		// Kept so the page-change listener can hide the soft keyboard when the user switches tabs.
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mShouldOpenHistory = getIntent().getBooleanExtra(OPEN_HISTORY, false);
		mShouldOpenMsg = getIntent().getBooleanExtra(IS_MSG, false);
		mShouldOpenZhiliao = getIntent().getBooleanExtra(OPEN_ZHILIAO, false);

		AppColorConfig.init();

		// check network state 
		startService(new Intent(this, NetStateService.class));

		GeneralTools.initPush(this);

		// initView builds the pager and its adapter, so it must run before the setCurrentItem
		// calls below.
		initView();

		setAlarmData();
		// Page 1 is whatever fragment the chosen layout placed second: the QA fragment in the
		// four-tab layouts, but the open-class fragment in layouts such as FORNET.
		if (mShouldOpenZhiliao) {
			mViewPager.setCurrentItem(1);
		}

		Beta.checkUpgrade(false, false);

		// Only these packages ask the server for a newer version. Every other package skips
		// checkAppUpdate.
		if (AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.PKG_BASE)
				|| AppConfig.getPackage().equals(AppConfig.ROMPY_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.KASIKORN_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.EAGLE_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.NDYY_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.DFXY_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.FS_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.HULI_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.TUANWEI_PACKAGE)) {

			checkAppUpdate();

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Precedence is zhiliao, then message, then the default. With neither extra set, the pager
		// returns to page 0 and the attached task fragments are told to show new tasks.
		mShouldOpenMsg = intent.getBooleanExtra(IS_MSG, false);
		mShouldOpenZhiliao = intent.getBooleanExtra(OPEN_ZHILIAO, false);
		if (mShouldOpenZhiliao) {
			mViewPager.setCurrentItem(1);
		} else if (mShouldOpenMsg) {
			changeToMine();
		} else {
			mViewPager.setCurrentItem(0);
			// The isAdded guard restricts changeNewTask to a fragment attached to this activity.
			// In the HOMEINNS layout mpsTaskFragment is never placed in the pager, so the call is
			// skipped there.
			if (mpsTaskFragment.isAdded()) {
				mpsTaskFragment.changeNewTask();
			}

			if (mMPSTaskFragmentForLvmi != null
					&& mMPSTaskFragmentForLvmi.isAdded()) {
				mMPSTaskFragmentForLvmi.changeNewTask();
			}
		}
	}

	private void initView() {

		listeners.addListener(this);
		// The helper is tagged with TAG. getTaskAndMsgCount, checkToolStatusRequest,
		// getWendaNewReplyCount and checkAppUpdate all send their requests through it.
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mTaskBadge = new BadgeView(this);
		mToolBadge = new BadgeView(this);
		mQaBadge = new BadgeView(this);
		mMineBadge = new BadgeView(this);

		mGuideView = (TaskGuideView) this.findViewById(R.id.guide_view);
		// Defaults to true when the preference has never been written, so a fresh install sees the
		// guide.
		mIsFirst = Preferences.getBoolean("is_first_start_main", true);

		// The guide overlay shows only on a first start and never in demo mode.
		if (!MPSApplication.instance().isDemo01() && mIsFirst) {
			mGuideView.setVisibility(View.VISIBLE);
		} else {
			mGuideView.setVisibility(View.GONE);
		}

		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mViewPager = (ViewPager) findViewById(R.id.tab_viewpager);

		mTaskBar = (MainTabView) findViewById(R.id.task_bar);

		// TUANWEI gets a literal label here in place of R.string.tab_task; every other package
		// uses the resource.
		if (AppConfig.getPackage().equals(AppConfig.TUANWEI_PACKAGE))
			mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
					R.drawable.ic_v5_tab_task_normal, "学习");
		else
			mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
					R.drawable.ic_v5_tab_task_normal, R.string.tab_task);

		mQABar = (MainTabView) findViewById(R.id.qa_bar);
		mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
				R.drawable.ic_v5_tab_qa_normal,
				ralrano.core.R.string.menu_question_answer);

		mToolBar = (MainTabView) findViewById(R.id.tool_bar);
		mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
				R.drawable.ic_v5_tab_tool_normal,
				ralrano.core.R.string.super_record_tab_tool);

		mOpenBar = (MainTabView) findViewById(R.id.open_bar);
		// The open tab's label resource depends on whether the package is LMDX.
		mOpenBar.setIconAndText(
				R.drawable.ic_v5_tab_open_check,
				R.drawable.ic_v5_tab_open_normal,
				AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage()) ? R.string.tab_Lenovo_for_lvmi
						: R.string.tab_lenovo);

		mMineBar = (MainTabView) findViewById(R.id.mine_bar);
		mMineBar.setIconAndText(R.drawable.ic_v5_tab_mine_check,
				R.drawable.ic_v5_tab_mine_normal,
				ralrano.core.R.string.setting_my);

		// The initially checked tab must match page 0. The HOMEINNS layout puts the tool tab
		// first, and every other branch of setMainPager starts with the task tab.
		if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
			mToolBar.setCheck(true);
		} else {
			mTaskBar.setCheck(true);
		}

		// These instances must exist before setMainPager, which adds them to mFragments by
		// reference.
		mpsTaskFragment = new MPSTaskFragment();

		mQaFragment = new MPSQAFragment();
		mToolFragment = new TabToolFragment();
		mOpenFragment = new TabOpenFragment();
		mMineFragment = new MPSMineFragment();

		setMainPager();

		// With 5 pages the limit is 4, so every page stays alive once it has been created, and
		// switching tabs does not destroy the views of fragments that are off screen.
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {

				// Hides any keyboard left open by the previous page. Errors from the input manager
				// are printed and otherwise ignored.
				mCurrentFocus = MPSMainPager.this.getCurrentFocus();
				if (mCurrentFocus != null && mInputMethodManager.isActive()) {
					try {
						mInputMethodManager.hideSoftInputFromWindow(
								mCurrentFocus.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Needed for swipes, which change the page without going through onClick. Only the
				// tab at the new index ends up checked.
				for (int i = 0; i < mTabs.size(); i++) {
					if (index == i) {
						mTabs.get(i).setCheck(true);
					} else {
						mTabs.get(i).setCheck(false);
					}
				}
			}
		});

		// Serves the prebuilt instances in mFragments by position, so getCount and page indices
		// follow the list built in setMainPager.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);

		// Runs after setAdapter so that the pager has pages when the last one is selected.
		if (mShouldOpenMsg) {
			changeToMine();
		}
	}

	/**
	 * 设置底部View
	 */
	private void setMainPager() {
		// Clears the tabs placed by the layout so they can be re-added in the chosen order. Called
		// once, from initView; mTabs and mFragments are appended to here without being cleared.
		mBottomLayout.removeAllViews();
		// In these packages the tab set depends on two flags. With has_open_class true and not
		// demo, the order is Task, Open, QA, Tool, Mine (5 pages). With has_open_class false in
		// demo mode it is Task, Tool, Mine (3 pages).
		if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
				|| AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.FINSCHOOL_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.JSYX_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.ROMPY_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {

			boolean mHasOpenClass = Preferences.getBoolean("has_open_class",
					false);
			boolean isDemo = MPSApplication.instance().isDemo01();

			mBottomLayout.addView(mTaskBar);
			if (mHasOpenClass) {
				mBottomLayout.addView(mOpenBar);
			}
			if (!isDemo) {
				mBottomLayout.addView(mQABar);
			}
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			if (mHasOpenClass) {
				mTabs.add(mOpenBar);
			}
			if (!isDemo) {
				mTabs.add(mQABar);
			}
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			// Every tab routes its clicks to onClick, which finds the tab's index in mTabs.
			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			// LMDX swaps in its own task and open fragments. The task one is kept in a field so
			// that onNewIntent and setMsgCount can reach it.
			if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
				mMPSTaskFragmentForLvmi = new MPSTaskFragmentForLvmi();
				mFragments.add(mMPSTaskFragmentForLvmi);
			} else {
				mFragments.add(mpsTaskFragment);
			}
			if (mHasOpenClass) {
				if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
					mOpenForLvmiFragment = new TabOpenForLvmiFragment();
					mFragments.add(mOpenForLvmiFragment);
				} else {
					mFragments.add(mOpenFragment);
				}
			}
			if (!isDemo) {
				mFragments.add(mQaFragment);
			}
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mToolBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.KASIKORN_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.AURORA_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);
		} else if (AppConfig.getPackage().equals(AppConfig.NDYY_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.HILLSTONE_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.DFXY_PACKAGE)) {

			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.FS_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mToolBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.CFSAT_PACKAGE)) {
			// CFSAT keeps the four-tab order but relabels three tabs with literal strings; the
			// icons stay the same.
			mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
					R.drawable.ic_v5_tab_task_normal, "培训考试");

			mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
					R.drawable.ic_v5_tab_qa_normal, "问答讨论");

			mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
					R.drawable.ic_v5_tab_tool_normal, "实用链接");

			mTaskBar.setCheck(true);
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.RAINIER_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.HISAP_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mToolBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.HULI_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mToolBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.DANGJIAN_PACKAGE)) {
			// DANGJIAN uses the same five-tab order but relabels every tab except mine with
			// literal strings.
			mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
					R.drawable.ic_v5_tab_task_normal, "在线学习");

			mOpenBar.setIconAndText(R.drawable.ic_v5_tab_open_check,
					R.drawable.ic_v5_tab_open_normal, "党建资讯");

			mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
					R.drawable.ic_v5_tab_qa_normal, "互动社区");

			mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
					R.drawable.ic_v5_tab_tool_normal, "常用链接");

			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mToolBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			// HOMEINNS puts the tool tab first, with news icons, and is the only layout that
			// creates TabHomeFragmentForHomeinns, MPSTaskFragmentForHomeinns and
			// TabOpenFragmentForHominns. The gotoMore methods look for these types at indices 1
			// and 2.
			mToolBar.setIconAndText(R.drawable.ic_v5_tab_news_check,
					R.drawable.ic_v5_tab_news_normal, "首页");
			mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
					R.drawable.ic_v5_tab_task_normal, "学习");
			mOpenBar.setIconAndText(R.drawable.ic_v5_tab_open_check,
					R.drawable.ic_v5_tab_open_normal, "直播");
			mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
					R.drawable.ic_v5_tab_qa_normal, "问答");
			mMineBar.setIconAndText(R.drawable.ic_v5_tab_mine_check,
					R.drawable.ic_v5_tab_mine_normal, "我");

			mToolBar.setCheck(true);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mToolBar);
			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mQABar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}
			mFragments.add(new TabHomeFragmentForHomeinns());
			mFragments.add(new MPSTaskFragmentForHomeinns());
			mFragments.add(new TabOpenFragmentForHominns());
			mFragments.add(mQaFragment);
			mFragments.add(mMineFragment);

		} else if (AppConfig.getPackage().equals(AppConfig.TUANWEI_PACKAGE)) {
			mBottomLayout.addView(mTaskBar);
			mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			mTabs.add(mOpenBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			mFragments.add(mOpenFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);

		} else {
			// Fallback for any other package: always Task, QA, Tool, Mine, with the open tab
			// inserted at index 1 only when has_open_class is true.
			boolean mHasOpenClass = Preferences.getBoolean("has_open_class",
					false);
			mBottomLayout.addView(mTaskBar);
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				mOpenBar.setIconAndText(R.drawable.ic_v5_tab_open_check,
						R.drawable.ic_v5_tab_open_normal, "点播");
			}
			if (mHasOpenClass)
				mBottomLayout.addView(mOpenBar);
			mBottomLayout.addView(mQABar);
			mBottomLayout.addView(mToolBar);
			mBottomLayout.addView(mMineBar);

			mTabs.add(mTaskBar);
			if (mHasOpenClass)
				mTabs.add(mOpenBar);
			mTabs.add(mQABar);
			mTabs.add(mToolBar);
			mTabs.add(mMineBar);

			for (int i = 0; i < mTabs.size(); i++) {
				mTabs.get(i).setOnClickListener(this);
			}

			mFragments.add(mpsTaskFragment);
			if (mHasOpenClass)
				mFragments.add(mOpenFragment);
			mFragments.add(mQaFragment);
			mFragments.add(mToolFragment);
			mFragments.add(mMineFragment);
		}

	}

	public void changeToMine() {
		// Every branch of setMainPager appends mMineFragment last, so the last index is the mine
		// page. For example, with 4 pages this selects index 3.
		mViewPager.setCurrentItem(mFragments.size() - 1);
		// changeNewMes is called only when the fragment is attached to this activity; otherwise
		// only the page changes.
		if (mMineFragment.isAdded()) {
			mMineFragment.changeNewMes();
		}
	}

	@Override
	public void onClick(View v) {

		// Checks the clicked tab, unchecks the rest and pages to its index. A view that is not in
		// mTabs unchecks every tab and leaves the page unchanged.
		for (int i = 0; i < mTabs.size(); i++) {
			if (v == mTabs.get(i)) {
				mTabs.get(i).setCheck(true);
				mViewPager.setCurrentItem(i);
			} else {
				mTabs.get(i).setCheck(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Badges are refreshed each time the activity resumes, from three separate requests whose
		// responses can arrive in any order.
		checkToolStatusRequest();
		getWendaNewReplyCount();
		getTaskAndMsgCount();
	}

	@Override
	public void onTabTaskCountChanged() {
		// Fragments report a change through TabActionListener, and the activity re-fetches both
		// counts rather than updating them locally.
		getTaskAndMsgCount();
	}

	@Override
	public void onTabFindStatusChanged(boolean newItem) {

	}

	@Override
	public void onTabToolStatusChanged(boolean newItem) {

		// KOOKO and HOMEINNS never show the tool badge, whatever the server reports.
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {

			mToolBadge.setVisibility(View.GONE);

		} else {

			if (!newItem) {
				mToolBadge.setVisibility(View.GONE);
			} else {
				mToolBadge.setBadgeDot(BadgeView.DotType.LARGE);
				int tabWidth = mToolBar.getWidth();
				int dotRadius = mToolBadge.getBadgeRadius();
				int imageWidth = mToolBar.getIconView().getWidth();
				// Assumes the icon is centred in the tab. With a tab 200 px wide, an icon 60 px
				// wide and a radius of 12, this gives 100 - 30 - 12 = 58, one radius left of the
				// icon's left edge; the top margin is 10 px.
				int leftMargin = tabWidth / 2 - imageWidth / 2 - dotRadius;
				mToolBadge.setBadgePxMargin(0, 10, leftMargin, 0);
				mToolBadge.setTargetView(mToolBar);
			}

		}
	}

	@Override
	public void onTabNewsStatusChanged(boolean newItem) {

	}

	@Override
	public void onTabQAStatusChanged(boolean newItem) {
		// Same dot placement as the tool badge, but the QA badge is shown for every package.
		if (!newItem) {
			mQaBadge.setVisibility(View.GONE);
		} else {
			mQaBadge.setBadgeDot(BadgeView.DotType.LARGE);
			int tabWidth = mQABar.getWidth();
			int dotRadius = mQaBadge.getBadgeRadius();
			int imageWidth = mQABar.getIconView().getWidth();
			int leftMargin = tabWidth / 2 - imageWidth / 2 - dotRadius;
			mQaBadge.setBadgePxMargin(0, 10, leftMargin, 0);
			mQaBadge.setTargetView(mQABar);
		}
	}

	@Override
	public void onTabMineStatusChanged() {

		// A change on the mine tab may alter the message count, so both counts are fetched again.
		getTaskAndMsgCount();
	}

	private void setTaskCount(int count) {
		mTaskBadge.setBadgeCount(count);
		int tabWidth = mTaskBar.getWidth();
		int dotRadius = mTaskBadge.getBadgeRadius();
		int imageWidth = mTaskBar.getIconView().getWidth();
		// Shifts the count badge a further third of a radius left of the dot position. For
		// example, 100 - 30 - 12 - 4 = 54 px, with a top margin of only 2 px.
		int leftMargin = tabWidth / 2 - imageWidth / 2 - dotRadius
				- dotRadius / 3;
		mTaskBadge.setBadgePxMargin(0, 2, leftMargin, 0);
		mTaskBadge.setTargetView(mTaskBar);
	}

	private void setMsgCount(int count) {
		// A count of 0 hides the mine dot and clears the message badge in whichever task fragments
		// exist. Any other count shows a dot on the tab and passes the number on.
		if (count == 0) {
			mMineBadge.setVisibility(View.GONE);
			if (mpsTaskFragment != null) {
				mpsTaskFragment.setmMsgBadge(0);
			}
			if (mMPSTaskFragmentForLvmi != null) {
				mMPSTaskFragmentForLvmi.setmMsgBadge(0);
			}

		} else {
			mMineBadge.setVisibility(View.VISIBLE);
			mMineBadge.setBadgeDot(BadgeView.DotType.LARGE);
			int tabWidth = mMineBar.getWidth();
			int dotRadius = mMineBadge.getBadgeRadius();
			int imageWidth = mMineBar.getIconView().getWidth();
			int leftMargin = tabWidth / 2 - imageWidth / 2 - dotRadius;
			mMineBadge.setBadgePxMargin(0, 10, leftMargin, 0);
			mMineBadge.setTargetView(mMineBar);
			if (mpsTaskFragment != null) {
				mpsTaskFragment.setmMsgBadge(count);
			}

			if (mMPSTaskFragmentForLvmi != null) {
				mMPSTaskFragmentForLvmi.setmMsgBadge(count);
			}
		}
	}

	public void getTaskAndMsgCount() {
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					GeneralTools.dazhi("任务数量---" + response.toString());
					// optInt returns 0 when a key is missing or not numeric, so an incomplete
					// response hides the mine badge through setMsgCount(0).
					int tasksInt = response.optInt("task_count");
					setTaskCount(tasksInt);

					int msgInt = response.optInt("message_count");
					setMsgCount(msgInt);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only HTTP 401 and 403 show the expired-token alert. Errors without a network
				// response, such as timeouts, and other status codes are ignored.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								MPSMainPager.this);
					}
				}
			}
		};

		// Counts come from the V2 host, while the tool check and the update check use
		// AppConfig.getHost().
		String url = AppConfig.getHostV2() + "notification/learner/homepage/info/new/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, l, errorListener);
	}

	private void checkToolStatusRequest() {
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// A missing "updated" key counts as false, which hides the tool badge.
					boolean hasNew = response.optBoolean("updated", false);
					onTabToolStatusChanged(hasNew);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								MPSMainPager.this);
					}
				}
			}
		};

		String url = AppConfig.getHost() + "toolkit/tool/check-status/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, l, errorListener);
	}

	public void getWendaNewReplyCount() {
		Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						// A positive count shows the QA dot. Zero, a negative number or a missing
						// key hides it.
						int count = response.optInt("count");
						if (count > 0) {
							onTabQAStatusChanged(true);
						} else {
							onTabQAStatusChanged(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								MPSMainPager.this);
					}
				}
			}
		};

		String url = AppConfig.getHostV2() + "social/plane/news/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, l, errorListener);
	}

	private String getAppName() {

		String packageName = this.getApplication().getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}

		try {
			PackageManager pm = this.getApplication().getPackageManager();

			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi == null) {
				return null;
			}

			CharSequence appLable = pi.applicationInfo.loadLabel(pm);
			return appLable.toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getAppVersionName() {
		// Returns "" when the package name is empty or the package is not found, and null when
		// getPackageInfo yields null. checkAppUpdate compares this value with the server's
		// version.
		String versionName = "";
		String packageName = this.getApplication().getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}

		try {
			PackageManager pm = this.getApplication().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi == null) {
				return null;
			}

			versionName = pi.versionName;
			return versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	private void checkAppUpdate() {
		Response.Listener<JSONObject> lis = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {

						GeneralTools.dazhi("检查更新--->" + response.toString());
						int code = response.optInt("code");

						// Any code other than 0 produces no dialog.
						if (code == 0) {
							JSONObject detailObj = response
									.optJSONObject("detail");
							String update_version = detailObj
									.optString("version");
							String update_info = detailObj.optString("info");
							final String update_url = detailObj
									.optString("url");

							String current_version = getAppVersionName();
							GeneralTools.dazhi("当前APP版本：" + current_version
									+ " 最新版本：" + update_version);

							// The versions are compared as plain strings, not ordered. For
							// example, an installed "2.3.0" against a server "2.3.0" shows
							// nothing, while a server "2.2.9" still shows the dialog. An empty
							// server version never prompts.
							if (TextUtils.isEmpty(update_version)
									|| TextUtils.equals(current_version,
											update_version)) {

							} else {
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
										MPSMainPager.this);
								builder.setTitle("更新提示");
								builder.setMessage("版本：" + update_version
										+ " \n更新说明：\n" + update_info);

								// The listener sets only a positive button here. Pressing it opens
								// update_url with ACTION_VIEW in whatever app handles that URI.
								builder.setOnPositiveClickListener("立即更新",
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {

												Intent intent = new Intent();
												intent.setData(Uri
														.parse(update_url));// 设置一个下载地址
												intent.setAction(Intent.ACTION_VIEW);
												startActivity(intent);
											}
										});

								MPSAlert2BDialog dialog = builder.create();
								// The dialog cannot be dismissed with back or by a tap outside it.
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}

						}

					} catch (Exception e) {
						// Any exception while parsing or building the dialog is printed, and no
						// dialog appears.
						e.printStackTrace();
					}

				}
			}
		};

		Response.ErrorListener erl = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								MPSMainPager.this);
					}
				}
			}
		};

		String domain = AppConfig.getDomain();

		// The name query parameter is normally AppConfig.getDomain(); LMDX and PKG_BASE send fixed
		// names in its place.
		if (AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)) {
			domain = "lvmi";
		} else if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)) {
			domain = "test";
		}

		String url_temp = AppConfig.getHost() + "user/app_info/?name="
				+ domain;

		GeneralTools.dazhi("检查更新 域名--->" + domain + " url "
				+ url_temp);
		mRequestHelper.getJSONObject4Get(url_temp, AppConfig.HTTP_TIMEOUT,
				true, lis, erl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in initView, so the static proxy stops holding this activity once
		// it is destroyed.
		listeners.removeListener(this);
		mHasSubmitCommentNoticeIds.clear();
	}

	/**
	 * A static list shared by every instance of this activity; onDestroy empties it.
	 */
	public static List<String> mHasSubmitCommentNoticeIds = new ArrayList<String>();

	private void setAlarmData() {
		// The preference stores minutes since midnight, split into hour = id / 60 and minute = id
		// % 60. For example, 510 gives 8:30. When the preference is absent (-1), the alarm uses
		// 21:00 and stores 1260 (21 * 60) so that later runs read the same time.
		int my_id = Preferences.getInt("my_alarm_id", -1);

		int hour = 21;
		int minute = 0;// default 21:00
		if (my_id != -1) {
			hour = my_id / 60;
			minute = my_id % 60;
		} else {
			Preferences.putInt("my_alarm_id", 1260);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If today's time has already passed, the alarm moves to tomorrow. At 22:15 with a 21:00
		// target, it fires at 21:00 the next day.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DATE, 1);
		}
		// Cancels the pending alarm that matches the intent below (same action, receiver class and
		// request code 0) before scheduling the new time.
		removeAlarmManager(this);
		Intent i = new Intent("com.ralrano.phone.action.alarm.receiver");
		i.setClass(this, AlarmsReceiver.class);
		PendingIntent alarmClock = PendingIntent.getBroadcast(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// From API 19 onward, set is inexact, so setExact keeps the chosen minute. The alarm fires
		// once, since no repeat interval is given here.
		if (Build.VERSION.SDK_INT < 19) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					alarmClock);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					alarmClock);
		}
	}

	public void removeAlarmManager(Context context) {
		// Rebuilds an intent equal to the one setAlarmData schedules, so am.cancel matches and
		// removes that alarm.
		Intent i = new Intent("com.ralrano.phone.action.alarm.receiver");
		i.setClass(this, AlarmsReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	public void gotoMoreLive() {
		// Index 2 holds TabOpenFragmentForHominns only in the HOMEINNS layout. In every other
		// layout the instanceof test fails and the call does nothing.
		if (mFragments.get(2) instanceof TabOpenFragmentForHominns) {
			((TabOpenFragmentForHominns) mFragments.get(2)).gotoLivePage();
			mTabs.get(2).setCheck(true);
			mViewPager.setCurrentItem(2);
		}
	}

	public void gotoMoreCourse() {
		// Same guard as gotoMoreLive, but it opens the course view of the open fragment on page 2.
		if (mFragments.get(2) instanceof TabOpenFragmentForHominns) {
			((TabOpenFragmentForHominns) mFragments.get(2)).gotoMoreCourse();
			mTabs.get(2).setCheck(true);
			mViewPager.setCurrentItem(2);
		}
	}

	public void gotoMoreSuggestCourse(int columnId, int columnType) {
		// Index 1 holds MPSTaskFragmentForHomeinns only in the HOMEINNS layout. The column id and
		// type are handed to gotoFirstTab before the pager switches to page 1.
		if (mFragments.get(1) instanceof MPSTaskFragmentForHomeinns) {
			((MPSTaskFragmentForHomeinns) mFragments.get(1)).gotoFirstTab(
					columnId, columnType);
			mTabs.get(1).setCheck(true);
			mViewPager.setCurrentItem(1);
		}
	}

	public void gotoMoreStudy(int first) {
		// Same guard as gotoMoreSuggestCourse, but it calls the single-argument gotoFirstTab
		// overload with first.
		if (mFragments.get(1) instanceof MPSTaskFragmentForHomeinns) {
			((MPSTaskFragmentForHomeinns) mFragments.get(1))
					.gotoFirstTab(first);
			mTabs.get(1).setCheck(true);
			mViewPager.setCurrentItem(1);
		}
	}
}
