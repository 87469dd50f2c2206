/*
 * Fetches unread message counts, can mark common messages read on the server, reports the counts
 * to a listener and shows alert messages as dialogs. fetchUnreadCount calls fetchAlerts only when
 * the alert count is positive. fetchAlerts passes the list to showAlerts, which shows the alerts
 * one after another. The context must be an Activity, because showAlerts casts it.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.bean.MessageAlert;
import com.kk.common.bean.MessageUnreadCount;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MessageNotifier {
    private Context context;
    private MessageFragment.MessageListener listener;

    public MessageNotifier(Context context) {
        this.context = context;
    }

    public void setListener(MessageFragment.MessageListener listener) {
        this.listener = listener;
    }

    /**
     * With setRead true and a positive common count, clearUnread is sent and the local count is
     * zeroed before the listener sees it: 3 common and 1 alert reports (0, 1). Errors are ignored.
     */
    public void fetchUnreadCount(final boolean setRead) {
        ApiClient.init().getUnreadMessageCount(new RequestCallback<MessageUnreadCount>() {
            @Override
            public void onSuccess(@NonNull MessageUnreadCount data) {
                if (setRead && data.getCommon() > 0) {
                    //直接发送专门接口通知服务端标记已读
                    clearUnread();
                    data.setCommon(0);
                }
                if (listener != null) {
                    listener.onCountChanged(data.getCommon(), data.getAlert());
                }
                if (data.getAlert() > 0) {
                    fetchAlerts();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // do nothing
            }
        });
    }

    public void fetchAlerts() {
        ApiClient.init().getMessageAlerts(new RequestCallback<List<MessageAlert>>() {
            @Override
            public void onSuccess(@NonNull List<MessageAlert> data) {
                showAlerts(data);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                //do nothing
            }
        });

    }

    /**
     * Shows only the first alert. Its button removes that alert from the same list and calls this
     * method again, so alerts appear one at a time in list order until the list is empty. Nothing
     * is shown once the Activity is finishing.
     */
    public void showAlerts(final List<MessageAlert> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        final MessageAlert alert = data.get(0);
        if (((Activity) context).isFinishing()) {
            //页面已销毁，不再弹框
            return;
        }
        ToastUtils.showDialog(context, alert.getTitle(), alert.getContent(), ToastUtils.getString(R.string.kk_i_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                data.remove(alert);
                showAlerts(data);
                NBSActionInstrumentation.onClickEventExit();
            }
        }, null, null, false, false);
    }

    /**
     * Sent without a callback, so the result is not observed here.
     */
    public void clearUnread() {
        ApiClient.init().markMessagesRead(null);
    }
}
