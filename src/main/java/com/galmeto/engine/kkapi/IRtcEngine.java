/*
 * Declares the engine that the app initialises with a RtcEngineContext and uses to join and leave
 * rooms. Sending and receiving streams come from startPreview, startPreviewRemoteVideo and the
 * add*Stream factories, and the stop and remove methods take those same objects back. Constants
 * give interface ids, client roles and channel profiles as plain ints.
 */
package com.galmeto.engine.kkapi;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.view.SurfaceView;

import org.webrtc.VideoRenderer;

public interface IRtcEngine {
	/**
	 * Bundles the four inputs that initialize takes: Android context, EGL context, event handler
	 * and app id. All fields are public and can be changed after construction.
	 */
	class RtcEngineContext {
        /**
         * KK RTC 事件回调句柄。用于处理 RTC 相关的事件回调
         */
        public IRtcEngineEventHandler  eventHandler = null;
        
        /**
         * 您的 AppId。
         */
        public String  appId = null;
        
        public Context context = null;
        
        public EGLContext eglContext = null;
        
        public RtcEngineContext (Context context, EGLContext eglContext, final IRtcEngineEventHandler eventHandler, final String appId) {
            this.eventHandler = eventHandler;
            this.appId        = appId;
            this.context   = context;
            this.eglContext   = eglContext;
        }
    }
    
    /**
     * Interface ids are numbered 1 to 4, then 8.
     */
    int KK_IID_AUDIO_DEVICE_MANAGER   = 1;

    int KK_IID_VIDEO_DEVICE_MANAGER   = 2;

    int KK_IID_RTC_ENGINE_PARAMETER   = 3;

    int KK_IID_MEDIA_ENGINE           = 4;
    
    int KK_IID_SIGNALING_ENGINE       = 8;
    
    /**
     * Client roles are 1 and 2 and channel profiles run 0 to 2, all plain ints with no enum to
     * restrict them.
     */
    int CLIENT_ROLE_BROADCASTER = 1;
    
    int CLIENT_ROLE_AUDIENCE    = 2;
    
    int CHANNEL_PROFILE_COMMUNICATION      = 0;

    int CHANNEL_PROFILE_LIVE_BROADCASTING  = 1;

    int CHANNEL_PROFILE_GAME               = 2;

    /**
     * 获取 KK RTC SDK 版本号。
     * @return SDK 版本号，字符串格式。
     */
    String getVersion(int build);
    
    String getErrorDescription(int errorCode);
    
    boolean registerEventHandler(final IRtcEngineEventHandler eventHandler);
    
    boolean unregisterEventHandler(final IRtcEngineEventHandler eventHandler);
    
    /**
     * Declared to throw Exception, so every caller must catch or propagate it.
     */
    int initialize(final RtcEngineContext context) throws Exception;
    
    void deInitialize();
    
    void release(boolean cleanup);
    
    int queryInterface(int iid, Object inter);

    int setLogFile(String filePath);
    
    int setRoomProfile(int profile);
    
    int setClientRole(int role);
    
    int joinRoom(String appId, String roomId, String serverAddr, int userId);
    
    /**
     * Takes the same arguments as joinRoom.
     */
    int joinRoomTest(String appId, String roomId,String serverAddr,int userId);
    
    int leaveRoom();
    
    /**
     * Takes a camera id and a target view and returns the local send stream. stopPreview takes a
     * send stream back.
     */
    ISendStream startPreview(int cameraId,SurfaceView view);
    
    int stopPreview(ISendStream stream);
    
    /**
     * The remote counterpart of startPreview; the IRecvStream it returns is what
     * stopPreviewRemoteVideo expects.
     */
    IRecvStream startPreviewRemoteVideo(VideoCanvas videoCanvas, VideoRenderer.Callbacks localRender, IRtcEngineEventHandler rtcEngineEventHandler);
    
    int stopPreviewRemoteVideo(IRecvStream mediaPlayer);
    
    void switchCamera();
    
    void switchLandscape(boolean landscape);
    /*
     * 创建实例(推流)
     */
    ISendStream addStream();
    
    /*
     * 创建实例(推流)
     */
    ISendStream addCameraStream(int cameraId, boolean isExternal,int width,int height);
    
    /*
     * 自定义视频配置(推流)
     * @param streamConfig 用于配置StreamConfig
     */
    ISendStream addCameraStream(final StreamConfig streamConfig);

    /*
     * 创建实例(推流)
     * @param windowid      用于获取当前Window的上下文
     */
    ISendStream addWindowStream(int windowid, final StreamConfig streamConfig,final Rect area,boolean publish);
    
    /*
     * 创建实例(推流)
     */
    ISendStream addInternetStream(final String url, final StreamConfig streamConfig);
    
    /**
     * These switches take no stream argument, unlike the mute calls on ISendStream and
     * IRecvStream.
     */
    int enableVideo();
    
    int disableVideo();
    
    int enableAudio();
    
    int disableAudio();
    
    /**
     * Each takes back a stream object of the matching type, for example an IRecvStream such as
     * startPreviewRemoteVideo returns.
     */
    int removeSendStream(ISendStream sendStream);
    
    int removeRecvStream(IRecvStream playStream);
}
