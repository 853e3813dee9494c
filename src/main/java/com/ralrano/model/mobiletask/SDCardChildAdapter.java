/*
 * Shows one folder's image and video files as thumbnails with check marks, and lets the user
 * toggle them up to a host-wide maximum. The context must be an SDCardFileChoosePager. The
 * constructor gets that folder's saved positions from it, and the click handler asks it for the
 * total selected count. Two structures hold selection state. mHasSelectedPos restores check marks
 * when rows are rebound. mSelectMap holds the toggles made here and feeds the change listener.
 * Thumbnails come from ThumbnailTools, and each holder records its current path so that late
 * callbacks cannot paint a reused row.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrano.listeners.OnSDCardSelectChanged;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.ThumbnailTools;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDCardChildAdapter extends ArrayAdapter<SDCardChildBean> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Position to flag for toggles made in this adapter only. Deselected entries stay as false and
	 * are filtered out by the getters, and positions loaded from the host are not in this map.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Positions shown as checked, read in getView to restore check marks. It starts from the
	 * host's positions for this folder, or empty when the host returns null.
	 */
	private List<Integer> mHasSelectedPos;
	private List<SDCardChildBean> list;
	private int mMax;
	private OnSDCardSelectChanged mChangeListener;

	public SDCardChildAdapter(Context context, int maxCount, String pname, List<SDCardChildBean> list, OnSDCardSelectChanged changeListener) {
		super(context, 0, list);
		this.mContext = context;
		this.mMax = maxCount;
		this.list = list;
		this.mChangeListener = changeListener;
		this.mInflater = LayoutInflater.from(context);
		// This cast requires the context to be an SDCardFileChoosePager; any other context throws
		// ClassCastException.
		mHasSelectedPos = ((SDCardFileChoosePager) mContext).getHasSelectItemsPos(pname);
		if (mHasSelectedPos == null) {
			mHasSelectedPos = new ArrayList<Integer>();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SDCardChildBean bean = getItem(position);
		final ViewHolder viewHolder;
		View view = convertView;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.sdcard_child_item, null);
			viewHolder.childImage = (ImageView) view.findViewById(R.id.sdcard_child_image);
			viewHolder.overLay = view.findViewById(R.id.sdcard_child_overlay);
			viewHolder.childCB = (CheckBox) view.findViewById(R.id.sdcard_child_checkbox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Bitmap bitmap = null;
		int type = bean.getType();
		final String realPath = bean.getRealPath();
		// The path is stored before loading starts, so the callbacks below can tell whether this
		// row still shows the same file.
		viewHolder.path = realPath;
		if (type == 0) {// 图片
			bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, realPath, 120, 120, new ThumbnailTools.LoadThumbnailCallBack() {

				@Override
				public void onLoad(Bitmap thumbnail, String imagePath) {
					// If the row has been reused for another file, the paths differ and the late
					// thumbnail is dropped.
					if (thumbnail != null && realPath.equals(viewHolder.path)) {
						viewHolder.childImage.setImageBitmap(thumbnail);
					}
				}
			});

		} else if (type == 1) {// 视频
			bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, realPath, 120, 120, new ThumbnailTools.LoadThumbnailCallBack() {

				@Override
				public void onLoad(Bitmap thumbnail, String imagePath) {
					if (thumbnail != null && realPath.equals(viewHolder.path)) {
						viewHolder.childImage.setImageBitmap(thumbnail);
					}
				}
			});
		}
		// A non-null bitmap returned right away is shown at once. Otherwise the error drawable
		// stays until a callback replaces it, and types other than 0 and 1 never get one.
		if (bitmap != null) {
			viewHolder.childImage.setImageBitmap(bitmap);
		} else {
			viewHolder.childImage.setImageResource(R.drawable.display_image_onerror);
		}
		
		// Rows are reused, so the check state is set on every bind from the positions list instead
		// of relying on the recycled view.
		if (mHasSelectedPos != null && mHasSelectedPos.contains(position)) {
			viewHolder.childCB.setChecked(true);
			viewHolder.overLay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.childCB.setChecked(false);
			viewHolder.overLay.setVisibility(View.GONE);
		}
		
		viewHolder.childImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GKUtils.isFastDoubleClick()) {
					return ;
				}
				// The checkbox state on screen decides whether this tap selects or deselects.
				if (viewHolder.childCB.isChecked()) {
					notifySelectChange(viewHolder.childCB, bean.getFolder(), position, false);
					viewHolder.overLay.setVisibility(View.GONE);
				} else {
					// The limit counts selections across the whole host, not just this folder. At
					// mMax the toast appears and nothing changes.
					if (((SDCardFileChoosePager) mContext).getHasSelectCount() >= mMax) {
						String msg = mContext.getString(ralrano.core.R.string.plantask_select_pic_max);
						// The format string receives mMax, for example 9, as its argument.
						msg = String.format(msg, mMax);
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						
						return;
					}
					notifySelectChange(viewHolder.childCB, bean.getFolder(), position, true);
					viewHolder.overLay.setVisibility(View.VISIBLE);
				}
			}
		});
		return view;
	}

	private void notifySelectChange(CheckBox cb, String folder, int position, boolean select) {
		if (select) {
			addAnimation(cb);
			mHasSelectedPos.add(position);
		} else {
			// Boxing to Integer calls remove(Object), which removes the value; remove(int) would
			// remove by index instead.
			mHasSelectedPos.remove((Integer) position);
		}
		cb.setChecked(select);
		mSelectMap.put(position, select);

		if (mChangeListener != null) {
			// The listener gets the folder together with the positions and beans from mSelectMap,
			// which covers only this adapter's own toggles.
			mChangeListener.onSelectChanged(folder, getSelectItemsPos(), getSelectItems());
		}
	}

	/**
	 * 给View添加选中的动画
	 */
	private void addAnimation(View view) {
		// The frames scale the checkbox from half size up to 1.3 and back to 1.0, run on both axes
		// over 150 ms.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	public List<SDCardChildBean> getSelectItems() {
		List<SDCardChildBean> items = new ArrayList<SDCardChildBean>();
		// HashMap order is unspecified, so the result follows the map's order, not the order of
		// selection.
		for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				// Keys are positions in the list passed to the constructor, so that list must not
				// shrink while selections are held.
				items.add(list.get(entry.getKey()));
			}
		}
		return items;
	}

	public List<Integer> getSelectItemsPos() {
		List<Integer> items = new ArrayList<Integer>();
		for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				items.add(entry.getKey());
			}
		}
		return items;
	}

	static class ViewHolder {
		public ImageView childImage;// 文件图片
		public View overLay;// 叠加层
		public CheckBox childCB;// 选中按钮
		public String path;// 当前绑定的文件路径
	}
}
