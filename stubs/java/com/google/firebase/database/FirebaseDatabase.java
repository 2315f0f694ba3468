package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database (not served here): one in-memory tree for the life of
 * the app.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance = null;

    private final DatabaseReference root = new DatabaseReference(null);

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
