/*
 * Copies of the app's R constants, grouped into nested classes named id, raw and string like R's
 * own, so callers can write KKResourcesUtil.string.kk_ok where they would write R.string.kk_ok.
 * Each field is set straight from the R field of the same name and group, with no lookup at run
 * time.
 */
package resources;

import res.R;

/**
 * Resource ids the classroom SDK looks up by name, resolved from the app's R (one set of
 * resources for the app and the classroom).
 */
public final class KKResourcesUtil {

    /**
     * Each view id keeps its R.id name unchanged. If a resource is renamed or removed, the
     * matching field here no longer compiles until it is changed too, because every field reads R
     * directly.
     */
    public static final class id {
        public static final int back = R.id.back;
        public static final int class_info = R.id.class_info;
        public static final int class_teacher = R.id.class_teacher;
        public static final int class_time = R.id.class_time;
        public static final int class_title = R.id.class_title;
        public static final int im_eye_shadow = R.id.im_eye_shadow;
        public static final int title = R.id.title;
        public static final int title_bar = R.id.title_bar;
        public static final int turn = R.id.turn;
        public static final int web_contain = R.id.web_contain;
        public static final int webview = R.id.webview;
    }

    /**
     * Android copies raw resources into the package as they are, without processing them. These
     * two are referenced through R.raw in the same way as the other groups.
     */
    public static final class raw {
        public static final int op_answer_bgm = R.raw.op_answer_bgm;
        public static final int op_roll_bgm = R.raw.op_roll_bgm;
    }

    /**
     * These are string resource ids, not the text itself. Callers turn them into text through a
     * Context or a helper such as UiUtils.formatString, as AnswerPop does with its own R.string
     * ids.
     */
    public static final class string {
        public static final int kk_can_talk_msg = R.string.kk_can_talk_msg;
        public static final int kk_enter_outime_tip = R.string.kk_enter_outime_tip;
        public static final int kk_entering = R.string.kk_entering;
        public static final int kk_exit_room = R.string.kk_exit_room;
        public static final int kk_limit_msg = R.string.kk_limit_msg;
        public static final int kk_ok = R.string.kk_ok;
        public static final int kk_out_class = R.string.kk_out_class;
        public static final int kk_reconnect = R.string.kk_reconnect;
        public static final int kk_retry = R.string.kk_retry;
        public static final int kk_ws_error = R.string.kk_ws_error;
        public static final int op_class_time = R.string.op_class_time;
        public static final int op_close_screen_share_tip = R.string.op_close_screen_share_tip;
        public static final int op_commit_success = R.string.op_commit_success;
        public static final int op_dont_commit_repeat = R.string.op_dont_commit_repeat;
        public static final int op_kicked_tip = R.string.op_kicked_tip;
        public static final int op_neihe_limited = R.string.op_neihe_limited;
        public static final int op_open_screen_share_tip = R.string.op_open_screen_share_tip;
        public static final int op_other_able_chat = R.string.op_other_able_chat;
        public static final int op_other_disable_chat = R.string.op_other_disable_chat;
        public static final int op_out = R.string.op_out;
        public static final int op_remind = R.string.op_remind;
        public static final int op_self_can_chat = R.string.op_self_can_chat;
        public static final int op_self_disable_chat = R.string.op_self_disable_chat;
        public static final int op_subject_end = R.string.op_subject_end;
        public static final int op_subject_expired = R.string.op_subject_expired;
    }
}
