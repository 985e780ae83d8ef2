/*
 * Stand-in for Firebase's FirebaseInstanceId. It is not Firebase, whose cloud issues the tokens and
 * can't be reached here: this one makes a random token for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
