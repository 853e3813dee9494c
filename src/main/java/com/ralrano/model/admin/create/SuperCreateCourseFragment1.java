/*
 * First page of the course-creation flow: an ordered, drag-sortable list of chapters inside the
 * SuperCreateCoursePager host. On view creation it opens the type picker at once.
 * setTypeWindowIndex, setFileWindowIndex and setSelectedChapters are the public entry points that
 * take a picked index or new chapters and either open the matching editor or append to the list.
 * changeBottomBarLayout switches among four UI states (initial, empty, has data, editing). The
 * title's next button is enabled only while hasEditCompleted holds.
 */
package com.ralrano.model.admin.create;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.adapters.SuperCreateSortListAdapter;
import com.ralrano.model.mobiletask.MobileTaskNewEditPager;
import com.ralrano.modules.SuperChapterEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import ralrano.core.component.dragsortlist.DragSortController;
import ralrano.core.component.dragsortlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SuperCreateCourseFragment1 extends Fragment implements View.OnClickListener {
	public static final String TAG = "SuperCreateCourseFragment1";
	
	// View
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mEmptyTips;
	private LinearLayout mBottomBar;
	private LinearLayout mAddChapterBtn;
	private LinearLayout mEditFinishBtn;
	private LinearLayout mDoubleLayout;
	private LinearLayout mDoubleLayoutEditBtn;
	private LinearLayout mDoubleLayoutAddBtn;
	
	// Sort List
	private DragSortListView mSortList;
	private DragSortController mSortController;
	private SuperCreateSortListAdapter mSortAdapter;
	
	// Data
	private List<SuperChapterEntity> mSortListData = new ArrayList<SuperChapterEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_course_frg1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// State 0 hides the bottom bar with INVISIBLE until the picker's outcome decides between
		// the empty state and the list state.
		changeBottomBarLayout(0);
		Intent intent = new Intent(getActivity(), SuperCreateSelectWindow1.class);
		// The launch goes through the activity, so the result is delivered to the activity's
		// onActivityResult and not this fragment's.
		getActivity().startActivityForResult(intent, SuperCreateCoursePager.SELECT_TYPE_CODE);
	}
	
	protected void initViews() {
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mEmptyTips = (TextView) getView().findViewById(R.id.chapter_empty_tip);
		mEmptyTips.setText(Html.fromHtml(getString(ralrano.core.R.string.super_create_course_empty)));
		
		mBottomBar = (LinearLayout) getView().findViewById(R.id.bottom_bar);
		mAddChapterBtn = (LinearLayout) getView().findViewById(R.id.add_chapter_btn);
		mEditFinishBtn = (LinearLayout) getView().findViewById(R.id.edit_finish_btn);
		mDoubleLayout = (LinearLayout) getView().findViewById(R.id.double_layout);
		mDoubleLayoutEditBtn = (LinearLayout) getView().findViewById(R.id.double_layout_edit_chapter_btn);
		mDoubleLayoutAddBtn = (LinearLayout) getView().findViewById(R.id.double_layout_add_chapter_btn);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mAddChapterBtn.setOnClickListener(this);
		mEditFinishBtn.setOnClickListener(this);
		mDoubleLayoutEditBtn.setOnClickListener(this);
		mDoubleLayoutAddBtn.setOnClickListener(this);
		
		mSortList = (DragSortListView) getView().findViewById(R.id.create_sort_list_view);
		mSortController = new DragSortController(mSortList);
		mSortController.setDragHandleId(R.id.item_sort_icon);
		// Only reordering is allowed; swiping cannot delete chapters, and rows drag only by the
		// item_sort_icon handle.
		mSortController.setRemoveEnabled(false);
		mSortController.setSortEnabled(true);
		mSortController.setBackgroundColor(Color.TRANSPARENT);
		mSortController.setDragInitMode(1);
		mSortList.setFloatViewManager(mSortController);
		mSortList.setOnTouchListener(mSortController);
		mSortList.setDragEnabled(true);
		mSortList.setDropListener(onDrop);
		mSortAdapter = new SuperCreateSortListAdapter(getActivity(), mSortListData,new SuperCreateSortListAdapter.OnListStatusCallback(){

			@Override
			public void onEmptyCallback() {
				mTitleRightBtn.setEnabled(false);
				changeBottomBarLayout(1);
			}

			@Override
			public void onFillCallback() {
				// When rows exist, next is enabled only if every chapter has a non-blank title.
				if (hasEditCompleted()) {
					mTitleRightBtn.setEnabled(true);
				} else {
					mTitleRightBtn.setEnabled(false);
				} 
			}
		});
		mSortList.setAdapter(mSortAdapter);
		
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		// Both title buttons cast the host, so this fragment works only inside
		// SuperCreateCoursePager.
		if (v == mTitleLeftBtn) {
			if (getActivity() == null) {
				return;
			}
			((SuperCreateCoursePager) getActivity()).showGiveupCreateDialog();
		} else if (v == mTitleRightBtn) {
			if (getActivity() == null) {
				return;
			}
			((SuperCreateCoursePager) getActivity()).switchToFragment(1);
			// Moving on leaves edit mode so the list is back in plain state 2 if the user returns
			// to this page.
			mSortAdapter.setEditable(false);
			changeBottomBarLayout(2);
		} else if (v == mAddChapterBtn || v == mDoubleLayoutAddBtn) {
			// At most 8 chapters: with 8 already listed, a toast is shown and the picker is not
			// opened.
			if (mSortListData != null && mSortListData.size() >= 8) {
				GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_course_chapters_max));
				return;
			}
			mEmptyTips.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), SuperCreateSelectWindow1.class);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.SELECT_TYPE_CODE);
		} else if (v == mEditFinishBtn) {
			mSortAdapter.setEditable(false);
			mTitleRightBtn.setEnabled(hasEditCompleted());
			changeBottomBarLayout(2);
		} else if (v == mDoubleLayoutEditBtn) {
			// In edit mode next stays disabled until the edit-finish button re-checks the titles.
			mSortAdapter.setEditable(true);
			mTitleRightBtn.setEnabled(false);
			changeBottomBarLayout(3);
		}
	}
	
	/**
	 * 顶部添加结果
	 */
	public void setTypeWindowIndex(int index) {
		// Indices follow the picker's rows. Index 0 chains into a second picker with
		// SELECT_FILE_CODE. Indices 1 and 3 pass the current chapter count (0 when the list is
		// null). Index 4 restores the bar that state 0 hid.
		if (index == 0) { // 文件
			Intent intent = new Intent(getActivity(), SuperCreateSelectWindow2.class);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.SELECT_FILE_CODE);
		} else if (index == 1) { // 文档
			Intent intent = new Intent(getActivity(), SuperCreateAddMatrialPager.class);
			int currentCount = mSortListData != null ? mSortListData.size() : 0;
			intent.putExtra("current_chapter_count", currentCount);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.MATRIAL_REQUEST_CODE);
		} else if (index == 2) { // 任务
			Intent intent = new Intent(getActivity(), MobileTaskNewEditPager.class);
			intent.putExtra("super_create", true);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.MOBILETASK_REQUEST_CODE);
		} else if (index == 3) { // 文字
			Intent intent = new Intent(getActivity(), SuperCreateAddHtmlPager.class);
			int currentCount = mSortListData != null ? mSortListData.size() : 0;
			intent.putExtra("current_chapter_count", currentCount);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.HTML_REQUEST_CODE);
		} else if (index == 4) { // 取消
			// After a cancel the layout depends on the data, e.g. with no chapters the empty state
			// is shown, with 3 chapters the list state.
			if (mSortListData == null || mSortListData.size() == 0) {
				changeBottomBarLayout(1);
			} else {
				changeBottomBarLayout(2);
			}
		}
	}
	
	/**
	 * 底部添加结果
	 */
	public void setFileWindowIndex(int index) {
		// Index 2 is cancel and restores the layout the same way as index 4 of the type picker.
		if (index == 0) { // 视频
			Intent intent = new Intent(getActivity(), SuperCreateAddVideoPager.class);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.VIDEO_REQUEST_CODE);
		} else if (index == 1) { // PDF
			Intent intent = new Intent(getActivity(), SuperCreateAddPDFPager.class);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.PDF_REQUEST_CODE);
		} else if (index == 2) { // 取消
			if (mSortListData == null || mSortListData.size() == 0) {
				changeBottomBarLayout(1);
			} else {
				changeBottomBarLayout(2);
			}
		}
	}
	
	/**
	 * 添加选中的章节
	 */
	public void setSelectedChapters(List<SuperChapterEntity> chapters) {
		// Null or empty input appends nothing but still refreshes the layout and the next button,
		// so a cancelled editor leaves a consistent screen.
		if (chapters != null && chapters.size() > 0) {
			mSortListData.addAll(chapters);
			mSortAdapter.notifyDataSetChanged();
		}
		if (mSortListData == null || mSortListData.size() == 0) {
			changeBottomBarLayout(1);
		} else {
			changeBottomBarLayout(2);
		}
		
		if (hasEditCompleted()){
			mTitleRightBtn.setEnabled(true);
		} else {
			mTitleRightBtn.setEnabled(false);
		}
	}
	
	/**
	 * Returns false for an empty list, a null entry, or a title that is null or blank after
	 * trimming. For example, titles "Intro" and "  " give false.
	 */
	private boolean hasEditCompleted() {
		try {
			if(mSortListData == null || mSortListData.size() <= 0) {
				return false;
			}
			for (SuperChapterEntity entity: mSortListData ) {
				if(entity == null || entity.getChapterTitle() == null 
						|| GeneralTools.isEmpty(entity.getChapterTitle().trim())) {
					return false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * 获取所有章节信息
	 */
	public List<SuperChapterEntity> getAllChapters() {
		// Returns the live list, not a copy, so changes by the caller show up in this fragment's
		// data.
		return mSortListData;
	}

	/**
	 * 修改底部BarLayout的显示状态
	 */
	public void changeBottomBarLayout(int state) {
		// Any state other than 0 to 3 changes nothing; state 0 uses INVISIBLE so the bar keeps its
		// space in the layout.
		if (state == 0) { // 初始状态
			mEmptyTips.setVisibility(View.GONE);
			mSortList.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.INVISIBLE);
		} else if (state == 1) { // 无数据显示
			mEmptyTips.setVisibility(View.VISIBLE);
			mSortList.setVisibility(View.GONE);
			mBottomBar.setVisibility(View.VISIBLE);
			mAddChapterBtn.setVisibility(View.VISIBLE);
			mEditFinishBtn.setVisibility(View.GONE);
			mDoubleLayout.setVisibility(View.GONE);
		} else if (state == 2) { // 有数据显示
			mEmptyTips.setVisibility(View.GONE);
			mSortList.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			mAddChapterBtn.setVisibility(View.GONE);
			mEditFinishBtn.setVisibility(View.GONE);
			mDoubleLayout.setVisibility(View.VISIBLE);
		} else if (state == 3) { // 编辑显示
			mEmptyTips.setVisibility(View.GONE);
			mSortList.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			mAddChapterBtn.setVisibility(View.GONE);
			mEditFinishBtn.setVisibility(View.VISIBLE);
			mDoubleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 拖动排序监听事件
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop at the same index does nothing. Otherwise the item is taken out and put back
			// at the target index, e.g. dragging A in [A, B, C] from 0 to 2 gives [B, C, A].
			if (from != to) {
				SuperChapterEntity item = mSortAdapter.getItem(from);
				mSortAdapter.remove(item);
				mSortAdapter.insert(item, to);
			}
		}
	};
	
}
