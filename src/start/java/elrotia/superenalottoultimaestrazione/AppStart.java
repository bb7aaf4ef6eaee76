package elrotia.superenalottoultimaestrazione;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import drawsserver.DrawsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start on these machines, where Robolectric is the app's host: it points the app at the
 * replacement draws server, the one given with -Dserver=http://localhost:PORT or else one started
 * here with stubs/server/sample-data.txt, launches mainActivity as Android does, waits for its
 * first download and prints what the main screen shows. It shares the tests' helpers (AppTest).
 *
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("server");
        if (server == null) {
            drawsServer = DrawsServer.start(0, "YOUR_SERVER_KEY", Paths.get("stubs/server/sample-data.txt"));
            server = "http://localhost:" + drawsServer.getAddress().getPort();
        }
        pointAppAt(server, server);
        mainActivity activity = download(() -> Robolectric.buildActivity(mainActivity.class).setup().get());

        System.out.println("=== " + activity.getTitle() + " (server " + server + ") ===");
        print(activity.findViewById(R.id.main));
        System.out.println("menu: " + activity.getString(R.string.settings));
    }

    /** Each shown text on its own line, each list row on one line. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder("  |");
                texts(adapter.getView(i, null, (ViewGroup) view), row);
                System.out.println(row);
            }
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) row.append(' ').append(((TextView) view).getText()).append(" |");
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), row);
    }
}
