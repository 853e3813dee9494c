// Stand-in for the video call engine's constants (the served engine is native and lacks the called members).
package io.agora.rtc;

public class Constants {
    public static final int AUDIO_ROUTE_DEFAULT = -1;
    public static final int AUDIO_ROUTE_HEADSET = 0;
    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_HEADSETNOMIC = 2;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
}
