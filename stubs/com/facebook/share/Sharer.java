// Stand-in for the Facebook SDK sharer, not the real SDK: only its Result, what the stand-in
// ShareDialog reports on success.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
