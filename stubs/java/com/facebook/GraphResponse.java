package com.facebook;

/**
 * Stand-in for a Graph API response; the stand-in request gives its answer as the JSON object.
 */
public class GraphResponse {
}
