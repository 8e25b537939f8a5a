// Stand-in for the Facebook SDK callback manager, not the real SDK. The activity that started the
// stand-in login's sign-in screen hands its result here; onActivityResult passes it to the login,
// which completes it, and returns whether the result was the login's. The stand-in share starts no
// activity, so no share result ever waits here.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode);
    }
}
