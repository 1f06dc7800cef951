package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for firebase-auth's FirebaseUser (served by no registry): the signed-in account that
 * the run gives through FirebaseAuth.setCurrentUser.
 */
public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;
    private final String idToken;

    public FirebaseUser(String uid, String phoneNumber) {
        this(uid, phoneNumber, null);
    }

    /** idToken: the ID token the verified account yields, as the run gives it. */
    public FirebaseUser(String uid, String phoneNumber, String idToken) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.idToken = idToken;
    }

    /**
     * forceRefresh is ignored, whereas the library fetches a fresh token from the server when it
     * is true.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
