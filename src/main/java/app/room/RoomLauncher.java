package app.room;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.AppSession;
import util.Logger;
import util.UiUtils;

/**
 * The way into a live classroom: exchanges the app's room token for a classroom user
 * (api/classroom/exchangetoken), keeps that user as the classroom session, reads the room
 * (api/classroom/roominfo) and opens the room screen for it: LiveRoomPadActivity on a tablet,
 * else LiveRoomActivity, which builds the public-class or small-class room from the template.
 */
public class RoomLauncher {
    private static final String TAG = "RoomLauncher";
    public static final String KEY_ROOM_INFO = "key_room_info";
    public static final String KEY_ROLE = "key_role";
    public static final String KEY_PORTRAIT = "key_portrait";
    public static final String KEY_USER_LIST = "key_user_list";

    private final Context context;

    public RoomLauncher(Context context) {
        this.context = context;
    }

    /**
     * @param token    the room token of the lesson (connect key)
     * @param roomId   the classroom id
     * @param userId   the app user's id, sent as the user number
     * @param role     2 student on stage list, 3 listener (RoomJoinUtil)
     * @param userList the lesson's join list, or null
     */
    public void launch(String token, int roomId, String userId, String nickname, String portrait,
                       int role, List<KCUser> userList) {
        if (TextUtils.isEmpty(token) || roomId == 0) {
            return;
        }
        RetrofitManager.getInstance().exchangeToken(token, roomId, userId, nickname, token,
                new ResultCallback<KCUser>() {
                    @Override
                    public void onSuccess(KCUser user) {
                        if (user == null) {
                            return;
                        }
                        AppSession.getInstance().setUser(user.userId,
                                TextUtils.isEmpty(user.nickname) ? nickname : user.nickname, user.token);
                        loadRoom(roomId, portrait, role, userList);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        Logger.e(TAG, "exchangeToken " + code + " " + msg);
                        UiUtils.showToast(msg);
                    }
                });
    }

    private void loadRoom(int roomId, String portrait, int role, List<KCUser> userList) {
        RetrofitManager.getInstance().getRoomInfo(roomId, new ResultCallback<RoomInfo>() {
            @Override
            public void onSuccess(RoomInfo info) {
                if (info == null) {
                    return;
                }
                if (info.roomId == 0) {
                    info.roomId = roomId;
                }
                open(info, portrait, role, userList);
            }

            @Override
            public void onError(String code, String msg) {
                Logger.e(TAG, "getRoomInfo " + code + " " + msg);
                UiUtils.showToast(msg);
            }
        });
    }

    private void open(RoomInfo info, String portrait, int role, List<KCUser> userList) {
        // Named, not linked: the room screens belong to the classroom module.
        String screen = UiUtils.isPad() ? "com.kk.room.openlive.room.pad.LiveRoomPadActivity"
                : "com.kk.room.openlive.room.LiveRoomActivity";
        Intent intent = new Intent().setClassName(context, screen);
        intent.putExtra(KEY_ROOM_INFO, info);
        intent.putExtra(KEY_ROLE, role);
        intent.putExtra(KEY_PORTRAIT, portrait);
        if (userList != null) {
            intent.putExtra(KEY_USER_LIST, (Serializable) new ArrayList<>(userList));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
