// Stands in for the old org.webrtc (WebRTC M57-M64 Java API, not served): no real media; only the members the KK engine calls.
package org.webrtc;

import java.util.LinkedList;

public class RtpParameters {
    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Long ssrc;
    }

    public final LinkedList<Encoding> encodings = new LinkedList<>();
}
