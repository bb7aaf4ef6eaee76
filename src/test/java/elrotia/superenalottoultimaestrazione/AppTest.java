package elrotia.superenalottoultimaestrazione;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import drawsserver.DrawsServer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.function.Supplier;

/** What the tests share: the replacement draws server, the network state, the wait for a download. */
abstract class AppTest {

    final Context context = RuntimeEnvironment.getApplication();
    HttpServer drawsServer;
    Path dataFile;

    @After
    public void stopServer() {
        if (drawsServer != null) drawsServer.stop(0);
    }

    /** Starts the server with these records and points both app addresses at it. */
    String startServer(String serverKey, String... records) throws Exception {
        dataFile = Files.createTempFile("draws", ".txt");
        Files.write(dataFile, Arrays.asList(records));
        drawsServer = DrawsServer.start(0, serverKey, dataFile);
        String address = "http://localhost:" + drawsServer.getAddress().getPort();
        pointAppAt(address, address);
        return address;
    }

    void pointAppAt(String server1, String server2) {
        context.getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE).edit()
                .putString("server1", server1).putString("server2", server2).commit();
    }

    void setOnline(boolean online) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        online ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
    }

    /** Runs trigger, then waits until a download has sent its refresh broadcast and it is delivered. */
    <T> T download(Supplier<T> trigger) throws InterruptedException {
        boolean[] refreshed = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshed[0] = true;
            }
        };
        context.registerReceiver(receiver, new IntentFilter("com.elrotia.superenalotto.refresh"), Context.RECEIVER_EXPORTED);
        T result = trigger.get();
        for (int i = 0; i < 400 && !refreshed[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the app's own receivers get the broadcast in posts of their own
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        context.unregisterReceiver(receiver);
        assertTrue("no download finished", refreshed[0]);
        return result;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String day(int fromToday) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(fromToday).toString();
    }

    /** A held draw's record, as the server sends it. */
    static String held(int numero, String data, String numbers) {
        return numero + "\\" + data + "\\20:00\\" + numbers.replace(' ', '\\');
    }

    /** A record of a draw not yet held, as the server sends it. */
    static String next(int numero, String data) {
        return numero + "\\" + data + "\\20:00\\0";
    }
}
