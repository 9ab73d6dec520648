package com.syvonix.lib.applet.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a web view's JS bridge: the event name, its params (JSON text) and the id its
 * answer goes back under.
 */
public class Event {

    private final String name;
    private final JSONObject param;
    private final String callbackId;

    /**
     * Null, empty or malformed params give an empty param object.
     */
    public Event(String name, String params, String callbackId) {
        this.name = name;
        this.callbackId = callbackId;
        JSONObject param;
        try {
            param = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            param = new JSONObject();
        }
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParam() {
        return param;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
