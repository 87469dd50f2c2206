package event;

import com.kk.opencommon.bean.KCUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the class events the room learns from the page (the user list, users coming and going,
 * the class state, changed user data) to the listeners added, in the order they were added.
 */
public class ClassEventDispatcher {

    /**
     * A class event receiver; it overrides the events it needs.
     */
    public interface ClassEventListener {
        default void onClassUsersChanged(List<KCUser> users) {
        }

        default void onUserJoined(KCUser user) {
        }

        default void onUserLeft(KCUser user) {
        }

        default void onTeacherEnter(KCUser user) {
        }

        default void onTeacherLeave(KCUser user) {
        }

        /**
         * The lesson state: 0 not started, 1 in class, 2 break, -1 ended.
         */
        default void onClassStateChanged(int classState) {
        }

        /**
         * The users' data changed (e.g. star totals).
         */
        default void onUsersUpdated(List<KCUser> users) {
        }
    }

    private final List<ClassEventListener> listeners = new ArrayList<>();

    public void addListener(ClassEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchUsers(List<KCUser> users) {
        for (ClassEventListener l : new ArrayList<>(listeners)) {
            l.onClassUsersChanged(users);
        }
    }

    /**
     * A user came; a teacher also counts as the teacher entering.
     */
    public void dispatchUserJoined(KCUser user) {
        for (ClassEventListener l : new ArrayList<>(listeners)) {
            l.onUserJoined(user);
            if (user != null && user.isTeacher()) {
                l.onTeacherEnter(user);
            }
        }
    }

    /**
     * A user left; a teacher also counts as the teacher leaving.
     */
    public void dispatchUserLeft(KCUser user) {
        for (ClassEventListener l : new ArrayList<>(listeners)) {
            l.onUserLeft(user);
            if (user != null && user.isTeacher()) {
                l.onTeacherLeave(user);
            }
        }
    }

    public void dispatchClassState(int classState) {
        for (ClassEventListener l : new ArrayList<>(listeners)) {
            l.onClassStateChanged(classState);
        }
    }

    public void dispatchUsersUpdated(List<KCUser> users) {
        for (ClassEventListener l : new ArrayList<>(listeners)) {
            l.onUsersUpdated(users);
        }
    }

    public void clear() {
        listeners.clear();
    }
}
