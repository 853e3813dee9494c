/*
 * Hosts two child pages, a mine page and a find page, switched by a pair of toggle buttons that
 * act as a two-way selector; title-bar buttons open the search and question-posting screens.
 * initDatas runs in onCreate, creates both page fragments, adds the mine page to the activity's
 * support fragment manager, then checks one toggle. switchToFragment pauses the current page, adds
 * or resumes the target, shows it and hides the other, then records the new index in
 * mCurrentStepIndex, which getFragmentTransaction reads to pick the slide direction.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 知了
 */
public class MPSQAFragment extends Fragment implements View.OnClickListener {
    public static final String OPEN_FIND_TAB = "open_find_tab";
    public static final String OPEN_MINE_TAB = "open_mine_tab";
    public static final String OPEN_DETAIL = "open_detail";
    public static final String OPEN_DETAIL_ID = "open_detail_id";
    private RelativeLayout mRootLayout;
    private ImageView mSearchBtn;
    private TextView mTitleRightBtn; // 最右边的发布按钮
    private ToggleButton mMineSwitchBtn;
    private ToggleButton mFindSwitchBtn;
    private MPSQAMineFragment mMineFragment = null;
    private MPSQAFindFragment mFindFragment = null;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index into mFragments of the page now shown: 0 is the mine page, 1 the find page.
     */
    private int mCurrentStepIndex = 0;
    private boolean mDisplayFindTab;
    private boolean mDisplayMineTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.qa_fragment, null);
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The root view is reused across view recreations, so it is detached from its earlier
        // parent before it is returned.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }

        return mRootLayout;
    }

    private void initDatas() {
        mSearchBtn = (ImageView) mRootLayout.findViewById(R.id.answer_search_btn);
        mTitleRightBtn = (TextView) mRootLayout.findViewById(R.id.titlebar_right_btn);
        mSearchBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        // Only the EDUQX package swaps the ask button's background icon.
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
            mTitleRightBtn.setBackgroundResource(R.drawable.ic_v5_qa_ask_icon_qlqx);
        }

        mMineSwitchBtn = (ToggleButton) mRootLayout.findViewById(R.id.mine_switch_btn);
        mFindSwitchBtn = (ToggleButton) mRootLayout.findViewById(R.id.find_switch_btn);

        mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one toggle unchecks the other and switches the page. An uncheck that
                // would leave both toggles off is undone, so one of them stays checked. Setting an
                // already checked button to checked raises no further callback.
                if (isChecked) {
                    // 点击此按钮，此按钮一直处于打开状态，另外一个不是选择状态
                    mFindSwitchBtn.setChecked(false);
                    mMineSwitchBtn.setChecked(true);
                    switchToFragment(0);
                } else {
                    if (!mFindSwitchBtn.isChecked()) {
                        mMineSwitchBtn.setChecked(true);
                    }
                }
            }
        });
        mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 点击此按钮，此按钮一直处于打开状态，另外一个不是选择状态
                    mFindSwitchBtn.setChecked(true);
                    mMineSwitchBtn.setChecked(false);
                    switchToFragment(1);
                } else {
                    if (!mMineSwitchBtn.isChecked()) {
                        mFindSwitchBtn.setChecked(true);
                    }
                }
            }
        });
        mMineFragment = new MPSQAMineFragment();
        mFindFragment = new MPSQAFindFragment();
        mFragments.add(mMineFragment);
        mFragments.add(mFindFragment);
        // 默认显示我的知了标签
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tab_qa_container, mMineFragment);
        transaction.commitAllowingStateLoss();

        // 根据要显示的标签设置选中状态
        if (mDisplayMineTab) {
            mMineSwitchBtn.setChecked(true);
            mFindSwitchBtn.setChecked(false);
        } else if (mDisplayFindTab) {
            mMineSwitchBtn.setChecked(false);
            mFindSwitchBtn.setChecked(true);
        } else {
            mMineSwitchBtn.setChecked(true);
            mFindSwitchBtn.setChecked(false);
        }
    }

    public void switchToFragment(int index) {
        // The transaction is created before showFragment updates mCurrentStepIndex, so its
        // animation compares the target with the page being left. The leaving page gets onPause
        // and an already added target gets onResume, both called directly.
        Fragment fragment = mFragments.get(index);
        FragmentTransaction transaction = getFragmentTransaction(index);
        mFragments.get(mCurrentStepIndex).onPause();
        if (fragment.isAdded()) {
            fragment.onResume();
        } else if (fragment.getFragmentManager() == null) {
            // A fragment whose add is still pending already has its manager set.
            transaction.add(R.id.tab_qa_container, fragment);
        }
        showFragment(index);
        // The add transaction is committed after the show and hide transactions that showFragment
        // has already committed.
        transaction.commit();
    }

    private void showFragment(int index) {

        // Commits one show or hide transaction per fragment, each animated against the old index,
        // and only afterwards stores index as current.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction transaction = getFragmentTransaction(index);
            if (index == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        mCurrentStepIndex = index;
    }

    private FragmentTransaction getFragmentTransaction(int index) {
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        // Moving to a higher index slides in from the right, otherwise from the left. Going from 0
        // to 1 uses right-in and left-out, going from 1 to 0 uses left-in and right-out, and an
        // equal index takes the left-in pair.
        if (index > mCurrentStepIndex) {
            transaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {
            transaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }
        return transaction;
    }

    @Override
    public void onClick(View v) {
        // Search enters from the right and posting enters from the bottom; both use the same
        // zoom-out exit animation for this screen.
        if (v == mSearchBtn) {
            // 搜索页面
            Intent intent = new Intent(getActivity(), MPSZhiLiaoSearchPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mTitleRightBtn) {
            // 发布页面
            Intent intent = new Intent(getActivity(), MPSSendQuestionPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_bottom_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        }
    }

}
