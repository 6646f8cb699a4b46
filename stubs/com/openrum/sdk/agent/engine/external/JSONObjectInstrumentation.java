/*
 * Stand-in for the OpenRUM agent's JSONObject instrumentation (outside code that no registry serves).
 * Does exactly the call it wraps.
 */
package com.openrum.sdk.agent.engine.external;

import org.json.JSONObject;

public final class JSONObjectInstrumentation {
    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
