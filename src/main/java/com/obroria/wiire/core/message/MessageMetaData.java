/*
 * Parcelable record of a message's id, status and timestamp, written to and rebuilt from an
 * Android Parcel. writeToParcel and the Parcel constructor must keep the same field order, id then
 * status then timestamp, or values are read into the wrong fields.
 */
package com.obroria.wiire.core.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageMetaData implements Parcelable {
    /**
     * Values for the status field; the constructors and setStatus accept any int without checking
     * it is one of these.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_RECEIVED = 3;

    private String id;
    private int status;
    private long timestamp;

    /**
     * Android rebuilds instances through this static CREATOR field; createFromParcel delegates to
     * the Parcel constructor and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<MessageMetaData> CREATOR = new Parcelable.Creator<MessageMetaData>() {
        @Override
        public MessageMetaData createFromParcel(Parcel source) {
            return new MessageMetaData(source);
        }

        @Override
        public MessageMetaData[] newArray(int size) {
            return new MessageMetaData[size];
        }
    };

    public MessageMetaData(String id, int status, long timestamp) {
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
    }

    public MessageMetaData(long timestamp) {
        // Gives an empty id and STATUS_NONE, so only the time is meaningful.
        this("", STATUS_NONE, timestamp);
    }

    /**
     * The id is the clock's millisecond value as a decimal string, so two objects made in the same
     * millisecond get equal ids. The timestamp is the same value, as the service stores it.
     */
    public static MessageMetaData newMessageMetaData() {
        long now = System.currentTimeMillis();
        // New messages start in STATUS_SENDING; a clock value of 1500 would give the id "1500".
        return new MessageMetaData("" + now, STATUS_SENDING, now);
    }

    // Parcelable implementation

    public MessageMetaData(Parcel in) {
        id = in.readString();
        status = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeLong(timestamp);
    }

    // Getters and Setters

    public String getId() {
        return id;
    }
    public int getStatus() {
        return status;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
