// Stand-in for the Facebook SDK share dialog, not the real SDK: nothing is posted and no dialog
// opens. show reports the outcome to the registered callback at once: onSuccess when every photo
// shown holds a bitmap, onError when there is no photo or a photo without one.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        if (callback == null) {
            return;
        }
        boolean photos = !content.getPhotos().isEmpty();
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                photos = false;
            }
        }
        if (photos) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("nothing to share"));
        }
    }
}
