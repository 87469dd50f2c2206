package user;

import android.text.TextUtils;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import callback.BooleanCallback;
import util.AppSession;

/**
 * The room's users as the page and the join list give them, and the lookups the room makes by
 * id. A user the list doesn't hold is asked of the classroom server (api/classroom/usertype),
 * which answers the identity, and kept. Some callers name the lookups getUser / fetchUser /
 * requestUserInfo: they are findUser.
 */
public class UserList {
    private final int roomId;
    private final List<KCUser> users = new ArrayList<>();

    public UserList(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Replaces the users; a null list empties it.
     */
    public void setUsers(List<KCUser> list) {
        users.clear();
        if (list != null) {
            for (KCUser user : list) {
                add(user);
            }
        }
    }

    /**
     * Adds the user, or replaces the entry of the same id.
     */
    public void add(KCUser user) {
        if (user == null) {
            return;
        }
        KCUser old = find(user.userId);
        if (old != null) {
            users.set(users.indexOf(old), user);
        } else {
            users.add(user);
        }
    }

    /**
     * Removes the user of the id and answers it, or null when unknown.
     */
    public KCUser removeUser(int uid) {
        KCUser user = find(uid);
        if (user != null) {
            users.remove(user);
        }
        return user;
    }

    /**
     * The users' star totals from the page's star list (matched by id).
     */
    public void updateStars(List<KCUser> starUsers) {
        if (starUsers == null) {
            return;
        }
        for (KCUser star : starUsers) {
            KCUser user = find(star.userId);
            if (user != null) {
                user.total = star.total;
            }
        }
    }

    public List<KCUser> getUsers() {
        return new ArrayList<>(users);
    }

    /**
     * The teachers and assistants: the users whose chat messages carry a role.
     */
    public List<KCUser> getChatMembers() {
        List<KCUser> members = new ArrayList<>();
        for (KCUser user : users) {
            if (user.isTeacher() || user.isAssist()) {
                members.add(user);
            }
        }
        return members;
    }

    /**
     * The local user once the list holds it, else null.
     */
    public KCUser getSelf() {
        return find(AppSession.getInstance().getUserId());
    }

    public KCUser getCurrentUser() {
        return getSelf();
    }

    public KCUser findByName(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return null;
        }
        for (KCUser user : users) {
            if (nickname.equals(user.nickname)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The identity of the user (KCUser.TEACHER …), 0 when unknown.
     */
    public int getRole(int uid) {
        KCUser user = find(uid);
        return user == null ? 0 : user.identity;
    }

    /**
     * The user the room looks to (its flowers go there): the teacher, 0 while none is known.
     */
    public int getSelectedUserId() {
        for (KCUser user : users) {
            if (user.isTeacher()) {
                return user.userId;
            }
        }
        return 0;
    }

    /**
     * Answers the user of the id: from the list at once, else from the server's user type (the
     * answer then comes later, on the main thread; null when the server doesn't know it).
     */
    public void findUser(int uid, BooleanCallback<KCUser> callback) {
        KCUser user = find(uid);
        if (user != null) {
            callback.invoke(user);
            return;
        }
        RetrofitManager.getInstance().getUserType(roomId, uid, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer identity) {
                KCUser known = find(uid);
                if (known == null && identity != null) {
                    known = new KCUser();
                    known.userId = uid;
                    known.identity = identity;
                    users.add(known);
                }
                callback.invoke(known);
            }

            @Override
            public void onError(String code, String msg) {
                callback.invoke(null);
            }
        });
    }

    public void requestUserInfo(int uid, BooleanCallback<KCUser> callback) {
        findUser(uid, callback);
    }

    public void getUser(int uid, BooleanCallback<KCUser> callback) {
        findUser(uid, callback);
    }

    public void fetchUser(int uid, BooleanCallback<KCUser> callback) {
        findUser(uid, callback);
    }

    private KCUser find(int uid) {
        for (KCUser user : users) {
            if (user.userId == uid) {
                return user;
            }
        }
        return null;
    }
}
