// Stand-in for the Facebook SDK 3.x Response.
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

    public FacebookRequestError getError() {
        return error == null ? null : new FacebookRequestError(error);
    }

    public GraphObject getGraphObject() {
        return graph == null ? null : () -> graph;
    }
}
