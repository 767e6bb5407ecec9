/*
 * Runs end-to-end tests of the alarm flow under Robolectric. The notes live as text files in the
 * app's files directory, written and read through NoteFiles; each test seeds them, drives screens,
 * broadcasts and widgets, and then checks the files, the alarms held by ShadowAlarmManager, the
 * posted notifications and the activities started. Times come from minute(), so due notes fall in
 * the current minute and the others are whole days away.
 */
package dorsalia.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static dorsalia.alarm.NoteFiles.read;
import static dorsalia.alarm.NoteFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a note, alarms firing and repeating, boot and widget. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private Application app;
    private AlarmManager alarms;
    /**
     * Taken from the same application in setUp, so their shadows record what the code under test
     * does.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        // The user has allowed exact alarms; without it the schedulers open the settings instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Seeds the settings files (ringtone on, choice "0", vibration on) as on a first start.
        Robolectric.setupActivity(MainActivity.class);
        // Drains what MainActivity started during setup, so each test sees only the activities it
        // starts itself.
        started();
    }

    private void notes(String... lines) throws Exception {
        // Each line ends with a newline, as the app writes them; with no lines both files end up
        // empty, which the scheduler treats as no notes.
        String text = lines.length == 0 ? "" : String.join("\n", lines) + "\n";
        write("selezione_data/nota.txt", text);
        // Both copies get the same text, which fits because every caller passes its lines earliest
        // first.
        write("selezione_data/ordina_nota.txt", text);
    }

    /** The current minute, read once; waits out the last seconds of a minute so it stays "now". */
    private static Calendar minute() throws InterruptedException {
        Calendar c = Calendar.getInstance();
        // E.g. at 12:00:57 it sleeps 6 s and uses 12:01, so the rest of the test still runs within
        // the minute it read.
        if (c.get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
            c = Calendar.getInstance();
        }
        // The minute is kept whole because the app stores only hour and minute, so times built
        // from it match what the app computes.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar at(Calendar base, int days, int hour, int minute) {
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds come from base; e.g. at(now, 2, 7, 5) is two days ahead at
        // 07:05:00.
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static String line(Calendar c, String text, String repeat) {
        // Builds the stored note form, with a 1-based month and no padding; e.g.
        // 3/5/2024>><<gym<<o>>9<<m>>0<<r>>no.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR)
                + ">><<" + text + "<<o>>" + c.get(Calendar.HOUR_OF_DAY) + "<<m>>" + c.get(Calendar.MINUTE) + "<<r>>" + repeat;
    }

    /** The note as the list, the widget and the notification title show its date and time. */
    private String shown(Calendar c) {
        // Full date and the user's time format on two lines; notification titles use the same text
        // with two spaces for the line break.
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(c.getTime()) + "\n"
                + android.text.format.DateFormat.getTimeFormat(app).format(c.getTime());
    }

    private List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Each call pops the newest pending intent, so inserting at the front puts the list in
            // start order, oldest first.
            list.add(0, i);
        }
        return list;
    }

    private Intent startedFor(Class<?> activity) {
        // Drains every started intent, so ones for other classes are lost to later calls.
        for (Intent i : started()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + activity.getSimpleName());
    }

    private void idle() {
        // Runs queued main-thread work, such as pending broadcasts and the effects of dialog
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAlarm(Calendar when, Class<?> receiver) {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm must be pending, at the exact millisecond, and its PendingIntent must
        // target the given receiver.
        assertEquals(1, scheduled.size());
        assertEquals(when.getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
        assertEquals(receiver.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private int widget() {
        // Placing the widget runs WidgetDateProvider.onUpdate for the new id.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetDateProvider.class, R.layout.widget_date);
    }

    private String widgetText(int id) {
        // The root of the widget layout is read as the TextView that onUpdate fills.
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)).getText().toString();
    }

    @Test
    public void addNoteFromMainSavesSortsSchedulesAndListsIt() throws Exception {
        Calendar now = minute();
        // Dentist at +2 days 07:05 must sort before gym at +3 days 09:00, though it is saved
        // second.
        Calendar later = at(now, 3, 9, 0), chosen = at(now, 2, 7, 5);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        notes(line(later, "gym", "no"));
        int placed = widget();
        main.findViewById(R.id.imageButton).performClick();
        AggiungiActivity add = Robolectric.buildActivity(AggiungiActivity.class, startedFor(AggiungiActivity.class)).setup().get();
        // Opening the add screen without the notification permission asks for it.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, shadowOf(add).getLastRequestedPermission().requestedPermissions);

        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.overlay_title), shadowOf(overlay).getTitle().toString());
        // Overlays are not allowed yet, so the overlay dialog comes first; OK opens the settings
        // and then the second info dialog.
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:dorsalia.alarm", settings.getDataString());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.info2_title), shadowOf(info).getTitle().toString());
        // The negative button of the info dialog stores "1" so that dialog is not shown again.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", read("avviso_info/testo_info2.txt"));

        ((DatePicker) add.findViewById(R.id.seleziona_data_nota)).updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) add.findViewById(R.id.seleziona_ora_nota)).setHour(7);
        ((TimePicker) add.findViewById(R.id.seleziona_ora_nota)).setMinute(5);
        ((EditText) add.findViewById(R.id.text_riga_scrivi)).setText("dentist");
        add.findViewById(R.id.buttonS).performClick();
        idle();
        // nota.txt keeps the order of adding, while ordina_nota.txt is sorted by time.
        assertEquals(line(later, "gym", "no") + "\n" + line(chosen, "dentist", "no") + "\n", read("selezione_data/nota.txt"));
        assertEquals(line(chosen, "dentist", "no") + "\n" + line(later, "gym", "no") + "\n", read("selezione_data/ordina_nota.txt"));
        assertEquals(app.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        // Saving refreshes the widget; the repeat "no" adds no fourth line.
        assertEquals(shown(chosen) + "\ndentist", widgetText(placed));

        Intent toAlarm = startedFor(AllarmeActivity.class);
        // Saving hands on to AllarmeActivity, marked as coming from main.
        assertEquals("main", toAlarm.getStringExtra("stringa_main"));
        AllarmeActivity alarm = Robolectric.buildActivity(AllarmeActivity.class, toAlarm).setup().get();
        assertAlarm(chosen, RicevitoreAllarme.class);
        // AllarmeActivity schedules the alarm for the earliest future note, finishes, and opens
        // MainActivity, whose list shows both notes earliest first.
        assertTrue(alarm.isFinishing());
        MainActivity back = Robolectric.buildActivity(MainActivity.class, startedFor(MainActivity.class)).setup().get();
        ListView list = back.findViewById(R.id.list_view);
        // Two rows, in the order of the sorted file.
        assertEquals(2, list.getCount());
        assertEquals(shown(chosen) + "\ndentist", list.getItemAtPosition(0).toString());
    }

    @Test
    public void schedulerSkipsPastNotesAndCancelsWhenNoneLeft() throws Exception {
        Calendar now = minute();
        // One day back and one day ahead at 08:00, so which note is past does not depend on the
        // time of day.
        Calendar past = at(now, -1, 8, 0), future = at(now, 1, 8, 0);
        notes(line(past, "old", "no"), line(future, "next", "no"));
        Robolectric.buildActivity(AllarmeActivity.class, new Intent(app, AllarmeActivity.class)).setup();
        assertAlarm(future, RicevitoreAllarme.class);
        // With the permission given, scheduling starts no activity.
        assertTrue(started().isEmpty());

        notes(line(past, "old", "no"));
        Robolectric.buildActivity(AllarmeActivity.class, new Intent(app, AllarmeActivity.class)).setup();
        // With only a past note, nothing is scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        notes(line(future, "next", "no"));
        Robolectric.buildActivity(AllarmeActivity.class, new Intent(app, AllarmeActivity.class)).setup();
        // Emptying the notes cancels the alarm scheduled just before.
        notes();
        Robolectric.buildActivity(AllarmeActivity.class, new Intent(app, AllarmeActivity.class)).setup();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Without the exact-alarm permission the settings screen for it opens instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        notes(line(future, "next", "no"));
        Robolectric.buildActivity(AllarmeActivity.class, new Intent(app, AllarmeActivity.class)).setup();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void addScreenWithPermissionsGrantedShowsOnlyTheInfoUntilHidden() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the dialogs shown so far, so the counts below see only this test's dialogs.
        ShadowDialog.reset();
        AggiungiActivity add = Robolectric.setupActivity(AggiungiActivity.class);
        assertNull(shadowOf(add).getLastRequestedPermission());
        // With both permissions given there is no permission request and no overlay dialog, only
        // the info dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.info2_title), shadowOf(info).getTitle().toString());
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Robolectric.setupActivity(AggiungiActivity.class);
        // Still one: once hidden, the info dialog is not shown by a new add screen.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dueNoteNotifiesWithRingtoneAndItsDailyRepeatIsScheduled() throws Exception {
        Calendar now = minute();
        Calendar nextDay = (Calendar) now.clone();
        nextDay.add(Calendar.DATE, 1);
        // A daily note due this minute and a plain one tomorrow; the receiver acts on the due one.
        notes(line(now, "pills", app.getString(R.string.daily)), line(nextDay, "later", "no"));
        idle();
        app.sendBroadcast(new Intent(app, RicevitoreAllarme.class));
        idle();

        Notification n = onlyNotification();
        // The title is the date and time joined by two spaces, and the text is the note.
        assertEquals(shown(now).replace("\n", "  "), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("pills", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications.getNotificationChannel(n.getChannelId());
        // With the ringtone on and choice 0 from setup, the ringtone channel is used, with the
        // default notification sound and this vibration pattern.
        assertEquals(app.getString(R.string.opzione_alba), channel.getName().toString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());
        assertArrayEquals(new long[]{250, 750, 250, 750}, channel.getVibrationPattern());

        // The repeat copy is the due line plus <<a>> and the next trigger, one day later for
        // daily.
        String repeat = line(now, "pills", app.getString(R.string.daily)) + "<<a>>" + nextDay.getTimeInMillis() + "\n";
        assertEquals(repeat, read("scelta_ripeti/nota_ripeti.txt"));
        assertEquals(repeat, read("scelta_ripeti/ordina_nota_ripeti.txt"));
        Intent toRepeat = startedFor(AllarmeRipetiActivity.class);
        // The receiver started AllarmeRipetiActivity, which schedules the repeat receiver for that
        // time.
        Robolectric.buildActivity(AllarmeRipetiActivity.class, toRepeat).setup();
        assertAlarm(nextDay, RicevitoreAllarmeRipeti.class);
    }

    @Test
    public void ringtoneOffGivesSilentChannelAndNoRepeatForNo() throws Exception {
        Calendar now = minute();
        // With ringtone and vibration off, the default channel is used without sound or vibration.
        write("opzioni/suoneria_on.txt", "off");
        write("opzioni/vibrazione_on.txt", "off");
        notes(line(now, "call", "no"));
        idle();
        app.sendBroadcast(new Intent(app, RicevitoreAllarme.class));
        idle();
        NotificationChannel channel = notifications.getNotificationChannel(onlyNotification().getChannelId());
        assertEquals(app.getString(R.string.predefinito), channel.getName().toString());
        assertNull(channel.getSound());
        assertTrue(!channel.shouldVibrate());
        // Repeat "no" writes nothing to the repeat file, and the plain scheduler is started again.
        assertEquals("", read("scelta_ripeti/nota_ripeti.txt"));
        startedFor(AllarmeActivity.class);
    }

    @Test
    public void anUnknownRingtoneChoiceNotifiesWithoutSound() throws Exception {
        Calendar now = minute();
        // Choice 9 matches no sound, so the default channel carries the notification without
        // sound.
        write("opzioni/suoneria.txt", "9");
        notes(line(now, "pills", "no"));
        idle();
        app.sendBroadcast(new Intent(app, RicevitoreAllarme.class));
        idle();
        Notification n = onlyNotification();
        assertEquals("pills", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications.getNotificationChannel(n.getChannelId());
        assertEquals(app.getString(R.string.predefinito), channel.getName().toString());
        assertNull(channel.getSound());
    }

    @Test
    public void monthlyRepeatFromTheLastDayOfAMonthStaysInTheNextMonth() throws Exception {
        // The receiver fills these fields from the due line before it schedules the repeat.
        RicevitoreAllarme receiver = new RicevitoreAllarme();
        receiver.date = new GregorianCalendar(2027, Calendar.JANUARY, 31).getTime();
        receiver.noteDate = "1/31/2027";
        receiver.noteText = "rent";
        receiver.hour = "9";
        receiver.minute = "0";
        receiver.repeatOption = app.getString(R.string.monthly);
        receiver.scheduleRepeat(app);
        // Monthly from January 31 adds one month and lands on February 28, the last day of
        // February 2027, at 09:00.
        assertEquals("1/31/2027>><<rent<<o>>9<<m>>0<<r>>" + receiver.repeatOption + "<<a>>"
                + new GregorianCalendar(2027, Calendar.FEBRUARY, 28, 9, 0).getTimeInMillis() + "\n", read("scelta_ripeti/nota_ripeti.txt"));
    }

    @Test
    public void dueRepeatWithAnUnknownRingtoneChoiceNotifiesAndIsRescheduled() throws Exception {
        Calendar now = minute();
        write("opzioni/suoneria.txt", "9");
        // The line's own date is five days back; only the <<a>> time makes it due now.
        String due = line(at(now, -5, 6, 30), "walk", app.getString(R.string.daily)) + "<<a>>" + now.getTimeInMillis() + "\n";
        write("scelta_ripeti/nota_ripeti.txt", due);
        write("scelta_ripeti/ordina_nota_ripeti.txt", due);
        idle();
        app.sendBroadcast(new Intent(app, RicevitoreAllarmeRipeti.class));
        idle();
        Notification n = onlyNotification();
        assertEquals("walk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.predefinito), notifications.getNotificationChannel(n.getChannelId()).getName().toString());
        // The due line stays and one new line is added for the next day, two lines in all.
        assertEquals(2, read("scelta_ripeti/nota_ripeti.txt").split("\n").length);
    }

    @Test
    public void aDueWeekdayRepeatFiresOnceAndTheScanEnds() throws Exception {
        Calendar now = minute();
        // A weekday label adds no interval, so its new line is due in this minute too.
        String due = line(at(now, -7, 6, 30), "walk", app.getString(R.string.monday)) + "<<a>>" + now.getTimeInMillis() + "\n";
        write("scelta_ripeti/nota_ripeti.txt", due);
        write("scelta_ripeti/ordina_nota_ripeti.txt", due);
        // onReceive runs on its own daemon thread with a 10 s limit, so a scan that never ends
        // fails the test instead of hanging it.
        Thread scan = new Thread(() -> new RicevitoreAllarmeRipeti().onReceive(app, new Intent()));
        scan.setDaemon(true);
        scan.start();
        scan.join(10000);
        assertFalse(scan.isAlive());
        onlyNotification();
        assertEquals(2, read("scelta_ripeti/nota_ripeti.txt").split("\n").length);
    }

    @Test
    public void dueRepeatNotifiesAndIsRescheduled() throws Exception {
        Calendar now = minute();
        Calendar nextDay = (Calendar) now.clone();
        nextDay.add(Calendar.DATE, 1);
        String due = line(at(now, -5, 6, 30), "walk", app.getString(R.string.daily)) + "<<a>>";
        write("scelta_ripeti/nota_ripeti.txt", due + now.getTimeInMillis() + "\n");
        write("scelta_ripeti/ordina_nota_ripeti.txt", due + now.getTimeInMillis() + "\n");
        idle();
        app.sendBroadcast(new Intent(app, RicevitoreAllarmeRipeti.class));
        idle();
        Notification n = onlyNotification();
        // The title shows the <<a>> time, not the line's own date five days back.
        assertEquals(shown(now).replace("\n", "  "), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("walk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The old line stays first and the next day's copy follows, in both files.
        String both = due + now.getTimeInMillis() + "\n" + due + nextDay.getTimeInMillis() + "\n";
        assertEquals(both, read("scelta_ripeti/nota_ripeti.txt"));
        assertEquals(both, read("scelta_ripeti/ordina_nota_ripeti.txt"));
        Robolectric.buildActivity(AllarmeRipetiActivity.class, startedFor(AllarmeRipetiActivity.class)).setup();
        // The repeat scheduler aims at the next day's copy.
        assertAlarm(nextDay, RicevitoreAllarmeRipeti.class);
    }

    @Test
    public void bootStartsBothSchedulersAndWidgetsShowTheNextNote() throws Exception {
        Calendar now = minute();
        Calendar past = at(now, -1, 8, 0), first = at(now, 1, 8, 0), second = at(now, 2, 8, 0);
        int placed = widget();
        // Before any note is written, the widget shows the no-alarm text.
        assertEquals(app.getString(R.string.alarms_not_hold), widgetText(placed));

        notes(line(past, "old", "no"), line(first, "first", app.getString(R.string.weekly)));
        idle();
        // Boot arrives as a broadcast with no component, and the app's boot handling picks it up.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<Intent> boot = started();
        // Boot starts the single-note scheduler first and the repeat scheduler second.
        assertEquals(2, boot.size());
        assertEquals(AllarmeActivity.class.getName(), boot.get(0).getComponent().getClassName());
        assertEquals(AllarmeRipetiActivity.class.getName(), boot.get(1).getComponent().getClassName());
        // The widget skips the past note and shows the weekly one with its repeat label.
        assertEquals(shown(first) + "\nfirst\n" + app.getString(R.string.weekly), widgetText(placed));
        Robolectric.buildActivity(AllarmeActivity.class, boot.get(0)).setup();
        assertAlarm(first, RicevitoreAllarme.class);

        notes(line(second, "second", "no"));
        // A date change also refreshes the widget from the rewritten file.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(shown(second) + "\nsecond", widgetText(placed));
    }
}
