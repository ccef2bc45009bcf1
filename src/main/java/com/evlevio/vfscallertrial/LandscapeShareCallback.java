/*
 * Relays a video error to VideoLanscapeActivity by calling its close receiver directly with a null
 * intent, as if a close broadcast had arrived.
 */
package com.evlevio.vfscallertrial;

/**
 * A video that can't be played closes the landscape screen through its close receiver, which
 * releases the video.
 */
class LandscapeShareCallback implements ShareCallback {

	final VideoLanscapeActivity activity;

	LandscapeShareCallback(VideoLanscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notifyVideoError() {
		activity.closeReceiver.onReceive(activity, null);
	}
}
