/*
 * Exercises the notification switch on SettingsActivity and the push message service on
 * Robolectric. The switch tests grant or deny the notification permission on the application
 * shadow before building the activity. They then read the subscription back from
 * FirebaseMessaging's kept topic set. The message tests start the draws server with a key and a
 * data file, build MyFirebaseMessagingService directly and call onMessageReceived. They then check
 * the toast, the draw list of mainActivity, the stored preferences or the broadcast intents.
 */
package elrotia.superenalottoultimaestrazione;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Runs every task queued on the paused main looper, so listener callbacks and posted UI
     * updates take effect before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchCompat switchOf(ActivityController<SettingsActivity> settings) {
        return settings.get().findViewById(R.id.swNotifications);
    }

    @Test
    public void switchOnWithPermissionSubscribesAndStaysOnAndOffUnsubscribes() {
        // Granting before setup means the click subscribes straight away, with no permission
        // request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(switchOf(settings).isChecked());
        switchOf(settings).performClick();
        idle();
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("superenalotto"));
        // A new activity is built after destroying the first, so the checked switch below shows
        // the on state outlives the activity instance.
        settings.pause().stop().destroy();

        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(switchOf(settings).isChecked());
        switchOf(settings).performClick();
        idle();
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("superenalotto"));
    }

    @Test
    public void withoutPermissionItIsAskedAndADenialWarnsAndTurnsTheSwitchOff() {
        // With the permission denied, the click must ask for it instead of subscribing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST_NOTIFICATIONS);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = settings.get();
        assertEquals(View.GONE, activity.findViewById(R.id.warningLayout).getVisibility());
        switchOf(settings).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1337, request.requestCode);
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, request.requestedPermissions);
        // The test plays the system's answer itself, passing back the same request code. A denial
        // must show the warning, uncheck the switch and leave the topic unsubscribed.
        activity.onRequestPermissionsResult(1337, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warningLayout).getVisibility());
        assertFalse(switchOf(settings).isChecked());
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("superenalotto"));

        // the app's page in the system settings
        activity.findViewById(R.id.btPackage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data string is "package:" followed by the app's package name, so the settings page
        // opens on this app.
        assertEquals("package:elrotia.superenalottoultimaestrazione", intent.getDataString());
    }

    @Test
    public void messageOnlineShowsToastDownloadsAndRecordsItsTime() throws Exception {
        startServer("YOUR_SERVER_KEY");
        mainActivity main = download(() -> Robolectric.buildActivity(mainActivity.class).setup().get());
        ListView concorsi = main.findViewById(R.id.listaConcorsi);
        // The draw list starts empty, so the single row checked at the end can only come from the
        // message.
        assertEquals(0, new database(context).getConcorsoCount());

        // The server reads this file at each request, so lines written after startup are seen only
        // by the download the message starts.
        Files.write(dataFile, Arrays.asList(held(1200, day(-1), "3 19 27 44 70 85 12 61"), next(1201, day(1))));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Seconds, like the stored time checked below. The window from before to now proves the
        // time was written while the message was handled.
        long before = System.currentTimeMillis() / 1000;
        download(() -> {
            service.onMessageReceived(new RemoteMessage("/topics/superenalotto", "SuperEnalotto", "Nuova estrazione"));
            return null;
        });

        // The toast joins the notification's title and body with one space.
        assertEquals("SuperEnalotto Nuova estrazione", ShadowToast.getTextOfLatestToast());
        assertEquals(1, concorsi.getAdapter().getCount());
        long time = context.getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE).getLong("lastTopicNotification", 0);
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void messageOfflineSendsDownloadDataThatMainActivityActsOn() throws Exception {
        // Here the draws are served from the start, unlike the online test.
        startServer("YOUR_SERVER_KEY", held(1200, day(-1), "3 19 27 44 70 85 12 61"), next(1201, day(1)));
        setOnline(false);
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        // the network is back, the flag still says offline
        setOnline(true);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        download(() -> {
            // With a null title and body the message carries no notification. The test then
            // expects the download action to be broadcast and the open activity to load the draw.
            service.onMessageReceived(new RemoteMessage("/topics/superenalotto", null, null));
            return null;
        });

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.elrotia.superenalotto.downloadData".equals(intent.getAction())));
        assertEquals(1, ((ListView) main.findViewById(R.id.listaConcorsi)).getAdapter().getCount());
    }
}
