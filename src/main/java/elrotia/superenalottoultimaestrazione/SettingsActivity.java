/*
 * The switch drives the flow. Checking it calls tools_generic.hasPermission for POST_NOTIFICATIONS
 * with request code 1337, and the topic is subscribed right away only when that returns true. The
 * same code 1337 is what onRequestPermissionsResult matches: it subscribes on a grant, and on a
 * refusal it unsubscribes, shows the warning panel and unchecks the switch. btPackage opens this
 * app's system settings page, where the permission can be changed by hand.
 */
package elrotia.superenalottoultimaestrazione;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Turns the "superenalotto" topic subscription on and off. The confirmed state is saved to
 * preferences each time a subscribe or unsubscribe task succeeds, and in onDestroy.
 */
public class SettingsActivity extends AppCompatActivity {

    private final tools_generic myTools = new tools_generic(this);
    /**
     * Last state confirmed by a successful Firebase task. It is seeded from the "superenalotto"
     * preference, which defaults to false when unset.
     */
    private boolean topicSubscription;
    private SharedPreferences myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_settings);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat swNotifications;

        myPreference = getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE);
        topicSubscription = myPreference.getBoolean("superenalotto", false);

        Button btPackage = findViewById(R.id.btPackage);

        btPackage.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        final View warningLayout = findViewById(R.id.warningLayout);

        // The warning starts hidden and is shown only after a refused permission result.
        warningLayout.setVisibility(View.GONE);

        swNotifications = findViewById(R.id.swNotifications);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // subscribe or unsubscribe again.
        swNotifications.setChecked(topicSubscription);

        swNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {

            Log.d("superenalottoTag", "isChecked = " + isChecked);

            if (isChecked) {
                Log.d("superenalottoTag", "checked");

                // When hasPermission returns false, nothing more happens here and the switch stays
                // checked.
                if (myTools.hasPermission(Manifest.permission.POST_NOTIFICATIONS, 1337, SettingsActivity.this)) {
                    Log.d("superenalottoTag", "hasPermission");

                    subscribeToTopic();

                    warningLayout.setVisibility(View.GONE);
                }

            }
            else
            {
                Log.d("superenalottoTag", "unchecked");

                unsubscribeFromTopic();
            }
        });

    }

    private void unsubscribeFromTopic() {
        // The flag and the preference change only on success. A failed task leaves both as they
        // were, even though the switch already shows off.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("superenalotto")
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        topicSubscription = false;
                        myPreference.edit().putBoolean("superenalotto", topicSubscription).apply();

                        Log.d("superenalottoTag", "superenalotto unsubscribeFromTopic OK");
                    }
                    else {
                        Log.d("superenalottoTag", "superenalotto unsubscribeFromTopic ERROR");
                    }
                });
    }

    private void subscribeToTopic() {

        FirebaseMessaging.getInstance().subscribeToTopic("superenalotto")
                .addOnCompleteListener(task -> {
                    // On success the confirmed state and the preference are set together, so a
                    // later restart shows the switch checked.
                    if (task.isSuccessful()) {
                        topicSubscription = true;
                        myPreference.edit().putBoolean("superenalotto", topicSubscription).apply();

                        Log.d("superenalottoTag", "superenalotto subscribeToTopic OK");
                    }
                    else {
                        Log.d("superenalottoTag", "superenalotto subscribeToTopic ERROR");
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1337: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("superenalottoTag", "POST_NOTIFICATIONS YES");
                    subscribeToTopic();
                }
                else {
                    Log.d("superenalottoTag", "POST_NOTIFICATIONS NO");
                    unsubscribeFromTopic();

                    // Unchecking the switch here also fires its listener, which calls
                    // unsubscribeFromTopic once more if the switch was checked.
                    findViewById(R.id.warningLayout).setVisibility(View.VISIBLE);
                    ((SwitchCompat) findViewById(R.id.swNotifications)).setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Writes the last confirmed state again as the screen closes.
        SharedPreferences.Editor myEditor = myPreference.edit();

        myEditor.putBoolean("superenalotto", topicSubscription);
        myEditor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
