// Stand-in for the Facebook SDK 3.x WebDialog: the feed dialog posts locally at once and reports a post_id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.FacebookException;

public class WebDialog extends Dialog {
    private final OnCompleteListener listener;

    WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Shows nothing and completes at once, unlike the SDK, which opens a web dialog and reports
     * when the user finishes.
     */
    @Override
    public void show() {
        Bundle values = new Bundle();
        values.putString("post_id", Request.LOCAL_USER_ID + "_" + Request.newId());
        if (listener != null) listener.onComplete(values, null);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            if (session == null || !session.isOpened()) throw new FacebookException("Attempted to use a Session that was not open.");
            // The feed parameters are ignored here.
            this.context = context;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
}
