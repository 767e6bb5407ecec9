/*
 * Checks MainActivity's first start on an empty files dir: default values are written into each
 * settings file, both note files read empty, and the welcome dialog is titled with R.string.hello.
 * A second test checks that the list shows every line of the ordered note file.
 */
package dorsalia.alarm;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstStartSeedsSettingsAndShowsWelcome() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("0", read("colore_puntina/imp_col.txt"));
        assertEquals("0", read("colore_testo/imp_col_text.txt"));
        assertEquals("", read("selezione_data/ordina_nota.txt"));
        assertEquals("", read("scelta_ripeti/nota_ripeti.txt"));
        assertEquals("0", read("opzioni/suoneria.txt"));
        assertEquals("on", read("opzioni/suoneria_on.txt"));
        assertEquals("on", read("opzioni/vibrazione_on.txt"));
        assertEquals("0", read("avviso_info/testo_info.txt"));
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hello), shadowOf(welcome).getTitle().toString());
    }

    @Test
    public void listsEveryStoredNote() throws Exception {
        // Each line holds a date, then the hour after <<o>>, the minute after <<m>> and the repeat
        // after <<r>>. Rows follow the file's order and end with each note's text.
        write("selezione_data/ordina_nota.txt", "1/2/2030>><<dentist<<o>>9<<m>>5<<r>>no\n1/3/2030>><<gym<<o>>18<<m>>30<<r>>no\n");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().endsWith("\ndentist"));
        assertTrue(list.getItemAtPosition(1).toString().endsWith("\ngym"));
    }
}
