// Stand-in for the TalkingData SDK's TCAgent: page and resume/pause events are logged.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Nothing is stored or sent here, unlike TalkingData's TCAgent, which records these events for its
 * analytics reports.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "page end: " + pageName);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause: " + activity.getClass().getSimpleName());
    }
}
