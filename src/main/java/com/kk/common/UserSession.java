/*
 * Caches the signed-in user's profile, login data and app-wide flags in one lazily built singleton
 * backed by Preferences. The constructor reads every stored value once. Most setters then write
 * both the field and its preference, so the cached and stored copies stay equal as long as changes
 * go through them. updateFromUser copies a server User into the session field by field, and
 * clearSession resets part of it. The boolean helpers at the end derive role, platform, domain and
 * OEM checks from the cached fields.
 */
package com.kk.common;

import android.text.TextUtils;

import app.prefs.Preferences;
import com.kk.common.bean.Organ;
import com.kk.common.bean.User;
import util.AppSession;
import room.TokenCache;

public class UserSession {

    /**
     * isBsaas compares the stored platformType with BSAAS's value, 10.
     */
    public enum ServiceType {
        BSAAS(10);

        int value;

        ServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * isNotJxOem compares the stored oem value against this label.
     */
    public enum OemCode {
        jx10086("jx10086");

        private String label;

        OemCode(String label) {
            this.label = label;
        }

        String getLabel() {
            return this.label;
        }
    }

    /**
     * Marked volatile so the double-checked lock in getInstance cannot hand another thread a
     * reference to a half-built session.
     */
    private static volatile UserSession instance;

    /**
     * Preference keys. The private ones are used only inside this class, and the public ones can
     * also be read by other classes.
     */
    private static final String KEY_CLEAR_VERSION = "clear_version";
    private static final String KEY_SERVER_MODE = "key_server_mode";
    private static final String KEY_AGREE_PRIVACY_VER = "key_agree_privacy_ver";
    private static final String KEY_CAN_PLAY_IN_4G = "key_can_play_in_4g";
    private static final String KEY_PASS_MODIFIED = "passModified";
    private static final String KEY_JOINED_COUNT = "joinedCount";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_PERMISSION_AGREED = "permissionAgreed";
    public static final String KEY_DEVICES_UUID = "devices_uuid";
    public static final String KEY_AVATAR_NAME = "avatar_name";
    public static final String KEY_PERSON_NAME = "key_person_name";
    public static final String KEY_SELF_NAME = "key_self_name";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_PLATFORM_TYPE = "platformType";
    public static final String KEY_USER_TYPE = "key_user_type";
    public static final String KEY_IDENTITY = "key_identity";
    public static final String KEY_USER_TOKEN = "key_user_token";
    public static final String KEY_IM_UID = "key_im_uid";
    public static final String KEY_PORTRAIT = "key_portrait";
    public static final String KEY_MOBILE = "key_mobile";
    public static final String KEY_LOGIN_NAME = "key_login_name";
    public static final String KEY_LOGIN_PWD = "key_login_pwd";
    public static final String KEY_LOGIN_TOKEN = "key_login_token";
    public static final String KEY_LOGIN_ROOM_ID = "key_login_roomId";
    public static final String KEY_DOMAIN = "key_domain";
    public static final String KEY_SCHOOL_NAME = "key_school_name";
    public static final String KEY_CLASS_NAME = "key_class_name";
    public static final String KEY_SECTION_NAME = "key_section_name";
    public static final String KEY_STUDY_SECTION_ID = "key_studySectionId";
    public static final String KEY_SCHOOL_ID = "key_schoolId";
    public static final String KEY_PLATFORM_ID = "key_platformId";
    public static final String KEY_TEACH_INFO = "key_teach_info";
    public static final String KEY_OEM = "oem";

    public static final String KEY_BOARD_HEIGHT = "key_board_height";

    private boolean clearVersion;

    private String deviceUuid;

    private String avatarName;

    /**
     * When nothing is stored, this starts at 2 if AppConfig.testServer was true at load time,
     * otherwise at 0.
     */
    private int serverMode;

    private long userId;

    private String personName;

    private String portrait;

    private String userType;

    private int identity;

    private int joinedCount;

    private String imUid;

    private int platformType;

    private String loginName;

    /**
     * A null or empty value is what isPasswordCheckRequired reads as a sign-in without a password.
     */
    private String loginPwd;

    private String loginToken;

    /**
     * setLoginRoomId never stores an empty value, so this keeps its last non-empty id until a new
     * one is set.
     */
    private String loginRoomId;

    // 服务器地址
    private String domain;
    // 学校名称
    private String schoolName;
    // 班级名称
    private String className;
    // 年级名称
    private String sectionName;
    // 学段id
    private int studySectionId;
    // 学校id
    private int schoolId;
    // 平台id
    private int platformId;
    // 电话号码
    private String mobile;
    // 教学经历
    private String teachInfo;
    // 是否同意隐私（>0 false  <=0 true）
    private int agreePrivacyVer;
    // 回放是否可以通过4g播放
    private boolean canPlayIn4g;
    // 密码是否修改
    private boolean passModified;
    // 是否同意后台权限
    private boolean permissionAgreed;

    private String oem;

    private int boardHeight;

    /**
     * Private, so only getInstance builds the session; the stored values are loaded here, once per
     * process.
     */
    private UserSession() {
        loadPrefs();
    }

    /**
     * Double-checked locking. The unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each building a
     * session.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * Reads each field from its key. Only deviceUuid and serverMode pass a default, so every other
     * missing key gets whatever Preferences returns when nothing is stored.
     */
    private void loadPrefs() {
        deviceUuid = Preferences.getInstance().getString(KEY_DEVICES_UUID, "");
        userId = Preferences.getInstance().getLong(KEY_USER_ID);
        userType = Preferences.getInstance().getString(KEY_USER_TYPE);
        portrait = Preferences.getInstance().getString(KEY_PORTRAIT);

        loginName = Preferences.getInstance().getString(KEY_LOGIN_NAME);
        loginToken = Preferences.getInstance().getString(KEY_LOGIN_TOKEN);
        loginRoomId = Preferences.getInstance().getString(KEY_LOGIN_ROOM_ID);
        loginPwd = Preferences.getInstance().getString(KEY_LOGIN_PWD);
        domain = Preferences.getInstance().getString(KEY_DOMAIN);
        schoolName = Preferences.getInstance().getString(KEY_SCHOOL_NAME);
        className = Preferences.getInstance().getString(KEY_CLASS_NAME);
        sectionName = Preferences.getInstance().getString(KEY_SECTION_NAME);
        studySectionId = Preferences.getInstance().getInt(KEY_STUDY_SECTION_ID);
        schoolId = Preferences.getInstance().getInt(KEY_SCHOOL_ID);
        platformId = Preferences.getInstance().getInt(KEY_PLATFORM_ID);
        sectionName = Preferences.getInstance().getString(KEY_SECTION_NAME);
        // The default applies only when the key is missing. Once setServerMode has stored a mode,
        // that mode wins on every later start, and changing testServer after the first getInstance
        // has no effect.
        int defaultMode = AppConfig.testServer ? 2 : 0;
        serverMode = Preferences.getInstance().getInt(KEY_SERVER_MODE, defaultMode);
        agreePrivacyVer = Preferences.getInstance().getInt(KEY_AGREE_PRIVACY_VER);
        personName = Preferences.getInstance().getString(KEY_PERSON_NAME);
        canPlayIn4g = Preferences.getInstance().getBoolean(KEY_CAN_PLAY_IN_4G);
        mobile = Preferences.getInstance().getString(KEY_MOBILE);
        passModified = Preferences.getInstance().getBoolean(KEY_PASS_MODIFIED);
        joinedCount = Preferences.getInstance().getInt(KEY_JOINED_COUNT);
        permissionAgreed = Preferences.getInstance().getBoolean(KEY_PERMISSION_AGREED);
        teachInfo = Preferences.getInstance().getString(KEY_TEACH_INFO);
        platformType = Preferences.getInstance().getInt(KEY_PLATFORM_TYPE);
        oem = Preferences.getInstance().getString(KEY_OEM);
        identity = Preferences.getInstance().getInt(KEY_IDENTITY);
        imUid = Preferences.getInstance().getString(KEY_IM_UID);
        clearVersion = Preferences.getInstance().getBoolean(KEY_CLEAR_VERSION);
        avatarName = Preferences.getInstance().getString(KEY_AVATAR_NAME);
        boardHeight = Preferences.getInstance().getInt(KEY_BOARD_HEIGHT);
    }

    /**
     * Like most setters here, it updates the cached field and writes the same value to Preferences
     * in one call.
     */
    public void setClearVersion(boolean clearVersion) {
        this.clearVersion = clearVersion;
        Preferences.getInstance().putBoolean(KEY_CLEAR_VERSION, clearVersion);
    }

    public boolean isClearVersion() {
        return clearVersion;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * deviceUuid is loaded with an explicit empty default, so until this is first called,
     * getDeviceUuid returns an empty string.
     */
    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
        Preferences.getInstance().putString(KEY_DEVICES_UUID, deviceUuid);
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
        Preferences.getInstance().putString(KEY_AVATAR_NAME, avatarName);
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
        Preferences.getInstance().putString(KEY_OEM, oem);
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isPermissionAgreed() {
        return permissionAgreed;
    }

    public void setPermissionAgreed(boolean permissionAgreed) {
        this.permissionAgreed = permissionAgreed;
        Preferences.getInstance().putBoolean(KEY_PERMISSION_AGREED, permissionAgreed);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        Preferences.getInstance().putString(KEY_MOBILE, mobile);
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
        Preferences.getInstance().putString(KEY_PERSON_NAME, personName);
    }

    public String getTeachInfo() {
        return teachInfo;
    }

    public void setTeachInfo(String teachInfo) {
        this.teachInfo = teachInfo;
        Preferences.getInstance().putString(KEY_TEACH_INFO, teachInfo);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
        Preferences.getInstance().putLong(KEY_USER_ID, userId);
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
        Preferences.getInstance().putInt(KEY_PLATFORM_TYPE, platformType);
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
        Preferences.getInstance().putString(KEY_USER_TYPE, userType);
    }

    public int getIdentity() {
        return this.identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
        Preferences.getInstance().putInt(KEY_IDENTITY, identity);
    }

    public String getImUid() {
        return imUid;
    }

    public void setImUid(String imUid) {
        this.imUid = imUid;
        Preferences.getInstance().putString(KEY_IM_UID, imUid);
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
        Preferences.getInstance().putString(KEY_PORTRAIT, portrait);
    }

    /**
     * 获取 client_id
     */
    public String getClientId(){
        // Unlike the other values, the client id has no cached field. Each call reads Preferences,
        // and setClientId writes straight through.
        return Preferences.getInstance().getString(KEY_CLIENT_ID);
    }
    public void setClientId(String clientId){
        Preferences.getInstance().putString(KEY_CLIENT_ID, clientId);
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public void setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;
        Preferences.getInstance().putInt(KEY_BOARD_HEIGHT, this.boardHeight);
    }

    /**
     * Resets the login token, user id, platform type, person name, domain, school, class, section
     * and platform data, user type and teach info through their setters, so the stored copies are
     * cleared too, then clears AppSession. Among the values left in place are the login name and
     * password, room id, mobile, portrait, IM uid, oem, server mode and the consent flags.
     */
    public void clearSession() {
        setLoginToken("");
        setUserId(0);
        setPlatformType(0);
        setPersonName("");
        setDomain("");
        setSchoolName("");
        setClassName("");
        setSectionName("");
        setStudySectionId(0);
        setSchoolId(0);
        setPlatformId(0);
        setUserType("");
        setTeachInfo("");
        AppSession.getInstance().clear();
    }

    /**
     * A null user is ignored. Student details are applied before teacher details, so when both are
     * present the teacher's school name is the one kept.
     */
    public void updateFromUser(User user) {
        if (user == null) {
            return;
        }
        setUserId(user.id);
        setPersonName(user.personName);
        setPlatformType(user.platformType);
        // Without studentVo, the class, section and id fields keep whatever values they held
        // before.
        if (user.studentVo != null) {
            setSchoolName(user.studentVo.schoolName);
            setClassName(user.studentVo.className);
            setSectionName(user.studentVo.sectionName);
            setStudySectionId(user.studentVo.studySectionId);
            setSchoolId(user.studentVo.schoolId);
            setPlatformId(user.studentVo.platformId);
        }
        if (user.teacherVo != null) {
            setSchoolName(user.teacherVo.schoolName);
            setTeachInfo(user.teacherVo.teachInfo);
        }
        setPortrait(user.avatar);
        setMobile(user.mobile);
        setJoinedCount(user.joinedCount);
        setPassModified(user.passModified);
        setUserType(user.userType);
        // Runs after the setters above and uses the login name already stored, which
        // updateFromUser itself does not change.
        syncAccountToken();
    }

    /**
     * Saves the stored login name to TokenCache only when it is neither null nor empty; otherwise
     * nothing is saved.
     */
    public void syncAccountToken() {
        String accountToken = getLoginName();
        if (!TextUtils.isEmpty(accountToken)) {
            TokenCache.save(accountToken);
        }
    }

    public void updateOrgan(Organ organ) {
    }

    public int getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(int joinedCount) {
        this.joinedCount = joinedCount;
        Preferences.getInstance().putInt(KEY_JOINED_COUNT, joinedCount);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
        Preferences.getInstance().putString(KEY_LOGIN_NAME, loginName);
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
        Preferences.getInstance().putString(KEY_LOGIN_PWD, loginPwd);
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        Preferences.getInstance().putString(KEY_LOGIN_TOKEN, loginToken);
    }

    public String getLoginRoomId() {
        return loginRoomId;
    }

    public void setLoginRoomId(String loginRoomId) {
        // TextUtils.isEmpty treats null and an empty string alike, so neither can overwrite or
        // reset the stored room id.
        if (!TextUtils.isEmpty(loginRoomId)) {
            this.loginRoomId = loginRoomId;
            Preferences.getInstance().putString(KEY_LOGIN_ROOM_ID, loginRoomId);
        }
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
        Preferences.getInstance().putString(KEY_DOMAIN, domain);
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        Preferences.getInstance().putString(KEY_SCHOOL_NAME, schoolName);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        Preferences.getInstance().putString(KEY_CLASS_NAME, className);
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
        Preferences.getInstance().putInt(KEY_PLATFORM_ID, platformId);
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
        Preferences.getInstance().putInt(KEY_SCHOOL_ID, schoolId);
    }

    public int getStudySectionId() {
        return studySectionId;
    }

    public void setStudySectionId(int studySectionId) {
        this.studySectionId = studySectionId;
        Preferences.getInstance().putInt(KEY_STUDY_SECTION_ID, studySectionId);
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
        Preferences.getInstance().putString(KEY_SECTION_NAME, sectionName);
    }

    // 切换服务器
    public int getServerMode() {
        return serverMode;
    }

    public void setServerMode(int serverMode) {
        this.serverMode = serverMode;
        Preferences.getInstance().putInt(KEY_SERVER_MODE, serverMode);
    }

    // 是否还需同意隐私
    public boolean needsPrivacyAgreement() {
        // True while the stored version is zero or negative. Storing any positive version through
        // setAgreePrivacyVer ends the prompt, and storing 0 brings it back.
        return agreePrivacyVer <= 0;
    }

    public void setAgreePrivacyVer(int agreePrivacyVer) {
        this.agreePrivacyVer = agreePrivacyVer;
        Preferences.getInstance().putInt(KEY_AGREE_PRIVACY_VER, agreePrivacyVer);
    }

    // 回放是否可以通过4g播放
    public boolean isPlayIn4gAllowed() {
        return canPlayIn4g;
    }

    public void setCanPlayIn4g(boolean canPlayIn4g) {
        this.canPlayIn4g = canPlayIn4g;
        Preferences.getInstance().putBoolean(KEY_CAN_PLAY_IN_4G, canPlayIn4g);
    }

    // 密码是否修改过
    public boolean isPassModified() {
        return passModified;
    }

    /**
     * Only an account that signs in with a password has an initial password to change; sign-ins by
     * ticket, SMS code or a third party keep no password.
     */
    public boolean isPasswordCheckRequired() {
        // TextUtils.isEmpty counts both null and an empty string as having no password.
        return !TextUtils.isEmpty(loginPwd);
    }

    public void setPassModified(boolean passModified) {
        this.passModified = passModified;
        Preferences.getInstance().putBoolean(KEY_PASS_MODIFIED, passModified);
    }

    public boolean isProductionDomain() {
        // A null domain gives false because equals is called on the literal, and the empty domain
        // left by clearSession also gives false.
        return "cloud.studyhub.example".equals(getInstance().getDomain());
    }

    public boolean isTeacher() {
        // This is an exact, case-sensitive match, so a null user type or any other spelling gives
        // false.
        return TextUtils.equals(userType, "TEACHER");
    }

    public boolean isBsaas() {
        // Example: a platformType of 10 gives true; after clearSession sets it to 0, the result is
        // false.
        return getPlatformType() == ServiceType.BSAAS.getValue();
    }

    public boolean isNotJxOem() {
        // TextUtils.equals accepts null, so an unset oem does not match the label and the method
        // returns true.
        return !TextUtils.equals(oem, OemCode.jx10086.getLabel());
    }
}
