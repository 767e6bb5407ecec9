/*
 * Exercises, under Robolectric, the menu that opens when a row of MainActivity's list is tapped,
 * and what each of its choices does. Each test writes note lines into the app's files through
 * NoteFiles, builds the list, and picks a menu item by position through choose. It then checks the
 * dialog shown, the intents started, the toast, the clipboard or the rewritten files. Before each
 * test the default zone becomes UTC and one Calendar, now, is read; every note line is dated from
 * it, so the test's dates and the app's day counts agree. The captured zone and locale are put
 * back after each test.
 */
package dorsalia.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note menu opened by a tap on a row of the main list, each choice run from there. */
@RunWith(RobolectricTestRunner.class)
public class NoteMenuJobsTest {

    /**
     * Positions of the note menu's items as clickOnItem takes them: 0 gives the day count, 1 edit,
     * 2 repeat, 3 copy and 4 delete, as the tests below bear out.
     */
    private static final int DAYS = 0, EDIT = 1, REPEAT = 2, COPY = 3, DELETE = 4;
    /**
     * Read when JUnit builds the instance for a test, before fixZone runs, so restoreZone has the
     * machine's own defaults to put back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    // One clock read for every note of a test, so all dates agree with each other.
    private Calendar now;

    @Before
    public void fixZone() {
        // Day counts divide by 24 h: keep them free of daylight-saving shifts on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Read after the switch, so its fields are in UTC; a test that changes the zone again must
        // read it anew before building notes.
        now = Calendar.getInstance();
    }

    @After
    public void restoreZone() {
        // These are JVM-wide defaults and the tests set a German locale and a custom
        // daylight-saving zone, so without this they would leak into later tests.
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** A nota.txt line for a note `days` from today at h:m. */
    private String note(int days, String text, int h, int m, String repeat) {
        // Cloned so that now stays fixed for the other notes of the same test; add rolls over
        // month and year ends, so 30 January plus 2 days gives 1 February.
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, hence the +1; nothing is zero-padded, so a note at 9:05 is
        // written with <<o>>9<<m>>5.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR)
                + ">><<" + text + "<<o>>" + h + "<<m>>" + m + "<<r>>" + repeat;
    }

    /** Stores the notes in both note files (no welcome dialog) and starts the main list. */
    private static MainActivity list(String... lines) throws Exception {
        // The trailing newline makes every line, the last included, end in \n, which is the form
        // the file assertions below expect.
        String all = String.join("\n", lines) + "\n";
        // The same lines go into both files; after an edit the tests expect nota.txt to hold the
        // edited line last and ordina_nota.txt to hold the notes in date order.
        write("selezione_data/nota.txt", all);
        write("selezione_data/ordina_nota.txt", all);
        write("avviso_info/testo_info.txt", "1");
        // setup runs create, start and resume; idling the main looper runs posted work so the list
        // is filled before a row is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Taps a row, picks a menu choice and returns the dialog shown last. */
    private static AlertDialog choose(MainActivity main, int row, int choice) {
        ListView listView = main.findViewById(R.id.list_view);
        // Runs the list's item-click listener for that row, which is expected to show the note
        // menu as the latest dialog.
        shadowOf(listView).performItemClick(row);
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(choice);
        shadowOf(getMainLooper()).idle();
        // Every choice must close the menu; when a choice opens nothing, getLatestDialog still
        // returns this closed menu, which the German-locale test relies on.
        assertFalse(menu.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // getButton only works on a dialog already shown; the idle runs whatever the button's
        // listener posts.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The next started intent for that screen, or null. */
    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes each intent from the queue, so intents for other screens
        // that are passed over are lost, and a second call for the same screen returns null.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        // Follows the first child of each ViewGroup down to a TextView; a first child that is
        // neither would throw ClassCastException.
        return text(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void daysToTheDateCountsDaysShowsTodayOrPast() throws Exception {
        // One note two days ahead, one today at 23:59 and one three days back.
        MainActivity main = list(note(2, "trip", 9, 0, "no"), note(0, "call", 23, 59, "no"), note(-3, "gone", 8, 0, "no"));
        ListView listView = main.findViewById(R.id.list_view);
        // Indexed by row, so the list must show trip, call and gone in the order they were
        // written; each expected text is followed by that row's own list text.
        String[] expected = {"\n- 2 days\n\n", "\nToday\n\n", "\nThis date is past\n\n"};
        for (int row = 0; row < 3; row++) {
            AlertDialog shown = choose(main, row, DAYS);
            assertEquals(expected[row] + listView.getItemAtPosition(row), text(shadowOf(shown).getView()));
        }
    }

    @Test
    public void daysToTheDateCountWholeDaysAcrossADaylightSavingChange() throws Exception {
        // Summer time starts in ten days here, so the span to the eleventh day is an hour short.
        Calendar start = (Calendar) now.clone(), end = (Calendar) now.clone();
        start.add(Calendar.DAY_OF_MONTH, 10);
        end.add(Calendar.DAY_OF_MONTH, 100);
        // Offset 0 with a start and an end rule on exact days (day-of-week 0) at 01:00, so the
        // clock gains an hour ten days from now and loses it a hundred days from now.
        TimeZone.setDefault(new SimpleTimeZone(0, "DST", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 3600000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
        // Re-read in the new zone so that note() dates the note against it.
        now = Calendar.getInstance();
        MainActivity main = list(note(11, "trip", 9, 0, "no"));
        // The span to day 11 is 11 × 24 h less one hour, so truncating it by 24 h would give 10;
        // the test expects 11.
        assertTrue(text(shadowOf(choose(main, 0, DAYS)).getView()).startsWith("\n- 11 days\n"));
    }

    @Test
    public void aDateInAnotherLanguageShowsNoCountAndEditOpensAtToday() throws Exception {
        MainActivity main = list(note(2, "trip", 9, 0, "no"));
        // Set after the list is built; with it the day count shows no dialog, so choose returns
        // the closed menu.
        Locale.setDefault(Locale.GERMANY);
        assertFalse(choose(main, 0, DAYS).isShowing());
        choose(main, 0, EDIT);
        ModificaActivity modifica = Robolectric.buildActivity(ModificaActivity.class, started(main, ModificaActivity.class)).setup().get();
        DatePicker datePicker = modifica.findViewById(R.id.seleziona_data_nota);
        // The editor opens at today's day instead of the note's; only the day of month is
        // compared.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());
    }

    @Test
    public void editWritesTheNewTimeAndRemovesTheOldNoteFromBothFiles() throws Exception {
        String old = note(2, "dentist", 9, 5, "Every day");
        // A repeat entry is the note line plus <<a>> and a number; after the edit this file is
        // expected to be empty.
        write("scelta_ripeti/nota_ripeti.txt", old + "<<a>>1\n");
        MainActivity main = list(old, note(3, "gym", 18, 0, "no"));
        choose(main, 0, EDIT);
        // The edit choice finishes the list and starts ModificaActivity; that intent is replayed
        // here into a real activity.
        assertTrue(main.isFinishing());
        Intent edit = started(main, ModificaActivity.class);
        ModificaActivity modifica = Robolectric.buildActivity(ModificaActivity.class, edit).setup().get();
        EditText textView = modifica.findViewById(R.id.text_riga_scrivi);
        DatePicker datePicker = modifica.findViewById(R.id.seleziona_data_nota);
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals("dentist", textView.getText().toString());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());
        assertEquals(day.get(Calendar.MONTH), datePicker.getMonth());

        textView.setText("doctor");
        // Tapping the pin image opens a confirmation; its positive button opens a TimePickerDialog
        // preset to the note's 9:05.
        modifica.findViewById(R.id.seleziona_immagine_puntina).performClick();
        shadowOf(getMainLooper()).idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(9, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());
        picker.updateTime(11, 30);
        click(picker, BUTTON_POSITIVE);

        String edited = note(2, "doctor", 11, 30, "Every day");
        // The untouched gym line stays first in nota.txt and the edited note is appended, keeping
        // its Every day repeat; in ordina_nota.txt the note for day 2 comes before gym on day 3.
        assertEquals(note(3, "gym", 18, 0, "no") + "\n" + edited + "\n", read("selezione_data/nota.txt"));
        assertEquals(edited + "\n" + note(3, "gym", 18, 0, "no") + "\n", read("selezione_data/ordina_nota.txt"));
        assertEquals("", read("scelta_ripeti/nota_ripeti.txt"));
        // AllarmeActivity reschedules and hands back to the list, which shows the edited note.
        Intent alarm = started(modifica, AllarmeActivity.class);
        // The extra carries main, and AllarmeActivity is then expected to start MainActivity.
        assertEquals("main", alarm.getStringExtra("stringa_main"));
        Activity allarme = Robolectric.buildActivity(AllarmeActivity.class, alarm).setup().get();
        MainActivity back = Robolectric.buildActivity(MainActivity.class, started(allarme, MainActivity.class)).setup().get();
        ListView listView = back.findViewById(R.id.list_view);
        // A list item ends with the note text and its repeat label, each on its own line.
        assertTrue(listView.getItemAtPosition(0).toString().endsWith("\ndoctor\nEvery day"));
    }

    @Test
    public void editUnchangedGoesBackToTheListAndBackKeyToo() throws Exception {
        String line = note(2, "dentist", 9, 5, "no");
        MainActivity main = list(line);
        choose(main, 0, EDIT);
        Intent edit = started(main, ModificaActivity.class);
        ModificaActivity modifica = Robolectric.buildActivity(ModificaActivity.class, edit).setup().get();
        modifica.findViewById(R.id.seleziona_immagine_puntina).performClick();
        shadowOf(getMainLooper()).idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        click((TimePickerDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        // Confirming the same text and time leaves nota.txt as it was, and the editor still
        // finishes back to the list.
        assertEquals(line + "\n", read("selezione_data/nota.txt"));
        assertTrue(modifica.isFinishing());
        assertNotNull(started(modifica, MainActivity.class));

        // The same intent builds a second editor; back key down then up must also finish it and
        // start MainActivity.
        ModificaActivity again = Robolectric.buildActivity(ModificaActivity.class, edit).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertNotNull(started(again, MainActivity.class));
    }

    @Test
    public void repeatChoiceSetsTheLabel() throws Exception {
        MainActivity main = list(note(2, "trip", 9, 0, "no"), note(3, "gym", 18, 0, "no"));
        AlertDialog repeats = choose(main, 0, REPEAT);
        // Fourteen labels; position 1, Every day, is the one picked below.
        assertEquals("[No repeat, Every day, Every Monday, Every Tuesday, Every Wednesday, Every Thursday, Every Friday, "
                + "Every Saturday, Every Sunday, Weekends, Every week, Working days, Every month, Every year]",
                Arrays.toString(shadowOf(repeats).getItems()));
        shadowOf(repeats).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        // The trip line is rewritten with the new label and moves after gym.
        assertEquals(note(3, "gym", 18, 0, "no") + "\n" + note(2, "trip", 9, 0, "Every day") + "\n",
                read("selezione_data/nota.txt"));
        assertTrue(main.isFinishing());
        // The list finishes and hands over to AllarmeActivity with the main extra, as an edit
        // does.
        assertEquals("main", started(main, AllarmeActivity.class).getStringExtra("stringa_main"));
    }

    @Test
    public void repeatRefusedForPastTimeAndSameRepeatChangesNothing() throws Exception {
        // A note dated yesterday and a future one that already repeats every day; split back into
        // lines for list().
        String all = note(-1, "gone", 9, 0, "no") + "\n" + note(2, "trip", 9, 0, "Every day") + "\n";
        MainActivity main = list(all.trim().split("\n"));
        shadowOf(choose(main, 0, REPEAT)).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        // A repeat for a past note is refused with the data_past_menu toast.
        assertEquals(main.getString(R.string.data_past_menu), ShadowToast.getTextOfLatestToast());
        // Cleared so that the null check below only sees toasts from the second pick.
        ShadowToast.reset();
        shadowOf(choose(main, 1, REPEAT)).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        // Picking the repeat a note already has shows no toast, changes no file and keeps the list
        // open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(all, read("selezione_data/nota.txt"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void deleteRepeatAndEditKeepALineThatCannotBeRead() throws Exception {
        String trip = note(2, "trip", 9, 0, "no");
        write("scelta_ripeti/nota_ripeti.txt", "garbage\n");
        MainActivity main = list(trip);
        // list() writes nota.txt itself, so the unreadable line is added afterwards; the list then
        // shows only trip while the file holds both lines.
        write("selezione_data/nota.txt", trip + "\ngarbage\n");
        click(choose(main, 0, DELETE), BUTTON_POSITIVE);
        // Deleting trip keeps the unreadable line in nota.txt, and the repeat file, which list()
        // never writes, keeps its own.
        assertEquals("garbage\n", read("selezione_data/nota.txt"));
        assertEquals("garbage\n", read("scelta_ripeti/nota_ripeti.txt"));

        main = list(trip);
        write("selezione_data/nota.txt", trip + "\ngarbage\n");
        shadowOf(choose(main, 0, REPEAT)).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        // The unreadable line stays first and the changed note is appended after it.
        assertEquals("garbage\n" + note(2, "trip", 9, 0, "Every day") + "\n", read("selezione_data/nota.txt"));
        assertEquals("garbage\n", read("scelta_ripeti/nota_ripeti.txt"));

        main = list(trip);
        write("selezione_data/nota.txt", trip + "\ngarbage\n");
        choose(main, 0, EDIT);
        ModificaActivity modifica = Robolectric.buildActivity(ModificaActivity.class, started(main, ModificaActivity.class)).setup().get();
        ((EditText) modifica.findViewById(R.id.text_riga_scrivi)).setText("tour");
        modifica.findViewById(R.id.seleziona_immagine_puntina).performClick();
        shadowOf(getMainLooper()).idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        click((TimePickerDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        // The edit keeps the unreadable line too and appends the renamed note.
        assertEquals("garbage\n" + note(2, "tour", 9, 0, "no") + "\n", read("selezione_data/nota.txt"));
        assertEquals("garbage\n", read("scelta_ripeti/nota_ripeti.txt"));
    }

    @Test
    public void copyPutsTheNoteOnTheClipboard() throws Exception {
        MainActivity main = list(note(2, "trip", 9, 0, "no"));
        choose(main, 0, COPY);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        ListView listView = main.findViewById(R.id.list_view);
        // The clipboard's first item is the row's full list text.
        assertEquals(listView.getItemAtPosition(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Note copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteCancelKeepsTheNoteAndOkRemovesItFromBothFiles() throws Exception {
        String trip = note(2, "trip", 9, 0, "Every day"), gym = note(3, "gym", 18, 0, "no");
        // Repeat entries for trip and for a gym line labelled Every day, numbered 1 and 2, while
        // gym in the note files says no.
        write("scelta_ripeti/nota_ripeti.txt", trip + "<<a>>1\n" + note(3, "gym", 18, 0, "Every day") + "<<a>>2\n");
        MainActivity main = list(trip, gym);
        // Cancel leaves both notes in place.
        click(choose(main, 0, DELETE), BUTTON_NEGATIVE);
        assertEquals(trip + "\n" + gym + "\n", read("selezione_data/nota.txt"));

        AlertDialog confirm = choose(main, 0, DELETE);
        ListView listView = main.findViewById(R.id.list_view);
        // The confirmation shows a newline, the row's text, a blank line and the question.
        assertEquals("\n" + listView.getItemAtPosition(0) + "\n\nDelete this note?", text(shadowOf(confirm).getView()));
        click(confirm, BUTTON_POSITIVE);
        assertEquals(gym + "\n", read("selezione_data/nota.txt"));
        assertEquals(gym + "\n", read("selezione_data/ordina_nota.txt"));
        // Only the deleted note's repeat entry goes; entry 2 stays.
        assertEquals(note(3, "gym", 18, 0, "Every day") + "<<a>>2\n", read("scelta_ripeti/nota_ripeti.txt"));
        assertTrue(main.isFinishing());
    }
}
