package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's sign-in result: getAccessToken() is the new access token.
 */
public class LoginResult {
    private final AccessToken token;

    public LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
