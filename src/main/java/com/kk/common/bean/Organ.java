/*
 * Holds an organisation's id, platform name and domain as public fields, with a toString that
 * prints all three and quotes the strings.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class Organ {
    public long id;
    public String platformName;
    public String domain;

    @Override
    public String toString() {
        return "Organ{" +
                "id=" + id +
                ", platformName='" + platformName + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }
}
