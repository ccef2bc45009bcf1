/*
 * Two static fields, null until assigned, each holding one value for the whole process.
 */
package com.evlevio.vfscallertrial;

/**
 * State shared by the call path: the current call's phone number and the notification listener
 * that the call screens' hang-up fallback uses.
 */
public class SharedState {
	public static String currentNumber = null;
	public static NotificationReceiverService receiverService = null;
}
