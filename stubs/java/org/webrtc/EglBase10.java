// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

/** The EGL 1.0 base; its Context wraps the EGL context object (none here). */
public class EglBase10 {
    public static class Context {
        private final Object eglContext;

        public Context(Object eglContext) {
            this.eglContext = eglContext;
        }

        public Object getEglContext() {
            return eglContext;
        }
    }
}
