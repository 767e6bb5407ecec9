/*
 * Refreshes the date widget, then schedules or cancels the single alarm broadcast to
 * RicevitoreAllarme, and finishes without showing a layout. Whether any note exists is decided by
 * nota.txt. The alarm times come from ordina_nota.txt, which AggiungiActivity.sortAndSaveNotes
 * writes. Lines are scanned in file order; each past line cancels the alarm, and the first line
 * not in the past arms it and stops the scan. When started with the extra "stringa_main" equal to
 * "main", it opens MainActivity before finishing.
 */
package dorsalia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import ui.BaseAlarmActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AllarmeActivity extends BaseAlarmActivity {
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName name = new ComponentName(this, WidgetDateProvider.class);
        // The widget refresh happens only when at least one WidgetDateProvider widget is placed.
        int[] iDs = appWidgetManager.getAppWidgetIds(name);
        if (iDs.length > 0) {
            WidgetDateProvider widgetDateProvider = new WidgetDateProvider();
            widgetDateProvider.onUpdate(this, appWidgetManager, iDs);
        }

        //gestione allarme
        this.alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, RicevitoreAllarme.class);
        // Request code 0 and the same intent give back the same PendingIntent on every run. A new
        // setExactAndAllowWhileIdle therefore replaces any earlier alarm, and cancel removes it.
        this.pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the last line is kept, and it is used only to test for emptiness. A missing or
        // empty nota.txt goes straight to cancelling the alarm.
        File filePathSelectData = new File(getFilesDir() + "/selezione_data/nota.txt");
        String select = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePathSelectData));
            String line;
            while ((line = br.readLine()) != null) {
                select = line;
            }
            br.close();
        } catch (Exception ignored) {
        }
        if (!select.isEmpty()) {
            // Parses dates written in the short US month/day/year form; it must match the format
            // the note lines were stored with.
            final DateFormat formatReadData = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);

            File filePathOrderNota = new File(getFilesDir() + "/selezione_data/ordina_nota.txt");
            try {
                BufferedReader br = new BufferedReader(new FileReader(filePathOrderNota));
                String line;
                String ora = "";
                String minuti = "";
                Date data = null;
                while ((line = br.readLine()) != null) {
                    try {
                        // Expected line layout is
                        // date">><<"text"<<o>>"hour"<<m>>"minutes"<<r>>"repeat. For example,
                        // "D>><<t<<o>>7<<m>>30<<r>>no" gives hour "7" and minutes "30".
                        String dataComparing = line.split(">><<")[0];
                        data = formatReadData.parse(dataComparing);
                        ora = line.split("<<o>>")[1].split("<<m>>")[0];
                        minuti = line.split("<<m>>")[1].split("<<r>>")[0];
                    } catch (ParseException ignored) {
                    }

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    long tDate = c.getTimeInMillis();

                    Calendar cal = Calendar.getInstance();
                    Objects.requireNonNull(data);
                    // Combines the parsed date with the stored hour and minute, with seconds and
                    // milliseconds zeroed. For example, hour "7" and minutes "30" give
                    // 07:30:00.000 on that date in the default time zone.
                    cal.setTime(data);
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ora));
                    cal.set(Calendar.MINUTE, Integer.parseInt(minuti));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    long tSelect = cal.getTimeInMillis();

                    // A line already in the past cancels the alarm and the scan moves to the next
                    // line. If every line is past, no alarm remains set.
                    if (tSelect - tDate < 0) {
                        if (this.alarmManager != null) {
                            this.alarmManager.cancel(this.pendingIntent);
                        }
                    } else {
                        final Calendar calendario = Calendar.getInstance();
                        calendario.setTimeInMillis(System.currentTimeMillis());
                        calendario.setTime(data);
                        calendario.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ora));
                        calendario.set(Calendar.MINUTE, Integer.parseInt(minuti));
                        calendario.set(Calendar.SECOND, 0);
                        calendario.set(Calendar.MILLISECOND, 0);

                        // From API 31, exact alarms need the user's permission. Without it, the
                        // system settings screen for that permission is opened and no alarm is set
                        // on this run.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (alarmManager.canScheduleExactAlarms()) {
                                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), this.pendingIntent);
                            } else {
                                Intent intentAlarm = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                                startActivity(intentAlarm);
                            }
                        } else {
                            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), this.pendingIntent);
                        }

                        // Only the first line that is not in the past is armed.
                        break;
                    }

                }
                br.close();
            } catch (Exception ignored) {
            }
        } else {
            if (this.alarmManager != null) {
                this.alarmManager.cancel(this.pendingIntent);
            }
        }

        // Calling equals on the literal keeps a missing extra (null) from throwing; in that case
        // MainActivity is simply not started.
        if ("main".equals(getIntent().getStringExtra("stringa_main"))) {
            Intent intentList = new Intent(AllarmeActivity.this, MainActivity.class);
            intentList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentList);
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }
}
