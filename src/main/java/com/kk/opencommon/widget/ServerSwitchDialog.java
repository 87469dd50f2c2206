/*
 * A dialog that inflates a fixed layout, shows the name from getServerName and wires five rows to
 * abstract select methods that subclasses implement. A row's click runs its select method first.
 * onPicked then dismisses the dialog and calls onServerChanged only when that method returned
 * true. By default onServerChanged just delegates to restartApp.
 */
package com.kk.opencommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.mimeren.R;

/**
 * Server switch for testers: shows the current server and one row per server. Picking a row runs
 * its select method; when that changes the server, onServerChanged() restarts the app.
 */
public abstract class ServerSwitchDialog extends Dialog {

    public ServerSwitchDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the content view is set, so the layout must contain all
        // six ids used below.
        setContentView(R.layout.kk_server_switch_dialog);
        ((TextView) findViewById(R.id.tv_current_server)).setText(getServerName());
        findViewById(R.id.tv_server_release).setOnClickListener(v -> onPicked(selectRelease()));
        findViewById(R.id.tv_server_develop).setOnClickListener(v -> onPicked(selectDevelop()));
        findViewById(R.id.tv_server_qa).setOnClickListener(v -> onPicked(selectQa()));
        findViewById(R.id.tv_server_outside).setOnClickListener(v -> onPicked(selectOutside()));
        findViewById(R.id.tv_server_beta).setOnClickListener(v -> onPicked(selectBeta()));
    }

    /**
     * Dismisses even when nothing changed, so picking the current server simply closes the dialog.
     */
    private void onPicked(boolean changed) {
        dismiss();
        if (changed) {
            onServerChanged();
        }
    }

    protected abstract boolean selectRelease();

    protected abstract boolean selectDevelop();

    protected abstract boolean selectQa();

    protected abstract boolean selectOutside();

    protected abstract boolean selectBeta();

    protected abstract String getServerName();

    protected abstract void restartApp();

    /**
     * An overridable hook; a subclass can replace the restart with another reaction.
     */
    protected void onServerChanged() {
        restartApp();
    }
}
