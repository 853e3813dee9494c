/*
 * Adapter that backs a DragGridView with a list of UGTDragEntity shared with its caller, drawing
 * the last entry as an add button and the others as numbered pages. It keeps the checked page, the
 * cell hidden during a drag and a delete-mode flag, and each setter redraws through
 * notifyDataSetChanged. The grid calls reorderItems, setHideItem and removeItem through
 * DragGridBaseAdapter, and these change the shared list in place.
 */
package com.ralrano.model.ugt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.phone.R;

import ralrano.core.component.draggridview.DragGridBaseAdapter;
import ralrano.core.component.draggridview.DragGridView;

import java.util.Collections;
import java.util.List;

public class UGTDragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	/**
	 * Same list object the caller holds, so reordering and removal here are visible to the caller.
	 */
	private List<UGTDragEntity> mDragItems;
	private Context mContext;
	private DragGridView mDragView;
	/**
	 * -1 means no cell is hidden; otherwise that position is drawn invisible, leaving an empty
	 * slot.
	 */
	private int mHidePosition = -1;
	private boolean mIsDeleteMode;
	/**
	 * Starts at 0, the first entry; getCheckedFragment indexes the list with it.
	 */
	private int mCheckedPosition;
	
	public UGTDragAdapter(Context context, List<UGTDragEntity> items, DragGridView dragView) {
		mContext = context;
		mDragItems = items;
		mDragView = dragView;
	}
	
	public void toggleDeleteMode() {
		mIsDeleteMode = !mIsDeleteMode;
		notifyDataSetChanged();
	}
	
	public boolean isInDelelteMode() {
		return mIsDeleteMode;
	}
	
	public void setCheckedPosition(int position) {
		mCheckedPosition = position;
		notifyDataSetChanged();
	}
	
	public int getCheckedPosition() {
		return mCheckedPosition;
	}
	
	public UGTRightFragment getCheckedFragment() {
		return mDragItems.get(mCheckedPosition).getFragment();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDragItems == null ? 0 : mDragItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDragItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every position and convertView is ignored, so no state
		// carries over from a recycled cell.
		View view = View.inflate(mContext, R.layout.ugt_drag_item, null);
		RelativeLayout backgroundLayout = (RelativeLayout) view.findViewById(R.id.drag_root_view);
		ImageView imageView = (ImageView) view.findViewById(R.id.drag_item_image);
		ImageView deleteBtn = (ImageView) view.findViewById(R.id.drag_item_delete_btn);
		TextView digitView = (TextView) view.findViewById(R.id.drag_item_digit);
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The last position is the add cell: no number, no delete button, the add image, and never
		// the checked background.
		if (position == getCount() - 1) {
			// last item
			deleteBtn.setVisibility(View.GONE);
			digitView.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.ugt_item_add_btn);
		} else {
			// others item
			deleteBtn.setVisibility(mIsDeleteMode ? View.VISIBLE : View.GONE);
			digitView.setVisibility(View.VISIBLE);
			// Numbers are 1-based: position 0 shows 1.
			digitView.setText(position + 1 + "");
			if (position == mCheckedPosition) {
				backgroundLayout.setBackgroundResource(R.drawable.ugt_drag_item_checked_bg);
			} else {
				backgroundLayout.setBackgroundResource(R.drawable.ugt_drag_item_normal_bg);
			}
		}
		
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Moves the item with adjacent swaps so the items in between shift one slot; e.g. old 0,
		// new 2 on [A, B, C] gives [B, A, C], then [B, C, A].
		UGTDragEntity temp = mDragItems.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mDragItems, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mDragItems, i, i - 1);
			}
		}
		
		mDragItems.set(newPosition, temp);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void removeItem(int removePosition) {
		// Removes from the shared list and redraws.
		mDragItems.remove(removePosition);
		notifyDataSetChanged();
	}

	@Override
	public int getItemsCount() {
		return mDragItems.size();
	}

}
