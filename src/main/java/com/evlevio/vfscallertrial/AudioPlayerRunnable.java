/*
 * Plays the audio file at the service's outFile on a worker thread: run builds a fresh
 * MediaPlayer, stores it in the shared service.player field so call-state code can stop it,
 * prepares it synchronously and starts it once, not looping, at the held volume of 1.0.
 */
package com.evlevio.vfscallertrial;

import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayerRunnable implements
		android.media.MediaPlayer.OnCompletionListener, Runnable {
	final SpeechService service;
	Float volume;

	public AudioPlayerRunnable(SpeechService service) {
		this.service = service;
		this.volume = 1.0f;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("Voice app", "onCompletion called");
	}

	@Override
	public void run() {
		service.player = new MediaPlayer();
		Log.d("Voice appl", "Entered Play thread:");

		try {
			service.player.setDataSource(service.outFile.getAbsolutePath());
		} catch (Exception e) {
			Log.d("voice app", "IO Exception:" + e);
			return;
		}
		try {
			service.player.prepare();
		} catch (Exception e) {
			Log.d("voice app", "IO Exception: prepare" + e);
			return;
		}

		// Checked again because the ringing branch of CallStateListener may stop, release and null
		// service.player from another thread.
		if (service.player != null) {
			try {
				service.player.setVolume(volume, volume);
				service.player.setLooping(false);
				if (!service.player.isPlaying())
					service.player.start();
			} catch (Exception e) {
				Log.v("playwav", "exception while playin");
			}

		}

		Log.d("Thread", "Exiting ...");
	}
}
