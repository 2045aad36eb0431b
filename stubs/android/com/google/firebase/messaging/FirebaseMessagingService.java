/*
 * Stand-in for Firebase Cloud Messaging's service, which needs Google Play services and Google's
 * servers. Only what the SDK calls: the host delivers each push to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
