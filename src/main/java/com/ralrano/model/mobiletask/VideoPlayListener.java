package com.ralrano.model.mobiletask;

/**
 * Told by MoblieTaskJZVideoPlayerStandard when its video starts playing.
 */
public interface VideoPlayListener {

	void startVideoPlay();
}
