/*
 * Stand-in for Sensors Analytics' push auto-track hook (outside code that no registry serves).
 * The analytics service is not rebuilt: the hook does nothing.
 */
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.content.Context;
import android.content.Intent;

public final class PushAutoTrackHelper {
    private PushAutoTrackHelper() {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }
}
