package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * Reply to sending or checking an SMS code. bindStatus is true when the phone number is already
 * bound to an account, so the code can log in instead of starting a bind.
 */
@Keep
public class SendCodeBack {
    public boolean bindStatus;
}
