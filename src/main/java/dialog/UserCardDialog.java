package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;

import app.web.ImageLoader;
import callback.BooleanCallback;
import res.R;
import util.UiUtils;

/**
 * The card of a teacher or assistant tapped in the room: portrait, name and role, and "private
 * chat", which hands the user's id to the callback and closes the card.
 */
public class UserCardDialog extends Dialog {
    private final KCUser user;
    private BooleanCallback<Integer> callback;

    public UserCardDialog(Activity activity, KCUser user) {
        super(activity);
        this.user = user;
        setContentView(R.layout.op_user_card);
        ImageView portrait = findViewById(R.id.im_portrait);
        ImageLoader.load(activity, user.portrait, user.identity, UiUtils.dp(60), portrait);
        ((TextView) findViewById(R.id.name)).setText(user.nickname);
        ((TextView) findViewById(R.id.tv_identity_name)).setText(
                user.isTeacher() ? R.string.op_role_teacher : R.string.op_role_assist);
        findViewById(R.id.tv_private_chat).setOnClickListener(v -> onPrivateChat());
    }

    public void setCallback(BooleanCallback<Integer> callback) {
        this.callback = callback;
    }

    private void onPrivateChat() {
        if (callback != null) {
            callback.invoke(user.userId);
        }
        dismiss();
    }
}
