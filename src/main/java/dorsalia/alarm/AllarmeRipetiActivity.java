/*
 * Does the same job as AllarmeActivity for repeating notes, then finishes without a layout.
 * Whether any repeat note exists is decided by the last line of nota_ripeti.txt. The alarm times
 * come from ordina_nota_ripeti.txt, where each line carries its trigger time in epoch milliseconds
 * after "<<a>>". Lines are scanned in file order: each past line cancels the repeat alarm, and the
 * first line not in the past arms it and ends the scan. Unlike AllarmeActivity, it never opens
 * MainActivity.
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
import java.util.Calendar;

public class AllarmeRipetiActivity extends BaseAlarmActivity {

    public AlarmManager alarmManager;
    public PendingIntent repeatAlarmIntent;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName name = new ComponentName(this, WidgetDateProvider.class);
        int[] iDs = appWidgetManager.getAppWidgetIds(name);
        if (iDs.length > 0) {
            WidgetDateProvider widgetDateProvider = new WidgetDateProvider();
            widgetDateProvider.onUpdate(this, appWidgetManager, iDs);
        }

        //gestione allarme
        this.alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, RicevitoreAllarmeRipeti.class);
        // Targets RicevitoreAllarmeRipeti, a different component. This PendingIntent therefore
        // does not match AllarmeActivity's, even though both use request code 0, and the two
        // alarms are set and cancelled independently.
        this.repeatAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        File filePathSelectData = new File(getFilesDir() + "/scelta_ripeti/nota_ripeti.txt");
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
            File filePathReadNota = new File(getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");
            try {
                BufferedReader br = new BufferedReader(new FileReader(filePathReadNota));
                String line;
                String millis = "";
                while ((line = br.readLine()) != null) {
                    try {
                        // Takes the text after "<<a>>" as milliseconds; for example,
                        // "...<<a>>123456" gives "123456". If the separator is missing, the
                        // previous line's value is kept. On the first line this leaves "" for
                        // parseLong, which throws and the outer catch ends the scan.
                        millis = line.split("<<a>>")[1];
                    } catch (Exception ignored) {
                    }

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    long tDate = c.getTimeInMillis();

                    long tSelect = Long.parseLong(millis);
                    // Uses >= 0, so a trigger time equal to the current moment still counts as
                    // upcoming.
                    if (tSelect - tDate >= 0) {
                        Calendar calendario = Calendar.getInstance();
                        calendario.setTimeInMillis(tSelect);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (alarmManager.canScheduleExactAlarms()) {
                                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), this.repeatAlarmIntent);
                            } else {
                                Intent intentAlarm = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                                startActivity(intentAlarm);
                            }
                        } else {
                            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), this.repeatAlarmIntent);
                        }

                        // Only the first line whose time is not in the past is armed.
                        break;
                    } else {
                        if (this.alarmManager != null) {
                            this.alarmManager.cancel(this.repeatAlarmIntent);
                        }
                    }
                }
                // The reader is closed only when the loop ends normally. A parse failure jumps to
                // the catch without reaching this close.
                br.close();
            } catch (Exception ignored) {
            }
        } else {
            if (this.alarmManager != null) {
                this.alarmManager.cancel(this.repeatAlarmIntent);
            }
        }

        finish();
    }
}
