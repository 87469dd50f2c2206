/*
 * Holds the process-wide current server environment and maps it to a base URL and to labels.
 * currentEnv starts as QA in debug builds and as production otherwise. setEnv changes it, saves
 * the choice through AppSession.saveEnv and rebuilds RetrofitManager, because the Retrofit base
 * URL is read from ServerUrl.SERVER only when the client is built. ServerUrl.getUrl picks the URL
 * for the current environment and passes it through ServerConfig.toLocalServer. The switchTo and
 * is helpers are thin wrappers over setEnv and over comparisons with currentEnv.
 */
package com.kk.opencommon.http;

import com.kk.common.http.ServerConfig;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import util.AppSession;
import du.DebugFlags;

public class EnvManager {
    public static class EnvType {
        public static final int ENV_PRODUCTION = 0;//正式环境
        public static final int ENV_QA = 1;//测试
        public static final int ENV_DEVELOPMENT = 2;//开发环境
        public static final int ENV_EXTERNAL = 3;//外网访问
        public static final int ENV_BETA = 4;//预发布环境

        /**
         * A source-only IntDef, so lint checks that callers pass one of the five EnvType
         * constants; at run time any int is accepted, and the switches below fall back to
         * production.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ENV_PRODUCTION, ENV_QA, ENV_DEVELOPMENT, ENV_EXTERNAL, ENV_BETA})
        public @interface EnvTypeDef {
        }
    }

    //api url
    public enum ServerUrl {
        SERVER("https://api.service.example/",
                "http://10.4.12.112:8769/", //开发环境
                "http://10.4.13.240:8769/", //QA环境
                "http://203.0.113.10:8769/"//外网访问
        );


        private String productionUrl;//正式环境
        private String developmentUrl;//开发环境
        private String qaUrl;//测试环境
        private String externalUrl;//外网环境
        private String betaUrl;//预发布环境

        ServerUrl(String production, String development, String qa, String external) {
            this.productionUrl = production;
            developmentUrl = development;
            this.qaUrl = qa;
            this.externalUrl = external;
            // There is no separate beta address: ENV_BETA resolves to the production URL.
            betaUrl = production;
        }

        public String getUrl() {
            return ServerConfig.toLocalServer(envUrl());
        }

        private String envUrl() {
            switch (currentEnv) {
                case EnvType.ENV_DEVELOPMENT:
                    return developmentUrl;
                case EnvType.ENV_QA:
                    return qaUrl;
                case EnvType.ENV_EXTERNAL:
                    return externalUrl;
                case EnvType.ENV_BETA:
                    return betaUrl;
                case EnvType.ENV_PRODUCTION:
                    return productionUrl;
                // Any value outside the five constants also yields the production URL.
                default:
                    return productionUrl;
            }
        }
    }


    private static @EnvType.EnvTypeDef
    int currentEnv = DebugFlags.isDebug ? EnvType.ENV_QA : EnvType.ENV_PRODUCTION;


    public static boolean setEnv(@EnvType.EnvTypeDef int e) {
        // Returns false and does nothing when e is already current, so no save and no client
        // rebuild happen.
        if (currentEnv == e) return false;
        currentEnv = e;
        AppSession.getInstance().saveEnv(e);
        // Needed because the existing HttpApi keeps the base URL it was built with; without
        // reInit, requests would keep going to the old server.
        RetrofitManager.getInstance().reInit();
        return true;
    }

    public static boolean switchToQa() {
        return setEnv(EnvType.ENV_QA);
    }

    public static boolean switchToExternal() {
        return setEnv(EnvType.ENV_EXTERNAL);
    }

    public static boolean switchToBeta() {
        return setEnv(EnvType.ENV_BETA);
    }

    public static boolean switchToProduction() {
        return setEnv(EnvType.ENV_PRODUCTION);
    }

    public static boolean switchToDevelopment() {
        return setEnv(EnvType.ENV_DEVELOPMENT);
    }

    public static boolean isQa() {
        return currentEnv == EnvType.ENV_QA;
    }

    public static boolean isExternal() {
        return currentEnv == EnvType.ENV_EXTERNAL;
    }

    public static boolean isDevelopment() {
        return currentEnv == EnvType.ENV_DEVELOPMENT;
    }

    public static boolean isProduction() {
        return currentEnv == EnvType.ENV_PRODUCTION;
    }

    public static @EnvType.EnvTypeDef
    int getEnv() {
        return currentEnv;
    }


    public static String getEnvName() {
        String env;
        // ENV_EXTERNAL reports as qa, and ENV_BETA, which has no case here, reports as production.
        switch (currentEnv) {
            case EnvType.ENV_DEVELOPMENT:
                env = "development";
                break;
            case EnvType.ENV_QA:
            case EnvType.ENV_EXTERNAL:
                env = "qa";
                break;
            case EnvType.ENV_PRODUCTION:
                env = "production";
                break;
            default:
                env = "production";
                break;
        }
        return env;
    }

    public static String getEnvLabel(@EnvType.EnvTypeDef int e) {
        String env;
        // Gives display text for any environment value, not only the current one; unknown values
        // show the production label.
        switch (e) {
            case EnvType.ENV_DEVELOPMENT:
                env = "开发服";
                break;
            case EnvType.ENV_QA:
                env = "QA服";
                break;
            case EnvType.ENV_EXTERNAL:
                env = "外网访问";
                break;
            case EnvType.ENV_PRODUCTION:
                env = "正式服";
                break;
            case EnvType.ENV_BETA:
                env = "Beta服";
                break;
            default:
                env = "正式服";
                break;
        }
        return env;
    }


}
