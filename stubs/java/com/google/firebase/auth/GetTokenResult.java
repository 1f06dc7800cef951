package com.google.firebase.auth;

/**
 * Stand-in for firebase-auth's GetTokenResult (served by no registry): the ID token of the
 * account that the run gives through FirebaseUser.
 */
public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
