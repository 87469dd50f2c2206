package landscape;

import android.app.Activity;

import app.popup.ChatPresenter;
import dialog.DialogHost;
import util.UiUtils;

/**
 * The answer card in landscape (full screen and pad): a fixed-width card at the side of the
 * whiteboard instead of a full-width one.
 */
public class StudentPresenter extends ChatPresenter {

    public StudentPresenter(DialogHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public int getWidth() {
        return UiUtils.dp(300);
    }
}
