/*
 * Checks the delete screen as reached from the main screen's delete button, against four notes
 * dated two days ahead in the note files. Each test seeds the files in notes(), opens
 * MainActivity, clicks its delete button and builds the CancellaActivity it started. It then
 * clicks rows or buttons and confirms the alert with ok(). Last, it compares file contents, widget
 * text and the activities started next. open() and started() each drain the started-activity
 * queue, so every check sees only starts made since the last drain.
 */
package dorsalia.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The delete screen, opened from Main's delete button. */
@RunWith(RobolectricTestRunner.class)
public class DeleteScreenJobsTest {

    /**
     * Whole file lines for the four seeded notes, rebuilt in notes() for each test so expected
     * file contents can be built by concatenation.
     */
    private String gym, tea, dentist, run;

    /** The activities started since the last call. */
    private static Set<String> started(Activity a) {
        // A set, so neither the order nor repeats of starts are checked.
        Set<String> names = new HashSet<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static Set<String> names(Class<?>... classes) {
        Set<String> names = new HashSet<>();
        for (Class<?> c : classes) names.add(c.getName());
        return names;
    }

    /** Starts the CancellaActivity that {@code from} started, leaving no other started intent. */
    private static CancellaActivity open(Activity from) {
        Intent found = null;
        // Drains the whole queue; if several CancellaActivity intents were started, the last one
        // wins.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(CancellaActivity.class.getName())) found = i;
        }
        return Robolectric.buildActivity(CancellaActivity.class, found).setup().get();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test reads any file.
        shadowOf(getMainLooper()).idle();
    }

    @Before
    public void notes() throws Exception {
        Calendar c = Calendar.getInstance();
        // Two days ahead, so no seeded note lies in the past.
        c.add(Calendar.DAY_OF_MONTH, 2);
        // Calendar.MONTH counts from zero, hence the +1; the date is written M/d/yyyy with no
        // padding.
        String day = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
        gym = day + ">><<gym<<o>>18<<m>>30<<r>>no\n";
        tea = day + ">><<tea<<o>>12<<m>>0<<r>>no\n";
        dentist = day + ">><<dentist<<o>>9<<m>>5<<r>>no\n";
        run = day + ">><<run<<o>>7<<m>>0<<r>>Every day\n";
        write("selezione_data/nota.txt", gym + tea + dentist + run);
        // The ordered file holds the same notes by time: run 7:00, dentist 9:05, tea 12:00, gym
        // 18:30. The list shows them in this order.
        write("selezione_data/ordina_nota.txt", run + dentist + tea + gym);
        // Only the repeating note goes to the repeat file, with "<<a>>" and the day's epoch
        // milliseconds added before its newline.
        write("scelta_ripeti/nota_ripeti.txt", run.replace("\n", "<<a>>" + c.getTimeInMillis() + "\n"));
    }

    private CancellaActivity fromMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.b3).performClick();
        return open(main);
    }

    @Test
    public void deleteButtonListsNotesInTextColourRows() throws Exception {
        write("colore_testo/imp_col_text.txt", "1");
        CancellaActivity act = fromMain();
        ListView list = act.findViewById(R.id.idDati);
        assertEquals(4, list.getCount());
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertTrue(list.getItemAtPosition(0).toString().endsWith("\nrun\nEvery day"));
        // Text colour setting "1" turns rows blue; row 0 is run, the first in time order, and its
        // repeat is shown after its text.
        assertEquals(0xff0000ff, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals("Delete all", ((Button) act.findViewById(R.id.buttonS)).getText().toString());
        Button selected = act.findViewById(R.id.buttonSC);
        // Nothing is checked at first, so the count reads 0 and the button is disabled.
        assertEquals("Delete selected (0)", selected.getText().toString());
        assertFalse(selected.isEnabled());
    }

    @Test
    public void checkingRowsCountsAndUncheckingToZeroDisables() {
        CancellaActivity act = fromMain();
        ListView list = act.findViewById(R.id.idDati);
        Button selected = act.findViewById(R.id.buttonSC);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("Delete selected (2)", selected.getText().toString());
        assertTrue(selected.isEnabled());
        // A second click on a row unchecks it, bringing the count back down.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("Delete selected (0)", selected.getText().toString());
        assertFalse(selected.isEnabled());
    }

    @Test
    public void deleteSelectedRemovesFromBothListsResortsRefreshesWidgetAndReopens() throws Exception {
        CancellaActivity act = fromMain();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(act));
        int widget = widgets.createWidget(WidgetDateProvider.class, R.layout.widget_date);
        ListView list = act.findViewById(R.id.idDati);
        // Rows 0 and 1 are run and dentist, the two earliest; the confirm message lists them with
        // a blank line between.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        act.findViewById(R.id.buttonSC).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.contains(list.getItemAtPosition(0) + "\n\n" + list.getItemAtPosition(1)));
        ok();
        // gym and tea remain. nota.txt keeps its stored order, while ordina_nota.txt is re-sorted
        // to tea (12:00) then gym (18:30). Both repeat files are emptied, since run was the only
        // repeating note.
        assertEquals(gym + tea, read("selezione_data/nota.txt"));
        assertEquals(tea + gym, read("selezione_data/ordina_nota.txt"));
        assertEquals("", read("scelta_ripeti/nota_ripeti.txt"));
        assertEquals("", read("scelta_ripeti/ordina_nota_ripeti.txt"));
        TextView shown = widgets.getViewFor(widget).findViewById(R.id.widget_text);
        // The widget is refreshed, and its text now ends with tea, the earliest note left.
        assertTrue(shown.getText().toString().endsWith("\ntea"));
        // The screen reopens itself and finishes.
        assertEquals(names(CancellaActivity.class), started(act));
        assertTrue(act.isFinishing());
    }

    @Test
    public void deleteSelectedKeepsALineThatCannotBeRead() throws Exception {
        String repeat = read("scelta_ripeti/nota_ripeti.txt");
        // An unreadable line sits in nota.txt and in the repeat file but not in the ordered file,
        // so row 0 is tea.
        write("selezione_data/nota.txt", gym + "garbage\n" + tea);
        write("selezione_data/ordina_nota.txt", tea + gym);
        write("scelta_ripeti/nota_ripeti.txt", "garbage\n" + repeat);
        CancellaActivity act = fromMain();
        ListView list = act.findViewById(R.id.idDati);
        assertTrue(list.getItemAtPosition(0).toString().endsWith("\ntea"));
        list.performItemClick(null, 0, 0);
        act.findViewById(R.id.buttonSC).performClick();
        ok();
        // After tea is deleted, the unreadable line is kept in nota.txt and appears after gym in
        // the rebuilt ordered file. The repeat file is left as it was.
        assertEquals(gym + "garbage\n", read("selezione_data/nota.txt"));
        assertEquals(gym + "garbage\n", read("selezione_data/ordina_nota.txt"));
        assertEquals("garbage\n" + repeat, read("scelta_ripeti/nota_ripeti.txt"));
    }

    @Test
    public void deleteAllEmptiesEveryFileThenScreenRunsBothSchedulersAndCloses() throws Exception {
        // A non-empty ordered repeat file shows that delete all empties it too.
        write("scelta_ripeti/ordina_nota_ripeti.txt", "x\n");
        CancellaActivity act = fromMain();
        act.findViewById(R.id.buttonS).performClick();
        assertEquals("Delete all", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        for (String f : new String[]{"selezione_data/nota.txt", "selezione_data/ordina_nota.txt", "scelta_ripeti/nota_ripeti.txt", "scelta_ripeti/ordina_nota_ripeti.txt"}) {
            assertEquals(f, "", read(f));
        }
        // The reopened screen finds no notes, so it finishes and starts both AllarmeActivity and
        // AllarmeRipetiActivity.
        CancellaActivity empty = open(act);
        assertTrue(empty.isFinishing());
        assertEquals(names(AllarmeActivity.class, AllarmeRipetiActivity.class), started(empty));
    }

    @Test
    public void backReturnsToMain() {
        CancellaActivity act = fromMain();
        // Back starts MainActivity as well as finishing the delete screen.
        act.onBackPressed();
        assertEquals(names(MainActivity.class), started(act));
        assertTrue(act.isFinishing());
    }
}
