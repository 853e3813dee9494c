/*
 * Shows the questions of the exam being built in a drag-sortable list and writes the new order
 * back to the exam pager. On start it reads the running SuperCreateExamPager through its static
 * mContext. It pairs each of that pager's fragments with the fragment's question text and feeds
 * the pairs to the sort adapter. Dragging reorders the adapter's list in place. Only the left
 * title button copies that order back into the pager's fragment list; the system back key leaves
 * without doing so. The right button toggles edit mode.
 */
package com.ralrano.model.admin.create;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralrano.adapters.SuperCreateExamSortListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import ralrano.core.component.dragsortlist.DragSortController;
import ralrano.core.component.dragsortlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SuperCreateExamPreviewPager extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG = "SuperCreateExamPreviewPager";

    //sort view
    private DragSortListView mSortList;
    private DragSortController mSortController;
    private SuperCreateExamSortListAdapter mSortAdapter;
    private List<SuperCreateEntity> mListDatas = new ArrayList<SuperCreateEntity>();

    // title view
    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;

    //root
    private SuperCreateExamPager mRootPager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_exam_preview_pager);
        if (SuperCreateExamPager.mContext != null) {
            mRootPager = (SuperCreateExamPager) SuperCreateExamPager.mContext;
        }
        initViews();
    }

    /**
     * 启动初始化
     */
    private void initViews() {
        mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        mSortList = (DragSortListView) findViewById(R.id.survey_sort_list);
        this.mSortController = new DragSortController(mSortList);
        this.mSortController.setDragHandleId(R.id.item_sort_icon);
        this.mSortController.setRemoveEnabled(false);
        this.mSortController.setSortEnabled(true);
        this.mSortController.setBackgroundColor(Color.TRANSPARENT);
        // Drags start only from the item_sort_icon handle view, and swipe removal is off, so the
        // list can be reordered but not shortened here.
        this.mSortController.setDragInitMode(1);
        mSortList.setFloatViewManager(this.mSortController);
        mSortList.setOnTouchListener(this.mSortController);
        mSortList.setDragEnabled(true);
        mSortList.setDropListener(onDrop);
        /*装载题目*/
        try {
            if (mRootPager != null) {
                List<Fragment> fragments = mRootPager.getFragments();
                // A null fragment list returns before the adapter and click listeners are set,
                // leaving the title buttons without handlers.
                if (fragments == null) return;
                if (mListDatas == null) {
                    mListDatas = new ArrayList<SuperCreateEntity>();
                }
                mListDatas.clear();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    // Each fragment is cast to SuperCreateExamEditFragment. A fragment of another
                    // type throws, and the catch keeps the entries built before it.
                    String content = ((SuperCreateExamEditFragment) fragment).getQuestionContent();
                    SuperCreateEntity entity = new SuperCreateEntity(content, fragment);
                    mListDatas.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSortAdapter = new SuperCreateExamSortListAdapter(this, mListDatas);
        mSortList.setAdapter(mSortAdapter);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) return;
        if (v == mTitleLeftBtn) {// 返回
            try {
                // The pager's own list object is cleared and refilled in sorted order, so the
                // pager sees the new order through the reference it already holds.
                List<Fragment> fragments = mRootPager.getFragments();
                fragments.clear();
                for (int i = 0; i < mListDatas.size(); i++) {
                    fragments.add(mListDatas.get(i).getFragment());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                    R.anim.v4_anim_right_out_3s);
        } else if (v == mTitleRightBtn) { // mode 切换
            // Entering edit mode switches the label to complete, disables the left button and
            // enables dragging. Leaving edit mode reverses all three.
            boolean editable = mSortAdapter.getEditable();
            mSortAdapter.setEditale(!editable);
            mTitleRightBtn.setText(editable ? ralrano.core.R.string.survey_edit
                    : ralrano.core.R.string.survey_complete);
            mTitleLeftBtn.setEnabled(editable);
            mSortList.setDragEnabled(!editable);
        }
    }

    /*拖拽排序监听*/
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Removing and then inserting at the target index moves one item. For example,
            // dropping from 0 to 2 in A, B, C gives B, C, A.
            if (from != to) {
                SuperCreateEntity item = mSortAdapter.getItem(from);
                mSortAdapter.remove(item);
                mSortAdapter.insert(item, to);
            }
        }
    };
}
