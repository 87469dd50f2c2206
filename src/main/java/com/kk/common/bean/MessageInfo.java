package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A notification message. msgType picks its icon, title and what a tap opens; frontParam is a
 * JSON text with what that target needs (room, assignment, answer card, course file, course).
 * first is true until the message's answer card was opened once.
 */
@Keep
public class MessageInfo {
    private int msgType;
    private String msgText;
    private String content;
    /**
     * Epoch milliseconds.
     */
    private long sendTime;
    private boolean first;
    private String frontParam;
    private transient FrontParam frontParamClass;

    public int getMsgType() {
        return msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getContent() {
        return content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean isFirst() {
        return first;
    }

    public String getFrontParam() {
        return frontParam;
    }

    public FrontParam getFrontParamClass() {
        return frontParamClass;
    }

    public void setFrontParamClass(FrontParam frontParamClass) {
        this.frontParamClass = frontParamClass;
    }

    /**
     * The parsed frontParam. A missing or unreadable text gives empty values (0 or "").
     */
    @Keep
    public static class FrontParam {
        private JSONObject params;

        public FrontParam(String json) {
            JSONObject parsed = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    parsed = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params = parsed != null ? parsed : new JSONObject();
        }

        /**
         * The content with every "${name}" replaced by the parameter of that name, e.g. "${roomName}
         * starts" with roomName "Maths" gives "Maths starts". The same placeholders serve every
         * message type.
         */
        public String formatContent(int msgType, String content) {
            if (content == null) {
                return "";
            }
            String text = content;
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                text = text.replace("${" + key + "}", params.optString(key));
            }
            return text;
        }

        public int getRoomId() {
            return params.optInt("roomId");
        }

        public String getRoomName() {
            return params.optString("roomName");
        }

        public long getRoomLessonId() {
            return params.optLong("roomLessonId");
        }

        public String getRoomCourseName() {
            return params.optString("roomCourseName");
        }

        public String getRoomTeacherName() {
            return params.optString("roomTeacherName");
        }

        public int getAssignmentId() {
            return params.optInt("assignmentId");
        }

        public String getCardId() {
            return params.optString("cardId");
        }

        /** The answer page's user type and sign for the card, as the server signed them. */
        public int getUserType() {
            return params.optInt("userType");
        }

        public String getSign() {
            return params.optString("sign");
        }

        public int getCourseFileId() {
            return params.optInt("courseFileId");
        }

        public int getCourseId() {
            return params.optInt("courseId");
        }
    }
}
