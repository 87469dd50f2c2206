/*
 * Application class that brings up the app's services. In onCreate, only the main process (process
 * name equal to the package name) initialises TokenCache, and it runs initSdk only once the user
 * has agreed to permissions. initSdk is static and works through the static BaseApp instance. It
 * sets config flags from BuildConfig and initialises TokenCache with a mapped server mode and an
 * AppCallback. It then syncs the account token, sets up statistics, prepares ApiClient, registers
 * the connectivity receiver, starts the NBS agent and initialises push, in that order.
 */
package com.mimeren;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.kk.common.AppLog;
import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.http.ApiClient;
import com.meituan.android.walle.WalleChannelReader;
import com.mimeren.main.AdviceActivity;
import com.mimeren.receiver.NetWorkStateReceiver;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import sdkcore.AppCallback;
import sdkcore.SdkApp;
import util.UiUtils;
import room.TokenCache;

import java.util.Properties;

import org.json.JSONObject;

@NBSInstrumented
public class App extends BaseApp {
    public static final String TAG = "App";

    @Override
    public void onCreate() {
        // The NBS begin and end calls bracket the whole method, so the measured startup includes
        // super.onCreate and the main-process setup.
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        // Other processes of the same app skip the SDK setup entirely, so it only ever runs where
        // the process name matches the package.
        if (TextUtils.equals(UiUtils.getProcessName(this), getPackageName())) {
            AppLog.debug(TAG, "============  onCreate  ============");
            TokenCache.init(this);
            if (UserSession.getInstance().isPermissionAgreed()) {
                initSdk();
            }
        }
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    /**
     * 开始SDK
     */
    public static void initSdk() {
        AppLog.debug(TAG, ">>>>> initSDK  <<<<<<");
        // 特征值设定
        com.kk.common.AppConfig.testServer = BuildConfig.DEBUG;
        util.AppConfig.debugMode = BuildConfig.ENABLE_DEBUG_MODE;
        util.AppConfig.logEnabled = BuildConfig.ENABLE_LOG;
        // publishBuild is true only for the "publish" flavor; every other flavor resets it to
        // false.
        if ("publish".equals(BuildConfig.FLAVOR)){
            util.AppConfig.publishBuild = true;
        } else {
            util.AppConfig.publishBuild = false;
        }
        // 教室SDK设计：服务器模式 1、2、3 原样传递，其他为 0
        int modValue = UserSession.getInstance().getServerMode();
        // Only 1, 2 and 3 pass through; any other value becomes 0. For example, modValue 3 gives
        // mode 3, while modValue 5 or -1 gives mode 0.
        int mode = 2;
        if (modValue == 1) mode = 1;
        else if (modValue == 3) mode = 3;
        else if (modValue != 2) mode = 0;
        TokenCache.initWithMode(instance, mode, new AppCallback() {
            @Override
            public Application getApplication() {
                // Prefers the top activity's Application and falls back to the static instance
                // when no activity is on top.
                if(BaseApp.getInstance().getTopActivity() != null)
                    return BaseApp.getInstance().getTopActivity().getApplication();
                return instance;
            }

            @Override
            public void reportAppNullCheck(boolean lastIsCrash) {
                // Sends the same four device properties as Analytics' helpers. It adds a MESSAGE
                // holding a JSON object whose flags are true when a singleton is null, e.g.
                // "RoomApp":true if TokenCache.instance is null.
                try {
                    Properties props = new Properties();
                    props.put(Analytics.USER_ID, "" + UserSession.getInstance().getUserId());
                    props.put(Analytics.MODEL, android.os.Build.MODEL);
                    props.put(Analytics.SYSTEM, android.os.Build.VERSION.RELEASE);
                    props.put(Analytics.VERSION_NAME, ToastUtils.getVersionName());
                    JSONObject json = new JSONObject();
                    json.put("App", instance == null);
                    json.put("RoomApp", TokenCache.instance == null);
                    json.put("KCBaseApp", SdkApp.getContext() == null);
                    json.put("lastIsCrash", lastIsCrash);
                    props.put(Analytics.MESSAGE, !(json instanceof JSONObject)?json.toString():NBSJSONObjectInstrumentation.toString(json));
                    Analytics.trackCustomEvent(Analytics.CHECK_BUG_APP_NULL ,props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void openAdvice(Context context) {
                AdviceActivity.start(context, 1);
            }

            @Override
            public ParamSupplier getParamSupplier() {
                return null;
            }

        });
        // 初始化账户Token
        UserSession.getInstance().syncAccountToken();
        Log.i(TAG, "serverMode => " + modValue);
        // 初始化统计
        initStatistics();
        // 网络
        ApiClient.init().prepare();
        // 注册网络变化广播
        registerNetworkReceiver();
        NBSAppAgent.setLicenseKey("NBS_LICENSE_KEY_PLACEHOLDER")
                .withLocationServiceEnabled(true)
                .withCrashReportEnabled(false)
                .start(instance);
        BaseActivity.initPush();
    }

    /**
     * Turns off StatService's Java and native crash capture while keeping activity-lifecycle
     * tracking. It then forwards the install channel when one can be read.
     */
    private static void initStatistics() {
        //初始化
        StatConfig.setDebugEnable(false);
        //开启MTA
        StatService.registerActivityLifecycleCallbacks(instance);
        //关闭MTA异常捕获
        StatCrashReporter reporter = StatCrashReporter.getStatCrashReporter(instance);
        reporter.setJavaCrashHandlerStatus(false);
        reporter.setJniNativeCrashStatus(false);
        //获取安装渠道
        String channel = WalleChannelReader.getChannel(instance.getApplicationContext());
        AppLog.debug(TAG, "channel => " + channel);
        //将渠道信息传给MTA
        if (!TextUtils.isEmpty(channel)) {
            StatConfig.setInstallChannel(instance, channel);
            Log.i("xlg_test", channel);
        }
    }

    static NetWorkStateReceiver netStateReceiver;
    /**
     * The receiver object is created once and kept in the static field, but each call registers it
     * again for CONNECTIVITY_CHANGE.
     */
    private static void registerNetworkReceiver() {
        if (netStateReceiver == null) {
            netStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        instance.registerReceiver(netStateReceiver, filter);
    }


    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }
}
