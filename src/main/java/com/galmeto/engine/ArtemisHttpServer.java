/*
 * Serves the latest WebRTC statistics snapshot as JSON over a local HTTP endpoint. As a
 * KkInfoReport observer, onRtcStats turns each StatsReport array into a JSON array and stores it
 * under a lock. onRequest routes requests for /urtc/getrtcstats to handleRtcStatsRequest, which
 * copies that stored array into the reply. start must run first: it registers the routes, opens
 * the loopback socket and subscribes to reports, and stop reverses all three.
 */
package com.galmeto.engine;

import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

import java.net.InetAddress;

public class ArtemisHttpServer implements HttpServerRequestCallback, KkInfoReport.InfoObserver {
    private static final String TAG = "ArtemisHttpServer";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile ArtemisHttpServer mInstance;

    /**
     * Public, static and not final; start reads it at bind time, so a change only affects later
     * start calls.
     */
    public static int HTTP_DEFAULT_PORT = 8080;

    /**
     * Null until the first onRtcStats call, then replaced whole on each update rather than merged.
     * Guarded by rtdStatusDataLock because the stats callback writes it while request handlers
     * read it.
     */
    private JSONArray mRtcStausData = null;
    private JSONObject mJsonRtcStat = new JSONObject();
    private Object rtdStatusDataLock = new Object();

    AsyncHttpServer mServer = new AsyncHttpServer();
    private AsyncServerSocket mServerSocket;

    private KkInfoReport mInfoReport = KkInfoReport.getInstance();

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the first check from each building one.
     */
    public static ArtemisHttpServer getInstance(){
        if (mInstance == null) {
            synchronized (ArtemisHttpServer.class) {
                if (mInstance == null) {
                    mInstance = new ArtemisHttpServer();
                }
            }
        }
        return mInstance;
    }

    public void start() {
        Log.d(TAG, "Starting http server...");

        // Handle GET and POST requests for every path
        mServer.get("[\\d\\D]*", this);
        mServer.post("[\\d\\D]*", this);
        // Only this device may ask: the stats name the call's network addresses.
        mServerSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), HTTP_DEFAULT_PORT, mServer.getListenCallback());
        // Until this subscription delivers a report, mRtcStausData stays null and stats requests
        // get an empty object.
        mInfoReport.registerInfoObserver(this);
    }

    public void stop() {
        Log.d(TAG, "Stopping http server...");
        // Unsubscribes before closing, so stats callbacks stop replacing the snapshot during
        // shutdown.
        mInfoReport.unregisterInfoObserver(this);
        mServer.stop();
        // mServerSocket is still null if start was never called.
        if (mServerSocket != null) {
            mServerSocket.stop();
        }
    }

    private void sendResponse(AsyncHttpServerResponse response, JSONObject result) {
        response.send(result);
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        String path = request.getPath();
        Log.d(TAG, "onRequest " + path);
        Object data = null;
        // GET parameters arrive as the query Multimap and POST parameters as the parsed body; any
        // other method returns without sending a response.
        if (request.getMethod().equals("GET")) {
            data = request.getQuery();
        } else if (request.getMethod().equals("POST")) {
            if ("application/json".equals(request.getHeaders().get("Content-Type"))) {
                data = request.getBody().get();
            } else {
                data = request.getBody().get();
            }
        } else {
            Log.d(TAG, "Unsupported Method");
            return;
        }
        if (data != null) {
            Log.d(TAG, "params = " + data.toString());
        }
        // Exact string match on the path; any other path, including one with a trailing slash,
        // gets the error object.
        switch (path) {
            case "/urtc/getrtcstats":

                handleRtcStatsRequest(data, response);
                break;
            default:
                handleInvalidRequest(data, response);
                break;
        }
    }

    /**
     * Stores the given array reference as is under the lock; callers such as onRtcStats pass a
     * freshly built array.
     */
    public void setRtcStatusData(JSONArray jsonArray) {
        synchronized (rtdStatusDataLock) {
            mRtcStausData = jsonArray;
        }
    }

    /**
     * Expects an id either as a GET query parameter or as a field of a JSON POST body. A JSON body
     * with no id makes getString throw, which produces the error reply. On success the reply is
     * {"rtcStatus": [...]}, or {} before any snapshot exists.
     */
    private void handleRtcStatsRequest(Object data, AsyncHttpServerResponse response) {
        String id;
        if (data instanceof Multimap) {
            id = ((Multimap) data).getString("id");
            Log.d(TAG, "[Multimap] id=" + id);
        } else if (data instanceof JSONObject) {
            try {
                Log.d(TAG, data.toString());
                id = ((JSONObject) data).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
                handleInvalidRequest(data, response);
                return;
            }
            Log.d(TAG, "[JSONObject] id=" + id);
        } else {
            Log.e(TAG, "Invalid request params");
            handleInvalidRequest(data, response);
            return;
        }
        try {
            JSONObject jsonResult = new JSONObject();
            synchronized (rtdStatusDataLock) {
                if (mRtcStausData != null) {
                    jsonResult.put("rtcStatus", mRtcStausData);
                }
            }
            sendResponse(response, jsonResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores data and always replies with {"error": "Invalid API"}.
     */
    private void handleInvalidRequest(Object data, AsyncHttpServerResponse response) {
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("error", "Invalid API");
            sendResponse(response, jsonResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRtcStats(StatsReport[] statsReports) {
        setRtcStatusData(serializeStatsReport(statsReports));
    }

    /**
     * Each report becomes one flat object, with id, type and timestamp followed by one key per
     * value name. For example, a report with id "a" and values [bytesSent=100] gives
     * {"id":"a","type":...,"timestamp":...,"bytesSent":"100"}. A later key with the same name
     * overwrites an earlier one. If a put throws, the child is still appended with whatever fields
     * were already set.
     */
    public JSONArray serializeStatsReport(StatsReport[] reports) {
        JSONArray jsonArray = new JSONArray();

        for (StatsReport report : reports) {
            JSONObject child = new JSONObject();
            try {
                child.put("id", report.id);
                child.put("type", report.type);
                child.put("timestamp", report.timestamp);

                for (StatsReport.Value value : report.values) {
                    child.put(value.name, value.value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(child);
        }
        return jsonArray;
    }
}
