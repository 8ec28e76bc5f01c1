// Stand-in for the Facebook SDK 3.x Session: opens at once with a local token; nothing leaves the machine.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
    private static Session active;
    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String token;
    private Date expires;

    Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public SessionState getState() {
        return state;
    }

    /** The manifest's com.facebook.sdk.ApplicationId. */
    public String getApplicationId() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception ex) {
            return null;
        }
    }

    public String getAccessToken() {
        return token;
    }

    public Date getExpirationDate() {
        return expires;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        token = null;
        expires = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    public void open(AccessToken accessToken, StatusCallback callback) {
        addCallback(callback);
        token = accessToken.token;
        expires = accessToken.expires;
        if (accessToken.permissions != null) permissions.addAll(accessToken.permissions);
        setState(SessionState.OPENED);
    }

    /** The local sign-in succeeds at once with a new local token. */
    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        token = "local-" + UUID.randomUUID();
        expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED);
    }

    /** Logins finish at once, so no result is ever pending. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    private void grant(NewPermissionsRequest request) {
        for (String p : request.permissions)
            if (!permissions.contains(p)) permissions.add(p);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) callback.call(this, newState, null);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }
    }

    public static class OpenRequest {
        StatusCallback callback;
        final List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
