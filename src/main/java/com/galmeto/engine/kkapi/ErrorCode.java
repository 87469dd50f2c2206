/*
 * Holds the integer error codes and the Chinese status messages the engine reports, as plain
 * constants. General results use 0 to 3 and connection failures use 400 to 403. The message
 * strings cover successes as well as failures.
 */
package com.galmeto.engine.kkapi;

/**
 * Defines the error codes and messages for the <code>IRtcEngineEventHandler::onError</code> and
 * <code>IRtcEngineEventHandler::onWarning</code> callbacks.
 */
public class ErrorCode {
    /**
     * No error
     */
    public  static final int ERR_OK = 0;
    /**
     * A general error (no specified reason)
     */
    public  static final int ERR_FAILED = 2;
    /**
     * An invalid parameter is used.
     */
    public  static final int ERR_INVALID_ARGUMENT = 1;
    /**
     * The current version of the IRtcEngine does not support this function.
     */
    public  static final int ERR_NOT_IMPLEMENTED = 3;
    
    /**
     * Codes 400 and 401 concern the websocket connection; 402 and 403 concern the publishing and
     * subscribing connections.
     */
    public  static final int ERR_WS_CONNECTION_FAILED = 400;
    
    public  static final int ERR_WS_CONNECTION_LOST = 401;
    
    public  static final int ERR_PUB_CONNECTION_LOST = 402;
    
    public  static final int ERR_SUB_CONNECTION_LOST = 403;
    
    /**
     * The texts are Chinese and include successes, such as websocket connected or stream pushed,
     * alongside failures and disconnects, all under the ERR_MSG prefix.
     */
    public  static final String ERR_MSG_WS_CONNECTION_SUCCESS = "ws 链接成功...";
    
    public  static final String ERR_MSG_WS_CONNECTION_FAILED = "ws 链接失败...";
    
    public  static final String ERR_MSG_WS_DISCONNECT_FAILED = "ws 断开链接失败...";
    
    public  static final String ERR_MSG_INIT_ENGINE_SUCCESS = "初始化引擎成功...";
    
    public  static final String ERR_MSG_UNINIT_ENGINE_SUCCESS = "销毁化引擎成功...";
    
    public  static final String ERR_MSG_PUSH_STREAM_SUCCESS = "推流成功...";
    
    public  static final String ERR_MSG_STOP_PUSH_STREAM_SUCCESS = "停止推流成功...";
    
    public  static final String ERR_MSG_PULL_STREAM_SUCCESS = "拉流成功...";
    
    public  static final String ERR_MSG_STOP_PULL_STREAM_SUCCESS = "停止拉流成功...";
    
    public  static final String ERR_MSG_ICE_CONNECTED_FAILED = "ice 连通性检测失败...";
    
    public  static final String ERR_MSG_ICE_PUB_DISCONNECT = "推流断开连接...";
    
    public  static final String ERR_MSG_ICE_SUB_DISCONNECT = "拉流断开连接...";
    
    public  static final String ERR_MSG_RUNNING_OK = "正常运行...";
    
    public  static final String ERR_MSG_PUB_HAS_STOPPED = "推流已经停止...";
    
    public  static final String ERR_MSG_SUB_HAS_STOPPED = "拉流已经停止...";
    
    /**
     * This is an instance method that takes the code as its argument, so callers need an ErrorCode
     * object to use it.
     */
    public String toString(int error){
        switch (error){
            case ERR_OK:
                break;
            case ERR_FAILED:
                break;
            default:
                return "";
        }
        return "";
    }
    
}
