// Stand-in for the Facebook SDK Like button, not the real SDK: a plain empty View that a layout
// can hold. No page is liked and nothing is shown, so its setters keep nothing and no error is
// ever reported.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.FacebookException;

public class LikeView extends View {

    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { PAGE }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }
}
