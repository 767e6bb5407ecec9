/*
 * Exercises ImpostazActivity, the settings screen, reached from MainActivity's b4 button or built
 * with no intent. Each test writes the option files, opens the screen and checks the theme, the
 * toolbar, the two switches, the checked ringtone row, the files written back and the screens
 * started. Before each test, Robolectric's media player is given a 100 ms duration for any source,
 * and every player created is recorded, so ringtone previews can be counted and inspected.
 */
package dorsalia.alarm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from Main's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenJobsTest {

    /**
     * Filled by the create listener set in media(); JUnit builds a new instance per test, so the
     * count starts at zero each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The last activity started by {@code a}, of the given class, or null; drains the rest. */
    private static Intent next(Activity a, Class<?> c) {
        Intent found = null;
        // Unlike a first-match search this keeps the last matching intent, and it empties the
        // whole started queue either way.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(c.getName())) found = i;
        }
        return found;
    }

    private static ImpostazActivity start(Intent intent) {
        ImpostazActivity act = Robolectric.buildActivity(ImpostazActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return act;
    }

    private static ImpostazActivity fromMain(String ringtoneOn, String row) throws Exception {
        // Ringtone on or off, the checked ringtone row, and vibration always off, written before
        // the screen reads them.
        write("opzioni/suoneria_on.txt", ringtoneOn);
        write("opzioni/suoneria.txt", row);
        write("opzioni/vibrazione_on.txt", "off");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The settings button is expected to start ImpostazActivity, whose intent is then built
        // into a real activity.
        main.findViewById(R.id.b4).performClick();
        return start(next(main, ImpostazActivity.class));
    }

    private static CompoundButton view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static ListView rows(Activity a) {
        return a.findViewById(R.id.listDefaultRingtone);
    }

    @Before
    public void media() {
        // Without media info Robolectric's player rejects a data source; here each source gets a
        // 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void settingsButtonOpensThemedScreenWithToolbarBarAndSavedState() throws Exception {
        // With imp_col.txt at 3, the screen is expected to use a theme with colorPrimary
        // 0xff616161 and no window action bar.
        write("colore_puntina/imp_col.txt", "3");
        ImpostazActivity act = fromMain("on", "2");
        TypedArray theme = act.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary, android.R.attr.windowActionBar});
        assertEquals(0xff616161, theme.getColor(0, 0));
        assertFalse(theme.getBoolean(1, true));
        Toolbar toolbar = act.findViewById(R.id.toolbarImp);
        // An action bar exists although the theme turns the window's off, so the toolbar must be
        // serving as one.
        assertNotNull(act.getActionBar());
        CharSequence title = toolbar.getTitle();
        assertEquals("Settings", title.toString());
        RelativeSizeSpan[] spans = ((Spanned) title).getSpans(0, title.length(), RelativeSizeSpan.class);
        // The title is a Spanned that carries a RelativeSizeSpan of 0.9.
        assertEquals(0.9f, spans[0].getSizeChange(), 0f);
        assertTrue(view(act, R.id.switch1).isChecked());
        assertFalse(view(act, R.id.switch2).isChecked());
        assertEquals(2, rows(act).getCheckedItemPosition());
    }

    @Test
    public void ringtoneOffStartChecksNoRow() throws Exception {
        ImpostazActivity act = fromMain("off", "2");
        assertFalse(view(act, R.id.switch1).isChecked());
        // With the ringtone off no row is checked, even though suoneria.txt holds row 2.
        assertEquals(ListView.INVALID_POSITION, rows(act).getCheckedItemPosition());
    }

    @Test
    public void ringtoneSwitchWritesAndReloads() throws Exception {
        ImpostazActivity act = fromMain("on", "0");
        // Turning the ringtone off writes the file, finishes the screen and starts a fresh one
        // that reads it back.
        view(act, R.id.switch1).performClick();
        assertEquals("off", read("opzioni/suoneria_on.txt"));
        assertTrue(act.isFinishing());
        ImpostazActivity reloaded = start(next(act, ImpostazActivity.class));
        assertFalse(view(reloaded, R.id.switch1).isChecked());
    }

    @Test
    public void vibrationSwitchWritesOnAndOff() throws Exception {
        ImpostazActivity act = fromMain("on", "0");
        // The vibration switch writes on and off in place, with no restart.
        view(act, R.id.switch2).performClick();
        assertEquals("on", read("opzioni/vibrazione_on.txt"));
        view(act, R.id.switch2).performClick();
        assertEquals("off", read("opzioni/vibrazione_on.txt"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void tappingRowChecksSwitchPlaysPreviewAndSavesRow() throws Exception {
        ImpostazActivity act = fromMain("off", "0");
        // Null view, position 3, id 3: a tap on row 3 turns the ringtone on, saves the row and
        // starts one preview player on the effetto3 resource.
        rows(act).performItemClick(null, 3, 3);
        assertTrue(view(act, R.id.switch1).isChecked());
        assertEquals("on", read("opzioni/suoneria_on.txt"));
        assertEquals("3", read("opzioni/suoneria.txt"));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource("android.resource://dorsalia.alarm/" + R.raw.effetto3), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        ImpostazActivity next = start(next(act, ImpostazActivity.class));
        assertEquals(3, rows(next).getCheckedItemPosition());
        // A tap on row 0 in the reloaded screen saves 0 but creates no new player, so the count
        // stays at 1.
        rows(next).performItemClick(null, 0, 0);
        assertEquals("0", read("opzioni/suoneria.txt"));
        assertEquals(1, players.size());
    }

    private static void returnsToMain(Activity a) {
        assertTrue(a.isFinishing());
        assertNotNull(next(a, MainActivity.class));
    }

    @Test
    public void goBackHomeItemAndBackReturnToMain() throws Exception {
        ImpostazActivity act = fromMain("on", "0");
        act.findViewById(R.id.btnGoBack).performClick();
        returnsToMain(act);
        // A null intent builds the screen with no extras; the toolbar's navigation button is found
        // as its ImageButton child.
        act = start(null);
        Toolbar toolbar = act.findViewById(R.id.toolbarImp);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        returnsToMain(act);
        act = start(null);
        // The back key path must also finish the screen and start MainActivity.
        act.onBackPressed();
        returnsToMain(act);
    }
}
