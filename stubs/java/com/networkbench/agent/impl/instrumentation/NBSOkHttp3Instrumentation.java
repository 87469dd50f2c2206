// Stand-in for the Tingyun NBS agent's NBSOkHttp3Instrumentation
// (com.networkbench.agent.impl.instrumentation), which Maven Central does not serve. It builds the
// client from the given builder without adding any monitoring interceptor.
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public class NBSOkHttp3Instrumentation {

    public static OkHttpClient builderInit(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
