/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Whether the ad network has an ad for a load; there is none here. */
	public static boolean networkFills = false;

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		// Stored only; AdMob serves such devices test ads.
		testDevices.add(device);
	}

	/** Answers a load later on the main thread, as the network would. */
	static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
