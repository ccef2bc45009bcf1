/*
 * A task that posts itself again on the activity's handler. The chain stops the first time the
 * player is missing or not playing, or when any exception is caught before the repost.
 */
package com.evlevio.vfscallertrial;

/**
 * While the trim editor's player plays, shows its position and moves the seek bar to match, then
 * runs again after a moment.
 */
class ProgressUpdater implements Runnable {
	final EditVideoActivity activity;

	ProgressUpdater(EditVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
				int position = activity.mediaPlayer.getCurrentPosition();
				int duration = activity.mediaPlayer.getDuration();
				activity.setTimeText(activity.timerView, position);
				if (duration > 0) {
					// Detached while moved, so the bar's own listener does not seek the player.
					activity.cropSeekBar.setOnSeekBarChangeListener(null);
					// The product is taken as a long so position times max cannot overflow; 2500
					// ms of a 10000 ms clip on a bar with max 1000 gives 250.
					activity.cropSeekBar.setProgress((int) ((long) position * activity.cropSeekBar.getMax() / duration));
					activity.cropSeekBar.setOnSeekBarChangeListener(activity.seekListener);
				}
				activity.handler.postDelayed(this, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
