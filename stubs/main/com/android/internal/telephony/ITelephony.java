/*
 * Compile stand-in for a hidden Android framework interface that android-all 35 does not expose.
 * The app reaches it by reflection below API 28 only; on a phone, and under Robolectric, the
 * framework's own interface is the one that loads. Only the method the app calls is declared.
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
