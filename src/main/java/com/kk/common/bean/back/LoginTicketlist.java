package com.kk.common.bean.back;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts one identity (phone, WeChat or QQ) can log in to, each with its own login ticket.
 * Serializable, since the account picker receives it as an intent extra.
 */
@Keep
public class LoginTicketlist implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<UserListBean> userList;

    public List<UserListBean> getUserList() {
        return userList;
    }

    @Keep
    public static class UserListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String loginTicket;
        private String userAvatar;
        private String schoolName;
        private String personName;
        /**
         * 3 and 4 have a label (kk_usertype_3, kk_usertype_4) shown before the name.
         */
        private int userType;

        public String getLoginTicket() {
            return loginTicket;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getPersonName() {
            return personName;
        }

        public int getUserType() {
            return userType;
        }
    }
}
