/*
 * Starts mainActivity offline on Robolectric and checks that both lists are attached to the
 * window. It also checks that the combinations list holds only its add row and that the settings
 * menu item opens SettingsActivity.
 */
package elrotia.superenalottoultimaestrazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class mainActivityTest extends AppTest {

    @Test
    public void startShowsBothListsAndTheSettingsMenu() {
        // Starting offline keeps the check to what the screen builds without a download.
        setOnline(false);
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();

        ListView concorsi = activity.findViewById(R.id.listaConcorsi);
        ListView combinazioni = activity.findViewById(R.id.listaCombinazioni);
        assertTrue(concorsi.isAttachedToWindow() && combinazioni.isAttachedToWindow());
        // the combinations list always holds the add row
        assertEquals(1, combinazioni.getAdapter().getCount());

        // RoboMenu lets the test create the options menu and select the settings item with no
        // toolbar. The started intent's component then names the activity that was opened.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_item_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
