/*
 * Hosts two tab fragments in one container, "mine" at index 0 and "find" at index 1, and switches
 * between them with two toggle buttons that behave as a pair. onCreate reads the intent flags,
 * clears any fragments the manager already holds, adds the mine fragment, and then sets the
 * toggles. Each toggle's listener calls switchToFragment, which pauses the outgoing fragment and
 * adds or resumes the target. showFragment then shows the target, hides the other and records
 * mCurrentStepIndex, which getFragmentTransaction compares against to pick the slide direction.
 * The title buttons either close the screen or open the question-sending screen.
 */
package com.ralrano.model.zhiliao;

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
import java.util.Iterator;
import java.util.List;

public class MPSQAPager extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys: the two tab flags and OPEN_DETAIL are booleans, and OPEN_DETAIL_ID is an
     * int that is forwarded to the detail screen as "dataid".
     */
    public static final String OPEN_FIND_TAB = "open_find_tab";
    public static final String OPEN_MINE_TAB = "open_mine_tab";
    public static final String OPEN_DETAIL = "open_detail";
    public static final String OPEN_DETAIL_ID = "open_detail_id";


	// 我的，找错篇两个 frg fragment
	private MPSQAMineFragment mMineFragment = null;
	private MPSQAFindFragment mFindFragment = null;
	// 每个フラグメント的集合
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Index in mFragments of the fragment on screen; it starts at 0 (mine).
	 */
	private int mCurrentStepIndex = 0;

	private ImageView mTitleBackBtn;
	private TextView mTitleRightBtn;

	private boolean mDisplayFindTab;
	private boolean mDisplayMineTab;

	private ToggleButton mMineSwitchBtn;
	private ToggleButton mFindSwitchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qa_pager);

        mDisplayFindTab = this.getIntent().getBooleanExtra(OPEN_FIND_TAB, false);
        mDisplayMineTab = this.getIntent().getBooleanExtra(OPEN_MINE_TAB, false);

		mTitleBackBtn =(ImageView) findViewById(R.id.task_title_left_back_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		
		mTitleBackBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		
		mMineSwitchBtn = (ToggleButton)findViewById(R.id.mine_switch_btn);
		mFindSwitchBtn = (ToggleButton)findViewById(R.id.find_switch_btn);

		// Checking one toggle unchecks the other and switches fragments, so the two behave like
		// radio buttons. The setChecked calls re-enter these listeners: tapping find unchecks
		// mine, and mine's listener sees find already checked and does nothing.
		mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					mFindSwitchBtn.setChecked(false);
					mMineSwitchBtn.setChecked(true);
					switchToFragment(0);
				}else{
					// Re-checks mine when the user taps it off while find is also unchecked, so
					// one tab always stays selected.
					if(!mFindSwitchBtn.isChecked()){
						mMineSwitchBtn.setChecked(true);
					}
				}
				
			 }

		});
		mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					mFindSwitchBtn.setChecked(true);
					mMineSwitchBtn.setChecked(false);
					switchToFragment(1);
				}else{
					if(!mMineSwitchBtn.isChecked()){
						mFindSwitchBtn.setChecked(true);
					}
				}
				
			 }

		});


		// 初始化 フラグメント对象
		mMineFragment = new MPSQAMineFragment();
		mFindFragment = new MPSQAFindFragment();
		mFragments.add(mMineFragment);
		mFragments.add(mFindFragment);
		// 先移除再添加
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null && fragmentList.size() > 0) {
			Iterator<Fragment> iterator = fragmentList.iterator();
			while (iterator.hasNext()) {
				ft.remove(iterator.next());
			}
		}
    	

        // Only the mine fragment is added here; the find fragment is added later by
        // switchToFragment. executePendingTransactions runs the commit at once, so the mine
        // fragment already reports isAdded when the toggle listeners below switch to it.
        ft.add(R.id.tab_task_content_container, mMineFragment);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // 默认的选中项
		if(mDisplayMineTab){
			mMineSwitchBtn.setChecked(true);
			mFindSwitchBtn.setChecked(false);
		}else if(mDisplayFindTab){
			mMineSwitchBtn.setChecked(false);
			mFindSwitchBtn.setChecked(true);
		} else{
			mMineSwitchBtn.setChecked(true);
			mFindSwitchBtn.setChecked(false);
		}

		 // Opens the detail screen on top of this one; the id falls back to 0 when the extra is
		 // absent.
		 if(getIntent().getBooleanExtra(OPEN_DETAIL, false)){
			 int dataId = getIntent().getIntExtra(OPEN_DETAIL_ID, 0);
			 Intent intent = new Intent(this, MPSZhiLiaoDetailPager.class);
			 intent.putExtra("dataid", dataId);
			 startActivity(intent);
		 }
	}


    /**
     * 切换 fragment
     * 
     * @param position
     */
    public void switchToFragment(final int position) {
        Fragment targetFragment = mFragments.get(position);
        FragmentTransaction ft = getFragmentTransaction(position);

        // The fragment's own callbacks are called directly because show and hide leave a
        // fragment's lifecycle state unchanged.
        mFragments.get(mCurrentStepIndex).onPause();

        if (targetFragment.isAdded()) {
            targetFragment.onResume();
        } else {
            ft.add(R.id.tab_task_content_container, targetFragment);
        }
        showFragment(position);
        ft.commit();

    }

    /**
     * 切换 fragment
     * 
     * @param position
     */
    private void showFragment(int position) {
        // Every fragment gets its own transaction: the one at position is shown and all others are
        // hidden. mCurrentStepIndex is updated only after the loop, so each animation still
        // compares against the old index.
        for (int i = 0; i < mFragments.size(); i++) {
        	  Fragment fragment = mFragments.get(i);
	        FragmentTransaction ft = getFragmentTransaction(position);

	        if (position == i) {
	            ft.show(fragment);
	        } else {
	            ft.hide(fragment);
	        }
	        ft.commit();
        }
        mCurrentStepIndex = position;
    }

    /**
     * FragmentTransaction
     * 
     * @return
     */
    private FragmentTransaction getFragmentTransaction(int position) {
        // For example, going from 0 to 1 slides the new fragment in from the right and the old one
        // out to the left. An equal or lower index uses the mirrored animations.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (position > mCurrentStepIndex) {
            ft.setCustomAnimations(R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_left_out_3s);
        } else {
            ft.setCustomAnimations(R.anim.v4_anim_left_in_3s,
                    R.anim.v4_anim_right_out_3s);
        }
        return ft;
    }

    // ------------------------------------------------------------

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Used by both the system back key and the title back button, so both exits play the same
     * animation.
     */
    public void finishActivity(){
    	finish();
    	overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,R.anim.v4_anim_right_out_3s);
    }

	@Override
	public void onClick(View v) {
		if (v == mTitleBackBtn) {
			finishActivity();
		} else if(v == mTitleRightBtn){
			Intent intent = new Intent(this,MPSSendQuestionPager.class);
			startActivity(intent);
			// 切换动画
			overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}
}
