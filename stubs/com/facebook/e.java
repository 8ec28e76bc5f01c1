// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (renamed e in the app's copy).
package com.facebook;

public class e extends c {
    public e(String message) {
        super(message);
    }
}
