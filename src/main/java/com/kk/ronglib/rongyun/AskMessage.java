package com.kk.ronglib.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.Gson;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A student's question in the chat (from the classroom page's ask list): who asked, the text,
 * and how many others pressed "+1". Sent and stored as its JSON.
 */
@Keep
@MessageTag(value = "app:ask", flag = 3)
public class AskMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The question's id on the page. */
    public String sid;
    public int userId;
    public String nickname;
    public String portrait;
    public int identity;
    public String question;
    /** How many "+1"s the question has. */
    public int againCount;
    /** Set once this user has pressed "+1". */
    public boolean selfIsClicked;

    public AskMessage() {
    }

    public AskMessage(byte[] data) {
        AskMessage other = new Gson().fromJson(new String(data, UTF8), AskMessage.class);
        if (other != null) {
            sid = other.sid;
            userId = other.userId;
            nickname = other.nickname;
            portrait = other.portrait;
            identity = other.identity;
            question = other.question;
            againCount = other.againCount;
            selfIsClicked = other.selfIsClicked;
        }
    }

    @Override
    public byte[] encode() {
        return new Gson().toJson(this).getBytes(UTF8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<AskMessage> CREATOR = new Parcelable.Creator<AskMessage>() {
        @Override
        public AskMessage createFromParcel(Parcel source) {
            return new AskMessage(source.createByteArray());
        }

        @Override
        public AskMessage[] newArray(int size) {
            return new AskMessage[size];
        }
    };
}
