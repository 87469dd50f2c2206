/*
 * Coordinates one classroom between its web page, its room view and its media engine. The
 * constructor builds the view, makes it the target of page messages and class events, shows
 * loading, and waits for the web version check to give the page's path. The loaded page then
 * triggers entering. Page and engine events that touch the view go through post, which runs them
 * on the main looper and drops them once logout has set released. The users, the mic list and the
 * lesson and connection flags live here, so the view and subclasses read one copy. Logout has to
 * precede the teardown of the view and the page, and onDestroy calls it first for that reason.
 */
package com.kk.room.openlive.room;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.kk.common.permission.PermissionHelper;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.ronglib.rongyun.AskMessage;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.bean.UserInfo;
import com.kk.room.openlive.room.ui.BaseRoomView;
import com.kk.room.openlive.room.ui.RoomPhase;
import com.mimeren.Analytics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.room.RoomLauncher;
import app.web.FileDownloader;
import app.web.WebVersionManager;
import app.web.ZipUtils;
import callback.BooleanCallback;
import callback.PermissionCallback;
import event.ClassEventDispatcher;
import res.R;
import rtc.RtcWorkerThread;
import rtc.engine.AgoraEngine;
import rtc.engine.BaseEngine;
import rtc.engine.EngineListener;
import rtc.engine.UrtcEngine;
import user.UserList;
import util.AppSession;
import util.Logger;
import util.UiUtils;

/**
 * The logic of one classroom: it builds the room's view (T, made through its
 * (Activity, RoomControl, View, int) constructor), loads the whiteboard page and enters the room
 * on it, and routes the page's messages (RoomWeb, arriving on the page's thread) to the view on
 * the main thread, keeping the users, the lesson state and the media engine. The first room
 * status after entering means the user is in: loading ends and the media engine joins.
 *
 * @param <T> the room view (RoomUiManager, RoomSmallUiManager, OnlineWindowFragment)
 */
public abstract class RoomControl<T extends BaseRoomView> implements RoomWeb.RoomWebCallback, EngineListener,
        BaseRoomView.RoomViewListener {
    private static final String TAG = "RoomControl";

    /**
     * Told when the room view enters or leaves full screen; a room screen implementing it hears it.
     */
    public interface Listener {
        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * The hosting screen. It supplies the activity and, if it implements Listener, hears
     * full-screen changes through getListener.
     */
    protected final RoomView view;
    protected final Activity activity;
    protected final RoomInfo roomInfo;
    protected final int roomId;
    protected final UserList userList;
    protected T ui;
    /**
     * Where the page's messages go once on the main thread: the room view.
     */
    protected RoomWeb.RoomWebCallback webCallback;
    /**
     * Null until the first room status after entering calls initMediaEngine. Mic and stage events
     * can come earlier, so each use checks for null.
     */
    protected BaseEngine mediaEngine;
    private final RoomWeb roomWeb;
    private final ClassEventDispatcher classEvents = new ClassEventDispatcher();
    /**
     * Bound to the main looper. post queues work on it, and logout clears everything still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The previous mic list, kept so that onMicList can work out who is newly on the microphone.
     */
    private final List<Integer> micUsers = new ArrayList<>();
    /**
     * Set by the first room status and never reset. A page reload therefore does not rerun the
     * entry steps.
     */
    private boolean entered;
    /**
     * Follows the page connection: true only for state 2 and for the first room status.
     */
    private boolean connected;
    /**
     * True only while the last lesson state was 1.
     */
    private boolean inClass;
    /**
     * Set once by logout. Posted work, enterRoom and the page load all check it so that nothing
     * restarts the room after leaving.
     */
    private boolean released;

    public RoomControl(RoomView view, View rootView, RoomInfo roomInfo) {
        this.view = view;
        this.activity = view.getActivity();
        this.roomInfo = roomInfo;
        this.roomId = roomInfo.roomId;
        userList = new UserList(roomId);
        // createUi runs inside this superclass constructor, before a subclass's own fields are
        // initialised. A view constructor that calls back into the room must not depend on
        // subclass fields.
        ui = createUi(rootView);
        webCallback = ui;
        classEvents.addListener(ui);
        ui.setCallback(this);
        ui.setRoomInfo(roomInfo);
        ui.setTitle(roomInfo.subject);

        // The root view must hold a WebView with this id. Each finished page load, including a
        // reload, enters the room again through enterRoom.
        roomWeb = new RoomWeb(activity, (WebView) rootView.findViewById(R.id.webview)) {
            @Override
            protected void onPageFinished(String url) {
                RoomControl.this.enterRoom();
            }
        };
        roomWeb.setWebCallback(this);
        ui.showLoading();
        ui.startEnterTimeout();
        // The page's path arrives asynchronously. If it arrives after logout, the page is not
        // loaded. An error is only logged here.
        WebVersionManager.checkWebVersion(new WebVersionManager.WebVersionListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onWebPathReady(@NonNull String webPath) {
                if (!released) {
                    roomWeb.loadUrl(webPath);
                }
            }

            @Override
            public void onError(String code, String msg) {
                Logger.e(TAG, "web version " + code + " " + msg);
            }
        });
    }

    /**
     * Makes the view class this room is typed with.
     */
    @SuppressWarnings("unchecked")
    private T createUi(View rootView) {
        // Climbs from the runtime class until its direct superclass is a parameterized
        // RoomControl. For example, a class declared as extending RoomControl<RoomUiManager> stops
        // on its first step, and a subclass of that class climbs one more level. The chain must
        // reach a parameterized RoomControl, because a raw one never ends the loop.
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) c.getGenericSuperclass()).getRawType() != RoomControl.class) {
            c = c.getSuperclass();
        }
        // The first type argument must be a concrete class with a public (Activity, RoomControl,
        // View, int) constructor. A type variable here would fail the Class cast.
        Type uiType = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            Constructor<?> constructor = ((Class<?>) uiType)
                    .getConstructor(Activity.class, RoomControl.class, View.class, int.class);
            return (T) constructor.newInstance(activity, this, rootView, roomId);
        } catch (InvocationTargetException e) {
            // An exception thrown by the view's own constructor is unwrapped, so a
            // RuntimeException surfaces as it is. A checked exception is wrapped in
            // IllegalStateException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("room view " + uiType + " can't be made", e);
        }
    }

    /**
     * Tells the page who enters: the classroom user, its role and portrait as the launcher gave
     * them.
     */
    private void enterRoom() {
        // A page load or a re-enter request can come after logout, and then the page is not told
        // anything.
        if (released) {
            return;
        }
        Intent intent = activity.getIntent();
        UserInfo info = new UserInfo();
        info.roomId = roomId;
        info.userId = AppSession.getInstance().getUserId();
        info.nickname = AppSession.getInstance().getNickname();
        info.token = AppSession.getInstance().getToken();
        // Defaults to role 3 when the launcher gave none. The portrait may be null for the same
        // reason.
        info.role = intent.getIntExtra(RoomLauncher.KEY_ROLE, 3);
        info.portrait = intent.getStringExtra(RoomLauncher.KEY_PORTRAIT);
        roomWeb.enterRoom(info);
    }

    /**
     * Shows a room tip where the room shows its messages.
     */
    public abstract void showTip(String message);

    /**
     * Makes the media engine for the room's play tool (Agora or the default one) and, when asked,
     * joins the room's channel with it.
     */
    protected void initMediaEngine(boolean shouldJoinChannel) {
        // The engine is built once and reused. Later calls only join when asked and when not
        // already joined, so repeated calls do not start a second engine or a second join.
        if (mediaEngine == null) {
            Application application = activity.getApplication();
            if (roomInfo.isAgora()) {
                // The Agora path takes its app id through a static field, set here before the
                // engine is built. The other engine takes the id as a constructor argument.
                RtcWorkerThread.appId = String.valueOf(roomInfo.appId);
                mediaEngine = new AgoraEngine(application);
            } else {
                mediaEngine = new UrtcEngine(application, String.valueOf(roomInfo.appId));
            }
            mediaEngine.setListener(this);
        }
        if (shouldJoinChannel && !mediaEngine.isJoined()) {
            mediaEngine.joinChannel(roomInfo.channelKey, roomId, AppSession.getInstance().getUid());
        }
    }

    /**
     * The lesson state from the page: 1 the class started, 2 and -1 it ended.
     */
    protected void onLessonState(int state) {
        // The view gets every state value. Only 1, 2 and -1 add a tip, so for example a state of 0
        // reaches the view but shows no tip.
        ui.onLesson(state);
        if (state == 1) {
            showTip(UiUtils.getString(R.string.op_lesson_start));
        } else if (state == -1 || state == 2) {
            showTip(UiUtils.getString(R.string.op_lesson_end));
        }
    }

    /**
     * Users who came on the microphone since the last mic list.
     */
    protected void onMicListChanged(List<Integer> added) {
        // For each newly added mic user, the engine drops that user from its down list. Subclasses
        // can override this to react further.
        for (Integer uid : added) {
            if (mediaEngine != null) {
                mediaEngine.removeDownUser(uid);
            }
        }
    }

    public T getUi() {
        return ui;
    }

    /**
     * The state the room view shows (screen share …).
     */
    public T getRoomState() {
        return ui;
    }

    public RoomWeb getRoomWeb() {
        return roomWeb;
    }

    public BaseEngine getMediaEngine() {
        return mediaEngine;
    }

    public UserList getUserList() {
        return userList;
    }

    /**
     * getUserList, getUserManager, getUserController and getUserCache all return the same
     * UserList. A change made through any one of them is seen through all.
     */
    public UserList getUserManager() {
        return userList;
    }

    public UserList getUserController() {
        return userList;
    }

    public UserList getUserCache() {
        return userList;
    }

    public Listener getListener() {
        // Null when the hosting screen does not implement Listener, so callers must check it.
        return view instanceof Listener ? (Listener) view : null;
    }

    /**
     * True once in the room and while the page's connection holds.
     */
    public boolean isConnected() {
        // entered never falls back, so after entry this tracks only the page connection. Before
        // the first room status it is false whatever the connection is.
        return entered && connected;
    }

    /**
     * True while the lesson is on.
     */
    public boolean isInClass() {
        return inClass;
    }

    /**
     * Closes (true) or opens the local microphone.
     */
    public void setAudioMuted(boolean muted) {
        if (mediaEngine != null) {
            mediaEngine.setLocalAudioMuted(muted);
        }
    }

    /**
     * Asks for the camera and microphone; the callback hears the answer.
     */
    public void requestPermissions(PermissionCallback callback) {
        PermissionHelper.with(activity)
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request(new com.kk.common.permission.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedList, boolean all) {
                        // A partial grant is not passed on. The caller hears only a full grant
                        // here or the denial below.
                        if (all) {
                            callback.onGranted(grantedList);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        callback.onDenied();
                    }
                });
    }

    public void onResume() {
        roomWeb.getWebView().onResume();
    }

    public void onPause() {
        if (roomWeb.getWebView() != null) {
            roomWeb.getWebView().onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ui.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the room: the media engine leaves its channel and is released, the chat room is left,
     * pending work stops. Runs once.
     */
    public void logout() {
        if (released) {
            return;
        }
        released = true;
        // Pending posted work is dropped at once. post also checks released for work queued later.
        handler.removeCallbacksAndMessages(null);
        // Stops a path that is still on its way from loading the page after leaving.
        WebVersionManager.clearListener();
        if (mediaEngine != null) {
            mediaEngine.release();
        }
        // The chat client belongs to the view, but it is released here so the chat room is left
        // together with the media channel.
        if (ui.getChatClient() != null) {
            ui.getChatClient().release();
        }
        Logger.i(TAG, "left room " + roomId);
    }

    /**
     * Tears the room down: the view, then the page.
     */
    public void onDestroy() {
        // logout does nothing if finish already ran it. The view goes next, then the class-event
        // listeners, then the page.
        logout();
        ui.onDestroy();
        classEvents.clear();
        roomWeb.onDestroy();
    }

    private void post(Runnable work) {
        // released is read when the work runs, not when it is queued. Work posted just before
        // logout is therefore skipped.
        handler.post(() -> {
            if (!released) {
                work.run();
            }
        });
    }

    // ------------------------------------------------------------ the room view's requests

    @Override
    public void onReady() {
    }

    /**
     * The local user took the stage: publish, and show the own video when the engine has one.
     */
    @Override
    public void onPageSelected(int uid) {
        if (mediaEngine == null) {
            return;
        }
        // Switches the engine to publishing. A null surface means no local video view, and the
        // view then gets none, but publishing still changes.
        SurfaceView surface = mediaEngine.setAnchorMode();
        if (surface != null) {
            ui.addSurface(uid, surface, KCUser.STUDENT, mediaEngine.isLocalAudioMuted());
        }
    }

    @Override
    public void onPageDeselected(int uid) {
        // Publishing stops only when an engine exists, but the view's surface for the user is
        // removed in any case.
        if (mediaEngine != null) {
            mediaEngine.setAudienceMode();
        }
        ui.removeSurface(uid);
    }

    @Override
    public void onAnswerSubmitted(String answer) {
        roomWeb.postAnswer(answer);
    }

    /**
     * The user asks to raise (true) or lower the hand.
     */
    @Override
    public void onSpeakingChanged(boolean speaking) {
        // A raised hand goes to the page by classroom user id (getUserId), while the media engine
        // works with getUid.
        roomWeb.handUp(AppSession.getInstance().getUserId(), speaking);
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onClose() {
        // Closing the activity runs finish, which makes the room log out.
        activity.finish();
    }

    @Override
    public void onRefresh() {
        // The reload finishes with a new page load and so enters the room again. Because entered
        // is already true, the media engine is not joined again.
        roomWeb.getWebView().reload();
    }

    @Override
    public void onReconnect() {
        roomWeb.reConnectWs();
    }

    /**
     * Active: the room may take the stage; the view says so (the small class starts publishing).
     */
    @Override
    public void onPhaseChanged(RoomPhase phase) {
        // Only the active phase changes anything here. The other phases leave the status text as
        // it was.
        if (phase == RoomPhase.ACTIVE) {
            ui.setStatusText(UiUtils.getString(R.string.op_in_room));
        }
    }

    // ------------------------------------------------------------ the media engine's events

    @Override
    public int getUid() {
        // The local media uid the engine joins with, the same one passed to joinChannel.
        return AppSession.getInstance().getUid();
    }

    @Override
    public void onJoinSuccess(String channel, int uid, int elapsed) {
        Logger.i(TAG, "joined channel " + channel + " as " + uid);
    }

    @Override
    public void onAudioVolume(AudioVolumeInfo[] speakers, int totalVolume) {
        // Each speaker's volume reaches the view in the order the engine listed them, on the main
        // thread.
        post(() -> {
            for (AudioVolumeInfo speaker : speakers) {
                ui.onVolumeInfo(speaker);
            }
        });
    }

    @Override
    public void onUserDown(int uid) {
        post(() -> {
            ui.removeSurface(uid);
            // Losing the local user's own stream is also shown as the local user leaving the stage
            // (status 0).
            if (uid == getUid()) {
                ui.onStageChanged(uid, 0);
            }
        });
    }

    @Override
    public void onRemoteView(int uid, SurfaceView surface) {
        post(() -> ui.addSurfaceForUser(uid, surface, false));
    }

    @Override
    public void onRemoteViewMuted(int uid, SurfaceView surface, boolean muted) {
        post(() -> ui.addSurfaceForUser(uid, surface, muted));
    }

    /**
     * The engine makes and reports the view itself.
     */
    @Override
    public void onRemoteSubscribe(int uid, BooleanCallback<Boolean> callback) {
        callback.invoke(false);
    }

    @Override
    public void onRemoteAudioMuted(int uid, boolean muted) {
        post(() -> ui.onAudioMute(uid, muted, false, false));
    }

    @Override
    public void onRemoteVolume(int uid, int volume) {
        post(() -> ui.setUserVolume(uid, volume));
    }

    @Override
    public void onRemoteStats(int uid, int elapsed, int txBytes, int rxBytes) {
    }

    @Override
    public void onUserJoined(int uid) {
        Logger.i(TAG, "media user joined " + uid);
    }

    @Override
    public void onRemoteVideoMuted(int uid, boolean muted) {
        post(() -> ui.setSurfaceVisible(uid, muted));
    }

    @Override
    public void onNetworkQuality(int uid, int quality) {
    }

    @Override
    public void onUserOffline(int uid) {
        post(() -> ui.removeSurface(uid));
    }

    // ------------------------------------------------------------ the page's messages

    @Override
    public void onWebMessage(String msg) {
        post(() -> webCallback.onWebMessage(msg));
    }

    @Override
    public void onUserList(List<KCUser> users) {
        post(() -> {
            // The users are stored before anyone is told, so class-event listeners that read the
            // UserList see the new list. They get the stored copy, while the view gets the page's
            // list.
            userList.setUsers(users);
            webCallback.onUserList(users);
            classEvents.dispatchUsers(userList.getUsers());
        });
    }

    /**
     * The first status after entering: the user is in the room.
     */
    @Override
    public void onRoomStatus(RoomStatus status) {
        post(() -> {
            // Only the first status runs the entry steps: dialogs closed, entry tracked, media
            // engine made and joined. Later statuses are just passed on.
            if (!entered) {
                entered = true;
                connected = true;
                ui.dismissDialogs();
                Analytics.trackEvent(Analytics.ENTER_CLASS_SUCCESS);
                initMediaEngine(true);
            }
            // A null first status still marks the user as in the room, but the view then hears no
            // status.
            if (status != null) {
                webCallback.onRoomStatus(status);
            }
        });
    }

    @Override
    public void onUserEnter(KCUser user) {
        post(() -> {
            userList.add(user);
            webCallback.onUserEnter(user);
            classEvents.dispatchUserJoined(user);
        });
    }

    @Override
    public void onUserLeave(int uid) {
        post(() -> {
            // Returns the removed user, or null when the uid was unknown. The view is always told,
            // but class-event listeners only hear about users who were known.
            KCUser user = userList.removeUser(uid);
            webCallback.onUserLeave(uid);
            if (user != null) {
                classEvents.dispatchUserLeft(user);
            }
        });
    }

    @Override
    public void onLesson(int status) {
        post(() -> {
            // Set before the view and listeners hear the state, so they read the new value. For
            // example, state 2 leaves inClass false and shows the end tip.
            inClass = status == 1;
            onLessonState(status);
            classEvents.dispatchClassState(status);
        });
    }

    @Override
    public void onStageChanged(int uid, int status) {
        post(() -> webCallback.onStageChanged(uid, status));
    }

    @Override
    public void onHandClear() {
        post(() -> webCallback.onHandClear());
    }

    @Override
    public void onQuestion(int status, int optionNum, List<Integer> answers, int qt) {
        post(() -> webCallback.onQuestion(status, optionNum, answers, qt));
    }

    @Override
    public void onQuestionResponse(int unDoNum) {
        post(() -> webCallback.onQuestionResponse(unDoNum));
    }

    @Override
    public void onRollcall(int status, int duration) {
        post(() -> webCallback.onRollcall(status, duration));
    }

    @Override
    public void onChat(int status, int uid) {
        post(() -> webCallback.onChat(status, uid));
    }

    @Override
    public void onStar(Star star) {
        post(() -> webCallback.onStar(star));
    }

    @Override
    public void onStarAwarded(Star star) {
        post(() -> webCallback.onStarAwarded(star));
    }

    @Override
    public void onStarList(List<KCUser> users) {
        post(() -> {
            // Star counts are merged into the stored users first, and the class-event listeners
            // then get the updated stored list.
            userList.updateStars(users);
            webCallback.onStarList(users);
            classEvents.dispatchUsersUpdated(userList.getUsers());
        });
    }

    @Override
    public void onHandUp(KCUser user) {
        post(() -> webCallback.onHandUp(user));
    }

    @Override
    public void onHandDown(KCUser user) {
        post(() -> webCallback.onHandDown(user));
    }

    @Override
    public void onFileType(boolean isMedia) {
        post(() -> webCallback.onFileType(isMedia));
    }

    /**
     * The page asks to be entered again.
     */
    @Override
    public void onReEnter() {
        // Posted, so the request is dropped after logout. enterRoom also checks released.
        post(this::enterRoom);
    }

    /**
     * The page asks for a courseware package: it is downloaded (and unpacked when asked) into the
     * cache, and the page gets its local path, the progress, or the error.
     */
    @Override
    public void onZipPath(String sid, String zipPath, boolean needConvert) {
        post(() -> {
            // Each package gets its own cache folder by sid. For example, sid 42 lands in the
            // cache folder's courseware/42.
            File dir = new File(activity.getCacheDir(), "courseware/" + sid);
            FileDownloader.getInstance().download(zipPath, dir.getPath(), null, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    String path = file.getPath();
                    // Unpacked packages replace the downloaded zip with their folder, and the page
                    // gets the folder's path. Otherwise the page gets the zip file's own path.
                    if (needConvert) {
                        if (!ZipUtils.unzip(file.getPath(), dir.getPath())) {
                            roomWeb.setUnZipUrl(sid, null, 0, "unzip failed");
                            return;
                        }
                        file.delete();
                        path = dir.getPath();
                    }
                    // Finished is reported as progress 100 with no error. Progress reports carry
                    // no path, and failures carry progress 0 with a message.
                    roomWeb.setUnZipUrl(sid, path, 100, null);
                }

                @Override
                public void onProgress(int progress) {
                    roomWeb.setUnZipUrl(sid, null, progress, null);
                }

                @Override
                public void onFailed() {
                    roomWeb.setUnZipUrl(sid, null, 0, "download failed");
                }
            });
        });
    }

    @Override
    public void onFileLoadStatus(boolean isSuccess) {
        post(() -> webCallback.onFileLoadStatus(isSuccess));
    }

    /**
     * The page's connection: 1 connecting, 2 connected, -1 failed.
     */
    @Override
    public void onConnectState(int status) {
        post(() -> {
            // Only state 2 counts as connected. States 1 and -1 both make isConnected false until
            // state 2 comes back.
            connected = status == 2;
            webCallback.onConnectState(status);
        });
    }

    @Override
    public void onAudioMute(int userId, boolean needEnableAudio, boolean isMutedByTeacher, boolean isAllMuted) {
        post(() -> webCallback.onAudioMute(userId, needEnableAudio, isMutedByTeacher, isAllMuted));
    }

    @Override
    public void onAnswerLists(int releaseNum, List<Integer> answerlist, int playing, List<Integer> myAnswerlist,
                              long duration, int qt) {
        post(() -> webCallback.onAnswerLists(releaseNum, answerlist, playing, myAnswerlist, duration, qt));
    }

    /**
     * The users on the microphone; those new to it are passed to onMicListChanged.
     */
    @Override
    public void onMicList(List<Integer> micList) {
        post(() -> {
            // New users are those in this list but not in the previous one. For example, a
            // previous list [1, 2] and a new list [2, 3] give added [3], and the stored list
            // becomes [2, 3].
            List<Integer> added = new ArrayList<>(micList);
            added.removeAll(micUsers);
            micUsers.clear();
            micUsers.addAll(micList);
            onMicListChanged(added);
            webCallback.onMicList(micList);
        });
    }

    @Override
    public void onKicked() {
        post(() -> webCallback.onKicked());
    }

    @Override
    public void onBroadKicked(String nickname, int toUserId) {
        post(() -> webCallback.onBroadKicked(nickname, toUserId));
    }

    @Override
    public void onAllMuted(boolean allMuted) {
        post(() -> webCallback.onAllMuted(allMuted));
    }

    @Override
    public void onCustomMessage(String msg) {
        post(() -> webCallback.onCustomMessage(msg));
    }

    @Override
    public void onUnderstand(int status, int duration) {
        post(() -> webCallback.onUnderstand(status, duration));
    }

    @Override
    public void onAskingList(List<AskMessage> askList) {
        post(() -> webCallback.onAskingList(askList));
    }

    @Override
    public void onAskingQuestion(AskMessage askingQuestion) {
        post(() -> webCallback.onAskingQuestion(askingQuestion));
    }

    @Override
    public void onAskAgain(int userId, String content) {
        post(() -> webCallback.onAskAgain(userId, content));
    }

    @Override
    public void onWebNotSupport(String msg) {
        post(() -> webCallback.onWebNotSupport(msg));
    }

    @Override
    public void onWebWarning(String msg) {
        post(() -> webCallback.onWebWarning(msg));
    }

    @Override
    public void onExitRoom() {
        post(() -> webCallback.onExitRoom());
    }

    @Override
    public void onMonitorRemind() {
        post(() -> webCallback.onMonitorRemind());
    }

    @Override
    public void onGetAppState(String uuid) {
        post(() -> webCallback.onGetAppState(uuid));
    }

    /**
     * The user is back on the microphone: the engine takes the user's streams again.
     */
    @Override
    public void onLiveUp(int userId) {
        post(() -> {
            if (mediaEngine != null) {
                // The engine stops treating the user as down before the view shows the user back
                // on the microphone.
                mediaEngine.removeDownUser(userId);
            }
            webCallback.onLiveUp(userId);
        });
    }

    /**
     * The user was taken off the microphone: the engine stops the user's streams.
     */
    @Override
    public void onLiveDown(int userId) {
        post(() -> {
            if (mediaEngine != null) {
                // The engine is told before the view, so it stops taking the user's streams as the
                // view updates.
                mediaEngine.addDownUser(userId);
            }
            webCallback.onLiveDown(userId);
        });
    }

    @Override
    public void onDownList(List<Integer> downList) {
        post(() -> {
            if (mediaEngine != null) {
                // Replaces the engine's whole down list rather than adding to it, which is unlike
                // onLiveDown's single addition.
                mediaEngine.setDownList(downList);
            }
            webCallback.onDownList(downList);
        });
    }

    @Override
    public void onNoticeMessage(Notice message) {
        post(() -> webCallback.onNoticeMessage(message));
    }

    @Override
    public void onEmphasisPicture(String url) {
        post(() -> webCallback.onEmphasisPicture(url));
    }

    @Override
    public void onPenEnabled(boolean enabled) {
        post(() -> webCallback.onPenEnabled(enabled));
    }

    @Override
    public void onAllAudioMuted(boolean isAllMuted) {
        post(() -> webCallback.onAllAudioMuted(isAllMuted));
    }

    @Override
    public void onHandResponse(boolean isMic, int action) {
        post(() -> webCallback.onHandResponse(isMic, action));
    }

    @Override
    public void onHandList(List<KCUser> handList) {
        post(() -> webCallback.onHandList(handList));
    }

    @Override
    public void onMicDisableList(List<Integer> micDisableList) {
        post(() -> webCallback.onMicDisableList(micDisableList));
    }
}
