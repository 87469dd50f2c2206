package com.galmeto.engine;

import android.util.Log;

import com.koushikdutta.async.http.r_2;
import com.koushikdutta.async.http.server.a_2;
import com.koushikdutta.async.http.server.b_2;
import com.koushikdutta.async.http.server.d_2;
import com.koushikdutta.async.http.server.h_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

public class ArtemisHttpServer implements h_2, KkInfoReport.InfoObserver {
    private static final String TAG = "ArtemisHttpServer";

    private static ArtemisHttpServer mInstance;

    public static int HTTP_DEFAULT_PORT = 8080;

    private JSONArray mRtcStausData = null;
    private JSONObject mJsonRtcStat = new JSONObject();
    private Object rtdStatusDataLock = new Object();

    a_2 mServer = new a_2();

    private KkInfoReport mInfoReport = KkInfoReport.getInstance();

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
        mServer.a("[\\d\\D]*", this);
        mServer.b("[\\d\\D]*", this);
        mServer.a(HTTP_DEFAULT_PORT);
        mInfoReport.registerInfoObserver(this);
    }

    public void stop() {
        Log.d(TAG, "Stopping http server...");
        mInfoReport.unregisterInfoObserver(this);
        mServer.a();
    }

    private void sendResponse(d_2 response, JSONObject result) {
        response.d().b("Access-Control-Allow-Origin", "*");
        response.a(result);
    }

    @Override
    public void onRequest(b_2 request, d_2 response) {
        String path = request.b();
        Log.d(TAG, "onRequest " + path);
        Object data = null;
        if (request.k().equals("GET")) {
            data = request.c();
        } else if (request.k().equals("POST")) {
            if ("application/json".equals(request.k_().b("Content-Type"))) {
                data = request.g().d();
            } else {
                data = request.g().d();
            }
        } else {
            Log.d(TAG, "Unsupported Method");
            return;
        }
        if (data != null) {
            Log.d(TAG, "params = " + data.toString());
        }
        switch (path) {
            case "/urtc/getrtcstats":

                handleDevicesRequest(data, response);
                break;
            default:
                handleInvalidRequest(data, response);
                break;
        }
    }

    public void setRtcStatusData(JSONArray jsonArray) {
        synchronized (rtdStatusDataLock) {
            mRtcStausData = jsonArray;
        }
    }

    private void handleDevicesRequest(Object data, d_2 response) {
        String id;
        if (data instanceof r_2) {
            id = ((r_2) data).a("id");
            Log.d(TAG, "[Multimap] id=" + id);
        } else if (data instanceof JSONObject) {
            try {
                Log.d(TAG, data.toString());
                id = ((JSONObject) data).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Log.d(TAG, "[JSONObject] id=" + id);
        } else {
            Log.e(TAG, "Invalid request params");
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

    private void handleInvalidRequest(Object data, d_2 response) {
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
