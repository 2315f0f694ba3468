/*
 * Holds the outcome of a request as a success flag plus the raw response text, and extracts a
 * readable error from that text when asked.
 */
package com.calnetec.sosie.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private boolean responseState;
    private String responseData;
    /**
     * Defaults to a failed state with empty data, so getError on a fresh instance returns an empty
     * string.
     */
    public ApiResponse() {
        this.responseState = false;
        this.responseData = "";
    }

    public ApiResponse(boolean responseState, String responseData) {
        this.responseState = responseState;
        this.responseData = responseData;
    }

    /**
     * Returns the "message" field when responseData parses as a JSON object that has it, and
     * otherwise the raw text. For example, {"message":"Bad login"} gives "Bad login", while plain
     * "timeout" gives "timeout".
     */
    public String getError() {
        String error;
        try {
            JSONObject errorJsonObject = new JSONObject(responseData);
            error = errorJsonObject.getString("message");
        }
        catch(JSONException e) {
            error = responseData;
        }
        return error;
    }

    public String getResponseData() {
        return responseData;
    }

    public boolean isResponseState() {
        return responseState;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setResponseState(boolean responseState) {
        this.responseState = responseState;
    }
}
