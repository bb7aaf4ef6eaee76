/*
 * Exercises the download from end to end against the replacement draws server on a free port. Each
 * test writes records in the server's format, builds mainActivity with the network up so onCreate
 * downloads, and waits in download for the refresh broadcast before reading list rows, labels and
 * the database. One test pulls to refresh after changing the server's file. Other tests cover the
 * next-draw message computed offline from stored records, a server key that does not match, a
 * first server that never answers, and upgrading a version 1 database.
 */
package elrotia.superenalottoultimaestrazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {

    /**
     * download fails its assertion unless this start leads to a finished download, so the network
     * must count as connected here.
     */
    private mainActivity start() throws InterruptedException {
        return download(() -> Robolectric.buildActivity(mainActivity.class).setup().get());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void startAndPullToRefreshDownloadDrawsAndNotifications() throws Exception {
        // Records in shuffled order: 1199 three days ago, 1201 not yet held in three days, 1200
        // today with jolly 12 and superstar 61, then notification 1 expiring tomorrow and
        // notification 2 expired yesterday.
        startServer("YOUR_SERVER_KEY",
                held(1199, day(-3), "7 15 23 48 61 88 33 5"),
                next(1201, day(3)),
                held(1200, day(0), "3 19 27 44 70 85 12 61"),
                "1\\" + day(1) + " 00:00:00\\Jackpot da record",
                "2\\" + day(-1) + " 00:00:00\\Scaduta");
        mainActivity activity = start();

        // held draws newest first, today's row marked
        ListView concorsi = activity.findViewById(R.id.listaConcorsi);
        // Only held draws are rows, newest first: 1200, then 1199. Draw 1201 shows in the header
        // instead.
        assertEquals(2, concorsi.getAdapter().getCount());
        View today = row(concorsi, 0);
        assertEquals("1200", text(today, R.id.lblConcorsoNum));
        assertEquals("61", text(today, R.id.lblSuperstar));
        assertEquals(View.VISIBLE, today.findViewById(R.id.lblTodayList).getVisibility());
        assertNotNull(today.findViewById(R.id.layout).getBackground());
        View older = row(concorsi, 1);
        assertEquals("1199", text(older, R.id.lblConcorsoNum));
        assertEquals(View.GONE, older.findViewById(R.id.lblTodayList).getVisibility());
        assertNull(older.findViewById(R.id.layout).getBackground());
        assertTrue("no room for the draws", concorsi.getHeight() > 0);

        // the next draw
        assertEquals("1201", text(activity.findViewById(R.id.main), R.id.lblConcorso));
        // The text ends with a space, as the app builds it for a count of days.
        assertEquals("Prossima estrazione tra 3 giorni ", text(activity.findViewById(R.id.main), R.id.lblMessageNext));
        assertEquals(View.GONE, activity.findViewById(R.id.lblToday).getVisibility());

        // only the unexpired notification; hiding it lasts past the next download
        ListView notifications = activity.findViewById(R.id.notificationsList);
        // Notification 2 expired yesterday, so only notification 1 is listed.
        assertEquals(1, notifications.getAdapter().getCount());
        View notification = row(notifications, 0);
        assertEquals("Jackpot da record", text(notification, R.id.lblNotification));
        notification.findViewById(R.id.btHide).performClick();
        assertEquals(0, notifications.getAdapter().getCount());

        // pull to refresh downloads again: the server now has one more held draw
        Files.write(dataFile, Arrays.asList(held(1198, day(-5), "1 2 3 4 5 6 7 8"),
                "1\\" + day(1) + " 00:00:00\\Jackpot da record"), StandardOpenOption.APPEND);
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        // Reads SwipeRefreshLayout's private mListener by reflection to call the same onRefresh a
        // pull would; this depends on that field's name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh);
        download(() -> {
            onRefresh.onRefresh();
            return null;
        });
        assertEquals(3, concorsi.getAdapter().getCount());
        // Three draws now, and notification 1 stays hidden although the server sent it again.
        assertEquals(0, notifications.getAdapter().getCount());
    }

    @Test
    public void nextDrawMessageSaysTodayTomorrowInDaysOrError() throws Exception {
        setOnline(false);
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
        database myDatabase = new database(context);
        database.concorsoRecord drawn = new database.concorsoRecord();
        drawn.dataConcorso = day(-2);
        drawn.n = new int[]{1, 2, 3, 4, 5, 6};
        ConcorsiFragment fragment = (ConcorsiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentConcorsi);

        // Next draw today gives the time from orario without its seconds and shows lblToday;
        // tomorrow gives "domani "; a date already past gives "Errore".
        String[][] cases = {
                {day(0), "Estrazione oggi alle 20:30"},
                {day(1), "Prossima estrazione domani "},
                {day(-2), "Errore"}};
        for (String[] c : cases) {
            // Cleared each time so only one draw not yet held is stored per case.
            myDatabase.concorsoCLEAR();
            myDatabase.concorsoSAVE(drawn);
            database.concorsoRecord next = new database.concorsoRecord();
            next.dataConcorso = c[0];
            next.orario = "20:30:00";
            next.n = new int[]{-1, -1, -1, -1, -1, -1};
            myDatabase.concorsoSAVE(next);
            // Reloads from the database; nothing is downloaded, since the network is off.
            fragment.updateListView();
            assertEquals(c[1], text(activity.findViewById(R.id.main), R.id.lblMessageNext));
            assertEquals(c[0].equals(day(0)) ? View.VISIBLE : View.GONE, activity.findViewById(R.id.lblToday).getVisibility());
        }
        // no draw not yet held is known
        myDatabase.concorsoCLEAR();
        myDatabase.concorsoSAVE(drawn);
        fragment.updateListView();
        assertEquals("Errore", text(activity.findViewById(R.id.main), R.id.lblMessageNext));
    }

    @Test
    public void wrongKeyStoresNoDrawsAndShowsTheServerMessage() throws Exception {
        // Stored before the download, to show that a failed key leaves none of them behind.
        database.concorsoRecord old = new database.concorsoRecord();
        old.dataConcorso = day(-7);
        old.n = new int[]{1, 2, 3, 4, 5, 6};
        new database(context).concorsoSAVE(old);
        // an earlier download always brings the next draw too: the screen needs it
        database.concorsoRecord oldNext = new database.concorsoRecord();
        oldNext.dataConcorso = day(1);
        oldNext.orario = "20:00";
        oldNext.n = new int[]{-1, -1, -1, -1, -1, -1};
        new database(context).concorsoSAVE(oldNext);
        // The server's key differs from the one the app sends, so it refuses the download.
        startServer("ANOTHER_KEY", held(1200, day(0), "3 19 27 44 70 85 12 61"));

        mainActivity activity = start();

        // Zero draws: the stored old ones were cleared as well, and the list gives way to the
        // server's message.
        assertEquals(0, new database(context).getConcorsoCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblError).getVisibility());
        assertEquals("Chiave del server non valida", text(activity.findViewById(R.id.main), R.id.lblError));
        assertEquals(View.GONE, activity.findViewById(R.id.listaConcorsi).getVisibility());
    }

    @Test
    public void backupServerAnswersWhenTheFirstDoesNotInTime() throws Exception {
        String backup = startServer("YOUR_SERVER_KEY", held(1200, day(0), "3 19 27 44 70 85 12 61"), next(1201, day(2)));
        // accepts connections and never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            pointAppAt("http://localhost:" + silent.getLocalPort(), backup);
            start();
        }
        // Two draws from the backup: 1200, held, and 1201, not yet held.
        assertEquals(2, new database(context).getConcorsoCount());
    }

    @Test
    public void version1DatabaseIsUpgradedKeepingCombinazioni() {
        // Builds a version 1 file by hand: concorsi with fewer columns, one combination 10 20 30
        // 40 50 60 with superstar 9, and no notifications table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database_superenalotto"), null);
        db.execSQL("CREATE TABLE concorsi (idConcorso INTEGER PRIMARY KEY AUTOINCREMENT, numeroConcorso INTEGER, dataConcorso DATE)");
        db.execSQL("INSERT INTO concorsi (numeroConcorso, dataConcorso) VALUES (1, '2020-01-01')");
        db.execSQL("CREATE TABLE combinazioni (idCombinazione INTEGER PRIMARY KEY AUTOINCREMENT, n1 INTEGER, n2 INTEGER, n3 INTEGER, n4 INTEGER, n5 INTEGER, n6 INTEGER, superstar INTEGER)");
        ContentValues combinazione = new ContentValues();
        for (int i = 1; i <= 6; i++) combinazione.put("n" + i, i * 10);
        combinazione.put("superstar", 9);
        db.insert("combinazioni", null, combinazione);
        db.setVersion(1);
        db.close();

        database myDatabase = new database(context);
        // Opening through the helper upgrades to version 3; the combination and its superstar
        // survive, while the old draws are dropped.
        assertEquals(3, myDatabase.getReadableDatabase().getVersion());
        assertEquals(60, myDatabase.getCombinazioneRecord(1).n[5]);
        assertEquals(9, myDatabase.getCombinazioneRecord(1).superstar);
        assertEquals(0, myDatabase.getConcorsoCount());
        // A notification expiring tomorrow can be saved and listed, so the upgrade created its
        // table.
        myDatabase.notificationSAVE(1, day(1), "ok");
        assertEquals(1, myDatabase.getNotificationsAdapter().getCount());
    }
}
