/*
 * Plays a local video that the user has chosen, shows its thumbnail, and lets the user confirm the
 * choice. The video's path, length and size arrive as intent extras. Confirming checks a size
 * limit and then a length limit. If both pass, the screen finishes with RESULT_OK and no data, so
 * the caller must keep its own record of the chosen video. Leaving the screen releases all
 * players.
 */
package com.ralrano.model.mobiletask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSJZVideoPlayerStandard;
import com.ralrano.phone.R;
import com.ralrano.utils.ThumbnailTools;

public class LocalVideoPreviewPager extends BaseActivity implements View.OnClickListener{
    
    private ImageView mBack;
    private TextView mSave;
    private JZVideoPlayerStandard jzVideoPlayerStandard;
    private String video_url;
    private int lenth;
    private long video_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_preview);
        initDatas();
    }

    /**
     * The extras default to 0, so a missing size or length passes both limits in onClick.
     */
    private void initDatas() {
        video_url = getIntent().getStringExtra("video_url");
        lenth = getIntent().getIntExtra("video_lenth", 0);
        video_size = getIntent().getLongExtra("video_size", 0);
        mSave = (TextView)findViewById(R.id.crop_save);
        mSave.setOnClickListener(this);
        mBack = (ImageView)findViewById(R.id.plan_back);
        mBack.setOnClickListener(this);
        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(video_url
            , 0, "");
        // The thumbnail can come back as the return value or later through the callback. Both
        // paths set it on the player's thumb view, and both ignore a null bitmap.
        Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(
            ThumbnailTools.ThumbnailType.Video, video_url, 750, 1400, new ThumbnailTools.LoadThumbnailCallBack() {
				
				@Override
				public void onLoad(Bitmap bitmap, String orgFile) {
					if(null != bitmap){
						jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
					}
				}
	
			});
        if (null != bitmap) {
            jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback once the screen is no longer in front.
        MPSJZVideoPlayerStandard.releaseAllVideos();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v == mBack){
            finish();
        } else if (v == mSave) {
            // 838860800 bytes is 800 × 1024 × 1024. A file of exactly that size is already
            // refused.
            if (video_size >= 838860800) {
                // 不允许上传大于800MB的视频文件
                Toast.makeText(LocalVideoPreviewPager.this, ralrano.core.R.string.super_create_mobiletask_size_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            // The 300 limit matches the five-minute message, so lenth is checked as seconds. A
            // length of exactly 300 still passes.
            if (lenth > 300) {
                // 不允许上传大于5分钟的视频文件
                Toast.makeText(LocalVideoPreviewPager.this, "请选择5分钟以内的视频！", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
        
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the back press, the screen stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        finish();
    }
}
