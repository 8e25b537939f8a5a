// Stand-in for the Facebook SDK login result, not the real SDK: the local token the stand-in
// login set.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
