package com.velsavo.BiggerCity.volley;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of every call made through VolleyRestClient: the status of the envelope,
 * its results as an object and as an array (whichever is absent comes empty) and the params the
 * call was made with.
 */
public abstract class VolleyResponseHandler {

    public void onResponse(int status, JSONObject jsonObject, JSONArray jsonArray, JSONObject params) {
    }
}
