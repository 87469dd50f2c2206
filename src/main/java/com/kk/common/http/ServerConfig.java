/*
 * Chooses which server each ApiUrl constant resolves to. A static mode, read from UserSession at
 * class load and changed through setServer, picks one of five URLs stored per constant; getUrl
 * then lets the mimeren.server system property replace the scheme, host and port. setServer
 * persists the new mode and re-initialises the API client, so URLs built afterwards use it, and
 * getServerName gives each mode a display name.
 */
package com.kk.common.http;

import android.text.TextUtils;

import com.kk.common.R;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ServerConfig {
    public static final int DEFAULT_SERVER = 1;
    /**
     * Read once when the class loads; setServer afterwards keeps this field and UserSession in
     * step.
     */
    private static int currentServer = UserSession.getInstance().getServerMode();

    /**
     * Each constant stores one URL per mode; constructors with fewer arguments fill the missing
     * modes with the release URL, e.g. SERVICES gives outside and beta its release URL.
     */
    public enum ApiUrl {
        SERVER("https://service.learning.example/", "http://10.4.6.112:80/", "http://10.4.7.243:80/",
                "http://203.0.113.10:8001/", "http://10.4.8.91:8000/"),

        SERVICES("http://www.classroom.example/service", "http://10.4.7.243:9949/service", "http://10.4.7.243:9949/service"),
        /**
         * Single-URL template: every mode resolves to it, and %1$s and %2$s need two format
         * arguments.
         */
        ABOUT_EVALUATE("http://system.eduyun.cn/bmp-web/getSpAppDetail_index?appId=%1$s&userId=%2$s"),
        ABOUT_REPORT("http://system.eduyun.cn/bmp-web/sysAppReport/appReport?appId=%1$s&userId=%2$s"),

        /**
         * Placeholders mix %s and %d, so the format arguments must match in position, e.g. %2$d
         * needs an int or long and a String there throws when formatted.
         */
        DATI_DETAIL("https://ask.learning.example/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d"
                , "http://10.4.6.99:10001/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d"
                , "http://10.4.7.243:10001/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d"),
        DATI_COMMIT("https://ask.learning.example/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"
                , "http://10.4.6.99:10001/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"
                , "http://10.4.7.243:10001/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"),
        QUESTIONNAIRE("https://ask.learning.example/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"
                , "http://10.4.7.243:10001/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"
                , "http://10.4.7.243:10001/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"),

        PAY_WECHAT("https://api8.video.example/api8/s0?params="
                , "http://203.0.113.20:91/api8/s0?params="
                , "http://203.0.113.20:91/api8b/s0?params="
                , "https://api8.video.example/api8/s0?params="
                , "http://203.0.113.20:91/api8b/s0?params=")
        ;

        private String qaUrl;
        private String releaseUrl;
        private String outsideUrl;
        private String betaUrl;
        private String developUrl;

        /**
         * Chained assignment gives all five modes the same URL.
         */
        ApiUrl(String releaseUrl) {
            this.releaseUrl = this.qaUrl = this.developUrl = this.outsideUrl = this.betaUrl  = releaseUrl;
        }

        /**
         * Only QA differs; develop, outside and beta reuse the release URL.
         */
        ApiUrl(String releaseUrl, String qaUrl) {
            this.releaseUrl = releaseUrl;
            this.qaUrl = qaUrl;
            this.developUrl = this.outsideUrl = this.betaUrl = releaseUrl;
        }

        ApiUrl(String releaseUrl, String qaUrl, String developUrl) {
            this.releaseUrl = releaseUrl;
            this.qaUrl = qaUrl;
            this.developUrl = developUrl;
            this.outsideUrl = this.betaUrl = releaseUrl;
        }

        /**
         * Beta falls back to the release URL.
         */
        ApiUrl(String releaseUrl, String qaUrl, String developUrl, String outsideUrl) {
            this.releaseUrl = releaseUrl;
            this.qaUrl = qaUrl;
            this.developUrl = developUrl;
            this.outsideUrl = outsideUrl;
            this.betaUrl = releaseUrl;
        }

        ApiUrl(String releaseUrl, String qaUrl, String developUrl, String outsideUrl, String betaUrl) {
            this.releaseUrl = releaseUrl;
            this.qaUrl = qaUrl;
            this.developUrl = developUrl;
            this.outsideUrl = outsideUrl;
            this.betaUrl = betaUrl;
        }

        /**
         * Mode first, override second; URLs already handed to a built Retrofit instance do not
         * change when either changes later.
         */
        public String getUrl() {
            return toLocalServer(modeUrl());
        }

        /**
         * Any value outside the five ServerType codes falls back to the release URL.
         */
        private String modeUrl() {
            switch (currentServer) {
                case ServerType.SERVER_RELEASE:
                    return this.releaseUrl;
                case ServerType.SERVER_QA:
                    return this.qaUrl;
                case ServerType.SERVER_DEVELOP:
                    return this.developUrl;
                case ServerType.SERVER_OUTSIDE:
                    return this.outsideUrl;
                case ServerType.SERVER_BETA:
                    return this.betaUrl;
                default:
                    return this.releaseUrl;
            }
        }
    }

    /**
     * The one setting that points every base URL at another server, e.g. the school-server
     * stand-in on this machine: system property "mimeren.server" = "http://127.0.0.1:PORT/".
     * The scheme, host and port of the mode's URL are swapped for it; the path stays.
     */
    public static final String LOCAL_SERVER_PROPERTY = "mimeren.server";

    public static String toLocalServer(String url) {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (TextUtils.isEmpty(local) || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?]+/?", local.endsWith("/") ? local : local + "/");
    }

    /**
     * Integer mode codes stored through UserSession and switched on by modeUrl and getServerName.
     */
    public static class ServerType {
        public static final int SERVER_RELEASE = 0;
        public static final int SERVER_QA = 1;
        public static final int SERVER_DEVELOP = 2;
        public static final int SERVER_OUTSIDE = 3;
        public static final int SERVER_BETA = 4;

        @Retention(RetentionPolicy.SOURCE)
        public @interface ServerTypeDef {
        }
    }

    /**
     * Returns false and changes nothing when the mode is already current; otherwise currentServer
     * is assigned before reInit runs, so a rebuild that reads ApiUrl.getUrl sees the new mode. The
     * annotation does not limit the value; unknown codes fall back to release URLs and the release
     * name.
     */
    public static boolean setServer(@ServerType.ServerTypeDef int serverType) {
        if (currentServer == serverType)
            return false;
        currentServer = serverType;
        UserSession.getInstance().setServerMode(currentServer);
        ApiClient.init().reInit();
        return  true;
    }

    /**
     * 切换到内测服务器测试数据
     */
    public static boolean setServerQa() {
        return setServer(ServerType.SERVER_QA);
    }

    /**
     * Each wrapper returns setServer's result, which is true only when the mode actually changed.
     */
    public static boolean setServerOutside() {
        return setServer(ServerType.SERVER_OUTSIDE);
    }

    public static boolean setServerBeta() {
        return setServer(ServerType.SERVER_BETA);
    }

    /**
     * 切换到畔正式服务器测试数据
     */
    public static boolean setServerRelease() {
        return setServer(ServerType.SERVER_RELEASE);
    }

    public static boolean setServerDevelop() {
        return setServer(ServerType.SERVER_DEVELOP);
    }

    /**
     * Each test compares the in-memory mode with one constant, so it reflects setServer
     * immediately.
     */
    public static boolean isQa() {
        return currentServer == ServerType.SERVER_QA;
    }
    public static boolean isOutside() {
        return currentServer == ServerType.SERVER_OUTSIDE;
    }

    public static boolean isDevelop() {
        return currentServer == ServerType.SERVER_DEVELOP;
    }

    /**
     * 是否是正式服务器的模式
     */
    public static boolean isRelease() {
        return currentServer == ServerType.SERVER_RELEASE;
    }

    public static int getServer() {
        return currentServer;
    }


    /**
     * Looks up a localized name from string resources; unknown values show the release name,
     * matching modeUrl's fallback.
     */
    public static String getServerName(@ServerType.ServerTypeDef int serverType) {
        String server;
        switch (serverType) {
            case ServerType.SERVER_RELEASE:
                server = ToastUtils.getString(R.string.server_release);
                break;
            case ServerType.SERVER_QA:
                server = ToastUtils.getString(R.string.server_qa);
                break;
            case ServerType.SERVER_DEVELOP:
                server = ToastUtils.getString(R.string.server_develop);
                break;
            case ServerType.SERVER_OUTSIDE:
                server = ToastUtils.getString(R.string.server_outside);
                break;
            case ServerType.SERVER_BETA:
                server = ToastUtils.getString(R.string.server_beta);
                break;
            default:
                server = ToastUtils.getString(R.string.server_release);
                break;
        }
        return server;
    }
}
