// Stand-in for the Facebook SDK 3.x Request: answers locally with its own parameters and a new id; "me" is the local user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class Request {
    public static final String LOCAL_USER_ID = "100000000000001";
    private static long lastId = System.currentTimeMillis();
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        this(session, graphPath, parameters, method, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public Response executeAndWait() {
        if (session == null || !session.isOpened())
            return new Response("An open session is required.", null);
        try {
            JSONObject json = new JSONObject();
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof String) json.put(key, value);
            }
            json.put("id", newId());
            if (graphPath.equals("me") || graphPath.equals("/me")) {
                json.put("id", LOCAL_USER_ID);
                json.put("name", "Local User");
                json.put("username", "local.user");
                json.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", "http://localhost/" + LOCAL_USER_ID + "/picture")));
            }
            return new Response(null, json);
        } catch (Exception ex) {
            return new Response(ex.toString(), null);
        }
    }

    /** Completes at once through the callback. */
    public Response executeAsync() {
        Response response = executeAndWait();
        if (callback != null) callback.onCompleted(response);
        return response;
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
