// Stand-in for the Tingyun NBS agent's NBSGsonInstrumentation
// (com.networkbench.agent.impl.instrumentation), which Maven Central does not serve. It delegates to Gson.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
