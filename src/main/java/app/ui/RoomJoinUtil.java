/*
 * Opens a classroom through RoomLauncher, starting from the signed-in user, a lesson, a course or
 * a fetched participant list. Every path ends in joinRoomInternal, which needs a non-zero numeric
 * room id and otherwise returns without launching.
 */
package app.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.kk.common.AppLog;
import com.kk.common.UserSession;
import com.kk.common.bean.Course;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.JoinListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.opencommon.bean.KCUser;

import app.room.RoomLauncher;

import java.util.List;

/**
 * @desc: 上课相关
 */

public class RoomJoinUtil {

    private static final String TAG = "RoomUtil";

    public static void joinRoom(final Context context, final String roomId, final String token, final int role, List<KCUser> userList) {
        // Takes the id, name and portrait of the user held by UserSession.
        joinRoomInternal(context, roomId, token, role, userList, UserSession.getInstance().getUserId(),
                UserSession.getInstance().getPersonName(), UserSession.getInstance().getPortrait());
    }



    /**
     * Fetches the participants of room rId, copies each one's webrtcUserId into userId, and joins
     * with role 2; if the request fails it still joins, with no list.
     */
    private static void refreshUserListAndJoin(final Context context, final int rId, final String roomId, final String token) {
        ApiClient.init().getJoinList(rId, new RequestCallback<JoinListBack>() {

            @Override
            public void onSuccess(@NonNull JoinListBack result) {
                // A null result ends the flow without joining.
                if (result != null) {
                    if (result.userList != null) {
                        for (KCUser user : result.userList) {
                            user.userId = user.webrtcUserId;//处理用户id不一致问题
                        }
                    }
                    joinRoom(context, roomId, token, 2, result.userList);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                joinRoom(context, roomId, token, 2, null);
            }
        });
    }

    /**
     * 进入课堂
     *
     * @param context
     * @param roomId
     * @param token
     */
    public static void joinRoomInternal(final Context context, final String roomId, final String token,
                                        final int role, List<KCUser> userList, long userId, String nickName, String portrait) {
        int rId = 0;
        // For example "1024" launches room 1024, while "abc" is logged and, like "0", leaves rId
        // at 0, so nothing is launched.
        try {
            rId = Integer.parseInt(roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rId == 0)
            return;
        AppLog.debug(TAG, "join => roomId=" + roomId);
        new RoomLauncher(context).launch(token, rId, String.valueOf(userId), nickName, portrait, role, userList);
    }


    public static void joinLessonRoom(Context context, Lesson resultBean) {
        if (resultBean == null)
            return;
        // Lesson and course joins pass studentRoomCode as the token, role 3 and no participant
        // list, using the bean's own user fields.
        joinRoomInternal(context, resultBean.roomId, resultBean.studentRoomCode,
                3, null, resultBean.userId, resultBean.nickName, resultBean.portrait);
    }

    public static void joinCourseRoom(Context context, Course course) {
        if (course == null)
            return;
        joinRoomInternal(context, course.roomId, course.studentRoomCode,
                3, null, course.userId, course.nickName, course.portrait);
    }
}
