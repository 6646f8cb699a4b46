/*
 * Stand-in for the OpenRUM agent's @Instrumented marker (outside code that no registry serves).
 * It marks a class that the agent's build step rewrote; it has no behaviour.
 */
package com.openrum.sdk.agent.engine.external;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Instrumented {
}
