/*
 * Binds rows of local video thumbnails with single selection. mSelectedStatu holds one flag per
 * item, and mLastPosition remembers the last clicked item so that selecting another clears it.
 * Each click refreshes and then tells the OnSelectedListener the clicked position and its new
 * state. Thumbnails come from ThumbnailTools, either returned at once or delivered later to a
 * callback that checks the view's tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralrano.model.admin.create.SuperCreateAddVideoPager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.ThumbnailTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 超级-->创建大学-->视频列表适配器
 *
 */
public class SuperCreateVideoAdapter extends ArrayAdapter<SuperCreateAddVideoPager.VideoInfo> {

	private Context mContext;//上下文
	
	/**
	 * Parallel to the data list by index and filled with false for each item at construction.
	 */
	private List<Boolean> mSelectedStatu = new ArrayList<Boolean>();
	
	/**
	 * -1 until the first click; afterwards it holds the last clicked position, even when that
	 * click deselected the item.
	 */
	private int mLastPosition = -1;//最后一个被选中的item
	
	private OnSelectedListener mSelectedListener;
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 视频列表数据
	 * @param selectedListener  选择状态监听回调
	 */
	public SuperCreateVideoAdapter(Context context, 
			List<SuperCreateAddVideoPager.VideoInfo> datas, OnSelectedListener selectedListener) {
		super(context, 0, datas);
		this.mContext = context;
		this.mSelectedListener = selectedListener;
		for(int i = 0; i < datas.size(); i ++) {
			mSelectedStatu.add(false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SuperCreateAddVideoPager.VideoInfo data = getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_super_create_add_video_item, null);
			holder.videoThumb = (ImageView) convertView.findViewById(R.id.ic_video_thumb);
			holder.videoCb = (ImageView) convertView.findViewById(R.id.ic_video_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mSelectedStatu.get(position)) {
			holder.videoCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
		} else {
			holder.videoCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
		}
		
		holder.videoThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(GKUtils.isFastDoubleClick()) {
                    return;
                }
				// Example: after selecting 2, tapping 5 clears flag 2, sets flag 5 to true and
				// makes mLastPosition 5; tapping 5 again only toggles it off.
				if(-1 != mLastPosition && mLastPosition != position) {//更新上次被选中的item状态
					mSelectedStatu.set(mLastPosition, false);
				}
				mSelectedStatu.set(position, !mSelectedStatu.get(position));
				mLastPosition = position;
				notifyDataSetChanged();
				
				//触发监听
				if(null != mSelectedListener) {
					// Reports the state after the toggle, read once the adapter has been notified.
					mSelectedListener.onSelected(position, mSelectedStatu.get(position));
				}
			}
		});
		
		final ViewHolder viewHolder = holder;
		final String videoPath = data.getVideoPath();
		// Tags the view with its path so the async callback can tell whether the row was rebound
		// to another video before the bitmap arrived.
		holder.videoThumb.setTag(videoPath);
		Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, 
				data.getVideoPath(), 120, 120, new ThumbnailTools.LoadThumbnailCallBack() {
					
					@Override
					public void onLoad(Bitmap bitmap, String path) {
						// Skips the bitmap when the tag no longer equals this path, which keeps a
						// late result off a recycled row.
						if(null != bitmap && null != videoPath && videoPath.equals(viewHolder.videoThumb.getTag())) {
							viewHolder.videoThumb.setImageBitmap(bitmap);
						}
					}
				});
		
		// A bitmap returned at once is shown now; otherwise the view is cleared so it does not
		// show an earlier video's thumbnail until the callback sets one.
		if(null != bitmap) {
			holder.videoThumb.setImageBitmap(bitmap);
		} else {
			holder.videoThumb.setImageDrawable(null);
		}
		return convertView;
	}
	
	static class ViewHolder {
		/** 本地视频缩略图 */
		private ImageView videoThumb;
		
		/** 视频选择 */
		private ImageView videoCb;
	}

	public interface OnSelectedListener {
		
		/** 当前item选择状态发生变化
		 * @param position  当前item位置
		 * @param isSelected true:已经选中
		 */
		void onSelected(int position, boolean isSelected);
	}
}
