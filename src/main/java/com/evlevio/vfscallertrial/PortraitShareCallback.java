/*
 * Relays a video error to VideoPortraitActivity by calling its close receiver directly with a null
 * intent, as if a close broadcast had arrived.
 */
package com.evlevio.vfscallertrial;

/**
 * A video that can't be played closes the portrait screen through its close receiver, which
 * releases the video.
 */
class PortraitShareCallback implements ShareCallback {

	final VideoPortraitActivity activity;

	PortraitShareCallback(VideoPortraitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notifyVideoError() {
		activity.closeReceiver.onReceive(activity, null);
	}
}
