// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static schoolserver.ServerState.idOf;
import static schoolserver.ServerState.vo;

/** App version check, error-code table, questionnaires (and their pages), feedback, upload grants, test errors. */
final class MiscRoutes {
    private final ServerState st;

    private MiscRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        MiscRoutes m = new MiscRoutes(st);
        r.pub("GET", "k12/app/version/anriod/appVersion", m::appVersion);
        r.pub("GET", "k12/errorcode/list/get", q -> {
            JsonObject table = new JsonObject();
            for (Map.Entry<String, String> e : st.errorCodes.entrySet()) {
                table.addProperty(e.getKey(), e.getValue());
            }
            return table;
        });
        r.auth("GET", "k12/common/question/qestionnaireListByUserId", m::questionnaires);
        r.rawPrefix("GET", "m/questionnaire/", m::questionnairePage);
        r.auth("POST", "k12/front/feedback/submitFeedbackMore", m::submitFeedback);
        r.auth("GET", "k12/common/aliyun/ossToken", m::ossToken);
        r.pub("GET", "k12/test/commonerror", m::commonError);
    }

    /**
     * UpdateBack for the client's versionCode: needUpdate when the seeded version code is higher;
     * forceUpdate when the client is also below the seeded minVersionCode. isGray=true reads the
     * seeded "gray" entry when there is one.
     */
    private Object appVersion(Req q) {
        int client = (int) q.needLong("versionCode");
        JsonObject entry = q.bool("isGray", false) && Json.child(st.appVersion, "gray") != null
                ? Json.child(st.appVersion, "gray") : st.appVersion;
        long latest = Json.lng(entry, "versionCode", 0);
        boolean need = latest > client;
        JsonObject info = Json.obj("title", Json.str(entry, "title"), "content", Json.str(entry, "content"),
                "forceUpdate", need && client < Json.lng(entry, "minVersionCode", 0),
                "downloadUrl", Json.str(entry, "downloadUrl"), "versionName", Json.str(entry, "versionName"),
                "versionCode", latest);
        return Json.obj("needUpdate", need, "updateInfo", info);
    }

    /** Questionnaires published to the user's type, each signed for the H5 page. */
    private Object questionnaires(Req q) {
        long userId = q.needLong("userId");
        if (userId != q.uid()) {
            throw st.error(ServerState.E_PARAM, "userId 与登录用户不符");
        }
        String type = Json.str(vo(q.user), "userType");
        int typeCode = (int) Json.lng(Json.child(st.settings, "userTypeCodes"), type, 0);
        String nick = Json.str(vo(q.user), "nickName");
        JsonArray list = new JsonArray();
        for (JsonObject qn : st.questionnaires) {
            if (!Json.contains(qn, "_userTypes", type)) {
                continue;
            }
            JsonObject v = Json.view(qn);
            String idStr = Json.str(qn, "questionIdStr");
            v.addProperty("userId", userId);
            v.addProperty("userType", typeCode);
            v.addProperty("nickName", nick != null ? nick : Json.str(vo(q.user), "personName"));
            v.addProperty("sign", Auth.md5(idStr + userId + typeCode));
            list.add(v);
        }
        return Json.obj("list", list, "total", list.size());
    }

    /** The questionnaire's H5 page (ServerConfig.ApiUrl.QUESTIONNAIRE), for the user its sign was made for. */
    private Object questionnairePage(Req q) {
        String idStr = q.path.substring("m/questionnaire/".length());
        for (JsonObject qn : st.questionnaires) {
            if (idStr.equals(Json.str(qn, "questionIdStr"))) {
                if (!Auth.md5(idStr + q.str("userId") + q.str("userType")).equals(q.str("sign"))) {
                    return Router.Raw.text(403, "bad sign: /" + q.path);
                }
                String title = Json.str(qn, "questionTitle");
                return new Router.Raw(200, "text/html; charset=utf-8", ("<!doctype html><html><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
        return Router.Raw.text(404, "no questionnaire: /" + q.path);
    }

    private Object submitFeedback(Req q) {
        String content = q.str("feedbackContent");
        String pic = q.str("feedbackPicUrl");
        if (content == null && pic == null) {
            throw st.error(ServerState.E_PARAM, "请填写反馈内容或添加图片");
        }
        if (content != null && content.length() > 200) {
            throw st.error(ServerState.E_PARAM, "反馈内容不能超过200字");
        }
        int type = (int) q.needLong("questionType");
        if (type < 1 || type > 3) {
            throw st.error(ServerState.E_PARAM, "问题类型无效");
        }
        JsonObject record = Json.obj("id", st.nextId(), "userId", q.uid(), "feedbackContent", content,
                "feedbackPicUrl", pic, "contactWay", q.str("contactWay"), "questionType", type,
                "comeWay", q.integer("comeWay", 0), "blankCode", q.str("blankCode"),
                "deviceCode", q.str("deviceCode"), "time", st.now());
        st.feedback.add(record);
        return true;
    }

    /**
     * OssBack: a grant to PUT one object to {endpoint}{bucketName}/{objectKey} with header
     * "x-oss-security-token: {securityToken}" within 30 minutes; the object is then served at url.
     */
    private Object ossToken(Req q) {
        String fileName = q.need("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        String fileType = q.str("fileType") == null ? "0" : q.str("fileType");
        return FileRoutes.grantUpload(st, idOf(q.user), fileType, fileName);
    }

    /** The common error asked for: type 1 → API upgrade, 2 → token invalid, 3 → parameter error, else success. */
    private Object commonError(Req q) {
        switch (q.integer("type", 0)) {
            case 1:
                throw st.error(ServerState.E_UPGRADE, null);
            case 2:
                throw st.error(ServerState.E_TOKEN, null);
            case 3:
                throw st.error(ServerState.E_PARAM, null);
            default:
                return q.integer("type", 0);
        }
    }
}
