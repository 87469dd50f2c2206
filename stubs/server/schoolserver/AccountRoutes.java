// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static schoolserver.ServerState.idOf;
import static schoolserver.ServerState.vo;

/**
 * Sign-in and account endpoints: password / ticket / eduyun / CMCC / WeChat / QQ / phone logins,
 * SMS codes, phone registration, bindings, passwords, avatar, logout, account deletion.
 */
final class AccountRoutes {
    private static final String WECHAT = "wechat";
    private static final String QQ = "qq";
    private final ServerState st;

    private AccountRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        AccountRoutes a = new AccountRoutes(st);
        r.pub("POST", "k12/common/login/v2/front/loginByUsername", a::loginByUsername);
        r.pub("POST", "k12/common/login/v2/loginByTicket", q -> a.loginBack(st.useTicket(q.need("ticket"))));
        r.auth("POST", "k12/front/user/login/createTicket",
                q -> Json.obj("ticket", st.newTicket(q.user, q.str("targetPlatform"))));
        r.pub("GET", "k12/front/user/login/eduyun/appId", q -> Json.str(st.settings, "eduyunAppId"));
        r.pub("POST", "k12/front/user/login/loginByEduYunTicket", a::loginByEduyunTicket);
        r.pub("POST", "k12/jxopenapi/cmcc/loginByToken", a::loginByCmccToken);
        r.auth("POST", "k12/front/user/login/logout", q -> {
            st.sessions.remove(q.token);
            return null;
        });

        r.pub("POST", "k12/front/wechat/accessToken", a::wechatAccessToken);
        r.pub("POST", "k12/front/wechat/login", q -> a.loginByThird(q, WECHAT));
        r.pub("POST", "k12/common/login/v2/front/getLoginTicketByWechat", q -> a.ticketsByThird(q, WECHAT));
        r.pub("POST", "k12/common/wechat/v2/front/bind", q -> a.bindThird(q, WECHAT));
        r.pub("POST", "k12/common/qq/bindCheck", a::qqBindCheck);
        r.pub("POST", "k12/common/qq/login", q -> a.loginByThird(q, QQ));
        r.pub("POST", "k12/common/login/v2/front/getLoginTicketByQQ", q -> a.ticketsByThird(q, QQ));
        r.pub("POST", "k12/common/qq/v2/front/bind", q -> a.bindThird(q, QQ));

        r.pub("POST", "k12/common/sms/send", a::sendSms);
        r.auth("POST", "k12/common/sms/v2/smsSendForLoginedBind", a::sendBindSms);
        r.pub("POST", "k12/common/sms/check/verifyCode", a::checkVerifyCode);
        r.pub("POST", "k12/front/phoneNum/check", q -> a.sendCodeBack(st.phone(q.need("phoneNum"))));
        r.pub("POST", "k12/common/login/v2/front/getLoginTicketByPhone", a::ticketsByPhone);
        r.pub("POST", "k12/common/sms/v2/front/phoneNum/bind", a::bindPhone);
        r.pub("POST", "k12/front/phoneNum/loginOrRegister", a::loginOrRegister);
        r.pub("POST", "k12/front/phoneNum/registerByPhoneNum", a::registerByPhoneNum);

        r.auth("POST", "k12/common/login/v2/thirdAccount/list", a::thirdAccountList);
        r.auth("POST", "k12/front/user/home/third/account/unbind", a::unbindThird);
        r.auth("POST", "k12/front/user/home/updatePassword", a::updatePassword);
        r.auth("POST", "k12/front/user/home/updatePasswordForFirstLogin", a::updatePasswordForFirstLogin);
        r.auth("POST", "k12/front/user/home/updatePortait", a::updateAvatar);
        r.auth("POST", "k12/front/user/home/disableAccount", a::disableAccount);
    }

    // ---------------------------------------------------------------- login results

    /** A new session for the user as the app's LoginBack. */
    JsonObject loginBack(JsonObject user) {
        if (Json.bool(user, "_disabled")) {
            throw st.error(ServerState.E_DISABLED, null);
        }
        String token = st.newSession(user);
        JsonObject vo = Json.view(vo(user));
        vo.addProperty("loginToken", token);
        vo.addProperty("joinedCount", CourseRoutes.joinedCourses(st, user).size());
        String today = st.today();
        boolean firstToday = !today.equals(Json.str(user, "_lastLoginDay"));
        user.addProperty("_lastLoginDay", today);
        JsonObject school = st.schoolOf(user);
        JsonObject org = school == null ? null : Json.obj("id", school.get("id"),
                "platformName", school.get("platformName"), "domain", school.get("domain"));
        String mobile = Json.str(vo(user), "mobile");
        return Json.obj("userVo", vo, "orgVo", org, "todayFirstLogin", firstToday,
                "isMobileBinded", mobile != null && !mobile.isEmpty(), "loginToken", token);
    }

    /** LoginTicketlist: one fresh ticket per account, for the app to pick one. */
    private JsonObject ticketList(List<JsonObject> users) {
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            JsonObject school = st.schoolOf(u);
            list.add(Json.obj("loginTicket", st.newTicket(u, "login"),
                    "userId", idOf(u),
                    "username", Json.str(vo(u), "username"),
                    "personName", Json.str(vo(u), "personName"),
                    "userAvatar", Json.str(vo(u), "avatar"),
                    "schoolName", school == null ? null : Json.str(school, "schoolName"),
                    "userType", userTypeCode(u)));
        }
        return Json.obj("userList", list);
    }

    private int userTypeCode(JsonObject user) {
        JsonObject codes = Json.child(st.settings, "userTypeCodes");
        return (int) Json.lng(codes, Json.str(vo(user), "userType"), 0);
    }

    // ---------------------------------------------------------------- credentials

    private JsonObject byPassword(String username, String password) {
        JsonObject user = st.userByName(username);
        String stored = Json.str(user, "_password");
        if (user == null || stored == null || !stored.equals(password)) {
            throw st.error(ServerState.E_LOGIN, null);
        }
        if (Json.bool(user, "_disabled")) {
            throw st.error(ServerState.E_DISABLED, null);
        }
        return user;
    }

    /** The account named by username/password when sent, else the signed-in user. */
    private JsonObject credentialsOrToken(Req q) {
        String username = q.str("username");
        return username != null ? byPassword(username, q.str("password")) : q.requireUser();
    }

    private void checkNewPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20
                || password.matches(".*\\s.*") || password.matches("\\d+")) {
            throw st.error(ServerState.E_NEW_PWD, null);
        }
    }

    private Object loginByUsername(Req q) {
        return loginBack(byPassword(q.need("username"), q.need("password")));
    }

    private Object loginByEduyunTicket(Req q) {
        if (!q.need("appId").equals(Json.str(st.settings, "eduyunAppId"))) {
            throw st.error(ServerState.E_APP_ID, null);
        }
        JsonObject user = st.useTicket(q.need("ticket"));
        user.addProperty("_lastSysCode", q.str("sysCode"));
        return loginBack(user);
    }

    private Object loginByCmccToken(Req q) {
        Long id = st.cmccTokens.remove(q.need("token"));
        JsonObject user = id == null ? null : st.userById(id);
        if (user == null) {
            throw st.error(ServerState.E_CMCC, null);
        }
        return loginBack(user);
    }

    // ---------------------------------------------------------------- WeChat / QQ

    /** The openId an access token was granted for; refused when unknown or for another openId. */
    private String grantedOpenId(String platform, String accessToken, String openId) {
        String granted = accessToken == null ? null : st.thirdGrants.get(platform + ":" + accessToken);
        if (granted == null || (openId != null && !granted.equals(openId))) {
            throw st.error(ServerState.E_THIRD_AUTH, null);
        }
        return granted;
    }

    private JsonObject boundUser(String platform, String openId) {
        for (JsonObject u : st.users) {
            if (!Json.bool(u, "_disabled") && openId.equals(Json.str(Json.child(u, "_" + platform), "openId"))) {
                return u;
            }
        }
        return null;
    }

    private Object checkTokenBack(String platform, String accessToken, String openId) {
        JsonObject bound = boundUser(platform, openId);
        return Json.obj("accessToken", accessToken, "openId", openId, "isBind", bound != null);
    }

    private Object wechatAccessToken(Req q) {
        String openId = st.thirdGrants.remove("wechat-code:" + q.need("code"));
        if (openId == null) {
            throw st.error(ServerState.E_THIRD_AUTH, null);
        }
        String accessToken = ServerState.randomHex(16);
        st.thirdGrants.put(WECHAT + ":" + accessToken, openId);
        return checkTokenBack(WECHAT, accessToken, openId);
    }

    private Object qqBindCheck(Req q) {
        String accessToken = q.need("accessToken");
        return checkTokenBack(QQ, accessToken, grantedOpenId(QQ, accessToken, null));
    }

    private Object loginByThird(Req q, String platform) {
        String openId = grantedOpenId(platform, q.need("accessToken"), q.need("openId"));
        JsonObject user = boundUser(platform, openId);
        if (user == null) {
            throw st.error(ServerState.E_THIRD_UNBOUND, null);
        }
        return loginBack(user);
    }

    private Object ticketsByThird(Req q, String platform) {
        String openId = grantedOpenId(platform, q.need("accessToken"), q.need("openId"));
        JsonObject user = boundUser(platform, openId);
        return ticketList(user == null ? List.of() : List.of(user));
    }

    private Object bindThird(Req q, String platform) {
        JsonObject user = credentialsOrToken(q);
        String openId = grantedOpenId(platform, q.need("accessToken"), q.need("openId"));
        for (JsonObject u : st.users) {
            if (openId.equals(Json.str(Json.child(u, "_" + platform), "openId"))) {
                u.remove("_" + platform);
            }
        }
        JsonObject id = st.thirdIds.get(platform + ":" + openId);
        user.add("_" + platform, id != null ? id.deepCopy() : Json.obj("openId", openId, "unionid", platform + "-" + openId));
        return loginBack(user);
    }

    // ---------------------------------------------------------------- phone

    private JsonObject sendCodeBack(String phone) {
        return Json.obj("bindStatus", !st.usersByPhone(phone).isEmpty(), "phoneNum", phone);
    }

    private Object sendSms(Req q) {
        String phone = st.phone(q.need("phoneNum"));
        st.sendSms(phone, q.str("smsType"));
        return sendCodeBack(phone);
    }

    private void checkPhoneFree(JsonObject user, String phone) {
        if (phone.equals(Json.str(vo(user), "mobile"))) {
            throw st.error(ServerState.E_BIND_CUR, null);
        }
        if (st.usersByPhone(phone).size() >= st.setting("maxAccountsPerPhone", 3)) {
            throw st.error(ServerState.E_BIND_MAX, null);
        }
    }

    private Object sendBindSms(Req q) {
        String phone = st.phone(q.need("phoneNum"));
        checkPhoneFree(q.user, phone);
        st.sendSms(phone, q.str("smsType"));
        return sendCodeBack(phone);
    }

    private Object checkVerifyCode(Req q) {
        String phone = st.phone(q.need("phoneNum"));
        st.checkSms(phone, q.need("verifyCode"));
        return sendCodeBack(phone);
    }

    private Object ticketsByPhone(Req q) {
        String phone = st.phone(q.need("phoneNum"));
        st.checkSms(phone, q.need("verifyCode"));
        return ticketList(st.usersByPhone(phone));
    }

    /** Binds the phone to the account; unbindOther=true replaces a phone the account already has. */
    private Object bindPhone(Req q) {
        JsonObject user = credentialsOrToken(q);
        String phone = st.phone(q.need("phoneNum"));
        st.checkSms(phone, q.need("verifyCode"));
        checkPhoneFree(user, phone);
        String old = Json.str(vo(user), "mobile");
        if (old != null && !old.isEmpty() && !q.bool("unbindOther", false)) {
            throw st.error(ServerState.E_HAS_PHONE, null);
        }
        vo(user).addProperty("mobile", phone);
        return loginBack(user);
    }

    private JsonObject registerSchool() {
        for (JsonObject s : st.schools) {
            if (Json.lng(s, "platformId", -1) == st.setting("registerPlatformId", -1)) {
                return s;
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "没有开放注册的机构");
    }

    /** Known phone: a ticket for its (first) account. New phone: what registration needs. */
    private Object loginOrRegister(Req q) {
        String phone = st.phone(q.need("phoneNum"));
        st.checkSms(phone, q.need("verifyCode"));
        List<JsonObject> users = st.usersByPhone(phone);
        if (!users.isEmpty()) {
            return Json.obj("loginTicket", st.newTicket(users.get(0), "login"));
        }
        JsonObject school = registerSchool();
        JsonArray sections = new JsonArray();
        for (JsonObject s : Json.objects(school.get("sections"))) {
            sections.add(Json.obj("id", s.get("id"), "name", s.get("sectionName")));
        }
        return Json.obj("sectionList", sections, "unRegisterPhone", phone,
                "unRegisterPlatFormId", school.get("platformId"));
    }

    private Object registerByPhoneNum(Req q) {
        String phone = st.phone(q.need("phone"));
        Long until = st.verifiedPhones.get(phone);
        if (until == null || until < st.now()) {
            throw st.error(ServerState.E_PHONE_UNVERIFIED, null);
        }
        if (!st.usersByPhone(phone).isEmpty()) {
            throw st.error(ServerState.E_REGISTERED, null);
        }
        String name = q.need("personName").trim();
        if (name.length() < 2) {
            throw st.error(ServerState.E_PARAM, "姓名至少两个字");
        }
        long platformId = q.needLong("platformId");
        JsonObject school = null;
        for (JsonObject s : st.schools) {
            if (Json.lng(s, "platformId", -1) == platformId) {
                school = s;
            }
        }
        if (school == null) {
            throw st.error(ServerState.E_NOT_FOUND, "机构不存在");
        }
        long sectionId = q.needLong("sectionId");
        JsonObject section = null;
        for (JsonObject s : Json.objects(school.get("sections"))) {
            if (Json.lng(s, "id", -1) == sectionId) {
                section = s;
            }
        }
        if (section == null) {
            throw st.error(ServerState.E_NOT_FOUND, "年级不存在");
        }
        JsonObject studentVo = Json.obj("platformId", platformId, "studySectionId", sectionId,
                "schoolName", Json.str(school, "schoolName"), "sectionName", Json.str(section, "sectionName"),
                "className", "", "schoolId", school.get("id"));
        JsonObject vo = Json.obj("id", st.nextId(), "username", phone, "mobile", phone, "userType", "STUDENT",
                "personName", name, "nickName", name, "avatar", "",
                "platformType", Json.lng(school, "platformType", 1), "passModified", false,
                "joinedCount", 0, "studentVo", studentVo);
        JsonObject user = Json.obj("_schoolId", school.get("id"), "_registeredAt", st.now(), "userVo", vo);
        st.users.add(user);
        st.verifiedPhones.remove(phone);
        return Json.obj("loginTicket", st.newTicket(user, "login"));
    }

    // ---------------------------------------------------------------- account screens

    /** "d" is the signed-in user's id (ApiClient sends it), or an openId to check for a tie to another account. */
    private Object thirdAccountList(Req q) {
        String d = q.str("d");
        if (d != null && d.matches("-?\\d+") && Long.parseLong(d) != q.uid()) {
            throw st.error(ServerState.E_PARAM, "d 与登录用户不符");
        }
        return accountInfo(q.user, d);
    }

    /**
     * AccountInfoBack: the phone, WeChat and QQ bound to the user (unionid set when bound). When
     * "d" names an openId bound to another account, that platform also names the other account.
     */
    JsonObject accountInfo(JsonObject user, String d) {
        JsonObject back = new JsonObject();
        String mobile = Json.str(vo(user), "mobile");
        if (mobile != null && !mobile.isEmpty()) {
            back.add("phone", Json.obj("unionid", mobile));
        }
        for (String platform : new String[]{WECHAT, QQ}) {
            JsonObject union = Json.child(user, "_" + platform);
            JsonObject out = union == null ? new JsonObject() : Json.obj("unionid", union.get("unionid"),
                    "nickName", union.get("nickName"), "portraitUrl", union.get("portraitUrl"));
            JsonObject other = d == null ? null : boundUser(platform, d);
            if (other != null && other != user) {
                out.addProperty("relativeUserName", Json.str(vo(other), "username"));
                out.addProperty("relativePersonName", Json.str(vo(other), "personName"));
            }
            if (out.size() > 0) {
                back.add(platform, out);
            }
        }
        return back;
    }

    /** openPlatform "0" WeChat, "1" phone, "2" QQ. */
    private Object unbindThird(Req q) {
        String platform = q.need("openPlatform");
        JsonObject user = q.user;
        switch (platform) {
            case "0":
            case "2": {
                String key = "0".equals(platform) ? "_" + WECHAT : "_" + QQ;
                if (!user.has(key)) {
                    throw st.error(ServerState.E_THIRD_UNBOUND, null);
                }
                user.remove(key);
                break;
            }
            case "1": {
                String mobile = Json.str(vo(user), "mobile");
                if (mobile == null || mobile.isEmpty()) {
                    throw st.error(ServerState.E_THIRD_UNBOUND, null);
                }
                vo(user).addProperty("mobile", "");
                break;
            }
            default:
                throw st.error(ServerState.E_PARAM, "未知的平台 " + platform);
        }
        return accountInfo(user, null);
    }

    private Object updatePassword(Req q) {
        String old = q.need("oldPassword");
        if (!old.equals(Json.str(q.user, "_password"))) {
            throw st.error(ServerState.E_OLD_PWD, null);
        }
        String pwd = q.need("newPassword");
        checkNewPassword(pwd);
        q.user.addProperty("_password", pwd);
        vo(q.user).addProperty("passModified", true);
        return true;
    }

    private Object updatePasswordForFirstLogin(Req q) {
        String pwd = q.need("newPassword");
        checkNewPassword(pwd);
        q.user.addProperty("_password", pwd);
        vo(q.user).addProperty("passModified", true);
        return true;
    }

    private Object updateAvatar(Req q) {
        String avatar = q.need("avatar");
        if (!avatar.startsWith("http://") && !avatar.startsWith("https://")) {
            throw st.error(ServerState.E_PARAM, "头像地址无效");
        }
        vo(q.user).addProperty("avatar", avatar);
        vo(q.user).addProperty("avatarThumb", avatar);
        return true;
    }

    /** Writes the account off: needs its password; ends every session of the account. */
    private Object disableAccount(Req q) {
        if (!q.need("password").equals(Json.str(q.user, "_password"))) {
            throw st.error(ServerState.E_PWD_WRONG, null);
        }
        q.user.addProperty("_disabled", true);
        q.user.addProperty("_disabledAt", st.now());
        st.endSessions(idOf(q.user));
        return true;
    }
}
