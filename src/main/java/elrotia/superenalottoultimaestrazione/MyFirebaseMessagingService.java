/*
 * Handles each incoming push message. Any notification title and body are shown as a toast. It
 * then downloads fresh data through the database helper, or, when mainActivity.networkStatus is
 * false, sends the "com.elrotia.superenalotto.downloadData" broadcast instead. Every message, with
 * or without a notification part, ends by saving its arrival time in preferences.
 */
package elrotia.superenalottoultimaestrazione;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final database myDatabase = new database(this);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("superenalottoTag", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.d("superenalottoTag", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d("superenalottoTag", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // onMessageReceived does not run on the main thread, so the toast is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplication().getBaseContext(), remoteMessage.getNotification().getTitle() + " " + remoteMessage.getNotification().getBody(), Toast.LENGTH_LONG).show());
        }

        if (mainActivity.networkStatus) {
            Log.d("superenalottoTag", "DOWNLOAD");

            myDatabase.superenalottoDOWNLOAD();
        }
        else {
            Log.d("superenalottoTag", "Not network status");

            getApplicationContext().sendBroadcast(new Intent("com.elrotia.superenalotto.downloadData"));
        }

        SharedPreferences myPreference = getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE);

        SharedPreferences.Editor myEditor = myPreference.edit();

        // Milliseconds are divided down to whole seconds, so 5,999 ms is stored as 5.
        long time = Calendar.getInstance().getTime().getTime() / 1000;

        myEditor.putLong("lastTopicNotification", time);

        Log.d("superenalottoTag", "lastTopicNotification=" + time);

        myEditor.apply();

    }


}
