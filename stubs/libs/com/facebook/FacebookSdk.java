/*
 * Stand-in for the Facebook SDK (an analytics service that needs an app id from Facebook and its
 * servers, neither of which exists here): initialising it does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
