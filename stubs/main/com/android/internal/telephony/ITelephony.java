/*
 * Compile stand-in for a hidden Android framework interface that android-all 35 does not expose.
 * The video screens reach it by reflection below API 28 only; OutgoingActivity's "end call" button
 * reaches it on every level, so where the framework's interface has no endCall() (SDK 35 on this
 * host) that button ends in NoSuchMethodError. On a phone, and under Robolectric, the framework's
 * own interface is the one that loads. Only the method the app calls is declared.
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
