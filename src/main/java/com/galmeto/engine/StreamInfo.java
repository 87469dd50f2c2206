/*
 * Holds one published stream's name, numeric id and source, filled in through setters. Two
 * instances are equal only when all three values match, which is how Publisher.equals matches
 * streams.
 */
package com.galmeto.engine;

public class StreamInfo {
    private String streamName;
    private int streamId;
    private String streamSrc;

    public String getStreamName() {
        return streamName;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getStreamSrc()
    { return streamSrc;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public void setStreamSrc(String streamSrc) {
        this.streamSrc = streamSrc;
    }

    @Override
    public boolean equals(Object obj) {
        // The name and source are compared with equals on this object's fields, so a null
        // streamName or streamSrc here throws NullPointerException. A non-StreamInfo argument
        // throws ClassCastException.
        return this.streamName.equals(((StreamInfo)obj).streamName)&&
                this.streamId == ((StreamInfo)obj).streamId&&this.streamSrc.equals(((StreamInfo)obj).streamSrc);
    }
}
