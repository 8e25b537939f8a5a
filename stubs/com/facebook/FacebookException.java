// Stand-in for the Facebook SDK error, not the real SDK: what the stand-in share reports when it
// is shown nothing to share.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
