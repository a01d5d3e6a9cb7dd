// Plain stand-in for the push service (Firebase instance id), which cannot be reached here.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
