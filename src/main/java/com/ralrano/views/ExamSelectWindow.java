/*
 * Shows a focusable popup grid with one cell per label; each cell's background shows whether the
 * QuestionEntity at the same position in mList is marked done. Labels come in through the
 * constructor and entities through setListDataChange, and the two lists are matched by index. A
 * tap reports only the position to the OnPopItemClickListener.
 */
package com.ralrano.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.QuestionEntity;

import java.util.ArrayList;
import java.util.List;

public class ExamSelectWindow extends PopupWindow {

	private int mWidth;
	private int mHeight;
	private GridView mPopList;
	private PopListAdapter mListAdapter;
	private Context mContext;
	private OnPopItemClickListener listener;
	private List<String> mListData;
	private ArrayList<QuestionEntity> mList;

	public void setSelectedPosition(int position) {
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the entity list and redraws the grid, so cell states follow the new done flags.
	 */
	public void setListDataChange(ArrayList<QuestionEntity> list) {
		this.mList = list;
		mListAdapter.notifyDataSetChanged();
	}

	public ExamSelectWindow(Context context, List<String> items, OnPopItemClickListener listener) {
		super(context);
		mContext = context;
		this.mListData = items;
		this.listener = listener;
		initWindow();
		initViews();
	}

	private void initWindow() {

		// The cast needs an Activity context; the popup is 30 pixels narrower than the screen, and
		// its height comes from a dimension resource.
		mWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 30;
		mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.exam_pop_window_height);

		View view = LayoutInflater.from(mContext).inflate(R.layout.exam_pop_window, null);

		this.setContentView(view);
		this.setWidth(mWidth);
		this.setHeight(mHeight);
		// Focusable, so the popup takes touches and key events while it is shown.
		this.setFocusable(true);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_v4_exam_pop_bg));
	}

	private void initViews() {

		mPopList = (GridView) getContentView().findViewById(R.id.exam_pop_gird);
		mListAdapter = new PopListAdapter(mContext, mListData);
		mPopList.setAdapter(mListAdapter);
		mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (listener != null) {
					listener.onPopItemClick(position);
				}
			}
		});
	}

	class ViewHolder {
		TextView examText;
	}

	class PopListAdapter extends ArrayAdapter<String> {
		public PopListAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			// mList must be set and hold an entry for every label position before the grid draws a
			// cell.
			QuestionEntity questionEntity = mList.get(position);

			View view = convertView;
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				view = LayoutInflater.from(mContext).inflate(R.layout.exam_pop_window_item, null);

				viewHolder.examText = (TextView) view.findViewById(R.id.exam_pop_list_text);
			
				view.setTag(viewHolder);
			} else {
				// A recycled cell already has its holder as a tag, so the TextView is reused
				// without another lookup.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.examText.setText(item);
		
			if (questionEntity.isIfHasDo()) {
				viewHolder.examText.setBackgroundResource(R.drawable.ic_v4_exam_subject_completed);
			} else {
				viewHolder.examText.setBackgroundResource(R.drawable.ic_v4_exam_subject_undo);
			}

			return view;
		}
		
	}

	public interface OnPopItemClickListener {
		void onPopItemClick(int position);
	}
}
