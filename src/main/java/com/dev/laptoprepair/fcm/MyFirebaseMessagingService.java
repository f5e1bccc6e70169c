/*
 * Turns the data payload of each incoming push message into a system notification and, for some
 * message types, an app-wide broadcast. The user_type field picks the screen a tap opens: User and
 * Admin go to StaffHome, and anything else goes to DashboardActivity. Title, type and message
 * travel as extras, plus user_type on the staff paths. Matching type values, compared without
 * regard to case, send a broadcast with the action request_cancel, Task_assign or
 * accepted_completed. onMessageReceived stores the chosen intent in a field and hands it to
 * sendNotification, which wraps it in a PendingIntent and posts the notification.
 */
package com.dev.laptoprepair.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dev.laptoprepair.DashboardActivity;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements AppConstants {

    private static final String TAG = "MyFirebaseMsgService";
    private String title = "", message = "";
    /**
     * Built fresh for each message from the application context.
     */
    private AppSession appSession;

    /**
     * Overwritten by every message with the activity intent chosen for it, then read by
     * sendNotification.
     */
    Intent intent;
    private String userType = "", type = "";
    private String rideID = "";
    Bundle bundle;
    boolean isCalling = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        appSession = new AppSession(getApplicationContext());

        Log.d(TAG, "Body : " + remoteMessage.getData().toString());
        Map<String, String> data = remoteMessage.getData();
        // As with the extras below, a missing key reads as the text "null": a message without
        // user_type opens DashboardActivity, and one without type sends no broadcast.
        userType = "" + data.get("user_type");
        type = "" + data.get("type");
        // Compared case-sensitively, unlike the type checks, so user or admin in lower case falls
        // through to the DashboardActivity branch.
        if (userType.equals("User")) {
            intent = new Intent(getBaseContext(), StaffHome.class);
            bundle = new Bundle();
            bundle.putString("title", "" + data.get("title"));
            bundle.putString("user_type", "" + data.get("user_type"));
            bundle.putString("type", "" + data.get("type"));
            bundle.putString("message", "" + data.get("message"));
            // NEW_TASK is needed to start an activity from a service context; together with
            // MULTIPLE_TASK it starts a fresh task each time, and EXCLUDE_FROM_RECENTS keeps that
            // task out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtras(bundle);
            if (type.equalsIgnoreCase("User Request") || type.equalsIgnoreCase("Cancel Request") || type.equalsIgnoreCase("Request completed")) {
                // This local shadows the field, so the field still holds the StaffHome intent
                // passed to sendNotification; the broadcast carries only its action, with no
                // extras.
                Intent intent = new Intent("request_cancel");

                sendBroadcast(intent);

            }
        } else if (userType.equals("Admin")) {
            intent = new Intent(getBaseContext(), StaffHome.class);
            bundle = new Bundle();
            bundle.putString("title", "" + data.get("title"));
            bundle.putString("user_type", "" + data.get("user_type"));
            bundle.putString("type", "" + data.get("type"));
            bundle.putString("message", "" + data.get("message"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtras(bundle);

            if (type.equalsIgnoreCase("Task assign")) {
                Intent intent = new Intent("Task_assign");
                sendBroadcast(intent);
            }

        } else {

            // Unlike the two staff branches, this one adds no user_type extra.
            intent = new Intent(getBaseContext(), DashboardActivity.class);
            bundle = new Bundle();
            bundle.putString("title", "" + data.get("title"));
            bundle.putString("type", "" + data.get("type"));
            bundle.putString("message", "" + data.get("message"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtras(bundle);
            if (type.equalsIgnoreCase("Request accepted") || type.equalsIgnoreCase("Request completed")) {
                Intent intent = new Intent("accepted_completed");
                sendBroadcast(intent);
            }
        }
        // Passes the raw map, so the notification title and text are null for missing keys, not
        // the text null used in the extras.
        sendNotification(remoteMessage.getData(), intent);
    }

    private void sendNotification(Map<String, String> data, Intent intent) {

        // The current time truncated to int is the request code, so each message gets its own
        // PendingIntent; with flags 0, reusing a matching one would keep its older extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.logo3x);
        // setColor has effect only from Lollipop on, so older versions get only the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo3x);
            notificationBuilder.setColor(getResources().getColor(R.color.grey));
        }

        try {
            notificationBuilder.setContentTitle(data.get("title"));
            notificationBuilder.setContentText(data.get("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentIntent(pendingIntent);
        // BigTextStyle shows the whole message when the notification is expanded, where the
        // content text alone is cut to one line.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A time-based id makes each message a separate notification, since reusing an id would
        // replace the earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Fetches and decodes an image from a URL, returning null on a network failure; decodeStream
     * also returns null when the bytes are not an image. It blocks on the network, so it must not
     * run on the main thread.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The stream is read to the end here, before the finally block disconnects.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream and frees the connection whether or not the fetch succeeded.
            if (connection != null) connection.disconnect();
        }
    }
}
