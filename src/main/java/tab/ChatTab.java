package tab;

import android.app.Activity;

import com.kk.ronglib.rongyun.RongListener;
import com.kk.ronglib.rongyun.RongManager;

import res.R;

/**
 * The pad room's chat: the room's chat connection (made when the room id is set) and its panel.
 */
public class ChatTab extends TabView {
    private final RongManager rongManager = new RongManager();
    private final RongListener rongListener;

    public ChatTab(Activity activity) {
        super(activity, R.layout.activity_rong_teat);
        rongListener = new RongListener(activity, view, rongManager);
    }

    /**
     * Enters the chat of the room.
     */
    public void setRoomId(int roomId) {
        rongManager.init(activity, roomId);
    }

    public void setUserProvider(RongManager.UserProvider provider) {
        rongManager.setUserProvider(provider);
    }

    public RongManager getRongManager() {
        return rongManager;
    }

    public RongListener getRongListener() {
        return rongListener;
    }

    /**
     * Shows a room tip or a page message in the chat.
     */
    public void addMessage(String message) {
        rongListener.addTip(message);
    }

    public boolean handleBackPress() {
        return rongListener.handleBack();
    }

    @Override
    public void destroy() {
        rongListener.release();
        rongManager.release();
    }
}
