/*
 * Hosts a course fragment and a Q&A fragment for one class in a single container, switched by two
 * toggle buttons that act as a pair of tabs. onCreate reads the ids and name from the launch
 * Intent and reuses fragments restored under the "course" and "qa" tags. It creates any that are
 * missing, but adds only the course fragment at first. switchToFragment adds a fragment on first
 * use, shows it and hides the other, and mCurrentStepIndex records the visible index and sets the
 * slide direction.
 */
package com.ralrano.model.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

public class MPSClassPager extends BaseActivity {

	private TextView mTvTitle;
	private ImageView mBackBtn;
	private ToggleButton mCourseSwitchBtn;
	private ToggleButton mQaSwitchBtn;
	
	private int answer_subject_id;
	private int task_category_id;
	private String name;
	private String icon;

	/**
	 * Index 0 is the course fragment and index 1 the Q&A fragment, matching the tags "course" and
	 * "qa".
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private int mCurrentStepIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_pager);
		
		// Missing extras default to 0 for the ids and null for the name.
		answer_subject_id = getIntent().getIntExtra("answer_subject_id", 0);
		task_category_id = getIntent().getIntExtra("task_category_id", 0);
		name = getIntent().getStringExtra("name");
		icon = getIntent().getStringExtra("icon");
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mCourseSwitchBtn = (ToggleButton) findViewById(R.id.course_switch_btn);
		mQaSwitchBtn = (ToggleButton) findViewById(R.id.qa_switch_btn);
		mTvTitle.setText(name);
		
		// After recreation the FragmentManager has already restored the fragments it had added, so
		// looking them up by tag avoids adding a second copy.
		Fragment course = getSupportFragmentManager().findFragmentByTag("course");
		Fragment qa = getSupportFragmentManager().findFragmentByTag("qa");
		mFragments.add(course != null ? course : MPSClassCourseFragment.newInstance(task_category_id));
		mFragments.add(qa != null ? qa : MPSClassQAFragment.newInstance(answer_subject_id));
		
		// The Q&A fragment is not added here; switchToFragment adds it when it is first selected.
		if (course == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			transaction.add(R.id.class_container, mFragments.get(0), "course");
			transaction.commitAllowingStateLoss();
		}
		// A restored Q&A fragment that was showing makes index 1 current, so the buttons below
		// match what is on screen.
		if (qa != null && qa.isAdded() && !qa.isHidden()) {
			mCurrentStepIndex = 1;
		}
		
		// These are set before any listener is attached, so they do not trigger a switch.
		mCourseSwitchBtn.setChecked(mCurrentStepIndex == 0);
		mQaSwitchBtn.setChecked(mCurrentStepIndex == 1);
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCourseSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Selecting course unchecks Q&A; the Q&A listener then sees false with course
				// checked and does nothing, and the view switches to index 0.
				if (isChecked) {
					mQaSwitchBtn.setChecked(false);
					mCourseSwitchBtn.setChecked(true);
					switchToFragment(0);
				} else {
					// Tapping the button that is already checked would leave both unchecked, so it
					// is rechecked. The recheck re-enters this listener with true and calls
					// switchToFragment(0) on the fragment already shown.
					if (!mQaSwitchBtn.isChecked()) {
						mCourseSwitchBtn.setChecked(true);
					}
				}
			}
		});
		
		mQaSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mQaSwitchBtn.setChecked(true);
					mCourseSwitchBtn.setChecked(false);
					switchToFragment(1);
				} else {
					// The same rule for the Q&A button keeps one of the two checked at all times.
					if (!mCourseSwitchBtn.isChecked()) {
						mQaSwitchBtn.setChecked(true);
					}
				}
			}
		});
	}
	
	public void switchToFragment(int index) {
		Fragment newFragment = null;

		// 切换至新的Frament
		newFragment = mFragments.get(index);
		// The transaction is made while mCurrentStepIndex still holds the old index, so the
		// animation direction compares the new index with the old one.
		FragmentTransaction fragmentTransaction = getFragmentTransaction(index);

		// 将当前显示Fragment置为隐藏状态
		Fragment currentFragment = mFragments.get(mCurrentStepIndex);
		// onPause and onResume are called directly on the fragments, apart from the
		// FragmentManager's own lifecycle calls.
		currentFragment.onPause();

		// 若新Frament曾被添加过,则直接显示
		if (newFragment.isAdded()) {
			newFragment.onResume();

			// 若新Fragment未被添加过,则添加
		} else {
			// A first-time add uses the tag that onCreate looks up, so the fragment is found again
			// after recreation.
			fragmentTransaction.add( R.id.class_container, newFragment, index == 0 ? "course" : "qa");
		}

		// showFragment commits its show and hide transactions first; this transaction, with any
		// add, is committed after them.
		showFragment(index);
		fragmentTransaction.commit();
	}

	// 改变当前显示的fragment
	private void showFragment(int curStep) {
		// Each fragment gets its own transaction and commit. Each of those transactions takes its
		// animation from curStep against the old index, because mCurrentStepIndex changes only
		// after the loop.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			FragmentTransaction fragmentTransaction = getFragmentTransaction(curStep);

			// 显示当前所需fragment
			if (curStep == i) {
				fragmentTransaction.show(fragment);

				// 隐藏其他fragment
			} else {
				fragmentTransaction.hide(fragment);
			}
			fragmentTransaction.commit();
		}

		mCurrentStepIndex = curStep;
	}

	private FragmentTransaction getFragmentTransaction(int index) {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 根据步骤的跳转大小判断动画效果，比如如果是往前跳转，向左侧出入。
		if (index > mCurrentStepIndex) {
			mFragmentTransaction.setCustomAnimations(
					R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
		} else {
			mFragmentTransaction.setCustomAnimations(
					R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
		}
		return mFragmentTransaction;
	}
	
	/**
	 * Starts the activity with extras stored under the same keys that onCreate reads back.
	 */
	public static void open(Context context, int answer_subject_id, int task_category_id, String name, String icon) {
		Intent intent = new Intent(context, MPSClassPager.class);
		intent.putExtra("answer_subject_id", answer_subject_id);
		intent.putExtra("task_category_id", task_category_id);
		intent.putExtra("name", name);
		intent.putExtra("icon", icon);
		
		context.startActivity(intent);
	}
}
