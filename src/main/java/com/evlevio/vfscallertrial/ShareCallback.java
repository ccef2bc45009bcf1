/*
 * One-method interface through which a video view reports a video that failed.
 */
package com.evlevio.vfscallertrial;

/**
 * Told by VCIVideoView when the caller's video can't be set or played.
 */
interface ShareCallback {
	void notifyVideoError();
}
