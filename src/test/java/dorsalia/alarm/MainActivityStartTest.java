package dorsalia.alarm;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void firstStartSeedsSettingsAndShowsWelcome() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        File dir = activity.getFilesDir();
        assertEquals("0", read(dir, "colore_puntina/imp_col.txt"));
        assertEquals("0", read(dir, "colore_testo/imp_col_text.txt"));
        assertEquals("", read(dir, "selezione_data/ordina_nota.txt"));
        assertEquals("", read(dir, "scelta_ripeti/nota_ripeti.txt"));
        assertEquals("0", read(dir, "opzioni/suoneria.txt"));
        assertEquals("on", read(dir, "opzioni/suoneria_on.txt"));
        assertEquals("on", read(dir, "opzioni/vibrazione_on.txt"));
        assertEquals("0", read(dir, "avviso_info/testo_info.txt"));
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hello), shadowOf(welcome).getTitle().toString());
    }

    @Test
    public void listsEveryStoredNote() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "selezione_data");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "ordina_nota.txt").toPath(), "1/2/2030>><<dentist<<o>>9<<m>>5<<r>>no\n1/3/2030>><<gym<<o>>18<<m>>30<<r>>no\n".getBytes());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().endsWith("\ndentist"));
        assertTrue(list.getItemAtPosition(1).toString().endsWith("\ngym"));
    }
}
