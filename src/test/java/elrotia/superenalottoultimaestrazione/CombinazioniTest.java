/*
 * Drives the combinations screens in Robolectric with the network off, so mainActivity never
 * downloads and each test sees only the rows it saved itself. Tests click rows of mainActivity's
 * combinations list and use the intent that click started to build CombinazioniEditActivity or
 * ConcorsiCheckActivity. They then type numbers, pick menu items and answer dialogs. backToMain
 * pauses and resumes mainActivity so its onResume reloads both lists before rows are read. Results
 * are checked through the list rows and through the database helper directly.
 */
package elrotia.superenalottoultimaestrazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CombinazioniTest extends AppTest {

    /**
     * Same order as the arguments to type: numbers[i] goes into NUMBERS[i], so the sixth string
     * fills txtN6.
     */
    private static final int[] NUMBERS = {R.id.txtN1, R.id.txtN2, R.id.txtN3, R.id.txtN4, R.id.txtN5, R.id.txtN6};

    private database myDatabase;
    private ActivityController<mainActivity> main;
    private ListView combinazioni;

    @Before
    public void startMain() {
        // Must come before the activity is built: onCreate reads the network once and downloads
        // only when connected.
        setOnline(false);
        myDatabase = new database(context);
        main = Robolectric.buildActivity(mainActivity.class).setup();
        combinazioni = main.get().findViewById(R.id.listaCombinazioni);
    }

    /** The activity that a click in mainActivity opened. */
    private <T extends Activity> T opened(Class<T> activityClass) {
        // Pops the intent the last click recorded; building the activity from that same intent
        // carries extras such as ID into the editor.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private void type(CombinazioniEditActivity edit, String... numbers) {
        for (int i = 0; i < 6; i++) ((EditText) edit.findViewById(NUMBERS[i])).setText(numbers[i]);
    }

    /**
     * The editor inflates its own items into a fresh RoboMenu so findItem returns real ones;
     * android.R.id.home is passed as a bare RoboMenuItem instead of being looked up there.
     */
    private void menu(CombinazioniEditActivity edit, int id) {
        RoboMenu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        edit.onOptionsItemSelected(id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id));
    }

    /**
     * Idling the main looper lets the work the button posts, such as saving, deleting or
     * finishing, run before the next assertion.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void backToMain() {
        // Pause then resume runs mainActivity.onResume, which refreshes the draws list and
        // rebuilds the combinations list from the database.
        main.pause().resume();
    }

    @Test
    public void addRowOpensTheEditorAndTheSavedCombinazioneIsListedSorted() {
        // With nothing saved the list still has one row, the add row.
        assertEquals(1, combinazioni.getAdapter().getCount());
        row(combinazioni, 0).findViewById(R.id.layoutAdd).performClick();
        CombinazioniEditActivity edit = opened(CombinazioniEditActivity.class);
        // No extras means no ID, so the editor starts a new combination.
        assertNull(edit.getIntent().getExtras());

        // Typed unsorted as 45 3 90 12 7 60; the saved row shows them sorted as 3 7 12 45 60 90,
        // so lblN1 is 3, lblN2 is 7 and lblN6 is 90.
        type(edit, "45", "3", "90", "12", "7", "60");
        ((SwitchCompat) edit.findViewById(R.id.swSuperstar)).setChecked(true);
        ((EditText) edit.findViewById(R.id.txtSuperstar)).setText("8");
        menu(edit, R.id.menu_item_save);
        assertTrue(edit.isFinishing());

        backToMain();
        // Two rows: the saved combination first, then the add row.
        assertEquals(2, combinazioni.getAdapter().getCount());
        View saved = row(combinazioni, 0);
        assertEquals("3", text(saved, R.id.lblN1));
        assertEquals("7", text(saved, R.id.lblN2));
        assertEquals("90", text(saved, R.id.lblN6));
        assertEquals("8", text(saved, R.id.lblSuperstar));
    }

    @Test
    public void wrongNumbersShowTheirMessageAndSaveNothing() {
        CombinazioniEditActivity edit = Robolectric.buildActivity(CombinazioniEditActivity.class).setup().get();
        // Each case changes only the sixth number: 95 is outside 1 to 90, an empty field is not a
        // number, and 5 repeats the fifth; the toast must match word for word.
        String[][] cases = {
                {"95", "Il numero 95 non è valido: inserisci un numero da 1 a 90"},
                {"", "Il valore \"\" non è un numero"},
                {"5", "La combinazione contiene numeri ripetuti"}};
        for (String[] c : cases) {
            type(edit, "1", "2", "3", "4", "5", c[0]);
            menu(edit, R.id.menu_item_save);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        // Still one row after all three attempts, the same count as with nothing saved, so no
        // failed save stored anything.
        assertEquals(1, myDatabase.getCombinazioneAdapter(new database.concorsoRecord()).getCount());
    }

    @Test
    public void randomFillsSixDifferentNumbersFrom1To90() {
        CombinazioniEditActivity edit = Robolectric.buildActivity(CombinazioniEditActivity.class).setup().get();
        edit.findViewById(R.id.btRandom).performClick();
        Set<Integer> numbers = new HashSet<>();
        for (int id : NUMBERS) {
            int n = Integer.parseInt(((EditText) edit.findViewById(id)).getText().toString());
            assertTrue(n >= 1 && n <= 90);
            numbers.add(n);
        }
        // A set of six proves the six numbers are all different; the superstar field stays
        // invisible because its switch was never turned on.
        assertEquals(6, numbers.size());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.txtSuperstar).getVisibility());
    }

    @Test
    public void leavingWithChangesAsksAndOkSaves() {
        CombinazioniEditActivity edit = Robolectric.buildActivity(CombinazioniEditActivity.class).setup().get();
        type(edit, "1", "2", "3", "4", "5", "6");
        // Home with typed numbers must not finish yet: it asks first.
        menu(edit, android.R.id.home);
        assertFalse(edit.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // In a fresh table the first save gets id 1, and its sixth number is the 6 typed last.
        assertEquals(6, myDatabase.getCombinazioneRecord(1).n[5]);
    }

    @Test
    public void editLoadsTheRowSavesItAndDeleteAsksFirst() {
        database.combinazioneRecord record = new database.combinazioneRecord();
        record.n = new int[]{10, 20, 30, 40, 50, 60};
        myDatabase.combinazioneSAVE(record);
        // Saved straight into the database, so mainActivity must resume before the row is listed.
        backToMain();

        row(combinazioni, 0).findViewById(R.id.layout).performClick();
        CombinazioniEditActivity edit = opened(CombinazioniEditActivity.class);
        // Row clicks pass the combination's id as ID; in edit mode the random button is hidden.
        assertEquals(1, edit.getIntent().getIntExtra("ID", 0));
        assertEquals("10", ((EditText) edit.findViewById(R.id.txtN1)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.btRandom).getVisibility());
        ((EditText) edit.findViewById(R.id.txtN1)).setText("11");
        menu(edit, R.id.menu_item_save);
        backToMain();
        // Still two rows, so the save replaced the edited combination instead of adding one.
        assertEquals(2, combinazioni.getAdapter().getCount());
        assertEquals("11", text(row(combinazioni, 0), R.id.lblN1));

        row(combinazioni, 0).findViewById(R.id.layout).performClick();
        edit = opened(CombinazioniEditActivity.class);
        ((SwitchCompat) edit.findViewById(R.id.swSuperstar)).setChecked(true);
        ((EditText) edit.findViewById(R.id.txtSuperstar)).setText("8");
        menu(edit, android.R.id.home);
        // Only the superstar changed, and leaving still asks; the positive answer stores 8.
        assertFalse("a superstar change alone asks too", edit.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, myDatabase.getCombinazioneRecord(1).superstar);

        row(combinazioni, 0).findViewById(R.id.layout).performClick();
        edit = opened(CombinazioniEditActivity.class);
        menu(edit, R.id.menu_item_delete);
        // Delete asks too: the negative answer keeps the editor open and the row, whose id is
        // still 1.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(1, myDatabase.getCombinazioneRecord(1).idCombinazione);
        menu(edit, R.id.menu_item_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        backToMain();
        // After the positive answer only the add row is left.
        assertEquals(1, combinazioni.getAdapter().getCount());
    }

    /**
     * The qualifiers give the screen a real size so the check screen's list is laid out with a
     * height above zero.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void drawnRowOpensTheCheckWithHitsSuperstarAndJolly() {
        // Draw 1200 was held yesterday; the record saved next, with -1 in every number, is the
        // draw not yet held.
        database.concorsoRecord drawn = new database.concorsoRecord();
        drawn.numeroConcorso = 1200;
        drawn.dataConcorso = day(-1);
        drawn.n = new int[]{3, 19, 27, 44, 70, 85};
        drawn.jolly = 12;
        drawn.superstar = 61;
        myDatabase.concorsoSAVE(drawn);
        database.concorsoRecord next = new database.concorsoRecord();
        next.dataConcorso = day(2);
        next.n = new int[]{-1, -1, -1, -1, -1, -1};
        myDatabase.concorsoSAVE(next);
        database.combinazioneRecord fivePlusJolly = new database.combinazioneRecord();
        // Sorted, this is 3 12 19 27 44 70: five hits (3 19 27 44 70), plus 12, which is the
        // jolly, and superstar 61, which matches.
        fivePlusJolly.n = new int[]{3, 12, 19, 27, 44, 70};
        fivePlusJolly.superstar = 61;
        myDatabase.combinazioneSAVE(fivePlusJolly);
        database.combinazioneRecord oneHit = new database.combinazioneRecord();
        // Only 3 is drawn, so just lblN3 is a hit.
        oneHit.n = new int[]{1, 2, 3, 4, 5, 6};
        myDatabase.combinazioneSAVE(oneHit);
        backToMain();

        ListView concorsi = main.get().findViewById(R.id.listaConcorsi);
        // Row 0 is draw 1200, the newest held draw; its title is the number, a slash and the first
        // four characters of its yyyy-MM-dd date.
        row(concorsi, 0).findViewById(R.id.layout).performClick();
        ConcorsiCheckActivity check = opened(ConcorsiCheckActivity.class);
        assertEquals("1200/" + day(-1).substring(0, 4), check.getSupportActionBar().getTitle());
        assertEquals("85", text(check.findViewById(R.id.main), R.id.lblN6));

        ListView list = check.findViewById(R.id.listaCombinazioni);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue("no room for the combinazioni", list.getHeight() > 0);
        View first = row(list, 0);
        GradientDrawable hit = (GradientDrawable) first.findViewById(R.id.lblN1).getBackground();
        // lblN1 holds 3, a hit, drawn with the 0xFFC62828 background and white text; lblN2 holds
        // 12, which is not among the six drawn numbers, so it has no background.
        assertEquals(0xFFC62828, hit.getColor().getDefaultColor());
        assertEquals(0xFFFFFFFF, ((TextView) first.findViewById(R.id.lblN1)).getCurrentTextColor());
        assertNull(first.findViewById(R.id.lblN2).getBackground());
        assertNotNull(first.findViewById(R.id.lblSuperstar).getBackground());
        // The jolly label shows because this combination contains 12; the second one does not, so
        // its label is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lblJolly).getVisibility());
        View second = row(list, 1);
        assertNotNull(second.findViewById(R.id.lblN3).getBackground());
        assertNull(second.findViewById(R.id.lblN4).getBackground());
        assertEquals(View.GONE, second.findViewById(R.id.lblJolly).getVisibility());

        // Built without an ID extra, the check screen finishes at once.
        assertTrue(Robolectric.buildActivity(ConcorsiCheckActivity.class).setup().get().isFinishing());
    }
}
