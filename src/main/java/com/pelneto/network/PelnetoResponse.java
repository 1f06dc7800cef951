/*
 * Holds a server reply as its body text and HTTP status code, built by DataManager's request
 * callables.
 */
package com.pelneto.network;

/**
 * Represents response from server
 */
public class PelnetoResponse {
    private String response;
    private int responseCode;

    public PelnetoResponse(String $response, int $responseCode) {
        response = $response;
        responseCode = $responseCode;
    }

    public String getBody() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
