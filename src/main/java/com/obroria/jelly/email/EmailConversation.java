package com.obroria.jelly.email;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One email as the "sendEmail" servlets list it: a conversation's latest email in the inbox, or
 * one email of a thread. Sender and receiver are profile ids; fullName and profileImage are the
 * other party's. An item without sender, receiver or thread fails to parse.
 */
public class EmailConversation {

    private String fullName;
    private String profileImage;
    private String creationTime;
    private String subject;
    private String body;
    private String sender;
    private String receiver;
    private int isRead;
    private int thread;

    public void readJSON(JSONObject json) throws JSONException {
        sender = json.getString("sender");
        receiver = json.getString("receiver");
        thread = json.getInt("thread");
        fullName = json.optString("fullName");
        profileImage = json.optString("profileImage");
        // "yyyy-MM-dd HH:mm:ssZZ", as AgeUtil.getDate reads it
        creationTime = json.optString("creationTime");
        subject = json.optString("subject");
        body = json.optString("body");
        // 0 means unread
        isRead = json.optInt("isRead", 0);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getThread() {
        return thread;
    }
}
