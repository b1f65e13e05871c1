package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the feedback service's client library, which is not to be had here: it only logs
 * the calls.
 */
public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
		Log.i(TAG, "sync for " + mContext.getPackageName());
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "feedback requested by " + mContext.getPackageName());
	}
}
