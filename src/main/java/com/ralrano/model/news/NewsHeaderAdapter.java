/*
 * Feeds a ViewPager one page per headline. instantiateItem inflates an ImageView, loads the cover,
 * wires the tap to the listener and adds the view to the container; destroyItem removes it again.
 * The view itself serves as the page key.
 */
package com.ralrano.model.news;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrano.modules.NewsEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

/**
 * 头条资讯轮播 (headline pager): one cover image per headline; a tap hands the headline to the listener.
 */
public class NewsHeaderAdapter extends PagerAdapter {

	private Context mContext;
	private List<NewsEntity> mDatas;
	private OnHeadItemClickListener mListener;

	public interface OnHeadItemClickListener {
		void onHeadItemClick(NewsEntity entity);
	}

	public NewsHeaderAdapter(Context context, List<NewsEntity> datas, OnHeadItemClickListener listener) {
		mContext = context;
		mDatas = datas;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so instantiateItem is never asked for one.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// final so the click listener below can capture it.
		final NewsEntity entity = mDatas.get(position);
		ImageView cover = (ImageView) View.inflate(mContext, R.layout.v4_news_header_item, null);
		String url = entity.getBigCover();
		// An empty or "null" cover URL loads nothing and leaves the freshly inflated image as the
		// layout defines it.
		if (!GeneralTools.isEmpty(url) && !"null".equals(url)) {
			MPSImageLoader.showHttpImageNotAnim(url, cover);
		}
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener a tap does nothing.
				if (mListener != null) {
					mListener.onHeadItemClick(entity);
				}
			}
		});
		container.addView(cover);
		return cover;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// Pages are rebuilt on notifyDataSetChanged, because a refresh replaces the headlines.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
