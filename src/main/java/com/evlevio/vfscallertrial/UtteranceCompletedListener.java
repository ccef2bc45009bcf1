/*
 * Signals SpeechService's handler with message 1 and the held values once the utterance with id
 * savefileaswav finishes; completions of other ids are ignored.
 */
package com.evlevio.vfscallertrial;

import android.content.ContentValues;
import android.speech.tts.TextToSpeech;

class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
	final SpeechService service;
	final ContentValues values;

	UtteranceCompletedListener(SpeechService service, ContentValues values) {
		this.service = service;
		this.values = values;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (utteranceId.equals("savefileaswav")) {
			service.handler.obtainMessage(1, values)
					.sendToTarget();
		}
	}

}
