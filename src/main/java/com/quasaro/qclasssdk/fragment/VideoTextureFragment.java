/*
 * Plays a stream in a TextureView. onCreateView builds a container holding the view. When the
 * view's surface is ready, a MediaPlayer is bound to it, opened on the videopath argument,
 * prepared asynchronously and started once prepared. When the surface is destroyed, or
 * stopVideoStream is called, the player is released and set to null.
 */
package com.quasaro.qclasssdk.fragment;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 共享屏幕的播放器：播放参数 "videopath" 给出的流地址
 */
public class VideoTextureFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private MediaPlayer mPlayer;
    private TextureView mTextureView;
    /** 放播放画面的容器 */
    public LinearLayout mLlSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLlSwitch = new LinearLayout(getActivity());
        mTextureView = new TextureView(getActivity());
        mTextureView.setSurfaceTextureListener(this);
        mLlSwitch.addView(mTextureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mLlSwitch;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // If there are no arguments or no videopath, nothing is played.
        String path = getArguments() == null ? null : getArguments().getString("videopath");
        if (path == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            // The player renders into a Surface that wraps this texture.
            mPlayer.setSurface(new Surface(surface));
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once; the onPrepared callback starts playback later.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup error is only printed. mPlayer may then hold an unprepared player, which
            // stopVideoStream still releases.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopVideoStream();
        // Returning true lets the system release the SurfaceTexture once this method returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Calling this again after a release does nothing, because mPlayer has been set to null.
     */
    public void stopVideoStream() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
