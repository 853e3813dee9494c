package cn.jzvd;

/**
 * The app's own callbacks from MPSJZVideoPlayerStandard (share and audio/video switch buttons and
 * player state changes) to the screen that hosts the player.
 */
public interface MPSVideoPlayListener {

	void clickShareBtn();

	void videoAutoComlete();

	void addUserMark();

	void switchMP3();

	void switchVideo();

	void pauseVideo();

	void playingVideo();
}
