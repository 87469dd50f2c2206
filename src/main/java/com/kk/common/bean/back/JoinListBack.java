/*
 * Response wrapper whose only field is a list of KCUser entries.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.opencommon.bean.KCUser;

import java.util.List;

@Keep
public class JoinListBack {
    public List<KCUser> userList;
}
