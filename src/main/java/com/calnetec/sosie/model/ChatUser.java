/*
 * Plain holder for a chat participant's name and avatar value, used as the sender inside
 * ChatMessage.
 */
package com.calnetec.sosie.model;

public class ChatUser {
    private String userName;
    private String userAvatar;
    /**
     * Starts both fields as empty strings rather than null.
     */
    public ChatUser() {
        this.userName = "";
        this.userAvatar = "";
    }

    public ChatUser(String userName, String userAvatar) {
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
