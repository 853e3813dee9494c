/*
 * Shows one captured video item as a pager page: the description, the stored duration and a
 * MoblieTaskJZVideoPlayerStandard set up with the item's path. onCreate inflates the layout once,
 * and initDatas fills it from the SDCardChildBean in the arguments. The thumbnail is loaded from a
 * derived network URL or generated from the local file. The duration label hides itself once
 * playback starts, through the listener the player calls from startVideo, and playback is paused
 * when the page is swiped out of view.
 */
package com.ralrano.model.mobiletask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.ThumbnailTools.LoadThumbnailCallBack;

import java.net.HttpURLConnection;
import java.net.URL;

public class MobileTaskPreviewVideoFragment extends Fragment implements OnClickListener{

	private RelativeLayout mRootLayout;
	private SDCardChildBean mBean;
	private TextView mVideoTime;
	private Bitmap bitmap;
	private MoblieTaskJZVideoPlayerStandard jzVideoPlayerStandard;
	private TextView mTextEdit;
	private boolean mIsFromNet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once here so onCreateView can hand back the same view tree each time the pager
		// recreates the page's view.
		mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.plantask_video_preview_pager, null);
		Bundle args = getArguments();
		if(args != null){
			mBean = args.getParcelable("data_bean");
			mIsFromNet = args.getBoolean("isFromNet");
		}
		// Requires the "data_bean" argument; with no arguments mBean is null and initDatas fails.
		initDatas();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached root may still be attached to a previous container, and a view can have only
		// one parent.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if(parent != null){
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser){
			if(jzVideoPlayerStandard!= null){
				// pause the player when it is playing (state 3)
				if(jzVideoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING){
					// These three calls report the user action, pause the shared media engine and
					// switch the player's controls to the paused state.
					jzVideoPlayerStandard.onEvent(JZUserAction.ON_CLICK_PAUSE);
					JZMediaManager.pause();
					jzVideoPlayerStandard.onStatePause();
				}
			}
		}
	}
	
	private void initDatas(){
		mTextEdit = (TextView) mRootLayout.findViewById(R.id.tv_description);
		mVideoTime = (TextView)mRootLayout.findViewById(R.id.video_time);
		// A length of zero or less means unknown, so the label is hidden rather than showing a
		// zero time.
		if(mBean.getVideoLenth() > 0){
			mVideoTime.setText(GeneralTools.formatMediaTime(mBean.getVideoLenth()));
		}else {
			mVideoTime.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mBean.getDescription())) {
			mTextEdit.setText(mBean.getDescription());
		}
		jzVideoPlayerStandard = (MoblieTaskJZVideoPlayerStandard) mRootLayout.findViewById(R.id.videoplayer);
		jzVideoPlayerStandard.setListener(new VideoPlayListener() {
			@Override
			public void startVideoPlay() {
				mVideoTime.setVisibility(View.GONE);
			}
		});
		jzVideoPlayerStandard.setUp(mBean.getRealPath() ,0, "");
		if (mIsFromNet) {
			// Network items get their poster from the video URL with a fixed query suffix
			// appended; nothing is generated locally.
			MPSImageLoader.showHttpImage(mBean.getRealPath()+ "?vframe/jpg/offset/1/w/240/h/160",jzVideoPlayerStandard.thumbImageView);
		}else {
			// A non-null bitmap returned at once is shown immediately; the callback sets the
			// poster if the thumbnail is delivered later and ignores a null result.
			bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video,
					mBean.getRealPath(), 750, 400, new LoadThumbnailCallBack() {
						@Override
						public void onLoad(Bitmap bp, String imgUrl) {
							if (bp != null) {
								jzVideoPlayerStandard.thumbImageView.setImageBitmap(bp);
							}
						}
			});
			if(bitmap != null){
				jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
			}
		}
	}
	

	
	private void isUrlAvailable(final String urlStr, Handler handler) {
        new Thread() {  
            @Override  
            public void run() { 
                try {  
                    URL url = new URL(urlStr);  
                    HttpURLConnection connection =  
                            (HttpURLConnection) url.openConnection();
                    connection.getResponseCode();
                } catch (Exception e) {
                }  
            }  
        }.start();
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
