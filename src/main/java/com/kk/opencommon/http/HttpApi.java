package com.kk.opencommon.http;

import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.NoticeListBack;
import com.kk.opencommon.bean.OssBack;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.VersionBack;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 主要网络框架
 */
public interface HttpApi {

    // meShow活动入口路径
    String entrancePath = "meShow/entrance";

    String parameterKey = "parameter";

    String apiPathPrefix = "eschool/api/s";

    /**
     * 课堂信息
     *
     * @param params 公共参数
     * @return build
     */
    @GET("api/classroom/roominfo")
    Call<Result<RoomInfo>> getRoomInfo(@HeaderMap Map<String, String> params);

    /**
     * 进入聊天室
     *
     * @param params 公共参数
     * @return build
     */
    @FormUrlEncoded
    @POST("api/classroom/chatroom")
    Call<Result<IMUser>> enterChatRoom(@HeaderMap Map<String, String> params, @Field("roomId") int roomId);

    /**
     * 加举手花
     *
     * @param params     公共参数
     * @param userId     用户id
     * @param pointType  类型
     * @param pointCount 花
     * @return build
     */
    @FormUrlEncoded
    @POST("api/classroom/points/add")
    Call<Result<Object>> addPoints(@HeaderMap Map<String, String> params, @Field("pointUserId") int userId, @Query("pointType") int pointType, @Query("points") int pointCount);

    /**
     * 交换token
     *
     * @param params   公共参数
     * @param roomId   房间id
     * @param userNo   banji班级id
     * @param nickname 用户名称
     * @param token    用户auth
     * @return build
     */
    @FormUrlEncoded
    @POST("api/classroom/exchangetoken")
    Call<Result<KCUser>> exchangeToken(@HeaderMap Map<String, String> params, @Field("roomId") int roomId, @Field("userNo") String userNo, @Field("nickname") String nickname, @Field("token") String token);

    /**
     * 获取用户身份
     *
     * @param params      公共参数
     * @param queryUserId 要查找的学生身份
     * @return build
     */
    @GET("api/classroom/usertype")
    Call<Result<Integer>> getUserType(@HeaderMap Map<String, String> params, @Query("queryUserId") String queryUserId);

    /**
     * 获取阿里token
     *
     * @param params      公共参数
     * @param requestType 接口请求标识,目前填写"room"
     * @param fileType    文件业务标识
     * @param fileName    图片名称
     * @return build
     */
    @GET("api/common/oss/token")
    Call<Result<OssBack>> getOssToken(@HeaderMap Map<String, String> params, @Query(requestTypeKey) String requestType, @Query(fileTypeKey) String fileType, @Query(fileNameKey) String fileName);

    /**
     * 获取课堂公告
     *
     * @param params 公共参数
     * @return build
     */
    @GET("api/classroom/notice/query")
    Call<Result<NoticeListBack>> getNoticeList(@HeaderMap Map<String, String> params);

    // 接口参数
    String roomIdKey = "roomId";
    /**
     * These keys feed the Query annotations above. As interface constants they are compile-time
     * constants, so using them before this declaration compiles. Every endpoint takes the common
     * and signature parameters through HeaderMap, so those travel as HTTP headers. Only the
     * declared Field and Query values go into the body or the URL.
     */
    String requestTypeKey = "requestType";
    String fileTypeKey = "fileType";
    String fileNameKey = "fileName";

    /**
     * 获取花的数量
     *
     * @param params    公共参数
     * @param pointType 类型
     * @return build
     */
    @GET("api/classroom/points")
    Call<Result<Integer>> getPoints(@HeaderMap Map<String, String> params, @Query(pointTypeKey) int pointType);

    // 接口参数
    String pointTypeKey = "pointType";
    /**
     * RetrofitManager signs with these key strings, while Retrofit sends the literal names written
     * in addPoints, so each pair must stay equal. In that call pointUserId goes in the form body,
     * but pointType and points go in the query string.
     */
    String pointUserIdKey = "pointUserId";
    String pointsKey = "points";

    /**
     * 获取应用版本信息
     *
     * @param params 公共参数
     * @return build
     */
    @GET("public/common/version")
    Call<Result<VersionBack>> getVersion(@HeaderMap Map<String, String> params, @Query("webVersion") String version);

    /**
     * 用户回复完成公告
     *
     * @param params 公共参数
     * @return build
     */
    @FormUrlEncoded
    @POST("api/classroom/notice/reply")
    Call<Result<Object>> replyNotice(@HeaderMap Map<String, String> params, @Field("noticeId") String noticeId);

    // 接口参数
    String noticeIdKey = "noticeId";

    /**
     * 添加加图片要点
     *
     * @param params 公共参数
     * @param url    图片地址
     * @return build
     */
    @FormUrlEncoded
    @POST("/api/classroom/keypoint/add")
    Call<Result<Object>> addKeyPoint(@HeaderMap Map<String, String> params, @Field("fileUrl") String url);

    // 接口参数
    String fileUrlKey = "fileUrl";

    /**
     * Interface fields are implicitly public, static and final, so these login keys are shared
     * constants.
     */
    interface LoginParamKeys {
        /**
         * 用户名
         */
        String userCodeKey = "userCode";
        /**
         * 用户密码
         */
        String userPwdKey = "userPwd";
        /**
         * 设备号
         */
        String pdaSNKey = "pdaSN";
    }

}
