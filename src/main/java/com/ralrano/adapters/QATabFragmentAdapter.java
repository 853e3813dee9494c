/*
 * Feeds a ViewPager from a replaceable list of fragments, removing the old ones from the
 * FragmentManager before swapping in the new list.
 */
package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class QATabFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private FragmentManager fm;
	
	public QATabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		this.fm = fm;
	}
	
	/**
	 * set fragments
	 * @param fragments
	 */
	public void setFragments(List<Fragment> fragments){
		if (fragments == null) {
			return;
		}
		
		try {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:this.fragments){
					ft.remove(f);
				}
				// Removal is committed allowing state loss and executed at once so the old
				// fragments are gone before the pager asks for new ones; an IllegalStateException
				// from the manager is logged and the list is still replaced.
				ft.commitAllowingStateLoss();
				
				fm.executePendingTransactions();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}
	
	/**
	 * return slide fragments
	 * @return
	 */
	public List<Fragment> getFragments(){
		return this.fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
	
	@Override  
	public int getItemPosition(Object object)   
	{   
		// POSITION_NONE makes the pager discard and rebuild every page on each
		// notifyDataSetChanged.
		return POSITION_NONE;   
	}

}
