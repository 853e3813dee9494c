/*
 * Binds a list of maps, each holding an SDCardChildBean under IMAGE_KEY, to a drag-sortable grid
 * of media tiles. Each tile shows an image or video thumbnail and a play marker with a formatted
 * length for videos. It also shows a badge for whether the item has a text description, an audio
 * recording, both or neither. Tapping a tile's delete icon reports its position to the
 * DeleteListener passed in at construction. reorderItems and removeItem edit the caller's own list
 * object directly.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.draggridview.DragGridBaseAdapter;
import ralrano.core.component.draggridview.DragGridView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MobileTaskDragNewAdapter extends BaseAdapter implements
		DragGridBaseAdapter {
	public final static String IMAGE_KEY = "item_image";
	private boolean mShowDeleteIcon;
	private int mCurrentSelectedPosition;
	/**
	 * AdapterView.INVALID_POSITION is -1, which no row index matches.
	 */
	private int mHidePosition = AdapterView.INVALID_POSITION;
	private List<java.util.HashMap<java.lang.String, java.lang.Object>> mList;
	private LayoutInflater mInflater;
	private DragGridView mDragGridView;
	/**
	 * Receives delete taps; the constructor stores it as given, and every tap calls it.
	 */
	private DeleteListener mListener;

	public MobileTaskDragNewAdapter(
			Context context,
			List<java.util.HashMap<java.lang.String, java.lang.Object>> list,
			DragGridView gridView, DeleteListener listener) {
		this.mList = list;
		this.mDragGridView = gridView;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
	}

	public void setShowDeleteIcon(boolean isShowed) {
		this.mShowDeleteIcon = isShowed;
	}

	public boolean getShowDelelteIcon() {
		return mShowDeleteIcon;
	}

	public void setCurrentSelectedPosition(int flag) {
		this.mCurrentSelectedPosition = flag;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an entry's id changes when it is moved.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new tile is inflated on every call and convertView is ignored, so all visibility and
		// background states are set explicitly below.
		View gridviewItem = mInflater.inflate(R.layout.plantask_edit_new_item, null);
		final ImageView dragImage = (ImageView) gridviewItem
				.findViewById(R.id.plan_edit_item_image);
		final ImageView deleteImage = (ImageView) gridviewItem
				.findViewById(R.id.plan_edit_item_delete);
		final RelativeLayout contentLayout = (RelativeLayout) gridviewItem.findViewById(
				R.id.content_layout);
		final ImageView contentDetail = (ImageView) gridviewItem
				.findViewById(R.id.content_detail);
		final ImageView editVideo = (ImageView) gridviewItem
				.findViewById(R.id.edit_video);
		final TextView videoLength = (TextView) gridviewItem
				.findViewById(R.id.video_lenth);

		// Unlike the other drag adapters, this one has no fixed trailing tiles: every entry, the
		// last included, must hold an SDCardChildBean or this cast throws.
		final SDCardChildBean bean = (SDCardChildBean) mList.get(position).get(
				IMAGE_KEY);
		ThumbnailTools.ThumbnailType type;
		// Type 0 loads an image thumbnail; any other type is loaded as video, at the same 250 by
		// 250 size.
		if (bean.getType() == 0) {
			type = ThumbnailTools.ThumbnailType.Image;
			// A bitmap returned at once is shown directly; the callback sets this tile's final
			// dragImage whenever it supplies a non-null bitmap.
			Bitmap bm = ThumbnailTools.getInstance().loadImageThumbnail(type,
					bean.getRealPath(), 250,
					250,
					new ThumbnailTools.LoadThumbnailCallBack() {
						@Override
						public void onLoad(Bitmap bitmap, String path) {
							if (bitmap != null) {
								dragImage.setImageBitmap(bitmap);
							}
						}
					});
			if (bm != null) {
				dragImage.setImageBitmap(bm);
			}
		} else {
			type = ThumbnailTools.ThumbnailType.Video;
			Bitmap bm = ThumbnailTools.getInstance().loadImageThumbnail(type,
					bean.getRealPath(), 250,
					250,
					new ThumbnailTools.LoadThumbnailCallBack() {
						@Override
						public void onLoad(Bitmap bitmap, String path) {
							if (bitmap != null) {
								dragImage.setImageBitmap(bitmap);
							}
						}
					});
			if (bm != null) {
				dragImage.setImageBitmap(bm);
			}
		}
		// The position captured here is the one at bind time, so the listener is told the slot the
		// tile occupied when it was last drawn.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.deleteItem(position);
			}
		});

		// Picks the badge from the item's description and audio path. Images: description plus
		// audio gives text_record, description only gives text_only, audio only gives record_only,
		// neither gives none_edit on the none background. For videos, only the description is
		// checked.
		if (bean.getType() == 0) {
			editVideo.setVisibility(View.GONE);
			videoLength.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(bean.getDescription())) {
				contentLayout.setBackgroundResource(R.drawable.ic_v5_has_bg);
				if (!TextUtils.isEmpty(bean.getAudioPath())) {
					contentDetail.setBackgroundResource(R.drawable.ic_v5_text_record);
				} else {
					contentDetail.setBackgroundResource(R.drawable.ic_v5_text_only);
				}
			} else if (!TextUtils.isEmpty(bean.getAudioPath())) {
				contentLayout.setBackgroundResource(R.drawable.ic_v5_has_bg);
				contentDetail.setBackgroundResource(R.drawable.ic_v5_record_only);
			} else {
				contentLayout.setBackgroundResource(R.drawable.ic_v5_none_bg);
				contentDetail.setBackgroundResource(R.drawable.ic_v5_none_edit);
			}
		} else {
			editVideo.setVisibility(View.VISIBLE);
			videoLength.setVisibility(View.VISIBLE);
			// The raw video length is formatted by GeneralTools.formatMediaTime before display.
			videoLength.setText(GeneralTools.formatMediaTime(bean.getVideoLenth()));
			if (!TextUtils.isEmpty(bean.getDescription())) {
				contentLayout.setBackgroundResource(R.drawable.ic_v5_has_bg);
				contentDetail.setBackgroundResource(R.drawable.ic_v5_text_only);
			} else {
				contentLayout.setBackgroundResource(R.drawable.ic_v5_none_bg);
				contentDetail.setBackgroundResource(R.drawable.ic_v5_none_edit);
			}
		}

		return gridviewItem;
	}

	/**
	 * Callback through which the adapter hands delete taps to its owner; the adapter does not
	 * remove the entry itself on a tap.
	 */
	public interface DeleteListener {
		void deleteItem(int position);
	}

	/**
	 * Moves an entry by successive adjacent swaps. Example: [A,B,C,D] with 3→0 swaps (3,2), (2,1),
	 * (1,0), giving [D,A,B,C]. The final set rewrites the captured entry at newPosition, which the
	 * swaps already reached. No notify is sent from here.
	 */
	public void reorderItems(int oldPosition, int newPosition) {
		HashMap temp = mList.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mList, i, i - 1);
			}
		}
		mList.set(newPosition, temp);
	}

	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	/**
	 * Removes from the caller's list object and redraws; later entries move down one position.
	 */
	public void removeItem(int deletePosition) {
		this.mList.remove(deletePosition);
		notifyDataSetChanged();
	}

	@Override
	public int getItemsCount() {
		return this.mList.size();
	}

}
