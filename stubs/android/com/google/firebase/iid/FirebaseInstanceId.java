/*
 * Stand-in for Firebase Instance ID, which gets its tokens from Google's servers. It hands out one
 * random token per sender ID for the life of the instance.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String token = tokens.get(senderId);
        if (token == null) {
            token = senderId + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(senderId, token);
        }
        return token;
    }
}
