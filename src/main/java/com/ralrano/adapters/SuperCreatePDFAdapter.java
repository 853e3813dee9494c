/*
 * Lists PDF entries with a check icon and allows at most one to be checked at a time. Check flags
 * live in a Boolean list parallel to the items, filled with false by the constructor and indexed
 * by position. Tapping a row unchecks the previously tapped row if it differs, toggles the tapped
 * one, redraws, and reports the new state through OnSelectedListener.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.model.admin.create.SuperCreateAddPDFPager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;
import java.util.List;

public class SuperCreatePDFAdapter extends ArrayAdapter<SuperCreateAddPDFPager.PDFInfo> {
	private Context mContext;
	/**
	 * Index of the last tapped row, or -1 before any tap; it is kept even when that tap unchecked
	 * the row.
	 */
	private int mLastPosition = -1;
	private OnSelectedListener mSelectedListener;
	/**
	 * One flag per item, read by position in getView, so it must hold an entry for every position
	 * the adapter shows.
	 */
	private List<Boolean> mSelectedStatu = new ArrayList<Boolean>();

	public SuperCreatePDFAdapter(Context context, List<SuperCreateAddPDFPager.PDFInfo> objects, OnSelectedListener lsn) {
		super(context, 0, objects);
		mContext = context;
		mSelectedListener = lsn;
		for (int i = 0; i < objects.size(); i++) {
			mSelectedStatu.add(false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		final SuperCreateAddPDFPager.PDFInfo pdfInfo = getItem(position);
		if (convertView == null) {
			h = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_super_create_add_pdf_item, null);
			h.rootView = (RelativeLayout) convertView.findViewById(R.id.root_layout);
			h.pdfCb = (ImageView) convertView.findViewById(R.id.ic_pdf_check);
			h.pdfTitle = (TextView) convertView.findViewById(R.id.tv_pdf_title);
			h.pdfSize = (TextView) convertView.findViewById(R.id.tv_pdf_size);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		boolean checked = mSelectedStatu.get(position);
		if (checked) {
			h.pdfCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
		} else {
			h.pdfCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
		}

		// The listener is reattached on every bind so it captures this row's current position
		// rather than one from a recycled view.
		h.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				// single selection: clear the previously selected item
				if (mLastPosition != -1 && mLastPosition != position) {
					mSelectedStatu.set(mLastPosition, false);
				}
				// Example: with row 2 checked, tapping row 5 clears row 2, sets row 5 to true and
				// records 5; tapping row 5 again flips it to false, leaving nothing checked.
				mSelectedStatu.set(position , !mSelectedStatu.get(position));
				mLastPosition = position;
				notifyDataSetChanged();
				if (mSelectedListener != null) {
					// The listener receives the flag after the toggle, so false means the tap
					// unchecked the row.
					mSelectedListener.onSelected(position, mSelectedStatu.get(position));
				}
			}
		});

		if (pdfInfo != null) {
			h.pdfTitle.setText(pdfInfo.getPdfName());
			h.pdfSize.setText(pdfInfo.getPdfSize());
		}
		return convertView;
	}

	static class ViewHolder {
		private RelativeLayout rootView;
		private ImageView pdfCb;
		private TextView pdfTitle, pdfSize;
	}
	
	public interface OnSelectedListener {
		public void onSelected(int position, boolean isSelect);
	}

}
