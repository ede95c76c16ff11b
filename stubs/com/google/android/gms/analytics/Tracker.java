// Stand-in for Google Analytics' tracker: it logs each hit with android.util.Log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", trackingId + " " + hit);
	}
}
