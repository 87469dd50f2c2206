/*
 * Gathers WebRTC statistics from one publisher and any number of receive streams and posts them in
 * batches as JSON over HTTP. initialize starts a background HandlerThread; while collecting, a
 * repeating COLLECT_RTC_STATS message asks each registered stream for stats. The streams call back
 * into onRtcStat, which appends their report JSON and, once enough time has passed since the last
 * post, hands the batch to the same thread as POST_MSG_REPORT. That message opens a new connection
 * and sends the batch with device and app fields. initialize must run before startReport, because
 * the handler is created there. Registered InfoObservers also receive every raw report.
 */
package com.galmeto.engine;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.StatsReport;

/**
 * Only one instance exists, because the constructor is private, so all stream registration,
 * collection and posting share the same state through getInstance.
 */
public class KkInfoReport implements KKRtcEngine.KkStatObserver {
    private static KkInfoReport instance = new KkInfoReport();

    private String urlPath = "http://stats.example:8080/rtc/crystal";

    /**
     * Replaced by connect for each batch and disconnected at the end of doPost, so one connection
     * carries exactly one request.
     */
    private HttpURLConnection crystalConnection;

    /**
     * Set from connect's result before each post; doPost sends nothing and returns null while it
     * is false.
     */
    private boolean bCrystal = false;

    private HandlerThread postThread = null;
    private PostHandler postHandler = null;
    private static final int POST_MSG_REPORT = 1;
    private static final int COLLECT_RTC_STATS = 2;

    /**
     * Called in registration order from onRtcStat; registering does no duplicate check, so an
     * observer added twice is notified twice.
     */
    private ArrayList<InfoObserver> mInfoObservers = new ArrayList<InfoObserver>();

    public interface InfoObserver {
        void onRtcStats(StatsReport[] reports);
    }

    void registerInfoObserver(InfoObserver observer) {
        mInfoObservers.add(observer);
    }

    /**
     * Null and unknown observers are ignored; remove drops only the first matching entry.
     */
    void unregisterInfoObserver(InfoObserver observer) {
        if (observer == null) {
            return;
        }
        if (mInfoObservers.contains(observer)) {
            mInfoObservers.remove(observer);
        }

    }

    public static KkInfoReport getInstance() {
        return instance;
    }


    private KkInfoReport() {

    }

    private String TAG = "KkInfoReport";

    private String deviceName = null;
    private String systemName = null;
    private String systemVersion = null;
    private String sdkVersion = null;
    private String appId = null;
    private long startTime = 0;

    private KkPublisherPluginCallback2 mPublisherPluginCallback;

    // 每个元素表示一个 stat 信息
    private JSONArray mJson_collect = null;

    private Timer mInfoCollectTimer = null;
    private Timer mInfoReportTimer = null;

    /**
     * Seconds between collection rounds; each stream's getStats also receives this value as its
     * interval.
     */
    private int infoCollect_Timeinterval = 2;

    private volatile boolean bCollecting = false;
    /**
     * Minimum seconds between posts, checked in onRtcStat. If the last post was at 10 000 ms, a
     * report at 15 900 ms is only added to the batch, while one at 16 000 ms triggers a post
     * because 6 000 >= 6 * 1000.
     */
    private int InfoReport_Timeinterval = 6;


    /**
     * Two separate locks guard the stream map and the publisher reference, so the handler thread
     * can snapshot each without holding the other.
     */
    private Object listenerPluginLock = new Object();
    private Object publisherPluginLock = new Object();
    private HashMap<String, KKRtcRecvStream> mListenerPluginCallbackMap = new HashMap<String, KKRtcRecvStream>();

    /**
     * Each call starts a new thread and replaces postHandler, so call it once, before
     * startInfoCollect sends anything to the handler.
     */
    public void initialize(String appId, String sdkVersion) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        deviceName = Build.MODEL;
        systemName = "Android";
        systemVersion = Build.VERSION.RELEASE;
        postThread = new HandlerThread("postThread");
        postThread.start();
        postHandler = new PostHandler(postThread.getLooper());
    }

    /**
     * Quitting the looper discards pending collection and post messages; postHandler itself is not
     * cleared.
     */
    public void dispose() {
        if (postThread != null) {
            postThread.quit();
            postThread = null;
        }
    }

    // 新增一个Listener，为了stat获取底层数据
    public void addListenerPluginCallback(String key, KKRtcRecvStream recvStream) {
        Log.e(TAG, "addListenerPluginCallback " + key);
        synchronized (listenerPluginLock) {
            // If the key already exists, the stream stored first stays, and the new stream is not
            // made to report here.
            if (!mListenerPluginCallbackMap.containsKey(key)) {
                mListenerPluginCallbackMap.put(key, recvStream);
                // Becoming the stream's stat observer makes its later getStats results arrive in
                // onRtcStat.
                recvStream.setKkStatObserver(this);
            } else {
                Log.e(TAG, "ListenerPluginCallback :" + key + " has existed");
            }
        }
    }

    public void removeListenerPluginCallback(String key, KKRtcRecvStream recvStream) {
        Log.e(TAG, "removeListenerPluginCallback " + key);

        synchronized (listenerPluginLock) {
            if (mListenerPluginCallbackMap.containsKey(key)) {
                mListenerPluginCallbackMap.remove(key);
                recvStream.setKkStatObserver(null);
            } else {
                Log.e(TAG, "can not find ListenerPluginCallback: " + key);
            }
        }
    }

    public void setPublisherPluginCallback(KkPublisherPluginCallback2 kkPublisherPluginCallback) {
        synchronized (publisherPluginLock) {
            // Null is ignored and keeps the current publisher.
            if (kkPublisherPluginCallback != null) {
                mPublisherPluginCallback = kkPublisherPluginCallback;
                mPublisherPluginCallback.setKkStatObserver(this);
            }
        }
    }

    public void startReport() {
        startInfoCollect();
    }


    public void stopReport() {
        stopInfoCollect();
    }


    /**
     * The first round runs one second after start; after that the handler schedules a round every
     * infoCollect_Timeinterval seconds while bCollecting stays true.
     */
    public void startInfoCollect() {
        bCollecting = true;
        postHandler.sendEmptyMessageDelayed(COLLECT_RTC_STATS, 1000);
    }

    /**
     * Clearing the flag as well as the queued message keeps a round that is already running from
     * scheduling another one.
     */
    public void stopInfoCollect() {
        bCollecting = false;
        postHandler.removeMessages(COLLECT_RTC_STATS);
    }

    /**
     * Only asks for stats; results come back asynchronously through onRtcStat. An exception from
     * one stream ends the loop and skips the remaining streams for that round.
     */
    public void getStats(KkPublisherPluginCallback2 kkPublisherPluginCallback, HashMap<String, KKRtcRecvStream> kkListenerPluginCallbackHashMap, int interval) {
        try {
            if (kkPublisherPluginCallback != null) {
                kkPublisherPluginCallback.getStats(interval);
            }


            if (kkListenerPluginCallbackHashMap != null) {
                for (String key : kkListenerPluginCallbackHashMap.keySet()) {
                    KKRtcRecvStream kkPluginCallback = kkListenerPluginCallbackHashMap.get(key);
                    kkPluginCallback.getStats(interval);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Time of the last post in milliseconds; starting at 0 makes the first onRtcStat post at once.
     */
    private long current_time = 0;

    /**
     * Only sets up the request; no traffic is sent until doPost writes the body. Returns false
     * when the URL is malformed or opening fails.
     */
    public boolean connect(String strURL) {
        try {
            URL crystalurl = new URL(strURL);
            crystalConnection = (HttpURLConnection) crystalurl.openConnection();
            //设置是否从httpUrlConnection读入,默认情况下是true
            crystalConnection.setDoInput(true);
            // 设置是够向httpUrlConnection输出, 因为这里是上传数据,所以需要设置成true
            crystalConnection.setDoOutput(true);
            crystalConnection.setRequestMethod("POST");
            //设置是否使用缓冲
            crystalConnection.setUseCaches(false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps the batch with device and app fields, writes it as the POST body, and returns the
     * response text, or the error-stream text for non-200 codes, with CRLF after each line. If an
     * exception occurs, an empty string is returned.
     */
    public String doPost(JSONArray collected) {
        if (!bCrystal) {
            return null;
        }

        JSONObject mJson_report = new JSONObject();
        String message = "";
        try {
            // Taken at send time, so startTime marks this post and not when collection began.
            startTime = System.currentTimeMillis();
            mJson_report.put("deviceName", deviceName);
            mJson_report.put("systemName", systemName);
            mJson_report.put("systemVersion", systemVersion);
            mJson_report.put("sdkVersion", sdkVersion);
            mJson_report.put("appId", appId);
            mJson_report.put("startTime", startTime);
            mJson_report.put("array", collected);
        } catch (Exception e) {

        }
        BufferedReader reader = null;
        try {
            crystalConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            // 设置title - 发送时间
            long timeStamp = System.currentTimeMillis();
            crystalConnection.addRequestProperty("SendTime", String.valueOf(timeStamp));
            //设置输入流的长度 因为是写入,相当于是请求的主体,因此就是POST请求的请求数据的长度
            //获取可以写入参数的输出流,此处回事闭塞的
            String body = mJson_report.toString();
            if (body != null && !TextUtils.isEmpty(body)) {
                // Content-Length counts encoded bytes, so non-ASCII text gives more bytes than
                // characters.
                byte[] b = body.getBytes();
                crystalConnection.addRequestProperty("Content-Length", String.valueOf(b.length));
                OutputStream outStream = crystalConnection.getOutputStream();
                //将参数写入到输出参数中, 因而就是请求主体里面..
                outStream.write(b);
                //刷新
                outStream.flush();
                outStream.close();
            }
            // Reading the response code completes the request; for non-200 codes the error stream
            // is read so the server's error body is still returned.
            int responseCode = crystalConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(crystalConnection.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(crystalConnection.getErrorStream(), "UTF-8"));
            }

            StringBuffer stringBuffer = new StringBuffer();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                stringBuffer.append(line);
                stringBuffer.append("\r\n");
            }
            message = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "dev Test mJson_report = " + mJson_report.toString());
        // The connection is closed after every post, which is why handleMessage calls connect for
        // each batch.
        crystalConnection.disconnect();
        return message;
    }

    @Override
    public void onRtcStat(IKkPluginCallbacks pluginCallbacks, StatsReport[] reports) {
        // Created on first use and set to null after each hand-off, so each posted batch gets its
        // own array.
        if (mJson_collect == null) {
            mJson_collect = new JSONArray();
        }
        if (pluginCallbacks instanceof KkPublisherPluginCallback2) {
            // Reads from the stored publisher instead of the argument, so the report comes from
            // mPublisherPluginCallback whichever publisher instance made the call.
            JSONObject mJson_publish = mPublisherPluginCallback.getPublisherReportJson();
            if (mJson_publish != null) {
                mJson_collect.put(mJson_publish);
            }
        } else if (pluginCallbacks instanceof KKRtcRecvStream) {
            KKRtcRecvStream recvStream;
            if (mListenerPluginCallbackMap != null) {
                for (String key : mListenerPluginCallbackMap.keySet()) {
                    recvStream = mListenerPluginCallbackMap.get(key);
                    if (recvStream != null) {
                        JSONObject mJson_listener = recvStream.getListenerReportJson();
                        if (mJson_listener != null) {
                            mJson_collect.put(mJson_listener);
                        }
                    }
                }
            }

        }
        //收集满一定时间时，开始执行POST

        long current = System.currentTimeMillis();
        if (current - current_time >= InfoReport_Timeinterval * 1000) {
            // The reference is captured before mJson_collect is cleared, so later reports go into
            // a new array and not into the batch being posted. The runnable runs on postThread and
            // queues POST_MSG_REPORT there, so the HTTP work waits behind messages already queued.
            final JSONArray collected = mJson_collect;
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = postHandler.obtainMessage(POST_MSG_REPORT, collected);
                    msg.sendToTarget();
                }
            });
            current_time = System.currentTimeMillis();
            mJson_collect = null;
        }

        // Observers get the raw reports on every call, whatever the posting interval.
        for (int i = 0; i < mInfoObservers.size(); i++) {
            mInfoObservers.get(i).onRtcStats(reports);
        }
    }


    /**
     * Runs on postThread, so all collection requests and HTTP posts happen off the caller's
     * thread, one message at a time.
     */
    private class PostHandler extends Handler {
        public PostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POST_MSG_REPORT) {
                // Reconnects for each batch and records the outcome, so doPost skips sending when
                // the connection could not be opened.
                bCrystal = connect(com.kk.common.http.ServerConfig.toLocalServer(urlPath));
                doPost((JSONArray) msg.obj);
            } else if (msg.what == COLLECT_RTC_STATS) {

                HashMap<String, KKRtcRecvStream> kkListenerPluginCallbackMap = null;
                // A copy of the map is taken under the lock; getStats iterates the copy outside the
                // lock.
                synchronized (listenerPluginLock) {
                    kkListenerPluginCallbackMap = new HashMap<String, KKRtcRecvStream>(mListenerPluginCallbackMap);
                }
                KkPublisherPluginCallback2 publisherPluginCallback = null;
                synchronized (publisherPluginLock) {
                    // The reference is copied under the lock so a concurrent
                    // setPublisherPluginCallback does not change it during this round.
                    publisherPluginCallback = mPublisherPluginCallback;
                }

                //首先是从播放器和推流器里面获取底层数据
                try {
                    getStats(publisherPluginCallback, kkListenerPluginCallbackMap, infoCollect_Timeinterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //线程仍在运行时，安排下一次采集
                if (bCollecting && postThread != null && postThread.isAlive()) {
                    // The next round is scheduled only after this one finishes, so rounds never
                    // overlap; with the default interval the delay is 2000 ms.
                    postHandler.sendEmptyMessageDelayed(COLLECT_RTC_STATS, infoCollect_Timeinterval * 1000);
                }
            }
        }
    }


}
