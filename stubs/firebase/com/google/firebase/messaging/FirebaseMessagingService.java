/*
 * Stand-in for Firebase's FirebaseMessagingService. It is not Firebase: an Android Service whose
 * onMessageReceived the host (Firebase, here whoever plays it) calls with each push message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
