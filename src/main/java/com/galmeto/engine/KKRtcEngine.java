/*
 * Implements IRtcEngine as a room client built on process-wide static state. initialize creates
 * the shared pieces once: the signalling server client, the peer connection factory, the info
 * reporter, the video capturer and the gateway callbacks. deInitialize disposes of them and clears
 * the guard flag so initialize can run again. joinRoom and leaveRoom drive the server connection
 * and periodic reporting, and startPreview and stopPreview own a PreviewEngine. Server messages
 * arrive at JanusGlobalCallbacks.onMessage, which turns them into event handler calls; publisher
 * lists are diffed against the last stored list to report users or streams that joined or went
 * offline.
 */
package com.galmeto.engine;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.galmeto.engine.kkapi.IRecvStream;
import com.galmeto.engine.kkapi.IRtcEngine;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;
import com.galmeto.engine.kkapi.ISendStream;
import com.galmeto.engine.kkapi.StreamConfig;
import com.galmeto.engine.kkapi.VideoCanvas;
import com.galmeto.engine.previewEngine.KkGLSurfaceView;
import com.galmeto.engine.previewEngine.KkVideoCaptrue;
import com.galmeto.engine.previewEngine.PreviewEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * @Description URTC 的动作类
 **/
@SuppressWarnings({"SpellCheckingInspection", "deprecation", "unused"})
public class KKRtcEngine implements IRtcEngine {

    public static final String TAG = "KKRtcEngine";
    private static KKRtcEngine mInstance;
    // The static fields from here to engineHasinitlized are shared by every KKRtcEngine instance;
    // initialize fills the null ones and deInitialize nulls them again, so they are null before
    // the first initialize.
    private static Context mContext = null;
    private static IKkGatewayCallbacks globalCallbacks = null;
    private static PeerConnectionFactory mPcFactory = null;
    private static KkVideoCaptrue mVideoCapture = null;
    private static KKRtcServer mKkRTCServer = null;
    private static IRtcEngineEventHandler mEventHandler = null;
    private static KkInfoReport mInfoReport = null;
    // Guards initialize: it is set only after every step of initialize has succeeded, and only
    // deInitialize resets it.
    private static boolean engineHasinitlized = false;

    // Baseline for diffing publisher messages: the last publishers array received, or null when no
    // publishers are known; leaveRoom clears it, so the first list after rejoining reports every
    // user as joined.
    private JSONArray mPublishers_array;
    private String mSdkVersion = "1.0.2";
    private String mAppId;
    private int mUserId;
    // Parsed from the string passed to joinRoom and handed back as a string by getRoomID; it stays
    // 0 until a join.
    private int mRoomId;
    private int mStreamId = 0;
    private String mStreamName;

    private HashMap<String, VideoRenderer.Callbacks> mRemoteRendererMap = new HashMap<>();
    private HashMap<String, KKRtcRecvStream> mListenerPluginCallbackMap = new HashMap<>();

    // joinRoom, joinRoomTest and leaveRoom use this flag to return -1 on a repeated join or on a
    // leave without a join.
    private boolean mbJoinRoom = false;  // 是否加入房间
    private boolean mbStartPreview = false;  // 是否开启预览
    private boolean mbPublish = false;  // 是否发布音视频流
    private boolean mbSubscribe = false;  // 是否订阅远端音视频流
    private int mClientRole = 1; // 客户端角色

    // Static lock taken by registerEventHandler, unregisterEventHandler and getEventHandler when
    // they swap or read the shared handler.
    private static Object mEventHandlerLock = new Object();
    private VideoCapturer.CapturerObserver mFrameObserver = null;
    // pushVideoByteData and pushVideoTexture forward frames only when this flag is true and
    // mFrameObserver is non-null; otherwise frames are dropped.
    private boolean mIsUseVideoExternalCapture = false;  //是否使用外部视频源采集

    // Non-null only between startPreview and stopPreview; the camera and orientation methods do
    // nothing while it is null.
    private PreviewEngine mPreviewEngine = null;
    // Created in initialize and not cleared by deInitialize, so a later initialize reuses it;
    // joinRoom takes its server address from it.
    private UrtcRTTTest mUrtcRtttest = null;

    public KKRtcEngine() {

    }

    public KKRtcEngine(Context openglContext, String appId, EGLContext eglContext, IRtcEngineEventHandler handler) {

    }

    // Returns the shared factory, which is null before initialize and after deInitialize.
    public static PeerConnectionFactory PcFactory() {
        return mPcFactory;
    }

    @Override
    public int enableAudio() {
        return 0;
    }

    @Override
    public int disableAudio() {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public void switchCamera() {
        if (mPreviewEngine != null) {
            mPreviewEngine.switchCamera();
        }
    }

    @Override
    public void switchLandscape(boolean isLandscape) {
        if (mPreviewEngine != null) {
            mPreviewEngine.switchLand(isLandscape);
        }
    }

    // Returns -1 when no preview is running, since the camera id comes from the preview engine.
    public int getCurrentCameraId() {
        if (mPreviewEngine != null) {
            return mPreviewEngine.getCamID();
        } else {
            return -1;
        }
    }

    /**
     * 加入房间
     *
     * @param appId     app id
     * @param roomId    房间号
     * @param serverAddr 服务器地址
     * */
    @Override
    public int joinRoom(String appId, String roomId, String serverAddr, int userId) {
        // Rejects a second join with -1 until leaveRoom resets the flag.
        if (mbJoinRoom) {
            return -1;
        }
        // A non-numeric roomId such as "abc" throws NumberFormatException here, before any field
        // is changed.
        mRoomId = Integer.parseInt(roomId);
        mUserId = userId;
        if (mKkRTCServer != null) {
            // Connects to the address held by the RTT test object rather than to the serverAddr
            // argument.
            mKkRTCServer.connect(mUrtcRtttest.getServerAddr());
            // The joined flag is set only when a server client exists, so calling this before
            // initialize leaves the engine unjoined while still returning 0.
            mbJoinRoom = true;
        }
        if (mInfoReport != null) mInfoReport.startReport();  // 开始周期上报
        return 0;
    }


    @Override
    public int joinRoomTest(String appId, String roomId, String serverAddr, int userId) {
        // Same steps as joinRoom, except that the connection goes to the serverAddr argument.
        if (mbJoinRoom) {
            return -1;
        }
        mRoomId = Integer.parseInt(roomId);
        mUserId = userId;
        if (mKkRTCServer != null) {
            mKkRTCServer.connect(serverAddr);
            mbJoinRoom = true;
        }
        if (mInfoReport != null) mInfoReport.startReport();  // 开始周期上报
        return 0;
    }

    /**
     * 离开房间
     */
    @Override
    public int leaveRoom() {
        // Returns -1 when not joined, so a repeated leave has no effect.
        if (!mbJoinRoom) {
            return -1;
        }
        if (mbPublish) {
            mbPublish = false;
        }
        if (mKkRTCServer != null) {
            try {
                // Sends a JSON message with type "leave"; any failure is swallowed, so the joined
                // flag is still cleared afterwards.
                JSONObject obj = new JSONObject();
                obj.put("type", "leave");
                mKkRTCServer.sendMessage(obj);
            } catch (Exception e) {
            }
            mbJoinRoom = false;
        }
        if (mInfoReport != null) mInfoReport.stopReport();  // 此处已停止周期上报
        // Clearing the baseline means the next publishers message is treated as a fresh room, with
        // every listed user reported as joined.
        mPublishers_array = null;
        return 0;
    }

    @Override
    public ISendStream startPreview(int cameraId, SurfaceView surfaceView) {
        // 已开启预览或进行中的情况下只返回对应流即可
        if (mPreviewEngine == null && !mbStartPreview) {
            // The view must really be a KkGLSurfaceView, or the cast throws ClassCastException.
            mPreviewEngine = new PreviewEngine(mContext, (KkGLSurfaceView) surfaceView);
            // Starts the preview in the fit_in render mode, passing the mode as its ordinal.
            mPreviewEngine.startPreview(cameraId, PreviewEngine.Render_Mode.fit_in.ordinal(), false);
            mbStartPreview = true;
        }
        // Builds a new send stream wrapper on every call, including repeated calls that share one
        // running preview engine.
        return new KKRtcSendStream(mPreviewEngine, mVideoCapture);
    }

    @Override
    public int stopPreview(ISendStream pubStream) {
        // 已开启预览的情况下才会关闭
        if (mPreviewEngine != null && mbStartPreview) {
            // Dropping the engine lets the next startPreview build a fresh one and turns
            // switchCamera into a no-op until then.
            mPreviewEngine.stopPreview();
            mPreviewEngine = null;
            mbStartPreview = false;
        }
        return 0;
    }

    @Override
    public int stopPreviewRemoteVideo(IRecvStream subStream) {
        return 0;
    }

    @Override
    public ISendStream addInternetStream(String url, StreamConfig config) {
        return null;
    }

    @Override
    public ISendStream addCameraStream(StreamConfig config) {
        return null;
    }

    @Override
    public ISendStream addWindowStream(int windowId, StreamConfig config, Rect rect, boolean captureCursor) {
        return null;
    }

    @Override
    public ISendStream addStream() {
        return null;
    }

    @Override
    public int removeSendStream(ISendStream sendStream) {
        return 0;
    }

    @Override
    public int removeRecvStream(IRecvStream recvStream) {
        return 0;
    }

    /**
     * 开始远端view绘制，remoteVideoCallbacks 是本地设置的远端view，可来自不同的组件。
     */
    @Override
    public IRecvStream startPreviewRemoteVideo(VideoCanvas recvStream, VideoRenderer.Callbacks remoteVideoCallbacks, IRtcEngineEventHandler rtcMediaStatsObserver) {
        // Wraps the canvas uid and stream name with the caller's renderer and stats observer; the
        // engine keeps no reference to the result.
        return new KKRtcRecvStream(recvStream.uid, recvStream.streanName, remoteVideoCallbacks, rtcMediaStatsObserver);
    }

    @Override
    public boolean registerEventHandler(IRtcEngineEventHandler eventHandler) {
        // Replaces the static handler, so the change applies to every engine instance.
        synchronized (mEventHandlerLock) {
            mEventHandler = eventHandler;
            return true;
        }
    }

    @Override
    public boolean unregisterEventHandler(IRtcEngineEventHandler eventHandler) {
        synchronized (mEventHandlerLock) {
            // The argument is not checked: any call installs a fresh default handler instead of
            // null, which keeps later handler calls from hitting a null reference.
            mEventHandler = new KKRtcEngineEventHandler();
            return true;
        }
    }

    @Override
    public int queryInterface(int type, Object interfaceHandler) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public String getVersion(int type) {
        return null;
    }

    @Override
    public void release(boolean sync) {
    }

    public void setVideoProfile() {
    }

    public void pushAudioData() {
    }

    @Override
    public int setClientRole(int role) {
        mClientRole = role;
        // The role is kept both on this instance and in the static KKRtcConfig.
        KKRtcConfig.setClientRole(role);
        return 0;
    }

    @Override
    public int initialize(RtcEngineContext context) throws Exception {
        // A second initialize without a deInitialize in between throws instead of rebuilding the
        // shared objects.
        if (engineHasinitlized) {
            throw new RuntimeException("engine has existed, please check your program.");
        }
        // A null or empty appId is rejected before any state is touched.
        if (TextUtils.isEmpty(context.appId)) {
            throw new RuntimeException("NEED TO use your App ID");
        }
        mContext = context.context;
        mAppId = context.appId;
        if (mUrtcRtttest == null)
            mUrtcRtttest = new UrtcRTTTest();

        // With no handler in the context, a default KKRtcEngineEventHandler is used so server
        // messages always have a receiver.
        if (context.eventHandler == null) {
            mEventHandler = new KKRtcEngineEventHandler();
        } else {
            mEventHandler = context.eventHandler;
        }
        // Each shared object below is created only when it is still null, so objects left over
        // from an earlier run are reused rather than replaced.
        if (globalCallbacks == null) {
            globalCallbacks = new JanusGlobalCallbacks();
        }
        if (mKkRTCServer == null) {
            // The server client gets the gateway callbacks and the handler chosen above, and then
            // sets up its media context with the three flags and the EGL context.
            mKkRTCServer = new KKRtcServer(globalCallbacks, mEventHandler);
            mKkRTCServer.initializeMediaContext(context.context, true, true, true, context.eglContext);
        }
        if (mPcFactory == null) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // The factory is built with network monitoring turned off.
            options.disableNetworkMonitor=true;
            mPcFactory = new PeerConnectionFactory(options);
        }
        if (mInfoReport == null) {
            mInfoReport = KkInfoReport.getInstance();
            mInfoReport.initialize(mAppId, mSdkVersion);  // 初始化 InfoReport
        }
        if (mVideoCapture == null) {
            mVideoCapture = new KkVideoCaptrue();
        }
        // The RTT test starts before the guard flag is set; if any earlier step throws, the flag
        // stays false and initialize can be called again.
        mUrtcRtttest.startRttTest();
        engineHasinitlized = true;
        return 0;
    }

    public void pushVideoByteData(byte[] data, int width, int height, int rotation, long timestamp) {
        if (mFrameObserver != null && mIsUseVideoExternalCapture) {
            // Raw frame bytes go straight to the capturer observer; width, height, rotation and
            // timestamp are passed on unchanged.
            mFrameObserver.onByteBufferFrameCaptured(data, width, height, rotation, timestamp);
        }
    }

    public void pushVideoTexture(
            int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
        if (mFrameObserver != null && mIsUseVideoExternalCapture) {
            // Same gate as pushVideoByteData, but for an OES texture plus its transform matrix.
            mFrameObserver.onTextureFrameCaptured(
                    width, height, oesTextureId, transformMatrix, rotation, timestamp);
        }
    }

    // The static accessors below expose the shared objects to other classes; each returns null
    // before initialize and after deInitialize.
    public static KKRtcServer getKkRTCServer() {
        return mKkRTCServer;
    }

    public static IKkGatewayCallbacks getGatewayCallbacks() {
        return globalCallbacks;
    }

    public static IRtcEngineEventHandler getEventHandler() {
        synchronized (mEventHandlerLock) {
            return mEventHandler;
        }
    }

    public static KkInfoReport getReporter() {
        return mInfoReport;
    }

    public static KkVideoCaptrue getVideoCapture() {
        return mVideoCapture;
    }

    @Override
    public ISendStream addCameraStream(int cameraID, boolean isExternal, int width, int height) {
        addStream();
        return null;
    }

    @Override
    public int setRoomProfile(int type) {
        return 0;
    }

    @Override
    public String getErrorDescription(int errorCode) {
        return null;
    }

    @Override
    public void deInitialize() {
        if (globalCallbacks != null) {
            // The gateway callbacks are notified first, then the factory, capturer, reporter and
            // server client are disposed of and nulled.
            globalCallbacks.onDestroy();
            globalCallbacks = null;
        }
        if(mPcFactory != null) {
            mPcFactory.dispose();
            mPcFactory = null;
        }
        if(mVideoCapture != null) {
            mVideoCapture.dispose();
            mVideoCapture = null;
        }
        if(mInfoReport != null) {
            mInfoReport.dispose();
            mInfoReport = null;
        }
        if(mPcFactory != null) {
            mPcFactory.dispose();
            mPcFactory = null;
        }
        if(mKkRTCServer != null) {
            mKkRTCServer.destroy();
            mKkRTCServer = null;
        }
        mEventHandler = null;
        mContext = null;
        mInstance = null;
        // Clearing the guard flag is what allows initialize to run again.
        engineHasinitlized = false;
        // Asks the runtime for a garbage collection after the large objects have been released.
        System.gc();
    }

    // Lets a listener receive WebRTC stats reports together with the plugin they belong to.
    public interface KkStatObserver {
        void onRtcStat(IKkPluginCallbacks plugin, StatsReport[] statsReports);
    }

    // Inner class, so it reads the ids and publisher list of the engine instance that created it
    // in initialize and feeds server events to the static handler.
    public class JanusGlobalCallbacks implements IKkGatewayCallbacks {
        @Override
        public void onSuccess() {
            KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine JanusGlobalCallbacks onSuccess!");
        }

        @Override
        public void onDestroy() {
            KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine JanusGlobalCallbacks onDestroy!");
        }

        @Override
        public String getRoomID() {
            // Both ids are sent as decimal strings and are 0 until joinRoom has run.
            return String.valueOf(mRoomId);
        }

        @Override
        public String getUserID() {
            return String.valueOf(mUserId);
        }

        @Override
        public String getAppID() {
            return mAppId;
        }

        @Override
        public String getServerUrl() {
            // This callback and the three after it return fixed values: no server URL, an empty
            // ICE server list, no IPv6 support and 0 for the maximum number of poll events.
            return null;
        }

        @Override
        public List<PeerConnection.IceServer> getIceServers() {
            return new ArrayList<>();
        }

        @Override
        public Boolean getIpv6Support() {
            return false;
        }

        @Override
        public Integer getMaxPollEvents() {
            return 0;
        }

        @Override
        public void onCallbackError(String error) {
            Log.e("KKRtcEngine", "JanusGlobalCallbacks onCallbackError = " + error);
        }

        @Override
        public void onMessage(JSONObject message) {
            try {
                // A message without a "type" string throws JSONException here, and the catch below
                // reports it through onCallbackError.
                KkMessageType type = KkMessageType.fromString(message.getString("type"));

                switch (type) {
                    case join: {
                        // A join is reported with an empty first argument and zero for the two
                        // numbers.
                        mEventHandler.onJoinRoomSuccess("", 0, 0);
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage join");
                        break;
                    }
                    case leave:
                        mEventHandler.onLeaveRoom(null);
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage leave");
                        break;
                    case configure: {
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage configure");
                        break;
                    }
                    case keepalive:
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage keepalive");
                        break;
                    case publishers: {
                        // A message without a "publishers" key leaves the stored baseline
                        // unchanged.
                        if(message.has("publishers")) {
                            // optJSONArray yields null when the value is missing or is not an
                            // array, such as JSON null; that null counts as "nobody publishing".
                            JSONArray mArray = message.optJSONArray("publishers");
                            // 如果新的jarray为null ，原来有， 此情况等同为离开
                            if (mArray == null && mPublishers_array != null) {
                                // Case where the new list is empty and an old one exists: every
                                // old user is reported offline with all of their streams and a
                                // count of 0, and the baseline is cleared. When both lists are
                                // null, nothing happens.
                                if (mPublishers_array != null) {
                                    for (int i = 0; i < mPublishers_array.length(); i++) {
                                        JSONObject temp = mPublishers_array.getJSONObject(i);
                                        String userId = temp.getString("userId");
                                        JSONArray streamInfos = temp.getJSONArray("streamInfos");
                                        LinkedList<String> temp_array = new LinkedList<String>();
                                        for (int j = 0; j < streamInfos.length(); j++) {
                                            JSONObject obj = streamInfos.getJSONObject(j);
                                            // LinkedList.push adds at the head, so each stream
                                            // list comes out in reverse order of streamInfos; the
                                            // diffs below compare contents only, so the order does
                                            // not matter there.
                                            temp_array.push(obj.toString());
                                        }

                                        mEventHandler.onUserOffline(Integer.parseInt(userId), temp_array, 0);
                                    }
                                    mPublishers_array = null;
                                }
                            } else if (mArray != null && mPublishers_array == null) {
                                //  如果原来为空，新的不为空，此为进入回调
                                //  需要调用  public void onUserJoined(int uid, List<String> streames, int totalOnUser) {}
                                //  回调来进行回调 告知上层 有流进来
                                for (int i = 0; i < mArray.length(); i++) {
                                    // Case where there was no baseline: every listed user is
                                    // reported as joined with all streams, and the new array
                                    // becomes the baseline.
                                    JSONObject temp = mArray.getJSONObject(i);
                                    String userId = temp.getString("userId");
                                    JSONArray streamInfos = temp.getJSONArray("streamInfos");
                                    LinkedList<String> temp_array = new LinkedList<String>();
                                    for (int j = 0; j < streamInfos.length(); j++) {
                                        JSONObject obj = streamInfos.getJSONObject(j);
                                        temp_array.push(obj.toString());
                                    }

                                    // The third argument is the number of streams this user has,
                                    // not the number of users in the room.
                                    mEventHandler.onUserJoined(Integer.parseInt(userId), temp_array, temp_array.size());
                                }
                                mPublishers_array = mArray;
                            } else if (mArray != null) {
                                //  原来不为空 新的也不为空
                                //  新->原 没有 调用 onUserJoined 告知该用户的全部流
                                //  新->原 有 比对流，新增的流调用 onUserJoined
                                for (int i = 0; i < mArray.length(); i++) {
                                    // Case where both lists exist: this first pass over the new
                                    // list finds users who are new or who gained streams; a second
                                    // pass over the old list then finds users who left or lost
                                    // streams.
                                    JSONObject temp = mArray.getJSONObject(i);
                                    String userId = temp.getString("userId");
                                    JSONArray streamInfos = temp.getJSONArray("streamInfos");
                                    int exist_index;
                                    // Linear search by userId string; when nothing matches,
                                    // exist_index ends equal to the old array's length, which
                                    // marks the user as new.
                                    for (exist_index = 0; exist_index < mPublishers_array.length(); exist_index++) {
                                        JSONObject oldPublisher = mPublishers_array.getJSONObject(exist_index);
                                        String oldUserId = oldPublisher.getString("userId");
                                        JSONArray oldStreamInfos = oldPublisher.getJSONArray("streamInfos");
                                        //  如果是新的里面有老的就算有
                                        if (userId.compareTo(oldUserId) == 0) {
                                            break;
                                        }
                                    }
                                    // 没有
                                    if (exist_index == mPublishers_array.length()) {
                                        LinkedList<String> temp_array = new LinkedList<String>();
                                        for (int j = 0; j < streamInfos.length(); j++) {
                                            JSONObject obj = streamInfos.getJSONObject(j);
                                            temp_array.push(obj.toString());
                                        }

                                        mEventHandler.onUserJoined(Integer.parseInt(userId), temp_array, temp_array.size());
                                    } else {
                                        // 有
                                        LinkedList<String> source_list = new LinkedList<String>();
                                        // Streams are compared as the text produced by
                                        // JSONObject.toString, so a stream counts as unchanged
                                        // only when its text equals the old one.
                                        LinkedList<String> des_list = new LinkedList<String>();
                                        //  新的流
                                        for (int j = 0; j < streamInfos.length(); j++) {
                                            JSONObject obj = streamInfos.getJSONObject(j);
                                            des_list.push(obj.toString());
                                        }
                                        // 找老的的流
                                        for (int k = 0; k < mPublishers_array.length(); k++) {
                                            // Gathers the old streams of the matching user; if the
                                            // old array held the same userId twice, both entries'
                                            // streams are added.
                                            JSONObject temp_old = mPublishers_array.getJSONObject(k);
                                            String userId_old = temp_old.getString("userId");
                                            JSONArray streamInfos_old = temp_old.getJSONArray("streamInfos");

                                            //  如果是新的里面有老的就算有
                                            if (userId.compareTo(userId_old) == 0) {
                                                for (int l = 0; l < streamInfos_old.length(); l++) {
                                                    JSONObject obj = streamInfos_old.getJSONObject(l);
                                                    source_list.push(obj.toString());
                                                }
                                            }
                                        }

                                        //  新的流中 不在老的流内部的部分
                                        List<String> joinedStreams = new LinkedList<>(des_list);
                                        // Keeps only the new streams missing from the old ones,
                                        // for example old [a,b] and new [b,c] leave [c], reported
                                        // with count 1; an empty result sends no event.
                                        joinedStreams.removeAll(source_list); {
                                            if (joinedStreams.size() > 0) {
                                                mEventHandler.onUserJoined(Integer.parseInt(userId), joinedStreams, joinedStreams.size());
                                            }
                                        }
                                    }
                                }

                                //  原->新 没有 调用 onUserOffline 告知该用户的全部流
                                //  原->新 有 比对流，减少的流调用 onUserOffline

                                for (int i = 0; i < mPublishers_array.length(); i++) {
                                    // Mirror pass over the old list; once it has finished without
                                    // an exception, the new array replaces the baseline, so a
                                    // failure midway keeps the old baseline.
                                    JSONObject temp = mPublishers_array.getJSONObject(i);
                                    String userId = temp.getString("userId");
                                    JSONArray streamInfos = temp.getJSONArray("streamInfos");
                                    int isthere_index;
                                    //  新的 里面没有
                                    for (isthere_index = 0; isthere_index < mArray.length(); isthere_index++) {
                                        JSONObject newPublisher = mArray.getJSONObject(isthere_index);
                                        String newUserId = newPublisher.getString("userId");
                                        if (userId.compareTo(newUserId) == 0) {
                                            break;
                                        }
                                    }
                                    // A user missing from the new list is reported offline with
                                    // every stream and a count of 0.
                                    if (isthere_index == mArray.length()) {
                                        LinkedList<String> temp_array = new LinkedList<>();
                                        for (int j = 0; j < streamInfos.length(); j++) {
                                            JSONObject obj = streamInfos.getJSONObject(j);
                                            temp_array.push(obj.toString());
                                        }

                                        mEventHandler.onUserOffline(Integer.parseInt(userId), temp_array, 0);
                                    } else {
                                        //  新的 里面有 原 需要知道每次具体少了什么流
                                        LinkedList<String> source_list = new LinkedList<String>();
                                        LinkedList<String> des_list = new LinkedList<String>();
                                        //  原的流
                                        for (int j = 0; j < streamInfos.length(); j++) {
                                            JSONObject obj = streamInfos.getJSONObject(j);
                                            source_list.push(obj.toString());
                                        }
                                        // 找新的的流
                                        for (int k = 0; k < mArray.length(); k++) {
                                            JSONObject temp_new = mArray.getJSONObject(k);
                                            String userId_new = temp_new.getString("userId");
                                            JSONArray streamInfos_new = temp_new.getJSONArray("streamInfos");

                                            //  如果是新的里面有老的就算有
                                            if (userId.compareTo(userId_new) == 0) {
                                                for (int l = 0; l < streamInfos_new.length(); l++) {
                                                    JSONObject obj = streamInfos_new.getJSONObject(l);
                                                    des_list.push(obj.toString());
                                                }
                                            }
                                        }

                                        // Old streams missing from the new ones, for example old
                                        // [a,b] and new [b,c] leave [a], reported offline with
                                        // count 1; a user whose streams did not change sends no
                                        // event.
                                        List<String> droppedStreams = new LinkedList<>(source_list);
                                        //  source_list 在 removeAll 之后 剩下的就是新的里面没有的流

                                        droppedStreams.removeAll(des_list);
                                        {
                                            if (droppedStreams.size() > 0) {
                                                mEventHandler.onUserOffline(Integer.parseInt(userId), droppedStreams, droppedStreams.size());
                                            }
                                        }
                                    }
                                }

                                //  所有的流情况处理完了 在处理 jarray了
                                mPublishers_array = mArray;
                            }
                        }
                        // Logged for every publishers message, including those with no
                        // "publishers" key.
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage publishers");
                        break;
                    }
                    case publish_jsep: {
                        message.getInt("streamId");
                        // The whole message is passed to the handler together with 0.
                        mEventHandler.onStreamPublished(message, 0);
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage publish_jsep");
                        break;
                    }
                    case publish_ice:
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage publish_ice");
                        break;
                    case unpublish: {
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage unpublish");
                        break;
                    }
                    case subscribe:
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage subscribe");
                        break;
                    case subscribe_jsep: {
                        String streamName = message.getString("streamName");
                        String transactionId = message.getString("transactionId");
                        mEventHandler.onStreamSuscribing(message, 0);
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage subscribe_jsep");
                        break;
                    }
                    case subscribe_ice:
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage subscribe_ice");
                        break;
                    case unsubscribe:
                        KkLog.debug("KKRtcEngine", "URtc " + "KKRtcEngine receivedNewMessage unsubscribe");
                        break;
                    case retry_subscribe: {
                        String streamName = message.getString("streamName");
                        // A retry without a "streamName" throws JSONException, so no retry event
                        // is sent.
                        mEventHandler.onStreamRetry(streamName);
                        break;
                    }
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Only JSONException is caught: events sent before the failure stay sent, while a
                // NumberFormatException from a non-numeric userId escapes onMessage.
                e.printStackTrace();
                onCallbackError(e.getMessage());
            }

        }
    }

}
