package com.kk.common.bean.back;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of a list reply: the items of this page and the total count on the server, so a list
 * knows whether more pages remain. list is null when the reply has none.
 */
@Keep
public class ListBack<T> {
    public List<T> list;
    public int total;
}
