// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server here, so every
// check finds no update. A forced check, which the user asked for, says so in a toast (posted to
// the main looper).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        if (UpdateConfig.isDebug()) {
            Log.d(TAG, "no update");
        }
    }

    public static void forceUpdate(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
