package com.google.firebase.auth;

/**
 * Stand-in for firebase-auth's FirebaseAuth (served by no registry). Phone verification is a
 * service that is not rebuilt: the run hands in the verified account with setCurrentUser, and
 * signOut forgets it.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    /**
     * Unlike the library, this needs no initialized default FirebaseApp.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Sets the account that verification yields, as a test or run gives it. */
    public static void setCurrentUser(FirebaseUser user) {
        getInstance().currentUser = user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
