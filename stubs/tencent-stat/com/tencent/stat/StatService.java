package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Tencent analytics SDK, which no registry here serves. It is not the SDK: it
 * sends nothing and only logs the events the app reports.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.i(TAG, "event " + event + " " + Arrays.toString(args));
	}
}
