/*
 * Switches fragments in one container when the user checks a button in a RadioGroup, with the i-th
 * child button matching the i-th fragment. The constructor checks button 0 and adds fragment 0
 * before it registers itself as listener, so the first tab opens without a permission check. Each
 * later check runs onCheckedChanged, which tests Preferences flags for tabs 0 to 3 and puts the
 * previous button back when a test fails. When a test passes, it pauses the old fragment, adds or
 * resumes the new one, and shows only that one through showTabFragment. mCurrentTabIndex is the
 * state these steps share.
 */
package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrano.utils.Preferences;

import ralrano.core.R;

import java.util.List;

public class TabhostFragmentAdapter implements RadioGroup.OnCheckedChangeListener {
	/*定义接口,方便activity中实现逻辑控制*/
	public interface OnTabCheckChangedListener{
		void onTabCheckChanged(RadioGroup group, int checkedId, int checkIndex);
	}
	
	public interface OnExtraTabCheckedListener{
		void onExtraTabChecked(RadioGroup group, int checkedId, int checkedIndex);
	}
	
	private List<Fragment> mFragments;  //fragment列表
	private RadioGroup mRadioGroup;     //底部导航RadioGroup控件
	private int mFragmentContentId;     //fragment容器id
	private FragmentActivity mFragmentAct;
	/**
	 * Starts at 0 to match the fragment added by the constructor, and is changed only in
	 * showTabFragment.
	 */
	private int mCurrentTabIndex;     //当前tab index
	
	/**
	 * 构造函数
	 * fragmentAct处理事物的Activity
	 * fragments对应tab下上个Fragment列表
	 * fragmentContentId gbhFragmentContainer实例id
	 * tabs对应底部导航tab控件RadioGroup
	 */
	public TabhostFragmentAdapter(FragmentActivity fragmentAct, List<Fragment> fragments, int fragmentContentId, RadioGroup tabs) {
		mFragments = fragments;
		mRadioGroup = tabs;
		mFragmentAct = fragmentAct;
		mFragmentContentId = fragmentContentId;
		
		((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);                                       //初始化为选择tab的第一个
		FragmentTransaction ft = fragmentAct.getSupportFragmentManager().beginTransaction();     //开启一个事物，用于动态添加Fragment
		ft.add(fragmentContentId, fragments.get(0));                                                     //初始化为选择tab的第一个
		ft.commit();                                                                                     //提交事物
		// Registered last so that checking button 0 above does not run the permission test.
		mRadioGroup.setOnCheckedChangeListener(this);                                            //设置tab选中监听事件
	}
	
	//手动设置一个被选中的radiobutton, 并显示其相对应的fragment
	public void setSelectFragmentIndex(int checkIndex){
		((RadioButton)mRadioGroup.getChildAt(checkIndex)).setChecked(true);
	}
	
	/**
	 * The loop finds the checked button's index by matching ids. The fragment switch happens only
	 * when that index differs from mCurrentTabIndex, so checking the current button again does
	 * nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			if (mRadioGroup.getChildAt(i).getId() == checkedId) {
				//先判断所要进入的tab权限
				switch (i) {
				case 0:
					// When the flag is false, the clicked button is unchecked and the previous one
					// is checked again, which fires this listener for the previous id. A toast
					// then explains the refusal.
					if(!Preferences.getBoolean("creat_permisson", false)){
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
						((RadioButton)mRadioGroup.getChildAt(mCurrentTabIndex)).setChecked(true);
						Toast.makeText(mFragmentAct, R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 1:
					if(!Preferences.getBoolean("check_repord_permisson", false)){
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
						((RadioButton)mRadioGroup.getChildAt(mCurrentTabIndex)).setChecked(true);
						Toast.makeText(mFragmentAct, R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 2:
					// Tab 2 opens with either the member flag or the group flag; it is refused
					// only when both are false.
					if(!Preferences.getBoolean("check_member_permisson", false) && !Preferences.getBoolean("check_group_permisson", false)){
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
						((RadioButton)mRadioGroup.getChildAt(mCurrentTabIndex)).setChecked(true);
						Toast.makeText(mFragmentAct, R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 3:
					if(!Preferences.getBoolean("check_material_permisson", false)){
						((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
						((RadioButton)mRadioGroup.getChildAt(mCurrentTabIndex)).setChecked(true);
						Toast.makeText(mFragmentAct, R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
				
				
				// Buttons past index 3 have no case above and reach this step without a check.
				if(i != mCurrentTabIndex){
					Fragment fragment = mFragments.get(i);           //获取点击tab对应的fragment
					FragmentTransaction ft = obtainFragmentTransaction(i); //获取一个Fragment处理事物
					// Must run before showTabFragment, which moves mCurrentTabIndex to the new tab
					// and would make this pause the wrong fragment.
					getCurrentFragment().onPause();                  //暂停当前tab
					
					// A fragment that is already added only gets onResume called directly. A new
					// one is added in this transaction, which is committed after the show and hide
					// transactions.
					if (fragment.isAdded()) {
						fragment.onResume();                         // 启动目标tab的onResume()
					} else {
						ft.add(mFragmentContentId, fragment);                  // 添加一个新的Fragment
					}
					showTabFragment(i);
					
					ft.commit();                         // 提交同一Fragment处理事物
				}
			}
		}
	}
	
	/**
	 * Commits one transaction per fragment. mCurrentTabIndex is set only after the loop, so every
	 * transaction uses the same animation direction.
	 */
	private void showTabFragment(int index){  //将除了index以外的其它fragment都隐藏
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(index);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		this.mCurrentTabIndex = index;
	}
	
	/**
	 * Moving right, for example from tab 1 to tab 3, uses the right-in and left-out animations;
	 * moving left, or staying on the same index, uses the mirror pair.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {    // 获取一个带动画的Fragment处理事物
		FragmentTransaction ft = mFragmentAct.getSupportFragmentManager().beginTransaction();
		// 设置自定义动画
		if (index > mCurrentTabIndex) {
			ft.setCustomAnimations(com.ralrano.phone.R.anim.v4_anim_right_in_3s,com.ralrano.phone.R.anim.v4_anim_left_out_3s);
		} else {
			ft.setCustomAnimations(com.ralrano.phone.R.anim.v4_anim_left_in_3s,com.ralrano.phone.R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}
	
	public int getCurrentTab() {
		return mCurrentTabIndex;
	}
	
	/**
	 * Reads mCurrentTabIndex, so before showTabFragment runs it returns the tab being left.
	 */
	public Fragment getCurrentFragment() {        //暴露一个获取当前目标Fragment接口方法
		return mFragments.get(mCurrentTabIndex);
	}
}
