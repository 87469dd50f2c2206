/*
 * Defines a custom chat message content with one text field, under the "app:custom" tag. It has
 * two independent round trips. encode() writes the text as UTF-8 JSON under the key "content", and
 * the byte[] constructor reads it back. writeToParcel, with the Parcel constructor via CREATOR,
 * carries it through ParcelUtils. Each pair must stay in step.
 */
package io.rong.imkit;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:custom", flag = 3)
public class LimitChatMessage extends MessageContent {

    private String msg;

    /**
     * Returns null for a null msg instead of building a message, so callers must check the result;
     * the public constructor itself accepts null.
     */
    public static LimitChatMessage obtain(String msg) {
        if (msg == null) {
            return null;
        }
        return new LimitChatMessage(msg);
    }

    public LimitChatMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /*
     * * * * * * * * * * * * 以下为消息类的基本方法、固定写法 * * * * * * * * * * * *
     */
    public LimitChatMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A payload without a "content" key, or one that fails to parse, leaves msg null; for
            // example {"content":"hi"} yields msg "hi".
            if (jsonObj.has("content"))
                msg = jsonObj.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给消息赋值。
     */
    public LimitChatMessage(Parcel in) {
        // Reads the single field written by writeToParcel; adding a field means changing both
        // methods in the same order.
        msg = ParcelUtils.readFromParcel(in);
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。因为实现类在这里还是不可知的，所以需要用到模板的方式，继承类名通过模板参数传入。 为此，要求在每个继承MessageContent
     * 的子类中必须要有一个静态成员变量名为CREATOR，且实现Parcelable.Creator接口。
     */
    public static final Parcelable.Creator<LimitChatMessage> CREATOR = new Parcelable.Creator<LimitChatMessage>() {

        @Override
        public LimitChatMessage createFromParcel(Parcel source) {
            return new LimitChatMessage(source);
        }

        @Override
        public LimitChatMessage[] newArray(int size) {
            return new LimitChatMessage[size];
        }
    };

    /**
     * 将类的数据写入外部提供的Parcel中。
     *
     * @param dest
     *            对象被写入的Parcel。
     * @param flags
     *            对象如何被写入的附加标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msg);
    }

    /**
     * 描述 Parcel 内容的附加信息，此处没有。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 消息向外发送时，需要调用 encode() 来编码消息数据。
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // With a null msg, org.json's put removes the key, so encode emits {} and decoding
            // that gives back a null msg.
            jsonObj.put("content", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding throws, so callers then receive null instead of bytes.
        return null;
    }
}
