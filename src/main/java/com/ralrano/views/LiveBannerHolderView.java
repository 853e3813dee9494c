/*
 * Binds one live entry into a banner page: the cover image, a coloured status badge, subject,
 * introduction, start and creation times, and a private or public tag. initView looks up the child
 * views once. updateUI then fills them for whichever entry the banner shows on that page and
 * attaches a click handler that reports that entry to the listener set through the chainable
 * setOnLiveItemClickListener.
 */
package com.ralrano.views;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.ralrano.model.live.LiveEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One page of the home screen's live banner (layout item_live_list), shown like a row of the live
 * list; tapping it tells the OnLiveItemClickListener which live it is.
 */
public class LiveBannerHolderView extends Holder<LiveEntity.DetailBean.ResultsBean> {

	public interface OnLiveItemClickListener {
		void onLiveItemClick(LiveEntity.DetailBean.ResultsBean resultsBean);
	}

	/**
	 * Each holder has its own formatter, which renders the start time in the device's time zone.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private ImageView mCoverImageView;
	private TextView mLiveStatus;
	private TextView mLiveName;
	private TextView mLiveIntro;
	private TextView mLiveStartTime;
	private TextView mLiveCreateTime;
	private TextView mLiveType;
	private OnLiveItemClickListener mListener;

	public LiveBannerHolderView(View itemView) {
		super(itemView);
	}

	/**
	 * Returns this so the listener can be set in the same expression that creates the holder.
	 */
	public LiveBannerHolderView setOnLiveItemClickListener(OnLiveItemClickListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	protected void initView(View itemView) {
		mCoverImageView = (ImageView) itemView.findViewById(R.id.cover_img);
		mLiveStatus = (TextView) itemView.findViewById(R.id.tv_status);
		mLiveName = (TextView) itemView.findViewById(R.id.tv_name);
		mLiveIntro = (TextView) itemView.findViewById(R.id.tv_intro);
		mLiveStartTime = (TextView) itemView.findViewById(R.id.tv_start);
		mLiveCreateTime = (TextView) itemView.findViewById(R.id.tv_created);
		mLiveType = (TextView) itemView.findViewById(R.id.tv_type);
	}

	@Override
	public void updateUI(final LiveEntity.DetailBean.ResultsBean data) {
		MPSImageLoader.showHttpImage(data.getImage(), mCoverImageView);
		// Same labels and colours as the live list: 1 live, 2 booked, 4 on demand, 5 replay.
		switch (data.getStatus()) {
			case 1:
				mLiveStatus.setText("直播中");
				mLiveStatus.setBackgroundColor(Color.parseColor("#D0021E"));
				break;
			case 2:
				mLiveStatus.setText("预约中");
				mLiveStatus.setBackgroundColor(Color.parseColor("#FFB548"));
				break;
			case 4:
				mLiveStatus.setText("点播");
				mLiveStatus.setBackgroundColor(Color.parseColor("#999999"));
				break;
			case 5:
				mLiveStatus.setText("可回放");
				mLiveStatus.setBackgroundColor(Color.parseColor("#999999"));
				break;
			// Any status code other than 1, 2, 4 and 5, including 3, gets the ended label.
			default:
				mLiveStatus.setText("已结束");
				mLiveStatus.setBackgroundColor(Color.parseColor("#999999"));
				break;
		}
		mLiveName.setText(data.getSubject());
		mLiveIntro.setText(data.getIntroduction());
		// The start time is taken as seconds since the epoch and scaled to milliseconds:
		// 1500000000 becomes 1500000000000 ms, then formatted as a local date and time. The
		// creation time is shown as given.
		mLiveStartTime.setText("开始时间：" + mDateFormat.format(new Date(data.getStartTime() * 1000L)));
		mLiveCreateTime.setText("创建时间：" + data.getCreateTime());
		// A live type of 1 is marked private in red; every other value is marked public in green.
		mLiveType.setText(data.getLiveType() == 1 ? "私有" : "公开");
		mLiveType.setBackgroundColor(Color.parseColor(data.getLiveType() == 1 ? "#D0021E" : "#0D9408"));
		// The click handler is replaced on every bind, so a tap reports the entry currently on the
		// page and not the one the view first showed. mListener is read at tap time, so a listener
		// set later is still used.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLiveItemClick(data);
				}
			}
		});
	}
}
