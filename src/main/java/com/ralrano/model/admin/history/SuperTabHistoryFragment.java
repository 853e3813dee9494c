/*
 * Hosts the history tab: a ViewPager with the task history fragment at position 0 and the tool
 * history fragment at position 1, switched by two toggle buttons that are kept mutually exclusive.
 * The toggles and the pager drive each other: checking a toggle moves the pager, and selecting a
 * page re-checks the toggles. Builds for certain package constants hide both toggles and show a
 * single task button instead. The starting page is chosen from two permission flags stored in
 * Preferences.
 */
package com.ralrano.model.admin.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ralrano.adapters.QATabFragmentAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class SuperTabHistoryFragment extends Fragment {
	public static final String TAG = "SuperTabHistoryFragment";

    private ToggleButton mTaskSwitchBtn;
    private ToggleButton mToolSwitchBtn;
    private ViewPager mViewPager;
    private Button mTaskBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the inflated root are not applied against
        // the container.
        return inflater.inflate(R.layout.v4_super_tab_history_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks views up through getView(), which is only set after onCreateView
        // returns, so it runs here and not in onCreate.
        initViews();
    }

    private void initViews() {

        mTaskSwitchBtn = (ToggleButton) getView().findViewById(R.id.super_record_task_switch_btn);
        mToolSwitchBtn = (ToggleButton) getView().findViewById(R.id.super_record_tool_switch_btn);
        mViewPager = (ViewPager) getView().findViewById(R.id.super_record_viewpager);
        mTaskBtn = (Button) getView().findViewById(R.id.super_record_task_btn);
        // 部分OEM包只显示任务按钮
        if (AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE) ||
                AppConfig.getPackage().endsWith(AppConfig.LZ_PACKAGE) ||
                AppConfig.getPackage().endsWith(AppConfig.ZJ_PACKAGE)) {
            mTaskSwitchBtn.setVisibility(View.GONE);
            mToolSwitchBtn.setVisibility(View.GONE);
            mTaskBtn.setVisibility(View.VISIBLE);
        }

        // The order fixes the page indexes, 0 for task and 1 for tool, which the toggle listeners
        // and onPageSelected rely on.
        List<Fragment> datas = new ArrayList<Fragment>();
        Fragment fragment1 = Fragment.instantiate(getActivity(), SuperHistoryTaskFragment.class.getCanonicalName());
        Fragment fragment2 = Fragment.instantiate(getActivity(), SuperHistoryToolFragment.class.getCanonicalName());

        datas.add(fragment1);
        datas.add(fragment2);

        QATabFragmentAdapter mViewPageManageAdapter = new QATabFragmentAdapter(
                getChildFragmentManager(), datas);
        mViewPager.setAdapter(mViewPageManageAdapter);

        // 仅有群组权限时默认进入工具页面
        if (Preferences.getBoolean("check_member_permisson", false)) {
            // Member permission wins when both flags are set. When neither is set, the pager stays
            // on page 0 and the toggles keep their layout states.
            mViewPager.setCurrentItem(0);
        } else if (Preferences.getBoolean("check_group_permisson", false)) {
            mViewPager.setCurrentItem(1);
            // The listeners are not attached yet, so these setChecked calls trigger no page
            // change.
            mToolSwitchBtn.setChecked(true);
            mTaskSwitchBtn.setChecked(false);
        }

        // switch button listener
        mTaskSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the tool toggle fires its listener with false, but the task toggle is
                // already checked, so that listener does nothing.
                if (isChecked) {
                    mToolSwitchBtn.setChecked(false);
                    mTaskSwitchBtn.setChecked(true);
                    mViewPager.setCurrentItem(0);
                } else {
                    // If both toggles would end up off, the task toggle is re-checked, so tapping
                    // the checked toggle cannot clear it and one toggle is always on.
                    if(!mToolSwitchBtn.isChecked())
                        mTaskSwitchBtn.setChecked(true);
                }
            }
        });

        mToolSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mToolSwitchBtn.setChecked(true);
                    mTaskSwitchBtn.setChecked(false);
                    // Mirrors the task toggle: checking tool shows page 1, and the tool toggle
                    // cannot be left unchecked alone.
                    mViewPager.setCurrentItem(1);
                } else {
                    if (!mTaskSwitchBtn.isChecked())
                        mToolSwitchBtn.setChecked(true);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the toggles, whose listeners then call setCurrentItem with the
                // page already shown.
                if (position == 0) {
                    mTaskSwitchBtn.setChecked(true);
                    mToolSwitchBtn.setChecked(false);
                } else if (position == 1) {
                    mTaskSwitchBtn.setChecked(false);
                    mToolSwitchBtn.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

}
