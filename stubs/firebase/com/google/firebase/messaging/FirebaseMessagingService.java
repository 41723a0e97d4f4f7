/*
 * Stand-in for Firebase Cloud Messaging's service. As the system does with a
 * com.google.firebase.MESSAGING_EVENT, the service is started with the message's data as the
 * intent's string extras; each start hands them to onMessageReceived on a background thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Map<String, String> data = new HashMap<String, String>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) data.put(key, intent.getStringExtra(key));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
