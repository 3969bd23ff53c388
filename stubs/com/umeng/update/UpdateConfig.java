// Stand-in for the Umeng update SDK's UpdateConfig: the debug switch (debug logs each check).
package com.umeng.update;

public class UpdateConfig {
    private static boolean debug;

    public static void setDebug(boolean debug) {
        UpdateConfig.debug = debug;
    }

    static boolean isDebug() {
        return debug;
    }
}
