/*
 * Mutable holder for one captured chat record: nine string fields covering IDs, sender, text,
 * time, original name, summary, group flag and text, and a package name, each read and written
 * through a plain getter and setter.
 */
package com.garvenor.statussaver.entity;

public class ChatEntity {

    private String ID;

    private String senderName;

    private String chatText;

    private String time;

    private String originalName;

    private String summaryText;

    /**
     * Kept as a String, not a boolean; nothing here gives its values any meaning, so the code that
     * writes it and the code that reads it must agree on them.
     */
    private String groupFlag;

    private String groupText;

    private String pkgName;

    /**
     * None of the accessors check or trim input, so a field is null until set and returns exactly
     * what was last stored.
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

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }

    public String getGroupText() {
        return groupText;
    }

    public void setGroupText(String groupText) {
        this.groupText = groupText;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
