/*
 * Drives each control of the main screen through a MainActivity started under Robolectric, writing
 * note and settings files first to set up each case. Tests click views or dialog entries and idle
 * the main looper so posted work runs. They then check stored files, row text and colours,
 * dialogs, toasts and the intents the activity started. next() skips the AllarmeActivity starts to
 * reach the one a control opened. The last test feeds sample lines straight to the comparator that
 * orders the note files.
 */
package dorsalia.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the main screen, started from MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * One clock reading per test, so line() and the expected row text agree on the day even across
     * midnight.
     */
    private final Calendar now = Calendar.getInstance();

    /** "M/d/yyyy>><<text<<o>>9<<m>>5<<r>>repeat" for a day that many days from now. */
    private String line(int days, String text, String repeat) {
        // Cloned so repeated calls leave the shared now unchanged.
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        // For example, days 2, text "ahead" and repeat "no" give the date two days on followed by
        // >><<ahead<<o>>9<<m>>5<<r>>no; the time is always 9:05.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR)
                + ">><<" + text + "<<o>>9<<m>>5<<r>>" + repeat;
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next started activity past the AllarmeActivity that every start of the screen opens. */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Stops at null when the queue is empty, or at an intent with no component, such as the
        // exact alarm settings request.
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(AllarmeActivity.class.getName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static AlertDialog dialog(String title) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing matches, so a dismissed dialog with the same title is
            // skipped.
            if (d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    private static int rowColour(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.list_view);
        // The adapter builds a fresh row with no recycled view, so the colour can be read even for
        // rows not laid out.
        return ((TextView) list.getAdapter().getView(row, null, list)).getCurrentTextColor();
    }

    @Test
    public void listShowsRowsAndGreysPastNotesThatDoNotRepeat() throws Exception {
        write("colore_testo/imp_col_text.txt", "1");
        // Rows keep the file's order: a past one-off note, then a past daily note, then a note two
        // days ahead.
        write("selezione_data/ordina_nota.txt", line(-1, "past", "no") + "\n" + line(-1, "daily", "Every day")
                + "\n" + line(2, "ahead", "no") + "\n");
        MainActivity activity = start(null);
        ListView list = activity.findViewById(R.id.list_view);
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_MONTH, 2);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        // The expected row text is the full date, the time in the device's time format and the
        // note text, each on its own line. A repeating note adds its repeat after these.
        String when = DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime()) + "\n"
                + android.text.format.DateFormat.getTimeFormat(activity).format(c.getTime());
        assertEquals(3, list.getCount());
        assertEquals(when + "\nahead", list.getItemAtPosition(2));
        assertTrue(list.getItemAtPosition(1).toString().endsWith("\ndaily\nEvery day"));
        // Only the past note that does not repeat is greyed; the past daily note keeps the chosen
        // blue.
        assertEquals(Color.parseColor("#747A74"), rowColour(activity, 0));
        assertEquals(Color.BLUE, rowColour(activity, 1));
        assertEquals(Color.BLUE, rowColour(activity, 2));
    }

    @Test
    public void welcomeAndExactAlarmWarningUntilDismissedOrAllowed() throws Exception {
        MainActivity activity = start(null);
        AlertDialog warning = dialog(activity.getString(R.string.warning_text));
        // Allowing on the warning sends the exact alarm settings request for this package.
        warning.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent request = next(activity);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, request.getAction());
        assertEquals("package:dorsalia.alarm", request.getDataString());

        // Declining the welcome dialog stores "1". After that, and with exact alarms allowed, a
        // new start shows no dialog at all.
        dialog(activity.getString(R.string.hello)).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", read("avviso_info/testo_info.txt"));

        // Clears the record of shown dialogs, so the empty check sees only the next start.
        ShadowDialog.reset();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        start(null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void addAndSettingsButtonsOpenTheirScreens() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.imageButton).performClick();
        Intent add = next(activity);
        assertEquals(AggiungiActivity.class.getName(), add.getComponent().getClassName());
        // Building the target from the started intent shows that it opens from that intent.
        assertNotNull(Robolectric.buildActivity(AggiungiActivity.class, add).setup().get());

        // A fresh start keeps the first activity's started intents out of this check.
        activity = start(null);
        activity.findViewById(R.id.b4).performClick();
        Intent settings = next(activity);
        assertEquals(ImpostazActivity.class.getName(), settings.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(ImpostazActivity.class, settings).setup().get());
    }

    @Test
    public void deleteButtonToastsWithoutNotesAndOpensDeleteScreenWithNotes() throws Exception {
        MainActivity activity = start(null);
        activity.findViewById(R.id.b3).performClick();
        // With no notes the button shows a toast and opens no screen.
        assertEquals(activity.getString(R.string.alarms_not_hold), ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));

        write("selezione_data/ordina_nota.txt", line(2, "ahead", "no") + "\n");
        activity = start(null);
        activity.findViewById(R.id.b3).performClick();
        Intent delete = next(activity);
        assertEquals(CancellaActivity.class.getName(), delete.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(CancellaActivity.class, delete).setup().get());
    }

    @Test
    public void optionsRowStoresTextColourAndRestarts() throws Exception {
        write("selezione_data/ordina_nota.txt", line(2, "ahead", "no") + "\n");
        MainActivity activity = start(null);
        activity.findViewById(R.id.b2).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = options.getListView();
        // The options dialog has three rows; row 2 shows the minimize_notification text with a
        // left drawable.
        assertEquals(3, rows.getCount());
        TextView red = (TextView) rows.getAdapter().getView(2, null, rows);
        assertEquals(activity.getString(R.string.minimize_notification), red.getText().toString());
        assertNotNull(red.getCompoundDrawables()[0]);
        shadowOf(options).clickOnItem(2);
        shadowOf(getMainLooper()).idle();
        // Picking row 2 stores "2" as the text colour and restarts the screen, whose rows then
        // show red.
        assertEquals("2", read("colore_testo/imp_col_text.txt"));
        assertTrue(activity.isFinishing());
        Intent restart = next(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Color.RED, rowColour(start(restart), 0));
    }

    @Test
    public void themeButtonCyclesAndNextStartAppliesIt() throws Exception {
        // Starting from 4, the clicks go 4, 5, 0, 1, wrapping after 5. Each click writes the new
        // value and swaps the preview bitmap.
        write("colore_puntina/imp_col.txt", "4");
        MainActivity activity = start(null);
        ImageView preview = activity.findViewById(R.id.text_view);
        activity.findViewById(R.id.esci_button).performClick();
        assertEquals("5", read("colore_puntina/imp_col.txt"));
        assertSame(activity.bitmapStyle5, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        activity.findViewById(R.id.esci_button).performClick();
        assertEquals("0", read("colore_puntina/imp_col.txt"));
        assertSame(activity.bitmapStyle0, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        activity.findViewById(R.id.esci_button).performClick();
        assertEquals("1", read("colore_puntina/imp_col.txt"));
        // At 1, the color0 swatch shows its pressed background.
        assertEquals(R.drawable.color_1_pressed,
                shadowOf(activity.findViewById(R.id.color0).getBackground()).getCreatedFromResId());

        MainActivity again = start(null);
        // A new start applies the stored value through its theme and its preview bitmap.
        assertEquals(R.style.Theme_SfondoFoglio, again.getThemeResId());
        ImageView shown = again.findViewById(R.id.text_view);
        assertSame(again.bitmapStyle1, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void backLeavesTheApp() {
        MainActivity activity = start(null);
        // Down then up, as a real back press arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Back finishes without opening another screen.
        assertNull(next(activity));
    }

    @Test
    public void deletingFromTheListRewritesBothOrderedFilesInTimeOrder() throws Exception {
        // nota.txt holds notes in entry order and ordina_nota.txt in time order, so row 1 is the
        // note "gone".
        write("selezione_data/nota.txt", line(3, "c", "no") + "\n" + line(1, "a", "no") + "\n" + line(2, "gone", "no") + "\n");
        write("selezione_data/ordina_nota.txt", line(1, "a", "no") + "\n" + line(2, "gone", "no") + "\n" + line(3, "c", "no") + "\n");
        // The repeat lines are out of order by the number after <<a>>.
        write("scelta_ripeti/nota_ripeti.txt", line(1, "x", "Every day") + "<<a>>2000000000000\n"
                + line(5, "y", "Every day") + "<<a>>999999999999\n");
        MainActivity activity = start(null);
        ListView list = activity.findViewById(R.id.list_view);
        // Clicking a row opens an options list. The fifth entry is picked, and the follow-up
        // dialog is confirmed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Deleting "gone" keeps nota.txt's order and re-sorts ordina_nota.txt to a, c. It also
        // writes ordina_nota_ripeti.txt ascending by the <<a>> number: y (999999999999) comes
        // before x (2000000000000), even though x's date is earlier.
        assertEquals(line(3, "c", "no") + "\n" + line(1, "a", "no") + "\n", read("selezione_data/nota.txt"));
        assertEquals(line(1, "a", "no") + "\n" + line(3, "c", "no") + "\n", read("selezione_data/ordina_nota.txt"));
        assertEquals(line(5, "y", "Every day") + "<<a>>999999999999\n" + line(1, "x", "Every day") + "<<a>>2000000000000\n",
                read("scelta_ripeti/ordina_nota_ripeti.txt"));
    }

    @Test
    public void comparatorOrdersNoteLinesByDateHourMinuteAndRepeatLinesByEpoch() {
        // Note lines sort ascending by date, then hour, then minute, with dates compared as
        // numbers. So 1/2/2025 comes before 1/10/2025, and on 1/10/2025 the times 8:00, 10:00 and
        // 10:30 follow in that order.
        String[] notes = {"1/10/2025>><<e<<o>>10<<m>>30<<r>>Every day", "1/10/2025>><<d<<o>>10<<m>>0<<r>>no",
                "12/31/2024>><<a<<o>>23<<m>>59<<r>>no", "1/10/2025>><<c<<o>>8<<m>>0<<r>>no", "1/2/2025>><<b<<o>>9<<m>>5<<r>>no"};
        // Modes 1, 2, 4 and 7 all order lines by note time.
        for (int mode : new int[] {1, 2, 4, 7}) {
            assertEquals("abcde", sorted(notes, mode));
        }
        // Repeat lines sort by the <<a>> number alone, whatever their dates: a (999999999999),
        // then b (1700000000000), then c (1800000000000).
        String[] repeats = {"1/1/2020>><<c<<o>>9<<m>>0<<r>>x<<a>>1800000000000",
                "1/1/2030>><<b<<o>>9<<m>>0<<r>>x<<a>>1700000000000", "1/1/2031>><<a<<o>>1<<m>>0<<r>>x<<a>>999999999999"};
        // Modes 3, 5, 6, 8 and 9 all order lines by that number.
        for (int mode : new int[] {3, 5, 6, 8, 9}) {
            assertEquals("abc", sorted(repeats, mode));
        }
    }

    private static String sorted(String[] lines, int mode) {
        java.util.List<String> list = new java.util.ArrayList<>(java.util.Arrays.asList(lines));
        list.sort(new sorting.NoteLineComparator(mode));
        StringBuilder sb = new StringBuilder();
        // Takes the text between >><< and <<o>>, so the result spells out the sorted order, for
        // example abcde.
        for (String l : list) sb.append(l.split(">><<")[1].split("<<o>>")[0]);
        return sb.toString();
    }
}
