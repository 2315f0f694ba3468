package com.facebook;

/**
 * Stand-in for Facebook's access token: i() is the signed-in user's id.
 */
public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String i() {
        return userId;
    }
}
