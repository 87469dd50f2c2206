/*
 * Represents a remote user and the streams it publishes, built from JSON. The JSON carries a
 * userId and a streamInfos array whose items have streamName, streamId and streamSrc fields.
 * equals compares the user id and the stream lists as multisets, ignoring order. The streamInfos
 * list is public and mutable, so callers can change it after parsing.
 */
package com.galmeto.engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Publisher {

    private String userId;

    public ArrayList<StreamInfo> streamInfos = new ArrayList<>();


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Works on a copy so this list is left unchanged. Each of the other publisher's streams
     * removes one equal entry from the copy, and the lists match only if the copy ends empty and
     * the sizes agree. Example: [A,B] against [B,A] empties the copy and gives true. [A,A] against
     * [A,B] leaves one A and gives false.
     */
    @Override
    public boolean equals(Object obj) {

        // 判断两个对象的成员变量是不是都相等
        ArrayList<StreamInfo> streamInfos1 = (ArrayList<StreamInfo>) streamInfos.clone();
        Publisher publisher = (Publisher)obj;
        for (StreamInfo streamInfo : publisher.streamInfos) {
            streamInfos1.remove(streamInfo);
        }
        // The size check is required. For [A] against [A,A], the first removal empties the copy
        // and the second does nothing, so only the size mismatch (1 versus 2) yields false.
        return this.userId.equals(publisher.userId)&&this.streamInfos.size() == publisher.streamInfos.size()
                &&streamInfos1.size() == 0;
    }

    /**
     * Any missing key or wrongly typed value throws from the org.json getters, and no partial
     * Publisher is returned.
     */
    public static Publisher fromJSONObject(JSONObject data) throws Exception {
        Publisher publisher = new Publisher();
        publisher.userId = data.getString("userId");
        JSONArray streams = data.getJSONArray("streamInfos");
        for (int i = 0; i < streams.length(); i++) {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.setStreamName(streams.getJSONObject(i).getString("streamName"));
            streamInfo.setStreamId(streams.getJSONObject(i).getInt("streamId"));
            streamInfo.setStreamSrc(streams.getJSONObject(i).getString("streamSrc"));
            publisher.streamInfos.add(streamInfo);
        }
        return publisher;
    }

    /**
     * The first bad element throws and aborts the whole list. An empty array gives an empty list.
     */
    public static List<Publisher> fromJSONArray(JSONArray data) throws Exception {
        List<Publisher> publishers = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            Publisher publisher = fromJSONObject(data.getJSONObject(i));
            publishers.add(publisher);
        }
        return publishers;
    }
}
