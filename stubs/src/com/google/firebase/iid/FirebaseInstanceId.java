// STAND-IN for Firebase Instance ID (push registration), which no registry here serves and which needs
// Google's servers: there is no push here, so the instance has no token and callers fall back to the device id.
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token; null: this device is not registered for push. */
    public String getToken() {
        return null;
    }
}
