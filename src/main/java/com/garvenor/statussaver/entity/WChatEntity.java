/*
 * Mutable holder for a four-field chat record (ID, sender, text, time): the same first four fields
 * as ChatEntity, without its summary, group or package data.
 */
package com.garvenor.statussaver.entity;

public class WChatEntity {

    private String ID;

    private String senderName;

    private String chatText;

    private String time;

    /**
     * Accessors store and return values unchanged, and unset fields read as null.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getChatText() {
        return chatText;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
