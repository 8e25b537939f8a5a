// Stand-in for the Facebook SDK callback, not the real SDK: how the stand-in login and share
// report their outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
