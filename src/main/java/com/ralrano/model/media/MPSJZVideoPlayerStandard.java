/*
 * Extends the JZVideo standard player with a share button and an audio/video switch added to its
 * top bar, both hidden at first, and forwards clicks and player state changes to an optional
 * MPSVideoPlayListener. setSwitchVisibily turns the switch on and sets isHasMp3, after which setUp
 * and startWindowFullscreen show it again. isMP3 records which label the switch shows, and each
 * click calls the matching listener method and flips the label. seekForbidScorll stops the
 * progress bar and horizontal drag from seeking, with onTouch cancelling drags the base class
 * starts.
 */
package com.ralrano.model.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.MPSVideoPlayListener;

import com.ralrano.phone.R;

public class MPSJZVideoPlayerStandard extends JZVideoPlayerStandard {
    private MPSVideoPlayListener mListener;
    /**
     * True while the switch shows "音频"; a click then calls switchMP3 and flips it.
     */
    private boolean isMP3;
    /**
     * Set once by setSwitchVisibily and never cleared here; makes setUp and startWindowFullscreen
     * show the switch.
     */
    private boolean isHasMp3;
    /** Share button and audio/video switch, added to the player's top bar; hidden until asked for. */
    private ImageView shareBtn;
    private TextView mSwitch;
    /** Set by seekForbidScorll: the progress bar and the horizontal drag no longer seek. */
    private boolean mSeekForbidden;
    public MPSJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MPSJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        shareBtn = new ImageView(context);
        shareBtn.setImageResource(R.drawable.ic_v4_html_share);
        shareBtn.setVisibility(GONE);
        shareBtn.setOnClickListener(this);
        // Width is 40 dp turned into pixels; e.g. at density 2.0 the button is 80 px wide.
        topContainer.addView(shareBtn, new android.widget.LinearLayout.LayoutParams(
                (int) (40 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
        mSwitch = new TextView(context);
        mSwitch.setBackgroundResource(R.drawable.ic_swich_voice);
        mSwitch.setText("音频");
        mSwitch.setTextColor(Color.WHITE);
        mSwitch.setGravity(android.view.Gravity.CENTER);
        mSwitch.setVisibility(GONE);
        mSwitch.setOnClickListener(this);
        topContainer.addView(mSwitch, new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(MPSVideoPlayListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onStatePreparingChangingUrl(int url, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(url, seekToInAdvance);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own controls first; the share and switch views are checked
        // after.
        super.onClick(v);
        if (v == shareBtn) {
            if (mListener!=null)
                mListener.clickShareBtn();
        }else if(v == mSwitch){
            // With no listener set, a click on the switch leaves its label and isMP3 unchanged.
            if(mListener !=null){
                if(isMP3){
                    mListener.switchMP3();
                    mSwitch.setBackgroundResource(R.drawable.ic_swich_video);
                    mSwitch.setText("视频");
                    isMP3 = false;
                }else{
                    mListener.switchVideo();
                    mSwitch.setBackgroundResource(R.drawable.ic_swich_voice);
                    mSwitch.setText("音频");
                    isMP3 = true;
                }
            }
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mListener!=null)
            mListener.pauseVideo();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (mListener!=null)
        mListener.playingVideo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = super.onTouch(v, event);
        // A forbidden seek drops the position drag as soon as the base class starts one, so the
        // finger-up does not seek.
        if (mSeekForbidden && mChangePosition) {
            mChangePosition = false;
            dismissProgressDialog();
        }
        return handled;
    }

    /** Turns seeking off: the progress bar can't be dragged and a horizontal swipe does not seek. */
    public void seekForbidScorll() {
        mSeekForbidden = true;
        progressBar.setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        // The switch is shown after setUp only once setSwitchVisibily has enabled it.
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        if(isHasMp3){
            mSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mListener!=null)
            mListener.videoAutoComlete();
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        if (mListener!=null)
            mListener.addUserMark();
        if(isHasMp3)
        mSwitch.setVisibility(View.VISIBLE);
    }

    public void setShareBtnVisible(){
        shareBtn.setVisibility(VISIBLE);
    }
    public void setSwitchVisibily(boolean isMP3Visibly){
        // The passed flag picks the starting label: true shows "音频" with the voice icon, the state
        // that a click turns into switchMP3.
        isHasMp3 = true;
        isMP3= isMP3Visibly;
        mSwitch.setBackgroundResource(isMP3 ? R.drawable.ic_swich_voice : R.drawable.ic_swich_video);
        mSwitch.setText(isMP3 ? "音频" : "视频");
        mSwitch.setVisibility(View.VISIBLE);
    }

}
