/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * title, body, post_id, image, notification_type and notification_id from the data map and passes
 * them to showNotification. That method downloads the image through getImagen and picks icons and
 * a style by API level. It then attaches a pending intent that opens SplashActivity with the post
 * id, the notification id, origen 2 and a numeric typePush. On Android O and later it also creates
 * a high-importance channel before posting. The download runs inside the message callback, so the
 * notification waits until it ends.
 */
package py.chena.radio1000;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String LOGTAG = "emisora-fcm";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //payload
        String titulo = remoteMessage.getData().get("title");
        String texto = remoteMessage.getData().get("body");
        String id = remoteMessage.getData().get("post_id");
        String imagen = remoteMessage.getData().get("image");

        String lugar = remoteMessage.getData().get("notification_type");
        String notificationIdOnesignal = remoteMessage.getData().get("notification_id");

        showNotification(titulo, texto, id,imagen,lugar,notificationIdOnesignal);
        Log.e("miau","Llego push: "+lugar);
    }

    private void showNotification(String titulo, String texto, String id, String imagen, String lugar,String notificationIdOnesignal) {
        Bitmap bitmap=getImagen(imagen);
        NotificationCompat.Builder notificationBuilder;

        // The condition is strictly greater than LOLLIPOP, so API 22 and up take this branch. API
        // 21 itself uses the icono_90 icons below.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icono);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icono_notification)
                    .setAutoCancel(true)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setLargeIcon(largeIcon)
                    // A builder holds one style: the picture when there is one, else the long text.
                    .setStyle(bitmap == null ? new NotificationCompat.BigTextStyle().bigText(texto)
                            : new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(largeIcon))
                    .setContentTitle(titulo)
                    .setContentText(texto);
        }else{
            // This branch always uses the picture style, passing the bitmap as getImagen returned
            // it.
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icono_90);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icono_90)
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(largeIcon))
                    .setContentTitle(titulo)
                    .setContentText(texto);
        }
        // An id taken from the current time in milliseconds gives each push its own notification.
        // The int cast keeps only the low 32 bits, so the value may be negative.
        int NOTIFFICATION_ID = (int)System.currentTimeMillis();
        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("notificationId",notificationIdOnesignal);

        intent.putExtra("origen",2);
        Log.e("miau","guarda sorete: "+lugar);
        // A missing or not numeric notification_type counts as 0. MainActivity reads a typePush
        // of 2 as a request to open the live screen.
        int typePush = 0;
        try {
            typePush = Integer.parseInt(lugar);
        } catch (NumberFormatException e) { }
        intent.putExtra("typePush",typePush);

        // The per-push request code keeps each PendingIntent separate. With a shared code,
        // FLAG_UPDATE_CURRENT would replace the extras of earlier notifications with the latest
        // ones.
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFFICATION_ID,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(pi);

        Notification builtNotification = notificationBuilder.build();
        // These defaults only affect the notification posted in the else branch. The O branch
        // builds a new notification, and its sound and vibration come from the channel.
        builtNotification.defaults |= Notification.DEFAULT_VIBRATE;
        builtNotification.defaults |= Notification.DEFAULT_SOUND;
        // Oreo requires a notificationchannel whereas older versions used priorities
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "py.chena.radio1000";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "EMISORAAPP_CHANNEL",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(CHANNEL_ID);
            // Creating a channel with an id that already exists leaves its settings as they are,
            // so doing this for every message changes nothing after the first time.
            notificationManager.createNotificationChannel(channel);
            // The notification is built again after setChannelId so that it carries the channel.
            notificationManager.notify(NOTIFFICATION_ID, notificationBuilder.build());
        } else {
            notificationManager.notify(NOTIFFICATION_ID, builtNotification);
        }
    }
    /**
     * A null or malformed URL raises MalformedURLException, an IOException, so it also returns
     * null. The bitmap is decoded from a second connection to the same URL, closed after it.
     */
    public Bitmap getImagen(String imagen){
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(imagen);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Each of the two connections may wait up to 60 s to connect and up to 60 s per read.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);

            // This first request only checks that the image can be reached. An HTTP error status
            // makes getInputStream throw an IOException, so the method returns null before any
            // decoding.
            connection.getInputStream();

            connection.disconnect();
            Log.e("miau","Ok imagen");
            connection = (HttpURLConnection)url.openConnection();
            try {
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is passed on as well.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("miau","error carga imagen");
            return null;
        }
    }

}
