/*
 * Shows one survey answer: its text plus at most one video, at most one audio recording and any
 * number of images, all read from the JSON string in the "data" extra. onCreate binds the views
 * first and then init parses the answer and fills them, so the URL fields that onClick uses are
 * set before any tap can arrive. Taps on the video thumbnail, the image thumbnail or the recording
 * row open the player or the image viewer with the URLs that init stored. Media slots with nothing
 * to show are hidden.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSImagesShowPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSurveyAnswerDetailPager extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the three media slots; it is removed from the layout only when none of the slots has
	 * content.
	 */
	private RelativeLayout mMediaLayout;
	private RelativeLayout mRecordLayout;
	private RelativeLayout mImageLayout;
	private FrameLayout mVideoLayout;
	private ImageView mBackImv;
	private TextView mContent;
	private RoundedImageView mVideoPhoto;
	private TextView mImgeNum;
	private TextView mRecordTime;
	private RoundedImageView mImgPhoto;

	private String mVideoUrl;
	private String mRecordUrl;

	/**
	 * Every non-empty image URL from the answer, in array order. Its size is shown as the image
	 * count, and the whole list goes to the image viewer.
	 */
	private ArrayList<String> mImgeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_activity_survey_answer_detail);
		initViews();
		init();
	}

	private void initViews() {
		mMediaLayout = (RelativeLayout) this.findViewById(R.id.add_pic_ll);
		mImageLayout = (RelativeLayout) this.findViewById(R.id.img_rl);
		mRecordLayout = (RelativeLayout) this.findViewById(R.id.record_rl);
		mVideoLayout = (FrameLayout) this.findViewById(R.id.video_fl);
		
		mBackImv = (ImageView) findViewById(R.id.titlebar_left_btn);
		mContent = (TextView) findViewById(R.id.tv_content);
		
		mImgeNum = (TextView) findViewById(R.id.uploaded_img_num);
		mRecordTime = (TextView) findViewById(R.id.record_duration);
		
		mImgPhoto = (RoundedImageView) findViewById(R.id.image_show);
		mVideoPhoto = (RoundedImageView) findViewById(R.id.video_short);
		
		mImgPhoto.setOnClickListener(this);
		mVideoPhoto.setOnClickListener(this);
		mRecordLayout.setOnClickListener(this);
		mBackImv.setOnClickListener(this);
	}

	private void init(){
		String data = getIntent().getStringExtra("data");
		// Set to true as soon as any media slot gets content.
		boolean isShow = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				mContent.setText(obj.optString("answer"));
				
				JSONArray medias = obj.optJSONArray("medias");
				if(medias != null){
					for(int i = 0; i < medias.length(); i ++){
						// getJSONObject throws on an entry that is not an object. That jumps to
						// the catch and skips the remaining entries, but whatever was gathered
						// before it is still shown below.
						JSONObject file = medias.getJSONObject(i);
						
						// category: 1 = video, 2 = audio, 3 = image
						if(file.optInt("category") == 1){
							String url = file.optString("url");
							// Only URLs ending in .mp4 are kept, and if several video entries
							// qualify, the last one wins.
							if(!TextUtils.isEmpty(url) && url.endsWith(".mp4"))
								mVideoUrl = url;
						}else if(file.optInt("category") == 2){
							String url = file.optString("url");
							if(!TextUtils.isEmpty(url) && url.endsWith(".mp3"))
								mRecordUrl = url;
							// Each audio entry overwrites the duration label, so the last audio
							// entry decides it. The label checks only for a non-empty URL and a
							// non-zero duration, not the .mp3 test above; for example, duration 15
							// gives the text 15 ''.
							int duration = file.optInt("duration");
							if(!TextUtils.isEmpty(url) && duration != 0){
								mRecordTime.setText(duration + " ''");
							}else{
								mRecordTime.setText("");
							}
						}else if(file.optInt("category") == 3){
							String url = file.optString("url");
							if(!TextUtils.isEmpty(url))
								mImgeList.add(url);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs even after a parse failure, using whatever was collected. The thumbnail is loaded
		// from the video URL with a fixed frame query appended. Empty slots are made INVISIBLE
		// rather than GONE, so they keep their place in the layout.
		if(!TextUtils.isEmpty(mVideoUrl)){
			MPSImageLoader.showHttpImage(mVideoUrl + "?vframe/jpg/offset/1/w/75/h/75", mVideoPhoto);
			isShow = true;
		}else{
			mVideoLayout.setVisibility(View.INVISIBLE);
		}
		if(!TextUtils.isEmpty(mRecordUrl)){
			isShow = true;
		}else{
			mRecordLayout.setVisibility(View.INVISIBLE);
		}
		if(mImgeList.size() > 0){
			// For example, three image entries give the count 3 and show the first URL as the
			// thumbnail.
			mImgeNum.setText(mImgeList.size() + "");
			MPSImageLoader.showHttpImage(mImgeList.get(0), mImgPhoto);
			isShow = true;
		}else{
			mImageLayout.setVisibility(View.INVISIBLE);
		}
		if(!isShow){
			mMediaLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Drops a tap that comes too soon after the previous one, so one quick double tap cannot
		// open two screens.
		if (GKUtils.isFastDoubleClick())
			return;

		if(view == mBackImv){
			finish();
			// The transition is set right after finish so that it applies to this activity's exit.
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);  
		}else if(view == mVideoPhoto){
			if (!TextUtils.isEmpty(mVideoUrl)) {
				Intent data = new Intent();
				Bundle arg = new Bundle();
				arg.putString("video_url", mVideoUrl);
				arg.putString("play_type", "network");
				arg.putBoolean("update_ratio_able", false);
				data.putExtras(arg);
				data.setClass(MPSSurveyAnswerDetailPager.this, MPSVideoPlayerPager.class);
				startActivity(data);
			}
		}else if(view == mImgPhoto){
			if(mImgeList.size() > 0){
				Intent intent = new Intent(MPSSurveyAnswerDetailPager.this, MPSImagesShowPager.class);
				intent.putStringArrayListExtra("imgList", mImgeList);
				intent.putExtra("isPreview", true);
				startActivity(intent);
			}
		}else if(view == mRecordLayout){
			Intent data = new Intent();
			Bundle arg = new Bundle();
			// The recording is played by the same player used for video, flagged with only_mp3.
			arg.putString("video_url", mRecordUrl);
			arg.putBoolean("update_ratio_able", false);
			arg.putBoolean("save_history_play", false);
			arg.putBoolean("only_mp3", true);
			data.putExtras(arg);
			data.setClass(MPSSurveyAnswerDetailPager.this, MPSVideoPlayerPager.class);
			startActivity(data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the title-bar back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);  
	}
}
