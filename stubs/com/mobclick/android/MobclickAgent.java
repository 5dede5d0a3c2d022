// Stand-in for the old analytics SDK's MobclickAgent, which can't be had: logs what it is told
// under the tag MobclickAgent.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	/**
	 * Unlike the SDK, nothing is sent to an analytics server.
	 */
	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}
}
