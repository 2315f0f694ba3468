package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK entry point (a sign-in service, not rebuilt here): nothing to set up.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
