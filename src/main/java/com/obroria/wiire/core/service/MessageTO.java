/*
 * Carries one queued action between the service's incoming Android messages and the consumer: its
 * type and the fields it needs. It is Serializable so the persistent queue can write pending
 * actions to a file.
 */
package com.obroria.wiire.core.service;

import android.os.Bundle;
import android.os.Message;

import java.io.Serializable;

public class MessageTO implements Serializable {
    private String id;
    private int actionType;
    private String userId;
    private String token;
    private String to;
    private String body;
    private int presenceStatus;

    public MessageTO() {

    }

    /**
     * Copies the action type from what and the other fields from the data bundle; missing string
     * keys give null and a missing presenceStatus gives 0. A null message leaves every field at
     * its default.
     */
    public MessageTO(Message m) {
        if(m != null) {
            actionType = m.what;
            Bundle data = m.getData();
            id = data.getString("messageId");
            userId = data.getString("userId");
            token = data.getString("token");
            to = data.getString("to");
            body = data.getString("body");
            presenceStatus = data.getInt("presenceStatus");
        }
    }

    public String getUserId() { return userId; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public int getActionType() {
        return actionType;
    }

    public String getToken() {
        return token;
    }

    public String getTo() {
        return to;
    }

    public String getBody() {
        return body;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTo(String to) { this.to = to; }

    public void setBody(String body) {
        this.body = body;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }
}
