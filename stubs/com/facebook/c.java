// Stand-in for the Facebook SDK 3.x FacebookException (renamed c in the app's copy).
package com.facebook;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
