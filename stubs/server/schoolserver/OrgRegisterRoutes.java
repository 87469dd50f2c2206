// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static schoolserver.ServerState.vo;

/**
 * Registration of a signed-in student with the organisation (school) that sells a course, before
 * buying or auditing it: the SMS check of a new phone and the registration itself. Registrations
 * are kept on the user as "_orgRegistrations" [{schoolId, platformId, sectionId, personName,
 * mobile, registeredAt}].
 */
final class OrgRegisterRoutes {
    private final ServerState st;

    private OrgRegisterRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        OrgRegisterRoutes o = new OrgRegisterRoutes(st);
        r.auth("POST", "k12/front/buycourse/checkVerifyCode", o::checkVerifyCode);
        r.auth("POST", "k12/front/buycourse/registerStudent", o::registerStudent);
    }

    /** The phone's last code; a right one lets that phone be registered for a while. */
    private Object checkVerifyCode(Req q) {
        st.checkSms(st.phone(q.need("phoneNum")), q.need("verifyCode"));
        return true;
    }

    /** True once the user's registration with the course's school is recorded. */
    private Object registerStudent(Req q) {
        long courseId = q.needLong("courseId");
        JsonObject course = null;
        for (JsonObject c : st.courses) {
            if (Json.lng(c, "id", -1) == courseId) {
                course = c;
            }
        }
        JsonObject school = course == null ? null : CoursePayRoutes.orgOf(st, course);
        if (school == null) {
            throw st.error(ServerState.E_NOT_FOUND, "课程不存在");
        }
        long schoolId = Json.lng(school, "id", -1);
        if (schoolId == Json.lng(q.user, "_schoolId", -1) || registeredWith(q.user, schoolId)) {
            throw st.error(ServerState.E_REGISTERED, null);
        }
        String mobile = st.phone(q.need("mobile"));
        if (!mobile.equals(Json.str(vo(q.user), "mobile"))) {
            Long until = st.verifiedPhones.get(mobile);
            if (until == null || until < st.now()) {
                throw st.error(ServerState.E_PHONE_UNVERIFIED, null);
            }
            st.verifiedPhones.remove(mobile);
        }
        long sectionId = q.needLong("sectionId");
        boolean knownSection = false;
        for (JsonObject s : Json.objects(school.get("sections"))) {
            knownSection |= Json.lng(s, "id", -1) == sectionId;
        }
        if (!knownSection) {
            throw st.error(ServerState.E_NOT_FOUND, "年级不存在");
        }
        String name = q.need("personName").trim();
        if (name.length() < 2) {
            throw st.error(ServerState.E_PARAM, "姓名至少两个字");
        }
        if (!q.user.has("_orgRegistrations")) {
            q.user.add("_orgRegistrations", new JsonArray());
        }
        q.user.getAsJsonArray("_orgRegistrations").add(Json.obj("schoolId", schoolId,
                "platformId", school.get("platformId"), "sectionId", sectionId, "personName", name,
                "mobile", mobile, "registeredAt", st.now()));
        return true;
    }

    static boolean registeredWith(JsonObject user, long schoolId) {
        for (JsonObject reg : Json.objects(user.get("_orgRegistrations"))) {
            if (Json.lng(reg, "schoolId", -1) == schoolId) {
                return true;
            }
        }
        return false;
    }
}
