/*
 * Shows the questions of the survey being built as a drag-sortable list so the user can reorder
 * them. On creation it takes the root SuperCreateSurveyPager from the static
 * SuperCreateSurveyPager.mContext, wraps each of its fragments with that fragment's current
 * question text, and hands the list to the adapter. Dropping a row moves its entity. The left
 * title button writes the resulting order back into the root pager's fragment list in place and
 * closes the screen, while the right button toggles edit mode.
 */
package com.ralrano.model.admin.create;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralrano.adapters.SuperCreateSurveySortListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import ralrano.core.component.dragsortlist.DragSortController;
import ralrano.core.component.dragsortlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SuperCreateSurveyPreviewPager extends BaseActivity implements View.OnClickListener{

	public final static String TAG  = "SuperCreateSurveyPreviewPager";
	
	private List<SuperCreateEntity> mListDatas = new ArrayList<SuperCreateEntity>();
	private DragSortListView mSortList;
	private DragSortController mSortController;
	private SuperCreateSurveySortListAdapter mSortAdapter;
	
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	
	private SuperCreateSurveyPager mRootPager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_survey_preview_pager);
		
		if (SuperCreateSurveyPager.mContext != null) {
			mRootPager = (SuperCreateSurveyPager) SuperCreateSurveyPager.mContext;
		}
		initViews();
	}
	
	private void initViews() {
		mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		
		mSortList = (DragSortListView) findViewById(R.id.survey_sort_list);
		mSortController = new DragSortController(mSortList);
		mSortController.setDragHandleId(R.id.item_sort_icon);
		mSortController.setRemoveEnabled(false);
		mSortController.setSortEnabled(true);
		mSortController.setBackgroundColor(Color.TRANSPARENT);
		mSortController.setDragInitMode(1);
		
		mSortList.setFloatViewManager(mSortController);
		mSortList.setOnTouchListener(mSortController);
		mSortList.setDragEnabled(true);
		mSortList.setDropListener(onDrop);
		
		 // 初始化数据
		try {
			// Without a root pager the list stays empty.
			if (mRootPager != null) {
				List<Fragment> fragments = mRootPager.getFragments();
				if (fragments == null) {
					fragments = new ArrayList<Fragment>();
				}
				if(mListDatas == null) {
					mListDatas = new ArrayList<SuperCreateEntity>();
				}
				mListDatas.clear();
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					// Each fragment is expected to be a SuperCreateSurveyEditFragment. Any other
					// type throws here, and the catch leaves the list holding only the entries
					// built so far.
					SuperCreateSurveyEditFragment createFragment = (SuperCreateSurveyEditFragment) fragment;
					String content = createFragment.getQuestionContent();
					SuperCreateEntity entity = new SuperCreateEntity(content, fragment);
					mListDatas.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		mSortAdapter = new SuperCreateSurveySortListAdapter(this, mListDatas);
		mSortList.setAdapter(mSortAdapter);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// Moves the dragged entity from position from to position to by removing and
			// reinserting it. A drop onto its own slot changes nothing.
			if (from != to) {
				SuperCreateEntity item = mSortAdapter.getItem(from);//get the currently dragged item
				mSortAdapter.remove(item);
				mSortAdapter.insert(item, to);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Closing with back does not copy the new order into the root pager, unlike the left title
		// button.
		this.finish();
		this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			// 此处也要重新排列 Fragment
			try {
				List<Fragment> fragments = mRootPager.getFragments();
				// The root pager's list is cleared and refilled rather than replaced, so the pager
				// sees the new order through the same list object. It holds the same fragments,
				// only reordered.
				fragments.clear();
				for (int i = 0; i < mListDatas.size(); i++) {
					Fragment fragment = mListDatas.get(i).getFragment();
					fragments.add(fragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn){
			// isEditable holds the old mode. Entering edit mode enables dragging, shows the
			// complete label and disables the left button so the order cannot be saved mid-edit.
			// Leaving edit mode reverses all three.
			boolean isEditable = mSortAdapter.getEditable();
			mSortAdapter.setEditale(!isEditable);
			mTitleRightBtn.setText(isEditable ? ralrano.core.R.string.survey_edit : ralrano.core.R.string.survey_complete);
			mSortList.setDragEnabled(!isEditable);
			mTitleLeftBtn.setEnabled(isEditable);
		} 
	}
}
