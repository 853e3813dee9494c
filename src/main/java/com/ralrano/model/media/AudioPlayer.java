/*
 * Streams audio from one URL through a MediaPlayer and mirrors the playback position onto a
 * SeekBar. A Timer started in the constructor fires every 900 ms and, while the player is playing,
 * posts a message to a Handler, which turns the current position into SeekBar progress and
 * notifies the PlayChanged listener. The start paths play, callIsDown and the non-playing branch
 * of replay go through playNet, which resets the player, sets the URL and listeners and prepares
 * asynchronously; the prepared listener then seeks and starts. release cancels the timer and frees
 * the player, after which the null checks in the timer task, the handler and isPlaying return
 * early.
 */
package com.ralrano.model.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐播放器，该类使用MediaPlayer
 */
public class AudioPlayer implements OnBufferingUpdateListener,
        OnCompletionListener {
    public MediaPlayer mediaPlayer;    //媒体播放器
    private String videoUrl;
    /**
     * Cached length in milliseconds; 0 means not known yet, and getDuration fills it in.
     */
    private int duration;
    /**
     * True only after pause() has paused a playing player; pause() uses it to tell a paused player
     * apart from a stopped one.
     */
    private boolean pause;
    private Timer mTimer = new Timer();
    /**
     * Position saved by callIsComing and used by callIsDown; 0 means nothing to resume.
     */
    private int playPosition;
    private PlayChanged mPlayChanged;
    private SeekBar skbProgress;
    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            int position = mediaPlayer.getCurrentPosition();
            if (getDuration() > 0) {
                // 计算进度（获取进度条最大刻度*当前音频播放位置 / 当前音频长度）
                int currentProgress = (int) (skbProgress.getMax() * ((float) position / duration));
                Log.v("tbp", "skbProgress:" + currentProgress);
                // 设置进度条的主要进度，表示当前的播放位置
                skbProgress.setProgress(currentProgress);
                if (mPlayChanged != null)
                    mPlayChanged.onUpdatePlayTime();
            }
        }
    };


    public AudioPlayer(Context context, String inputVideoUrl, SeekBar progress) {
        skbProgress = progress;
        videoUrl = inputVideoUrl;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //音乐流
        Log.v("tbp", "online url:" + videoUrl);
        // Starts at once and repeats every 900 ms until release cancels the timer.
        mTimer.schedule(mTimerTask, 0, 900);
    }

    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer == null)
                return;
            if (isPlaying()) {
                // Sent only while playing, so a paused or stopped player leaves the bar where it
                // is.
                handleProgress.sendMessageAtFrontOfQueue(handleProgress
                        .obtainMessage(0));
            }
        }
    };

    /****
     * 有电话来的时候调用，先判断是否有在放音乐，有停止播放，电话结束后进行播放
     *******/
    public void callIsComing() {
        if (isPlaying()) {
            // Saved before stop because a stopped player must be prepared again, which callIsDown
            // does through playNet.
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    public void callIsDown() {
        Log.v("tbp", "phone finished");
        // A position of 0 counts as nothing saved, so playback paused at the very start is not
        // resumed.
        if (playPosition > 0) {
            playNet(playPosition);
            playPosition = 0;
        }
    }

    public void play(int seconds) {
        // The value is passed unchanged to playNet, which seeks to it in milliseconds.
        playNet(seconds);
    }

    public void replay() {
        if (isPlaying()) {
            // While playing, seeking is enough; otherwise the player is reset and prepared again
            // from the start.
            mediaPlayer.seekTo(0);
        } else
            playNet(0);
    }


    public boolean pause() {
        // Toggles: pauses when playing, resumes when earlier paused here, and does nothing when
        // neither; returns the new paused state. Resuming does not notify the listener.
        if (isPlaying()) {
            mediaPlayer.pause();
            if (mPlayChanged != null)
                mPlayChanged.onPlayPause();
            pause = true;
        } else if (pause) {
            mediaPlayer.start();
            pause = false;
        }
        return pause;
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Only a playing player is stopped; a paused one is left as is and keeps its paused
            // flag.
            if (isPlaying()) {
                mediaPlayer.stop();
                if (mPlayChanged != null)
                    mPlayChanged.onPlayStop();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.e("mediaPlayer", "onCompletion");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
        // MediaPlayer reports buffering as a percentage, so it is set on the bar unchanged and
        // lines up with the main progress only when the bar's max is 100.
        skbProgress.setSecondaryProgress(bufferingProgress);
        if (getDuration() > 0) {
            // Multiplying before dividing keeps integer division from dropping the result to 0.
            int currentProgress = skbProgress.getMax()
                    * mediaPlayer.getCurrentPosition() / duration;
            Log.e(currentProgress + "% play", bufferingProgress + "% buffer");
        }
    }

    private void playNet(int msec) {
        try {
            // 回到空闲状态，才能再次设置数据源
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // Listeners are set again after reset so each new preparation uses the start offset
            // given here.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(
                    new MyPreparedListener(msec));
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayChanged != null)
                        mPlayChanged.onPlayCompletion();
                }
            });
            // Returns at once; playback starts only when MyPreparedListener.onPrepared runs.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from reset, setDataSource or prepareAsync reach the listener as onError.
            if (mPlayChanged != null)
                mPlayChanged.onError();
        }
    }

    public void setmPlayChanged(PlayChanged mPlayChanged) {
        this.mPlayChanged = mPlayChanged;
    }

    public void release() {
        mTimer.cancel();
        if (mediaPlayer != null) {
            try {
                // IllegalStateException from a player in a bad state is caught so release still
                // completes.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    public int getDuration() {
        if (duration == 0) {
            try {
                // The length is read only once playing, so until then 0 is returned and the read
                // is retried on the next call.
                if (mediaPlayer != null & isPlaying()) {
                    duration = mediaPlayer.getDuration();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public interface PlayChanged {
        public void onError();

        public void onPlayPause();

        public void onPlayStart();

        public void onPlayStop();

        public void onPlayCompletion();

        public void onUpdatePlayTime();
    }
    /**
     * Carries the start offset of one preparation; its playPosition hides the outer call-resume
     * field of the same name.
     */
    private final class MyPreparedListener implements OnPreparedListener {
        private int playPosition;

        public MyPreparedListener(int p) {
            playPosition = p;

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.v("tbp", "on prepared");
            // Seeks before start so playback begins at the offset; 0 starts from the beginning.
            if (playPosition > 0)
                mediaPlayer.seekTo(playPosition);
            try {
                mediaPlayer.start();
                if (mPlayChanged != null)
                    mPlayChanged.onPlayStart();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
