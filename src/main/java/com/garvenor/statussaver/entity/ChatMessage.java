/*
 * Public-field holder for one chat line: a side flag, the text and the time, all set by the only
 * constructor.
 */
package com.garvenor.statussaver.entity;

public class ChatMessage {

    public boolean left;

    public String message;
    public String time;

    public ChatMessage(boolean left, String message, String time) {
        super();
        this.left = left;
        this.message = message;
        this.time=time;
    }
}
