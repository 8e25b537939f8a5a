// Stand-in for the Facebook SDK entry point, not the real SDK: there is no service to set up, so
// sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
