/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no registry serves. It is not Firebase:
 * an Android Service whose onTokenRefresh the host (Firebase, here whoever plays it) calls when the
 * device's token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
