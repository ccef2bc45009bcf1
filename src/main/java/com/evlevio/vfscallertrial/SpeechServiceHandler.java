/*
 * On message 1, sent by UtteranceCompletedListener when the savefileaswav utterance finishes,
 * shuts the TextToSpeech engine down and plays the file on a new speaker thread if ttsReady is
 * still set.
 */
package com.evlevio.vfscallertrial;

import android.os.Handler;
import android.os.Message;

class SpeechServiceHandler extends Handler {

	final SpeechService service;

	SpeechServiceHandler(SpeechService service) {
		this.service = service;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			if (service.tts != null) {
				try {
					service.tts.stop();
					service.tts.shutdown();
					service.tts = null;
				} catch (Exception e) {
				}

			}

			if (SpeechService.ttsReady == true) {
				SpeechService.speakerThread = new Thread(
						new AudioPlayerRunnable(service));
				SpeechService.speakerThread.start();
			}
			break;
		}
	}
}
