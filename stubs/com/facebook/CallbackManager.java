// Stand-in for the Facebook SDK callback manager, not the real SDK. The stand-in login and share
// finish at once, starting no activity and reporting straight to their callbacks, so no activity
// result ever waits here: onActivityResult takes the result and returns false (nothing of its).
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
