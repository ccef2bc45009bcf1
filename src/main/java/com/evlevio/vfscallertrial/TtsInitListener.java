/*
 * Forwards the engine's init status to SpeechService.onTtsInit by posting it to the service's
 * handler instead of running it in the callback.
 */
package com.evlevio.vfscallertrial;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {

	final SpeechService service;

	TtsInitListener(SpeechService service) {
		this.service = service;
	}

	@Override
	public void onInit(final int status) {
		this.service.handler.post(new TtsInitRunnable(this, status));
	}

}
