/*
 * Hosts four task-list tabs, each backed by a HomeinnsTaskFragment for index 0 to 3, plus a search
 * box that opens TaskSearchPager with the trimmed keyword. The root view is inflated once in
 * onCreate and reused by onCreateView. initViews reuses child fragments found by the tag TAG plus
 * index before creating new ones. Tab clicks go through changeTabs to switchToFragment, and
 * mCurrentStepIndex tracks the shown child and sets the slide direction. Task events arriving
 * through the static listeners proxy are forwarded to all four children. gotoFirstTab and
 * setUserVisibleHint together skip one automatic refresh after a jump from the home screen.
 */
package com.ralrano.model.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.task.fragments.HomeinnsTaskFragment;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;
import java.util.List;

public class MPSTaskFragmentForHomeinns extends Fragment implements View.OnClickListener, OnSingleTaskChangedListener {
    /**
     * Also the prefix of the child fragment tags: index 2 is tagged "MPSTaskFragmentForHomeinns2",
     * and restoredOrNew looks children up under that tag.
     */
    public static final String TAG = MPSTaskFragmentForHomeinns.class.getSimpleName();
    /**
     * Static and shared by every instance. initViews registers this fragment, and onDestroy
     * removes it from the proxy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);
    /**
     * Inflated without a parent in onCreate. onCreateView detaches it from any earlier parent
     * before returning it again, because a view with a parent cannot be added to another one.
     */
    private RelativeLayout mRootLayout;
    private LinearLayout mLinSearch;
    private EditText mEdtSearch;

    /**
     * Position i holds the fragment for the tab at position i of mTabs; both lists are filled in
     * the same order in initViews.
     */
    private List<HomeinnsTaskFragment> mFragments;
    /**
     * Index of the child now shown. It starts at 0 to match initViews, which shows child 0.
     */
    private int mCurrentStepIndex;
    private ArrayList<TextView> mTabs;

    public MPSTaskFragmentForHomeinns() {
        mFragments = new ArrayList<>();
        mCurrentStepIndex = 0;
        mTabs = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_task_content_frame2_for_homeinns_2, null);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup p = (ViewGroup) mRootLayout.getParent();
        if (p != null) {
            p.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    protected void initViews() {
        // Registration happens before mFragments is filled. Events that arrive earlier loop over
        // an empty list and are dropped.
        listeners.addListener(this);
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setOnClickListener(this);
        }

        // Only the first tab gets the selected color here; the others keep their layout styling
        // until changeTabs first runs.
        mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        mFragments.add(restoredOrNew(0));
        mFragments.add(restoredOrNew(1));
        mFragments.add(restoredOrNew(2));
        mFragments.add(restoredOrNew(3));

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // After a restore the existing children 1 to 3 are hidden, and child 0 is shown or added,
        // so tab 0 is visible and matches mCurrentStepIndex 0.
        for (int i = 1; i < mFragments.size(); i++) {
            if (mFragments.get(i).isAdded()) {
                transaction.hide(mFragments.get(i));
            }
        }
        if (mFragments.get(0).isAdded()) {
            transaction.show(mFragments.get(0));
        } else {
            transaction.add(R.id.fragment_container, mFragments.get(0), TAG + 0);
        }
        // commitAllowingStateLoss does not throw if the host state has already been saved. The
        // cost is that this transaction may be lost on a later restore.
        transaction.commitAllowingStateLoss();

        mEdtSearch = (EditText) mRootLayout.findViewById(R.id.edt_search);
        mLinSearch = (LinearLayout) mRootLayout.findViewById(R.id.lin_search);
        mLinSearch.setOnClickListener(this);
    }

    /**
     * Returns the fragment already registered under TAG plus index when it is a
     * HomeinnsTaskFragment, otherwise a new one from newInstance(index).
     */
    private HomeinnsTaskFragment restoredOrNew(int index) {
        Fragment restored = getFragmentManager().findFragmentByTag(TAG + index);
        return restored instanceof HomeinnsTaskFragment ? (HomeinnsTaskFragment) restored : HomeinnsTaskFragment.newInstance(index);
    }

    @Override
    public void onDestroy() {
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The fast double-click guard drops rapid repeats on both the search row and the tabs.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.lin_search) {
            Intent intent = new Intent(getActivity(), TaskSearchPager.class);
            intent.putExtra("keyword", mEdtSearch.getText().toString().trim());
            startActivity(intent);
        } else {
            // The clicked view is matched by identity against mTabs; a view that is not a tab is
            // ignored.
            for (int i = 0; i < mTabs.size(); i++) {
                if (v == mTabs.get(i)) {
                    changeTabs(i);
                    return;
                }
            }
        }
    }

    /**
     * The selected tab gets the underline drawable and the theme text color, and every other tab
     * gets a transparent background and grey text. switchToFragment runs once, when the loop
     * reaches index.
     */
    private void changeTabs(int index) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (i == index) {
                mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
                switchToFragment(index);
            } else {
                mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }
    }

    /**
     * Calls onPause on the current child and onResume on the target directly, because hide and
     * show alone do not run those callbacks. The transaction is built before showFragment changes
     * mCurrentStepIndex, so the animation follows the old index: from 0 to 2 it slides in from the
     * right.
     */
    public void switchToFragment(int stepIndex) {
        Fragment toFragment = mFragments.get(stepIndex);
        FragmentTransaction transaction = getFragmentTransaction(stepIndex);

        //pause
        Fragment fromFragment = mFragments.get(mCurrentStepIndex);
        fromFragment.onPause();

        if (toFragment.isAdded()) {
            toFragment.onResume();
        } else {
            transaction.add(R.id.fragment_container, toFragment, TAG + stepIndex);
        }
        showFragment(stepIndex);
        transaction.commit();
    }

    /**
     * Commits one transaction per child, showing only stepIndex and hiding the rest.
     * mCurrentStepIndex is updated after the loop, so every transaction gets its animation from
     * the previous index.
     */
    private void showFragment(int stepIndex) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fg = mFragments.get(i);

            FragmentTransaction transaction = getFragmentTransaction(stepIndex);

            if (stepIndex == i) {
                transaction.show(fg);
            } else {
                transaction.hide(fg);
            }

            transaction.commit();
        }

        mCurrentStepIndex = stepIndex;
    }

    /**
     * A target to the right of the current index slides in from the right; an equal or lower one
     * slides in from the left. For example, from 3 to 1 gives left-in and right-out.
     */
    private FragmentTransaction getFragmentTransaction(int stepIndex) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (stepIndex > mCurrentStepIndex) {
            transaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {
            transaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }

        return transaction;
    }


    @Override
    public void onSingleTaskChanged(String taskId) {
        // Forwarded to all four children whether or not they are shown, so hidden lists stay
        // current too.
        for (HomeinnsTaskFragment fragment : mFragments) {
            fragment.onSingleTaskChanged(taskId);
        }
    }

    @Override
    public void onSingleTaskConfigChanged(boolean isTop, boolean inAdvertisement,
                                          int newPosition, String stid) {
        for (HomeinnsTaskFragment fragment : mFragments) {
            fragment.onSingleTaskConfigChanged(isTop, inAdvertisement, newPosition, stid);
        }
    }

    @Override
    public void onCollectTaskChanged(String stid) {
        for (HomeinnsTaskFragment fragment : mFragments) {
            fragment.onCollectTaskChanged(stid);
        }
    }

    /**
     * Set by gotoFirstTab and cleared by the next setUserVisibleHint(true) while tab 0 is current.
     */
    private boolean mIsJumpFromHome = false;

    /**
     * Switches to tab 0 and scrolls its list to index. The flag makes the next visibility callback
     * skip checkRefresh.
     */
    public void gotoFirstTab(int index) {
        changeTabs(0);

        mFragments.get(0).scrollTo(index);

        mIsJumpFromHome = true;
    }

    /**
     * Same as the other overload, but headSize is passed on to scrollTo together with the index.
     */
    public void gotoFirstTab(int headSize, int index) {
        changeTabs(0);

        mFragments.get(0).scrollTo(headSize, index);

        mIsJumpFromHome = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e("滚动", "setUserVisibleHint isVisibleToUser " + isVisibleToUser + " mCurrentStepIndex " + mCurrentStepIndex);

        // The isEmpty check covers a call that arrives before onCreate has filled mFragments.
        // Example: after gotoFirstTab the flag is true, so the refresh is skipped and the flag is
        // cleared; the next time the tab becomes visible, checkRefresh runs.
        if (isVisibleToUser && mCurrentStepIndex == 0 && !mFragments.isEmpty()) {
            if (!mIsJumpFromHome) {
                mFragments.get(0).checkRefresh();
            }

            mIsJumpFromHome = false;
        }
    }
}
