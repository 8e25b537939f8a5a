// Stand-in for the Facebook SDK login, not the real SDK: no account and no network. Logging in
// starts the outside service's sign-in screen for a result on the given activity, with a request
// code of its own; that screen is not part of this app. Its result, handed to the CallbackManager
// the login callback was registered with, completes the login: RESULT_OK sets a local access token
// with the permissions asked for and reports success, anything else reports a cancel. Logging
// out clears the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** The request code the sign-in screen is started with. */
    public static final int REQUEST_CODE = 0x4C4F;

    private static LoginManager instance;

    private CallbackManager callbackManager;

    private FacebookCallback<LoginResult> callback;

    private Collection<String> permissions = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.login.SIGN_IN"), REQUEST_CODE);
    }

    /**
     * Completes the login for a sign-in result that reached callbackManager. Returns false when
     * the result is not the sign-in's, or callbackManager is not the one the callback is registered
     * with.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || callbackManager != this.callbackManager) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            AccessToken token = new AccessToken(permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
