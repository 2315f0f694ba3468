/*
 * Plain holder for one chat message: its send and seen times, a numeric data type, the text, and
 * the sending ChatUser.
 */
package com.calnetec.sosie.model;

public class ChatMessage {
    private long timeSend;
    private long timeSeen;
    private int dataType;
    private String text;
    private ChatUser userChatObject;
    /**
     * Gives zero timestamps, dataType 1, empty text and a fresh ChatUser with empty name and
     * avatar, so no getter returns null until a setter passes one in.
     */
    public ChatMessage() {
        this.timeSend = 0;
        this.timeSeen = 0;
        this.dataType = 1;
        this.text = "";
        this.userChatObject = new ChatUser();
    }

    public ChatMessage(long timeSend, long timeSeen, int dataType, String text, ChatUser userChatObject) {
        this.timeSend = timeSend;
        this.timeSeen = timeSeen;
        this.dataType = dataType;
        this.text = text;
        this.userChatObject = userChatObject;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * The message body lives in the field named text; getMessage and setMessage are its only
     * accessors.
     */
    public String getMessage() {
        return text;
    }

    public long getTimeSeen() {
        return timeSeen;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public ChatUser getUserChatObject() {
        return userChatObject;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setMessage(String message) {
        this.text = message;
    }

    public void setTimeSeen(long timeSeen) {
        this.timeSeen = timeSeen;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public void setUserChatObject(ChatUser userChatObject) {
        this.userChatObject = userChatObject;
    }
}
