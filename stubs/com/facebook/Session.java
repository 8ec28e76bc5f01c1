// Stand-in for the Facebook SDK 3.x Session (renamed members as in the app's copy): opens at once with a local token; nothing leaves the machine.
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
    private final List<f> callbacks = new ArrayList<f>();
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

    /** openActiveSession */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, f callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) session.a(new c(activity).b(callback));
        return session;
    }

    /** addCallback */
    public void a(f callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    /** getState */
    public SessionState d() {
        return state;
    }

    /** getApplicationId: the manifest's com.facebook.sdk.ApplicationId */
    public String e() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception ex) {
            return null;
        }
    }

    /** getAccessToken */
    public String f() {
        return token;
    }

    /** getExpirationDate */
    public Date g() {
        return expires;
    }

    /** getPermissions */
    public List<String> h() {
        return new ArrayList<String>(permissions);
    }

    /** isOpened */
    public boolean b() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    /** isClosed */
    public boolean c() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** closeAndClearTokenInformation */
    public void j() {
        token = null;
        expires = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /** open(AccessToken, StatusCallback) */
    public void a(AccessToken accessToken, f callback) {
        a(callback);
        token = accessToken.token;
        expires = accessToken.expires;
        if (accessToken.permissions != null) permissions.addAll(accessToken.permissions);
        setState(SessionState.OPENED);
    }

    /** openForRead: the local sign-in succeeds at once with a new local token */
    public void a(c request) {
        a(request.callback);
        token = "local-" + UUID.randomUUID();
        expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED);
    }

    /** onActivityResult: logins finish at once, so no result is ever pending */
    public boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** requestNewReadPermissions */
    public void a(b request) {
        grant(request);
    }

    /** requestNewPublishPermissions */
    public void b(b request) {
        grant(request);
    }

    private void grant(b request) {
        for (String p : request.permissions)
            if (!permissions.contains(p)) permissions.add(p);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (f callback : new ArrayList<f>(callbacks)) callback.a(this, newState, null);
    }

    /** Builder */
    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        /** build */
        public Session a() {
            return new Session(context);
        }
    }

    /** NewPermissionsRequest */
    public static class b {
        final List<String> permissions;

        public b(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        /** setLoginBehavior */
        public b b(SessionLoginBehavior behavior) {
            return this;
        }
    }

    /** OpenRequest */
    public static class c {
        f callback;
        final List<String> permissions = new ArrayList<String>();

        public c(Activity activity) {
        }

        /** setLoginBehavior */
        public c b(SessionLoginBehavior behavior) {
            return this;
        }

        /** setCallback */
        public c b(f callback) {
            this.callback = callback;
            return this;
        }

        /** setPermissions */
        public c b(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }
    }

    /** StatusCallback */
    public interface f {
        void a(Session session, SessionState state, Exception exception);
    }
}
