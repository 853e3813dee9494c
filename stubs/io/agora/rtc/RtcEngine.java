// Stand-in for the video call engine (native, not to be had here): a plain device and renderer. Engines in the
// same JVM that join the same channel see each other (user joined / first remote frame / user offline); the
// local camera is a plain view, and the mute, role, profile and recording calls keep their state.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

public class RtcEngine {
    private static final List<RtcEngine> sEngines = new ArrayList<>();
    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler mHandler;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mChannel;
    private int mUid;
    public boolean videoEnabled, localVideoMuted, localAudioMuted, remoteAudioMuted, frontCamera = true, recording, speakerphone;
    public int clientRole = 1, channelProfile, videoProfile;
    public VideoCanvas localCanvas;
    public final List<VideoCanvas> remoteCanvases = new ArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * appId is ignored here; the real engine checks it when it is created.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sInstance = new RtcEngine(handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) sInstance.leaveChannel();
        sInstance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String key, String channel, String info, int uid) {
        final List<RtcEngine> others = new ArrayList<>();
        synchronized (sEngines) {
            if (mChannel != null) return -17;
            mChannel = channel;
            mUid = uid;
            for (RtcEngine e : sEngines) if (channel.equals(e.mChannel)) others.add(e);
            sEngines.add(this);
        }
        // Callbacks go to the main looper here, while the real engine calls them on its own
        // thread, and frame sizes are fixed at 640x480 with zero elapsed time.
        mMain.post(() -> {
            mHandler.onJoinChannelSuccess(channel, uid, 0);
            if (videoEnabled && !localVideoMuted) mHandler.onFirstLocalVideoFrame(640, 480, 0);
            for (RtcEngine e : others) {
                mHandler.onUserJoined(e.mUid, 0);
                if (e.videoEnabled && !e.localVideoMuted) mHandler.onFirstRemoteVideoDecoded(e.mUid, 640, 480, 0);
                e.mHandler.onUserJoined(uid, 0);
                if (videoEnabled && !localVideoMuted) e.mHandler.onFirstRemoteVideoDecoded(uid, 640, 480, 0);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        final List<RtcEngine> others = new ArrayList<>();
        final int uid = mUid;
        synchronized (sEngines) {
            if (mChannel == null) return 0;
            sEngines.remove(this);
            for (RtcEngine e : sEngines) if (mChannel.equals(e.mChannel)) others.add(e);
            mChannel = null;
        }
        mMain.post(() -> {
            for (RtcEngine e : others) e.mHandler.onUserOffline(uid, 0);
        });
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        videoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        clientRole = role;
        return 0;
    }

    /**
     * Only returns 0 in this stub; the real engine turns on its low-quality second stream.
     */
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    /**
     * Ignored here; the real engine writes its log to this path.
     */
    public int setLogFile(String path) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.add(canvas);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        recording = true;
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        recording = false;
        return 0;
    }

    /**
     * Ignored here; the real engine sets the speaker volume.
     */
    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        mMain.post(() -> mHandler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE));
        return 0;
    }
}
