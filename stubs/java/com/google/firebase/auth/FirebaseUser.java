package com.google.firebase.auth;

/**
 * Stand-in for firebase-auth's FirebaseUser (served by no registry): the signed-in account that
 * the run gives through FirebaseAuth.setCurrentUser.
 */
public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    public FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
