/*
 * Fires the note alarms that fall due in the current minute. onReceive scans
 * selezione_data/ordina_nota.txt and fills the public fields from each line. It then compares that
 * note's date and time with now, to the minute. On a match it builds the title and calls
 * showNotification, which reads the sound and vibration options and posts the notification. If the
 * line's repeat option is not "no", scheduleRepeat works out the next time from those same fields,
 * appends a timestamped line to scelta_ripeti/nota_ripeti.txt, rewrites its sorted copy and opens
 * AllarmeRipetiActivity. The three methods share the fields, so onReceive must set them before
 * either call.
 */
package dorsalia.alarm;

import sorting.NoteLineComparator;

import ui.BaseAlarmActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RicevitoreAllarme extends BroadcastReceiver {

    /**
     * Serves as the PendingIntent request code, and clears the minute offset for monthly and
     * yearly repeats.
     */
    public static final int ZERO = 0;
    /**
     * Per-line state that onReceive writes and that showNotification and scheduleRepeat read. The
     * fields keep their values from one line to the next. A line that fails partway leaves behind
     * whatever it had already set; for example, noteDate is assigned before the date is parsed.
     */
    public String title = "";
    public String noteDate = "";
    public Date date = null;
    public String noteText = "";
    public String hour = "";
    public String minute = "";
    public String repeatOption = "";

    /**
     * Replaced on every showNotification call. On Android O and later it comes from the
     * BaseAlarmActivity builder method picked by the ringtone setting.
     */
    public Notification.Builder builder;

    /**
     * Posts one notification with title as its heading and noteText as its expanded text; tapping
     * it opens MainActivity and dismisses it. Each option file is read to its end and only its
     * last line is kept. A missing or unreadable file leaves the option as "", which counts as
     * off.
     */
    public final void showNotification(Context context) {

        // Ottiene l'opzione suoneria dal file suoneria_on.txt
        File file = new File(context.getFilesDir() + "/opzioni/suoneria_on.txt"); String suoneria_on_2 = "";
        try { BufferedReader reader = new BufferedReader(new FileReader(file)); String suonerialine;
            while ((suonerialine = reader.readLine()) != null) { suoneria_on_2 = suonerialine; } reader.close(); } catch (Exception ignored) { }

        // Ottiene la scelta della suoneria dal file suoneria.txt
        File file_3 = new File(context.getFilesDir() + "/opzioni/suoneria.txt"); String numero_suoneria = "";
        try { BufferedReader reader = new BufferedReader(new FileReader(file_3)); String suonerialine_3;
            while ((suonerialine_3 = reader.readLine()) != null) { numero_suoneria = suonerialine_3; } reader.close(); } catch (Exception ignored) { }

        // Ottiene l'opzione vibrazione dal file vibrazione_on.txt
        File file_2 = new File(context.getFilesDir() + "/opzioni/vibrazione_on.txt");
        String vibrazione_on_2 = "";
        try { BufferedReader reader = new BufferedReader(new FileReader(file_2)); String vibrazionelinee;
            while ((vibrazionelinee = reader.readLine()) != null) { vibrazione_on_2 = vibrazionelinee; } reader.close(); } catch (Exception ignored) { }

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a receiver's
        // context, outside any task.
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE fixes the intent once it is handed to the system; recent Android versions
        // require a mutability flag on every PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, ZERO, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // From Android O on, sound, vibration and lights belong to the notification channel, so
        // they are set on the channel before it is registered. Older versions set them on the
        // builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();

            // Five candidate channels are built, but only the one picked below is configured and
            // passed to createNotificationChannel.
            BaseAlarmActivity.prepareChannels(); NotificationChannel notificationChannel = BaseAlarmActivity.defaultChannel(context.getString(R.string.predefinito)); BaseAlarmActivity.prepareChannels(); NotificationChannel notificationChannel2 = BaseAlarmActivity.ringtoneChannel(context.getString(R.string.opzione_alba)); NotificationChannel notificationChannel3 = BaseAlarmActivity.firstSoundChannel(); NotificationChannel notificationChannel4 = BaseAlarmActivity.secondSoundChannel(); NotificationChannel notificationChannel5 = BaseAlarmActivity.thirdSoundChannel();

            // A ringtone choice outside "0" to "3" (or none) gets the default channel without
            // sound, as before Android O no sound is set for it.
            if (suoneria_on_2.equals("on") && numero_suoneria.matches("[0-3]")) {
                    switch (numero_suoneria) {
                        case "0": builder = BaseAlarmActivity.ringtoneBuilder(context);
                            notificationChannel2.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                            // The pattern works out to {250, 750, 250, 750}: wait 250 ms, vibrate
                            // 750 ms, pause 250 ms, vibrate 750 ms. Every branch uses the same
                            // pattern, including the one for older versions.
                            if (vibrazione_on_2.equals("on")) { BaseAlarmActivity.enableVibration(notificationChannel2); notificationChannel2.setVibrationPattern(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
                            BaseAlarmActivity.enableLights(notificationChannel2); BaseAlarmActivity.setLightColor(notificationChannel2); mNotificationManager.createNotificationChannel(notificationChannel2); break;
                        case "1": builder = BaseAlarmActivity.firstSoundBuilder(context);
                            notificationChannel3.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_p), audioAttributes);
                            if (vibrazione_on_2.equals("on")) { BaseAlarmActivity.enableVibration(notificationChannel3); notificationChannel3.setVibrationPattern(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
                            BaseAlarmActivity.enableLights(notificationChannel3); BaseAlarmActivity.setLightColor(notificationChannel3); mNotificationManager.createNotificationChannel(notificationChannel3); break;
                        case "2": builder = BaseAlarmActivity.secondSoundBuilder(context);
                            notificationChannel4.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_l), audioAttributes);
                            if (vibrazione_on_2.equals("on")) { BaseAlarmActivity.enableVibration(notificationChannel4); notificationChannel4.setVibrationPattern(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
                            BaseAlarmActivity.enableLights(notificationChannel4); BaseAlarmActivity.setLightColor(notificationChannel4); mNotificationManager.createNotificationChannel(notificationChannel4); break;
                        case "3": builder = BaseAlarmActivity.thirdSoundBuilder(context);
                            notificationChannel5.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_s), audioAttributes);
                            if (vibrazione_on_2.equals("on")) { BaseAlarmActivity.enableVibration(notificationChannel5); notificationChannel5.setVibrationPattern(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
                            BaseAlarmActivity.enableLights(notificationChannel5); BaseAlarmActivity.setLightColor(notificationChannel5); mNotificationManager.createNotificationChannel(notificationChannel5); break;
                    }
            } else { builder = BaseAlarmActivity.defaultBuilder(context);
                    BaseAlarmActivity.disableSound(notificationChannel); if (vibrazione_on_2.equals("on")) { BaseAlarmActivity.enableVibration(notificationChannel); notificationChannel.setVibrationPattern(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
                    BaseAlarmActivity.enableLights(notificationChannel); BaseAlarmActivity.setLightColor(notificationChannel); mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // The notification id is the low 32 bits of the current time with the sign dropped.
            // Ids therefore change from one millisecond to the next, and alarms posted at
            // different moments stack instead of replacing one another.
            builder.setSmallIcon(R.drawable.headerlogo); builder.setContentTitle(title); builder.setContentText(noteText); builder.setStyle(new Notification.BigTextStyle().bigText(noteText)); builder.setContentIntent(pendingIntent); builder.setAutoCancel(true); mNotificationManager.notify(Math.abs((int) System.currentTimeMillis()), builder.build());

        } else { builder = new Notification.Builder(context);

            // With sound on, a choice outside "0" to "3" matches no case, so no sound is set on
            // the builder.
            if (suoneria_on_2.equals("on")) { switch (numero_suoneria) { case "0": builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); break;
                    case "1": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_p)); break;
                    case "2": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_l)); break;
                    case "3": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_s)); break; } }
            else {
                    builder.setSound(null); }

            if (vibrazione_on_2.equals("on")) { builder.setVibrate(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
            // The blue light blinks 1000 ms on and 1000 ms off. Before Android O, priority is set
            // on each notification rather than on a channel.
            builder.setLights(Color.BLUE, 1000, 1000); builder.setPriority(Notification.PRIORITY_HIGH);

            builder.setSmallIcon(R.drawable.headerlogo); builder.setContentTitle(title); builder.setContentText(noteText); builder.setStyle(new Notification.BigTextStyle().bigText(noteText)); builder.setContentIntent(pendingIntent); builder.setAutoCancel(true); mNotificationManager.notify(Math.abs((int)System.currentTimeMillis()), builder.build()); }

    }


    /**
     * Works out the next alarm time for the current note from date, hour, minute and repeatOption.
     * It stores the note as a line ending in "<<a>>" plus that time in epoch milliseconds,
     * rebuilds the sorted file ordina_nota_ripeti.txt, then opens AllarmeRipetiActivity. Each
     * option is compared with the localized resource text, so repeatOption must hold that exact
     * text.
     */
    public final void scheduleRepeat(Context context) {

        // Intervallo ripetizione
        int equalsintervallo = 0;
        // The checks are not chained with else. When no resource text matches, every offset stays
        // 0 and the stored time is the note's own time. Example: ripeti_1_ora gives 60, so minute
        // "30" becomes 90 below and carries into the next hour.
        if (repeatOption.equals(context.getString(R.string.ripeti_5_minuti))) { equalsintervallo = 5; } if (repeatOption.equals(context.getString(R.string.ripeti_10_minuti))) { equalsintervallo = 10; } if (repeatOption.equals(context.getString(R.string.ripeti_15_minuti))) { equalsintervallo = 15; } if (repeatOption.equals(context.getString(R.string.ripeti_30_minuti))) { equalsintervallo = 30; }
        if (repeatOption.equals(context.getString(R.string.ripeti_1_ora))) { equalsintervallo = 60; } if (repeatOption.equals(context.getString(R.string.ripeti_2_ore))) { equalsintervallo = 120; } if (repeatOption.equals(context.getString(R.string.ripeti_3_ore))) { equalsintervallo = 180; } if (repeatOption.equals(context.getString(R.string.ripeti_6_ore))) { equalsintervallo = 360; }
        if (repeatOption.equals(context.getString(R.string.ripeti_12_ore))) { equalsintervallo = 720; } if (repeatOption.equals(context.getString(R.string.ripeti_24_ore))) { equalsintervallo = 1440; } if (repeatOption.equals(context.getString(R.string.ripeti_una_settimana))) { equalsintervallo = 10080; }
        int equalsmesi = 0;
        int equalsanni = 0;
        // Monthly and yearly repeats move the date rather than the minutes. The year branch also
        // clears the month, so only one calendar field is shifted.
        if (repeatOption.equals(context.getString(R.string.ripeti_un_mese))) { equalsmesi = 1; equalsintervallo = ZERO; } if (repeatOption.equals(context.getString(R.string.ripeti_un_anno))) { equalsanni = 1; equalsintervallo = ZERO; equalsmesi = 0; }

        // Set calendar
        Calendar calendar = Calendar.getInstance(); calendar.setTimeInMillis(System.currentTimeMillis()); calendar.setTime(date);
        // Calendar is lenient, so minutes past 59 carry into hours and days. For example, 23:50
        // plus 15 minutes becomes 00:05 on the next day. Months and years are added, so January 31
        // plus one month gives the last day of February.
        calendar.add(Calendar.YEAR, equalsanni); calendar.add(Calendar.MONTH, equalsmesi); calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour)); calendar.set(Calendar.MINUTE, (Integer.parseInt(minute) + equalsintervallo)); calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);

        // The absolute instant that RicevitoreAllarmeRipeti compares, cut to whole minutes, with
        // the current minute.
        long timInMilli = calendar.getTimeInMillis();

        // Salva la nota ripetuta nel file nota_ripeti.txt
        File fileripeti1 = new File(context.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt"); BufferedWriter bufferedWriterripeti1; try { bufferedWriterripeti1 = new BufferedWriter(new FileWriter(fileripeti1, true)); bufferedWriterripeti1.write(noteDate + ">><<" + noteText + "<<o>>" + hour + "<<m>>" + minute + "<<r>>" + repeatOption + "<<a>>" + timInMilli + '\n'); bufferedWriterripeti1.flush(); bufferedWriterripeti1.close(); } catch (Exception ignored) { }


        // Inserisce in un arraylist le righe del file nota_ripeti.txt
        // e le ordina in una lista

        File file4 = new File(context.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt"); ArrayList<String> contact4 = new ArrayList<>();
        // The whole file is read into memory, including the line just appended. If it can't be
        // read, the sorted copy stays as it was.
        try { BufferedReader reader4 = new BufferedReader(new FileReader(file4)); String line4;
            while ((line4 = reader4.readLine()) != null) { contact4.add(line4); } reader4.close();

            // Arrays.asList wraps the array in a fixed-size list, which Collections.sort reorders
            // in place.
            String[] lines4 = contact4.toArray(new String[0]); List<String> list4 = Arrays.asList(lines4);
            Collections.sort(list4, new NoteLineComparator(8));
            // Rimuove il contenuto dal file ordina_nota_ripeti.txt
            File file5 = new File(context.getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");
            // Opening without append truncates the file to empty. The sorted lines are then
            // written through a second writer opened in append mode, each followed by a newline.
            BufferedWriter bufferedWriter5; try { bufferedWriter5 = new BufferedWriter(new FileWriter(file5)); bufferedWriter5.write(""); bufferedWriter5.flush(); bufferedWriter5.close(); } catch (Exception ignored) { }
            // Salva nel file ordina_nota_ripeti.txt la lista ordinata
            BufferedWriter bufferedWriter6 = new BufferedWriter(new FileWriter(file5, true));
            Iterator<String> iter4 = list4.iterator();
            while (iter4.hasNext()) { bufferedWriter6.write(iter4.next() + "\n"); }
            bufferedWriter6.flush(); bufferedWriter6.close();
        } catch (Exception ignored) { }

        // Opened on every call, before onReceive opens AllarmeActivity at its end.
        Intent notifyIntent = new Intent(context, AllarmeRipetiActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notifyIntent);
    }

    /**
     * Every line is scanned, so several notes due in the same minute each get their own
     * notification.
     */
    @Override public final void onReceive(Context context, Intent intent) {

        // The note's date is read with the US short date pattern, and the title shows it again in
        // the device's full, localized form.
        DateFormat dataFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US); DateFormat data_text_format = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        // Follows the device's 12- or 24-hour setting.
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());

        // Ottiene la data, il messaggio e l'orario dal file ordina_nota.txt
        File file_2 = new File(context.getFilesDir() + "/selezione_data/ordina_nota.txt");

        try { BufferedReader reader2 = new BufferedReader(new FileReader(file_2)); String noteline2;
            while ((noteline2 = reader2.readLine()) != null) {
                // A line with a date that fails to parse, a missing separator or a non-numeric
                // hour or minute is skipped, and the scan goes on with the next line.
                try { date = dataFormat.parse(noteDate = noteline2.split(">><<")[0]); noteText = noteline2.split(">><<")[1].split("<<o>>")[0]; hour = noteline2.split("<<o>>")[1].split("<<m>>")[0]; minute = noteline2.split("<<m>>")[1].split("<<r>>")[0]; repeatOption = noteline2.split("<<r>>")[1];
                long dopambiomillis = Calendar.getInstance().getTimeInMillis();

                // Seconds and milliseconds are zeroed, so the alarm instant falls on the first
                // millisecond of its minute.
                Calendar calendario = Calendar.getInstance(); calendario.setTime(Objects.requireNonNull(date)); calendario.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour)); calendario.set(Calendar.MINUTE, Integer.parseInt(minute)); calendario.set(Calendar.SECOND, 0); calendario.set(Calendar.MILLISECOND, 0);

                long allarmetime = calendario.getTimeInMillis();

                // Both instants are cut to whole epoch minutes before subtracting. Example: an
                // alarm at 10:30:00.000 with now at 10:30:45 gives the same minute, so the result
                // is 0 and the alarm fires. With now at 10:29:59 the result is 1, and at 10:31:05
                // it is -1; neither fires.
                long subtmillis = (allarmetime / 60000) - (dopambiomillis / 60000);

                // Data
                String dateText = data_text_format.format(date);

                // Orario
                Date timeDate = new Date(); @SuppressLint("SimpleDateFormat") SimpleDateFormat time24Format = new SimpleDateFormat("H:mm", Locale.US); String time24Text = hour + ":" + minute;
                // Parsing ignores the number of pattern letters here, so "7:5" reads as 07:05. If
                // parsing fails, timeDate keeps the current time and the title shows that instead.
                try { timeDate = time24Format.parse(time24Text); } catch (ParseException ignored) { }
                Objects.requireNonNull(timeDate);
                String timeText = timeFormat.format(timeDate);

                // The title must be set here because showNotification reads it.
                if (subtmillis == 0) {
                    title = dateText + "  " + timeText; showNotification(context);

                    // "no" marks a one-off alarm. Any other text goes to scheduleRepeat, which
                    // falls back to zero offsets when the text matches no resource.
                    if (!repeatOption.equals("no")) {
                        // Ripetizione allarme
                        scheduleRepeat(context);
                    }
                }
                } catch (Exception ignored) { }

            }
            reader2.close();
        } catch (Exception ignored) { }


        // Runs after the scan whether or not any line fired, and also when the file could not be
        // read, since it sits outside the try block.
        Intent notifyintent = new Intent(context, AllarmeActivity.class);
        notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notifyintent);

    }

}
