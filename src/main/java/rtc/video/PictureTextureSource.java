/*
 * Supplies the SDK with the closed-camera picture through the TextureSource base class in place of
 * a camera. Starting capture decodes the drawable, copies its raw pixels into a byte array and
 * hands it to the consumer held by the base class; opening returns true, and closing and stopping
 * do nothing.
 */
package rtc.video;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.R;

import util.ParamListenerRegistry;
import util.UiUtils;
import util.Logger;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.TextureSource;

import java.nio.ByteBuffer;

/**
 * Pushes one RGBA frame of the closed-camera drawable when capture starts. No further frames are sent.
 */
@NBSInstrumented
public class PictureTextureSource extends TextureSource {

    public PictureTextureSource(EglBase.Context context, int textureWidth, int textureHeight) {
        super(context, textureWidth, textureHeight);
    }


    @Override
    public boolean onInitialize(IVideoFrameConsumer c) {
        return super.onInitialize(c);
    }

    @Override
    protected boolean onCapturerOpened() {
        Logger.info("onCapturerOpened","onCapturerStarted");
        return true;
    }

    /**
     * The drawable is decoded again on each start, so every start sends one fresh frame.
     */
    @Override
    protected boolean onCapturerStarted() {
        Resources res = ParamListenerRegistry.getContext().getResources();
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.op_close_camera);

        // 将图片转换为byte[]
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();
        // The frame size is the decoded bitmap's real size. The
        // timestamp is wall-clock milliseconds.
        mConsumer.get().consumeByteArrayFrame(data, 4, bitmap.getWidth(), bitmap.getHeight(), 0, System.currentTimeMillis());
        Logger.info("PicSource", "onCapturerStarted");

        return true;
    }

    @Override
    protected void onCapturerClosed() {

    }

    @Override
    protected void onCapturerStopped() {

    }

    @Override
    public int getBufferType() {
        return 3;
    }
}
