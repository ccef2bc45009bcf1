/*
 * Carries one init status onto the handler thread and there calls the service's onTtsInit with it.
 */
package com.evlevio.vfscallertrial;

class TtsInitRunnable implements Runnable {

	final TtsInitListener listener;
	final int status;

	TtsInitRunnable(TtsInitListener listener, int status) {
		this.status = status;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.service.onTtsInit(this.status);
	}

}
