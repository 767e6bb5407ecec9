/*
 * Rebuilds the text of every date widget from the sorted note file on each update. It scans
 * ordina_nota.txt line by line, stops at the first note whose time is not yet past, and formats
 * that note for the current locale. A missing file or any line that fails to parse ends the scan
 * and leaves the default text, which each widget id then gets.
 */
package dorsalia.alarm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date widget: shows the next note of ordina_nota.txt that is not past, as the main list shows
 * it, or alarms_not_hold when there is none.
 */
public class WidgetDateProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String testo = context.getString(R.string.alarms_not_hold);
        // US short date parsing reads the M/d/yyyy dates the notes are saved in; the full format
        // in the user's locale is what the widget shows.
        DateFormat formatReadData = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        DateFormat formatWriteData = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(context.getFilesDir() + "/selezione_data/ordina_nota.txt")));
            String line;
            while ((line = br.readLine()) != null) {
                Date date = formatReadData.parse(line.split(">><<")[0]);
                String nota = line.split(">><<")[1].split("<<o>>")[0];
                int ora = Integer.parseInt(line.split("<<o>>")[1].split("<<m>>")[0]);
                int minuti = Integer.parseInt(line.split("<<m>>")[1].split("<<r>>")[0]);
                String ripeti = line.split("<<r>>")[1];
                Calendar calendar = Calendar.getInstance();
                // The parsed date is at midnight, so after hour and minute are set the seconds are
                // zero: a note whose minute has already begun counts as past.
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, ora);
                calendar.set(Calendar.MINUTE, minuti);
                // The file is sorted, so the first line not in the past is the next alarm.
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                    // Hour and minute are joined unpadded, e.g. 7 and 5 give "7:5", which H:mm
                    // reads as 07:05; the user's 12- or 24-hour format then prints it.
                    String time = android.text.format.DateFormat.getTimeFormat(context).format(new SimpleDateFormat("H:mm", Locale.US).parse(ora + ":" + minuti));
                    testo = formatWriteData.format(date) + "\n" + time + "\n" + nota + (ripeti.equals("no") ? "" : "\n" + ripeti);
                    break;
                }
            }
            br.close();
        } catch (Exception ignored) {
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_date);
            views.setTextViewText(R.id.widget_text, testo);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
