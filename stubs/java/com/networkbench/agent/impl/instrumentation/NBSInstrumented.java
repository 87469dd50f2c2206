// Stand-in for the Tingyun NBS agent's @NBSInstrumented marker (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve. It only marks a class as instrumented.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
