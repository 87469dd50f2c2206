/*
 * Main screen that hosts the tabs through MainTabController and forwards resume, pause, activity
 * results and destroy to it. On creation it registers with EventPoster and builds the controller.
 * It then checks for updates, may open the initial-password screen and requests questionnaires.
 * Questionnaires are shown one dialog at a time, and each answered one is recorded per user in
 * Preferences so it is not shown again. A CustomEvent of type 10 starts a manual update check, and
 * the back key asks for confirmation before finishing. The event registration made here is undone
 * in onDestroy.
 */
package com.mimeren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.AppConfig;
import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.UpdateBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.main.MainTabController;
import com.mimeren.main.ModifyOriPasswordActivity;
import com.mimeren.main.QuestionnaireDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.prefs.Preferences;

import ey.AppUpdateDialog;
import ey.PrivacyDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainActivity extends BaseActivity {

    private MainTabController presenter;
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered before anything else so onEvent can receive events for the whole life of the
        // activity.
        EventPoster.register(this);
        setContentView(R.layout.activity_main);
        // 初始化
        presenter = new MainTabController(this, findViewById(R.id.main_root));
        presenter.showCurrentTab();
        // 检测版本更新
        checkForUpdate(this, false);
        // 未修改初始密码时，显示一个修改初始密码界面
        if (!UserSession.getInstance().isPassModified() && UserSession.getInstance().isPasswordCheckRequired()){
            startActivityWithData(ModifyOriPasswordActivity.class);
        }
        loadQuestionnaires();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs when the window is attached, so the dialog has a window to show on; agreeing calls
        // onPrivacyAgree.
        if (UserSession.getInstance().needsPrivacyAgreement()) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setAgreeListener(view -> onPrivacyAgree(view));
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Refreshes the visible tab on every resume, including returns from the password or
        // questionnaire screens.
        presenter.refreshCurrentTab();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onCurrentTabReselected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so tab pages started from this activity receive them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 问卷网络请求
     */
    private void loadQuestionnaires() {
        ApiClient.init().getQuestionnaires(new RequestCallback<ListBack<QuestionnaireBean>>() {
            @Override
            public void onSuccess(@NonNull ListBack<QuestionnaireBean> listBack) {
                // Errors are ignored, so a failed request simply shows no questionnaire.
                showQuestionnaire(listBack.list);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }
    /**
     * 问卷调查
     */
    private void showQuestionnaire(List<QuestionnaireBean> list){
        // 显示一个界面
        if (list != null && list.size() > 0){
            QuestionnaireBean questionnaireBean = list.get(0);
            String key = "QuestionnaireIds" + UserSession.getInstance().getUserId();
            String questionID = Preferences.getInstance().getString(key);
            // The stored value is a run of ",id_publishCount" pairs. Appending "," lets each pair
            // be matched with commas on both sides. For example, stored ",7_2" becomes ",7_2,",
            // which contains ",7_2," for id 7 count 2, so that questionnaire is skipped. When the
            // same id is republished with count 3, ",7_3," does not match and it is shown again.
            if ((questionID + ",").contains("," + questionnaireBean.getId() + "_" + questionnaireBean.getPublishCount() + ",")){
                list.remove(questionnaireBean);
                showQuestionnaire(list);
                return;
            }
            QuestionnaireDialog dialog = new QuestionnaireDialog(this, questionnaireBean);
            dialog.show();
            // The next questionnaire is shown only after this dialog is dismissed, so dialogs
            // never stack.
            dialog.setOnDismissListener(di -> recordQuestionnaireDone(key, questionnaireBean, list, di));

        }
    }

    /**
     * 查询界面回答完毕记录
     */
    private void recordQuestionnaireDone(String key, QuestionnaireBean questionnaireBean, List list, DialogInterface di) {
        // Records the pair when the dialog is dismissed, whether or not it was answered, then
        // continues with the rest of the list.
        Preferences.getInstance().putString(key, Preferences.getInstance().getString(key)
                + "," + questionnaireBean.getId() + "_" + questionnaireBean.getPublishCount());
        list.remove(questionnaireBean);
        showQuestionnaire(list);
    }

    /**
     * fromManual is false for the startup check and true when started by event type 10; it is
     * passed to AppUpdateDialog unchanged.
     */
    private void checkForUpdate(Context context, boolean fromManual) {
        // 清除原有的更新文件
        String path = AppConfig.updateDir + ToastUtils.getVersionName();
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // 请求更新
        ApiClient.init().checkUpdate(ToastUtils.getVersionCode(), false, new RequestCallback<UpdateBack>() {
            @Override
            public void onSuccess(@NonNull UpdateBack updateBack) {
                // Shows the dialog only when the server reports an update and supplies its info;
                // errors are ignored.
                if (updateBack != null && updateBack.needUpdate && updateBack.updateInfo != null) {
                    AppUpdateDialog updateDialog = new AppUpdateDialog(context, fromManual);
                    updateDialog.showUpdate(updateBack.updateInfo);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Only the confirm button has a listener, which finishes the activity; cancel just closes
        // the dialog.
        ToastUtils.showConfirmDialog(this, ToastUtils.getString(R.string.app_exit), null,
                ToastUtils.getString(R.string.kk_sure), view -> onExitConfirm(view),
                ToastUtils.getString(R.string.kk_cancel), null, true, true);
    }

    private void onExitConfirm(View view) {
        finish();
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Type 10 triggers a manual update check on the current top activity instead of this
        // activity.
        if (event.type == 10) {
            checkForUpdate(BaseApp.getInstance().getTopActivity(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the tab resources, then stops event delivery, mirroring the registration in
        // onCreate.
        presenter.releaseAll();
        EventPoster.unregister(this);
    }

    private static void onPrivacyAgree(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
