package com.evlevio.vfscallertrial;

/**
 * A video that can't be played releases the landscape screen's video and closes it, as the close
 * receiver does.
 */
class LandscapeShareCallback implements ShareCallback {

	final VideoLanscapeActivity activity;

	LandscapeShareCallback(VideoLanscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notifyAlreadyShared() {
		VCIVideoView.playingFlag = true;
		activity.releaseVideo(activity.videoView);
		activity.finish();
	}
}
