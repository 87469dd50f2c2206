// Stand-in for the Tingyun NBS agent's NBSJSONObjectInstrumentation
// (com.networkbench.agent.impl.instrumentation), which Maven Central does not serve. It parses and
// prints through org.json.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject json) {
        return json.toString();
    }
}
