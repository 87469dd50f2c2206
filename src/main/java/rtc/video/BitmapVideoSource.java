/*
 * Feeds the SDK a still picture as video: the closed-camera drawable is decoded once, turned into
 * RGBA bytes in a direct buffer, and that same buffer is sent to the consumer every 100 ms from a
 * Handler. onInitialize must come before onStart, because frames go to the stored consumer; onStop
 * ends the loop.
 */
package rtc.video;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.R;

import util.ParamListenerRegistry;
import util.Logger;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

import java.nio.ByteBuffer;

@NBSInstrumented
public class BitmapVideoSource implements IVideoSource {
    private static final String TAG = "b";
    private IVideoFrameConsumer consumer;
    private static final int FRAME_RATE = 10; // 帧率
    private boolean stopped = false;

    private Handler handler;

    private long frameDelayMs = 100; // 每帧之间的时间间隔，单位为毫秒（帧率为10，每帧之间100毫秒）

    private Bitmap bitmap;

    private ByteBuffer byteBuffer;

    public BitmapVideoSource() {
        // The Handler uses the constructing thread's Looper, so frames are sent on that thread.
        handler = new Handler();
        // 将Bitmap转换为RGBA格式
        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(ParamListenerRegistry.getContext().getResources(),R.drawable.op_close_camera);
        byte[] rgbaByteArray = bitmapToRgba(bitmap);

        // Direct buffer sized to the RGBA array: a 100x50 bitmap gives 20000 bytes.
        byteBuffer = ByteBuffer.allocateDirect(rgbaByteArray.length);
        byteBuffer.put(rgbaByteArray);
    }


    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {

        try {
            consumer = iVideoFrameConsumer;
            Logger.info(TAG, "onInitialize");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onStart() {
        try {
            Logger.info(TAG, "onStart");
            stopped = false;
            // The first frame goes out one delay after start, not at once.
            handler.postDelayed(frameRunnable, frameDelayMs);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        stopped = true;
        // Drops a pending frame; the flag also keeps a run already underway from scheduling the
        // next one.
        handler.removeCallbacks(frameRunnable);
    }

    @Override
    public void onDispose() {
        Log.i(TAG," onDispose");
    }

    @Override
    public int getBufferType() {
        return 1;
    }

    /**
     * The picture stands in for the camera, as Agora's own TextureSource reports.
     */
    @Override
    public int getCaptureType() {
        return io.agora.rtc.mediaio.MediaIO.CaptureType.CAMERA.intValue();
    }

    @Override
    public int getContentHint() {
        return io.agora.rtc.mediaio.MediaIO.ContentHint.NONE.intValue();
    }

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "开始输出");
            // Each frame resends the same pixels with the current wall-clock time.
            consumer.consumeByteBufferFrame(byteBuffer, 4, bitmap.getWidth(), bitmap.getHeight(), 0, System.currentTimeMillis());
            if (!stopped) {
                // 发送下一帧
                handler.postDelayed(frameRunnable, frameDelayMs);
            }
        }
    };

    /**
     * Walks rows top to bottom and pixels left to right, writing four bytes per pixel in R, G, B,
     * A order from the packed ARGB colour; a 2x1 bitmap yields 8 bytes, with the second pixel at
     * offset 4. The byte casts keep the low 8 bits, so 255 is stored as -1.
     */
    public static byte[] bitmapToRgba(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        byte[] rgbaData = new byte[width * height * 4]; // 4 bytes per pixel for RGBA

        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);

                // Extracting color components
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int alpha = Color.alpha(color);

                // Storing components in RGBA byte array
                rgbaData[index++] = (byte) red;
                rgbaData[index++] = (byte) green;
                rgbaData[index++] = (byte) blue;
                rgbaData[index++] = (byte) alpha;
            }
        }

        return rgbaData;
    }
}
