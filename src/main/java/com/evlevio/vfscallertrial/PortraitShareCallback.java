package com.evlevio.vfscallertrial;

/**
 * A video that can't be played releases the portrait screen's video and closes it, as the close
 * receiver does.
 */
class PortraitShareCallback implements ShareCallback {

	final VideoPortraitActivity activity;

	PortraitShareCallback(VideoPortraitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notifyAlreadyShared() {
		VCIVideoView.playingFlag = true;
		activity.releaseVideo(activity.videoView);
		activity.finish();
	}
}
