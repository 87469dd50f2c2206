/*
 * Signs the user in through several server flows (password, phone plus SMS code, ticket, token,
 * third-party openId/appId/accessToken, registration) and stores the outcome in the shared
 * UserSession singleton. Each public entry point checks its inputs, makes one ApiClient request,
 * and on success passes the LoginBack through saveLoginInfo before handing it to the caller's
 * RequestCallback. Errors are forwarded unchanged. The ticket-list flows and registration end by
 * calling loginByTicket, so that method is their common last step. Some outcomes open another
 * screen instead of invoking the callback, and the caller then gets no reply.
 */
package com.mimeren.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.kk.common.UserSession;
import com.kk.common.bean.MileRegisterBean;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.LoginTicketlist;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;

public class LoginHelper {

    /**
     * Copies the login result into UserSession: the token, the user fields, the login name, the
     * password and the organisation domain. A null loginBack leaves the session untouched. A null
     * userVo skips the login name, and a null orgVo keeps the previous domain.
     */
    private static void saveLoginInfo(LoginBack loginBack, String password) {
        if (loginBack != null) {
            UserSession.getInstance().setLoginToken(loginBack.loginToken);
            UserSession.getInstance().updateFromUser(loginBack.userVo);
            if (loginBack.userVo != null) {
                UserSession.getInstance().setLoginName(loginBack.userVo.username);
            }

            // An empty password leaves the stored password as it was. Ticket and token logins pass
            // "" here, so they never erase a password saved by an earlier password login.
            if (!TextUtils.isEmpty(password)) {
                UserSession.getInstance().setLoginPwd(password);
            }

            if (loginBack.orgVo != null) {
                UserSession.getInstance().setDomain(loginBack.orgVo.domain);
            }
        }
    }

    /**
     * Exchanges a login ticket for a session. It is the shared last step of loginByPhone,
     * loginWithTicketList, loginByPhoneAndCode and registerAndLogin. The callback may be null.
     */
    public static void loginByTicket(String loginTicket, RequestCallback<LoginBack> callback) {
        ApiClient.init().loginByTicket(loginTicket, new RequestCallback<LoginBack>() {

            @Override
            public void onSuccess(@NonNull LoginBack back) {
                LoginHelper.saveLoginInfo(back, "");
                if (callback != null) {
                    callback.onSuccess(back);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Password login. An empty account or password returns at once without calling the callback,
     * so a caller waiting on a reply must check its inputs first.
     */
    public static void loginWithAccount(final Context context, final String account, final String password,
                                        final RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        ApiClient.init().loginByPassword(account, password,
                new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(LoginBack back) {
                        Analytics.trackEventForCurrentUser("login_success");
                        // The session is saved before the redirect check, so the user is stored as
                        // signed in even when the callback is skipped below.
                        LoginHelper.saveLoginInfo(back, password);
                        // When the account has no bound mobile and this is its first login today,
                        // the bind guide opens and this screen finishes instead of calling the
                        // callback. The context must therefore be an Activity, or the cast throws
                        // ClassCastException.
                        if (!back.isMobileBinded && back.todayFirstLogin) { // 今日首次登录且未绑定手机，跳转绑定引导页
                            Intent intent = new Intent(context, BindPhoneGuideActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (callback != null) {
                            callback.onSuccess(back);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                        // The failure event is keyed by the typed account rather than a session
                        // user id. It is sent after the callback returns.
                        Analytics.trackEventWithUserId("login_fail", account);
                    }
                });
    }

    /**
     * Binds a phone, with its SMS code, to the given username and password and signs in with the
     * result. Only phone and smsCode are checked; username, password and unbindOther go to
     * bindPhoneWithAccount as given.
     */
    public static void loginWithCredentials(String username, final String password, String phone, String smsCode,
                                            boolean unbindOther, RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)) {
            return;
        }
        ApiClient.init().bindPhoneWithAccount(username, password, phone, smsCode, unbindOther,
                new RequestCallback<LoginBack>() {

                    @Override
                    public void onSuccess(@NonNull LoginBack back) {
                        LoginHelper.saveLoginInfo(back, password);
                        if (callback != null) {
                            callback.onSuccess(back);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Phone plus SMS code login through a ticket list. The server returns the accounts linked to
     * the phone, and the number of entries picks the next step.
     */
    public static void loginByPhone(final Context context, final String phone, String code, final RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            return;
        }

        ApiClient.init().loginByPhoneTicket(phone, code, new RequestCallback<LoginTicketlist>() {
            @Override
            public void onSuccess(@NonNull LoginTicketlist result) {
                // One account logs in with its ticket and replies through the callback. Several
                // accounts open SelectAccountActivity with the list, and the callback is not
                // called. A null or empty list opens BindAccountActivity with the phone and code.
                // Example: a list of 2 entries opens the chooser.
                if (result != null && result.getUserList() != null && result.getUserList().size() != 0) {
                    if (result.getUserList().size() == 1) {
                        LoginHelper.loginByTicket(result.getUserList().get(0).getLoginTicket(),callback);
                    } else {
                        //选择账号
                        SelectAccountActivity.start(context,result);
                    }
                } else {
                    //绑定账号
                    BindAccountActivity.startPhoneBind(context,phone,code);
                }
            }

            // Inside this method, code is the error-code parameter; it shadows the SMS code
            // argument of loginByPhone.
            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Binds the openId, appId and accessToken to the username/password account through
     * bindWechatWithAccount, then stores the result together with the password. All three
     * third-party values must be non-empty, or the method returns without calling the callback.
     */
    public static void loginWithAuthCode(String username, final String password, String appId, String accessToken, String openId,
                                         RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            return;
        }
        ApiClient.init().bindWechatWithAccount(username, password, openId, appId, accessToken,
                new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(@NonNull LoginBack back) {
                        LoginHelper.saveLoginInfo(back, password);
                        if (callback != null) {
                            callback.onSuccess(back);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Runs the same ticket-list flow as loginByPhone, but the list comes from
     * getLoginTicketByWechat. An empty list opens BindAccountActivity.startWxBind with the same
     * three values.
     */
    public static void loginWithTicketList(final Context context, final String appId, final String accessToken, final String openId, final RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken) ||  TextUtils.isEmpty(openId) ) {
            return;
        }
        ApiClient.init().getLoginTicketByWechat(openId, appId, accessToken, new RequestCallback<LoginTicketlist>() {

            @Override
            public void onSuccess(@NonNull LoginTicketlist result) {
                if (result != null && result.getUserList() != null && result.getUserList().size() != 0) {
                    if (result.getUserList().size() == 1) {
                        LoginHelper.loginByTicket(result.getUserList().get(0).getLoginTicket(),callback);
                    } else {
                        //选择账号
                        SelectAccountActivity.start(context,result);
                    }
                } else {
                    //绑定账号
                    BindAccountActivity.startWxBind(context,appId,accessToken,openId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Same bind-and-store flow as loginWithAuthCode, but it calls bindQqWithAccount. The password
     * is stored with the result.
     */
    public static void loginWithRemoteCode(String username, String password, String appId, String accessToken, String openId,
                                           RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            return;
        }
        ApiClient.init().bindQqWithAccount(username, password, openId, appId, accessToken,
                new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(@NonNull LoginBack back) {
                        LoginHelper.saveLoginInfo(back, password);
                        if (callback != null) {
                            callback.onSuccess(back);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Runs the ticket-list flow with getLoginTicketByQq using openId, appId and accessToken. One
     * account logs in, several open the chooser, and none opens startQqBind.
     */
    public static void loginByPhoneAndCode(final Context context, final String appId, final String accessToken, final String openId, final RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken) ||  TextUtils.isEmpty(openId) ) {
            return;
        }
        ApiClient.init().getLoginTicketByQq(openId, appId, accessToken, new RequestCallback<LoginTicketlist>() {

            @Override
            public void onSuccess(@NonNull LoginTicketlist result) {
                if (result != null && result.getUserList() != null && result.getUserList().size() != 0) {
                    if (result.getUserList().size() == 1) {
                        LoginHelper.loginByTicket(result.getUserList().get(0).getLoginTicket(),callback);
                    } else {
                        //选择账号
                       SelectAccountActivity.start(context,result);
                    }
                } else {
                    //绑定账号
                    BindAccountActivity.startQqBind(context,appId,accessToken,openId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Direct openId login with no ticket list and no input checks. It stores the session with an
     * empty password, so any saved password is kept.
     */
    @Deprecated
    private static void loginLegacy(String appId, final String accessToken, final String openId,
                                    final RequestCallback<LoginBack> callback) {
        ApiClient.init().loginByOpenIdDeprecated(openId, appId, accessToken, new RequestCallback<LoginBack>() {

            @Override
            public void onSuccess(@NonNull LoginBack back) {
                LoginHelper.saveLoginInfo(back, "");
                if (callback != null) {
                    callback.onSuccess(back);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * True when the intent's data URI has a non-empty ticket, or a non-empty token together with a
     * non-empty oem. Example: a URI with token=abc and no oem gives false. The intent itself must
     * be non-null.
     */
    public static boolean hasLoginParams(Intent intent) {
        // intent 数据中带有 ticket，或同时带有 token 和 oem
        Uri data = intent.getData();
        boolean hasTicketParams = data != null && !TextUtils.isEmpty(data.getQueryParameter("ticket"));
        boolean hasTokenParams = data != null && !TextUtils.isEmpty(data.getQueryParameter("token")) && !TextUtils.isEmpty(data.getQueryParameter("oem"));
        return hasTicketParams || hasTokenParams;
    }

    /**
     * The ticket wins when both are present. The token branch checks only token, so oem may be
     * null and is stored as it is. With neither parameter nothing happens, and the callback is not
     * called.
     */
    public static void loginFromIntent(Intent intent, RequestCallback<LoginBack> callback) {
        Uri data = intent.getData();
        if (data != null && !TextUtils.isEmpty(data.getQueryParameter("ticket"))) {
            String ticket = data.getQueryParameter("ticket");
            String sysCode = data.getQueryParameter("sysCode");
            loginByTicketAndSysCode(ticket, sysCode, callback);
        } else if (data != null && !TextUtils.isEmpty(data.getQueryParameter("token"))) {
            String token = data.getQueryParameter("token");
            String oem = data.getQueryParameter("oem");
            loginByToken(oem, token, callback);
        }
    }

    private static void loginByToken(final String oem, String token, final RequestCallback<LoginBack> callback) {
        ApiClient.init().loginByToken(token, new RequestCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack back) {
                // The oem is written only on success, and before saveLoginInfo.
                UserSession.getInstance().setOem(oem);
                LoginHelper.saveLoginInfo(back, "");
                if (callback != null) {
                    callback.onSuccess(back);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Two chained requests: fetch the app id, then exchange the ticket, the app id and sysCode
     * (which may be null) for a session. A failure in either step reaches callback.onError.
     */
    private static void loginByTicketAndSysCode(final String ticket, final String sysCode, final RequestCallback<LoginBack> callback) {
        if (TextUtils.isEmpty(ticket)) {
            return;
        }
        ApiClient.init().getEduYunAppId(new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object appId) {
                // The first response is cast to String; any other type throws ClassCastException
                // here.
                ApiClient.init().loginWithTicketApp(ticket, (String) appId, sysCode, new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(LoginBack back) {
                        LoginHelper.saveLoginInfo(back, "");
                        if (callback != null) {
                            callback.onSuccess(back);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 注册成功后直接调用 loginByTicket
     */
    public static void registerAndLogin(long sectionId, String phone, long platformId, String personName, final RequestCallback<LoginBack> callback) {
        // Registration returns a ticket that is redeemed at once through loginByTicket. Success
        // reaches the callback only after both requests succeed.
        ApiClient.init().submitMileRegister(sectionId, phone, platformId, personName, new RequestCallback<MileRegisterBean>() {

            @Override
            public void onSuccess(@NonNull MileRegisterBean bean) {
                // A null bean or an empty ticket counts as failure and is reported with an empty
                // code and an empty message.
                if (bean != null && !TextUtils.isEmpty(bean.getLoginTicket())) {
                    loginByTicket(bean.getLoginTicket(), callback);
                } else {
                    if (callback != null) {
                        callback.onError("", "");
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
