// Stands in for the vendor WebRTC fork (not served): no real media; only the members the KK engine calls.
package org.webrtc;

import com.galmeto.engine.kkapi.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

/** Keeps the renderers shown for canvases, with their mute and mirror flags. */
public class KkVideoRendererGui {
    private static final List<YuvImageRenderer> renderers = new ArrayList<>();

    public static class YuvImageRenderer implements VideoRenderer.Callbacks {
        public final VideoCanvas canvas;
        public boolean muted;
        public boolean mirror;
        public int frames;

        YuvImageRenderer(VideoCanvas canvas) {
            this.canvas = canvas;
        }

        @Override
        public void renderFrame(VideoRenderer.I420Frame frame) {
            if (!muted) {
                frames++;
            }
            VideoRenderer.renderFrameDone(frame);
        }
    }

    public static synchronized YuvImageRenderer create(VideoCanvas canvas) {
        YuvImageRenderer renderer = new YuvImageRenderer(canvas);
        renderers.add(renderer);
        return renderer;
    }

    public static synchronized void remove(VideoRenderer.Callbacks renderer) {
        renderers.remove(renderer);
    }

    public static synchronized void muteVideo(VideoRenderer.Callbacks renderer, boolean mute) {
        if (renderer instanceof YuvImageRenderer) {
            ((YuvImageRenderer) renderer).muted = mute;
        }
    }

    public static synchronized void setMirror(VideoRenderer.Callbacks renderer, boolean mirror) {
        if (renderer instanceof YuvImageRenderer) {
            ((YuvImageRenderer) renderer).mirror = mirror;
        }
    }
}
