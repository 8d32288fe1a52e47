// Stand-in for the OneSignal push notification SDK, which no registry here serves: it takes the
// calls that MainActivity makes and does nothing.
package com.onesignal;

import android.content.Context;

/**
 * Every body is empty, unlike the SDK, which initializes here.
 */
public class OneSignal {
    public enum LOG_LEVEL { NONE, VERBOSE }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}
