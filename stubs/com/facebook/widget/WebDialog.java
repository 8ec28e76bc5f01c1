// Stand-in for the Facebook SDK 3.x WebDialog (renamed members as in the app's copy): the feed dialog posts locally at once and reports a post_id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.c;

public class WebDialog extends Dialog {
    private final e listener;

    WebDialog(Context context, e listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        Bundle values = new Bundle();
        values.putString("post_id", Request.LOCAL_USER_ID + "_" + Request.newId());
        if (listener != null) listener.a(values, null);
    }

    /** FeedDialogBuilder */
    public static class d {
        private final Context context;
        private e listener;

        public d(Context context, Session session, Bundle parameters) {
            if (session == null || !session.b()) throw new c("Attempted to use a Session that was not open.");
            this.context = context;
        }

        /** setOnCompleteListener */
        public d a(e listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public WebDialog a() {
            return new WebDialog(context, listener);
        }
    }

    /** OnCompleteListener */
    public interface e {
        void a(Bundle values, c error);
    }
}
