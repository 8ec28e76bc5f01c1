// Stand-in for the Facebook SDK 3.x Response (renamed members as in the app's copy).
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final String error;
    private final JSONObject graph;

    Response(String error, JSONObject graph) {
        this.error = error;
        this.graph = graph;
    }

    /** getError */
    public RequestError a() {
        return error == null ? null : new RequestError(error);
    }

    /** getGraphObject */
    public GraphObject b() {
        return graph == null ? null : () -> graph;
    }

    /** FacebookRequestError */
    public static class RequestError {
        private final String message;

        RequestError(String message) {
            this.message = message;
        }

        /** getErrorMessage */
        public String d() {
            return message;
        }
    }
}
