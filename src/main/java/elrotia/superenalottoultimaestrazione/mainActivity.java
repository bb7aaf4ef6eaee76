package elrotia.superenalottoultimaestrazione;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * The start: the draws above the saved combinations, and a menu item to the settings. Downloads
 * at the start when online, and when MyFirebaseMessagingService sends downloadData.
 */
public class mainActivity extends AppCompatActivity {

    /**
     * Read from the connectivity state at the start, on coming back to the front and on
     * downloadData.
     */
    public static boolean networkStatus = false;

    private final tools_generic myTools = new tools_generic(this);
    private final database myDatabase = new database(this);

    private BroadcastReceiver broadcastReceiverDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragments fill their lists: ConcorsiFragment shows the stored error only
        // when online.
        updateNetworkStatus();
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        if (networkStatus) {
            // A new database is created here, before the download's thread and the fragments
            // open it at the same time and both try to create its tables.
            myDatabase.getReadableDatabase();
            myDatabase.superenalottoDOWNLOAD();
        }

        // Sent by MyFirebaseMessagingService when it found no network: download if it is back.
        broadcastReceiverDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("superenalottoTag", "SUPERENALOTTO_BROADCAST_DOWNLOAD");
                if (updateNetworkStatus()) myDatabase.superenalottoDOWNLOAD();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiverDownload, new IntentFilter("com.elrotia.superenalotto.downloadData"), Context.RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(broadcastReceiverDownload, new IntentFilter("com.elrotia.superenalotto.downloadData"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNetworkStatus();

        // Back from the other screens: the lists show what changed there. The combinations list
        // always holds the add row, so its refreshListView would keep the old rows.
        ((ConcorsiFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentConcorsi)).refreshListView();
        ((CombinazioniFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCombinazioni)).updateListView();
    }

    private boolean updateNetworkStatus() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkStatus = networkInfo != null && networkInfo.isConnected();
        return networkStatus;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_item_settings) {
            myTools.openActivity(SettingsActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiverDownload);
    }

}
