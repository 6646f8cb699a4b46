/*
 * Stand-in for the OpenRUM agent's SharedPreferences instrumentation (outside code that no registry
 * serves). Does exactly the call it wraps.
 */
package com.openrum.sdk.agent.engine.external;

import android.content.Context;
import android.content.SharedPreferences;

public final class XMLParseInstrumentation {
    private XMLParseInstrumentation() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
