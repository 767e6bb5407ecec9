/*
 * Fires repeating alarms whose stored instant falls in the current minute and books their next
 * occurrence. onReceive loads all of scelta_ripeti/ordina_nota_ripeti.txt, fills the public fields
 * from each line and compares the instant after "<<a>>" with now, to the minute. For each due line
 * it calls showNotification, which posts the notification using the saved sound and vibration
 * options. It then calls scheduleRepeat, which appends the line again to nota_ripeti.txt with an
 * instant moved forward from now and rewrites the sorted file. After the scan it opens
 * AllarmeRipetiActivity.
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
import java.io.StringReader;
import java.nio.file.Files;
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

public class RicevitoreAllarmeRipeti extends BroadcastReceiver {

    /**
     * Serves as the PendingIntent request code, and clears the minute offset for monthly and
     * yearly repeats.
     */
    public static final int ZERO = 0;
    /**
     * Fields that onReceive sets from the current line and that showNotification and
     * scheduleRepeat read. dateText keeps the line's first field as written, and scheduleRepeat
     * stores it back unchanged. The title uses a separate local dateText built from today's date.
     */
    public String title = "";
    public String dateText = "";
    public String noteText = "";
    public String hour = "";
    public String minute = "";
    public String repeatOption = "";
    /**
     * The text after "<<a>>": epoch milliseconds of the next firing, as written by scheduleRepeat
     * here or in RicevitoreAllarme.
     */
    public String timestamp = "";

    /**
     * Replaced on every showNotification call.
     */
    public Notification.Builder builder;

    /**
     * Reads the last line of each option file, with "" when a file is missing. Posts title and
     * noteText as one notification that opens MainActivity when tapped.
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
        File file_2 = new File(context.getFilesDir() + "/opzioni/vibrazione_on.txt"); String vibrazione_on_2 = "";
        try { BufferedReader reader = new BufferedReader(new FileReader(file_2)); String vibrazionelinee;
            while ((vibrazionelinee = reader.readLine()) != null) { vibrazione_on_2 = vibrazionelinee; } reader.close(); } catch (Exception ignored) { }

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the fixed request code 0 and an equal intent, the system hands back the same
        // PendingIntent for every notification posted here.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, ZERO, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, sound, vibration and lights are applied to the chosen channel before
        // createNotificationChannel. The older branch puts them on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();

            // Only the channel matching the branch taken below is configured and registered; the
            // others are not registered.
            BaseAlarmActivity.prepareChannels(); NotificationChannel notificationChannel = BaseAlarmActivity.defaultChannel(context.getString(R.string.predefinito)); BaseAlarmActivity.prepareChannels(); NotificationChannel notificationChannel2 = BaseAlarmActivity.ringtoneChannel(context.getString(R.string.opzione_alba)); NotificationChannel notificationChannel3 = BaseAlarmActivity.firstSoundChannel(); NotificationChannel notificationChannel4 = BaseAlarmActivity.secondSoundChannel(); NotificationChannel notificationChannel5 = BaseAlarmActivity.thirdSoundChannel();

            // A ringtone choice outside "0" to "3" (or none) gets the default channel without
            // sound, as before Android O no sound is set for it.
            if (suoneria_on_2.equals("on") && numero_suoneria.matches("[0-3]")) {
                    switch (numero_suoneria) {
                        case "0": builder = BaseAlarmActivity.ringtoneBuilder(context);
                            notificationChannel2.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                            // Works out to {250, 750, 250, 750}: wait 250 ms, vibrate 750 ms,
                            // pause 250 ms, vibrate 750 ms.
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

            // The id is the low 32 bits of the current time with the sign dropped, so
            // notifications posted at different moments get different ids and do not replace one
            // another.
            builder.setSmallIcon(R.drawable.headerlogo); builder.setContentTitle(title); builder.setContentText(noteText); builder.setStyle(new Notification.BigTextStyle().bigText(noteText)); builder.setContentIntent(pendingIntent); builder.setAutoCancel(true); mNotificationManager.notify(Math.abs((int) System.currentTimeMillis()), builder.build());

        } else { builder = new Notification.Builder(context);

            // A ringtone number outside "0" to "3" matches no case, so the builder gets no sound
            // even though sound is on.
            if (suoneria_on_2.equals("on")) { switch (numero_suoneria) { case "0": builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); break;
                    case "1": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_p)); break;
                    case "2": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_l)); break;
                    case "3": builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.effect_s)); break; } }
            else {
                    builder.setSound(null); }

            if (vibrazione_on_2.equals("on")) { builder.setVibrate(new long[]{500 / 2, 1500 / 2, 500 / 2, 1500 / 2}); }
            // The blue light blinks 1000 ms on and 1000 ms off. High priority is set per
            // notification on these older versions.
            builder.setLights(Color.BLUE, 1000, 1000); builder.setPriority(Notification.PRIORITY_HIGH);

            builder.setSmallIcon(R.drawable.headerlogo); builder.setContentTitle(title); builder.setContentText(noteText); builder.setStyle(new Notification.BigTextStyle().bigText(noteText)); builder.setContentIntent(pendingIntent); builder.setAutoCancel(true); mNotificationManager.notify(Math.abs((int)System.currentTimeMillis()), builder.build()); }
    }

    /**
     * Appends a new line for the current note to nota_ripeti.txt. It carries the same date text,
     * note, hour, minute and repeat option, with a later instant after "<<a>>". The method then
     * rebuilds ordina_nota_ripeti.txt in sorted order. It opens no activity; onReceive does that
     * once, after its scan.
     */
    public final void scheduleRepeat(Context context) {

        // Intervallo ripetizione
        int equalsintervallo = 0;
        // The if statements are independent, so the last matching resource text wins. repeatOption
        // must equal the localized text exactly.
        if (repeatOption.equals(context.getString(R.string.ripeti_5_minuti))) { equalsintervallo = 5; } if (repeatOption.equals(context.getString(R.string.ripeti_10_minuti))) { equalsintervallo = 10; } if (repeatOption.equals(context.getString(R.string.ripeti_15_minuti))) { equalsintervallo = 15; } if (repeatOption.equals(context.getString(R.string.ripeti_30_minuti))) { equalsintervallo = 30; }
        if (repeatOption.equals(context.getString(R.string.ripeti_1_ora))) { equalsintervallo = 60; } if (repeatOption.equals(context.getString(R.string.ripeti_2_ore))) { equalsintervallo = 120; } if (repeatOption.equals(context.getString(R.string.ripeti_3_ore))) { equalsintervallo = 180; } if (repeatOption.equals(context.getString(R.string.ripeti_6_ore))) { equalsintervallo = 360; }
        if (repeatOption.equals(context.getString(R.string.ripeti_12_ore))) { equalsintervallo = 720; } if (repeatOption.equals(context.getString(R.string.ripeti_24_ore))) { equalsintervallo = 1440; } if (repeatOption.equals(context.getString(R.string.ripeti_una_settimana))) { equalsintervallo = 10080; }
        int equalsmesi = 0;
        int equalsanni = 0;
        // Monthly and yearly repeats shift the date, not the minutes. The year branch also clears
        // the month.
        if (repeatOption.equals(context.getString(R.string.ripeti_un_mese))) { equalsmesi = 1; equalsintervallo = ZERO; } if (repeatOption.equals(context.getString(R.string.ripeti_un_anno))) { equalsanni = 1; equalsintervallo = ZERO; equalsmesi = 0; }

        // Set calendar
        Calendar calendar = Calendar.getInstance(); calendar.setTimeInMillis(System.currentTimeMillis());
        // The base is now, not the note's stored date. Example: now 14:07:33 with ripeti_30_minuti
        // gives 14:37:00.000. If repeatOption matches no resource text, every offset stays 0 and
        // the new instant is the start of the current minute.
        calendar.add(Calendar.YEAR, equalsanni); calendar.add(Calendar.MONTH, equalsmesi); calendar.set(Calendar.HOUR_OF_DAY, (calendar.get(Calendar.HOUR_OF_DAY))); calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) + equalsintervallo)); calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);

        // Epoch milliseconds of the next firing. onReceive compares it, cut to whole minutes, with
        // the current minute.
        long timInMilli = calendar.getTimeInMillis();

        // Salva la nota ripetuta nel file nota_ripeti.txt
        File fileripeti = new File(context.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt"); BufferedWriter bufferedWriterripeti; try { bufferedWriterripeti = new BufferedWriter(new FileWriter(fileripeti, true)); bufferedWriterripeti.write(dateText + ">><<" + noteText + "<<o>>" + hour + "<<m>>" + minute + "<<r>>" + repeatOption + "<<a>>" + timInMilli + '\n'); bufferedWriterripeti.flush(); bufferedWriterripeti.close(); } catch (Exception ignored) { }

        // Inserisce in un arraylist le righe del file nota_ripeti.txt
        // e le ordina in una lista

        File file4 = new File(context.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt");
        ArrayList<String> contact4 = new ArrayList<>();
        // Reads the file back, including the line just added. A read failure leaves
        // ordina_nota_ripeti.txt as it was.
        try { BufferedReader reader4 = new BufferedReader(new FileReader(file4)); String line4;
            while ((line4 = reader4.readLine()) != null) { contact4.add(line4); } reader4.close();

            String[] lines4 = contact4.toArray(new String[0]); List<String> list4 = Arrays.asList(lines4);
            // Arrays.asList gives a fixed-size list backed by the array, which Collections.sort
            // reorders in place.
            Collections.sort(list4, new NoteLineComparator(9));
            // Rimuove il contenuto dal file ordina_nota_ripeti.txt
            File file5 = new File(context.getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");
            // Opening without append empties the file. The sorted lines then go through a second
            // writer in append mode, each followed by a newline.
            BufferedWriter bufferedWriter5; try { bufferedWriter5 = new BufferedWriter(new FileWriter(file5)); bufferedWriter5.write(""); bufferedWriter5.flush(); bufferedWriter5.close(); } catch (Exception ignored) { }
            // Salva nel file ordina_nota_ripeti.txt la lista ordinata
            BufferedWriter bufferedWriter6 = new BufferedWriter(new FileWriter(file5, true));
            Iterator<String> iter4 = list4.iterator();
            while (iter4.hasNext()) { bufferedWriter6.write(iter4.next() + "\n"); }
            bufferedWriter6.flush(); bufferedWriter6.close();
        } catch (Exception ignored) { }

    }

    /**
     * Each due line fires, so several repeats falling in the same minute give several
     * notifications.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // The title shows today's date in the device's full, localized form, and a time that
        // follows the device's 12- or 24-hour setting.
        DateFormat dataFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()); java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());

        // Ottiene la data, il messaggio, l'orario e l'istante di ripetizione dal file ordina_nota_ripeti.txt
        File file_2 = new File(context.getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");

        // The whole file is loaded and its stream closed before any line is handled. A missing
        // file jumps to the outer catch and then on to opening AllarmeRipetiActivity.
        try { BufferedReader reader2 = new BufferedReader(new StringReader(new String(Files.readAllBytes(file_2.toPath())))); String noteline2;
            while ((noteline2 = reader2.readLine()) != null) {
                // A line that fails to split, or whose <<a>> field is not a number, is skipped,
                // and the scan goes on with the next line.
                try { dateText = noteline2.split(">><<")[0]; noteText = noteline2.split(">><<")[1].split("<<o>>")[0]; hour = noteline2.split("<<o>>")[1].split("<<m>>")[0]; minute = noteline2.split("<<m>>")[1].split("<<r>>")[0]; repeatOption = noteline2.split("<<r>>")[1].split("<<a>>")[0]; timestamp = noteline2.split("<<a>>")[1];
                Calendar calendario = Calendar.getInstance(); calendario.setTimeInMillis(System.currentTimeMillis());

                long dopambiomillis = calendario.getTimeInMillis();
                long allarmetime = Long.parseLong(timestamp);
                // The title's time comes from the current clock, not from the stored hour and
                // minute.
                int daytime_hour = calendario.get(Calendar.HOUR_OF_DAY); int daytime_minute = calendario.get(Calendar.MINUTE);

                Date date = new Date(); Date timeDate = new Date();
                // Both instants are cut to whole epoch minutes. A stored 14:37:00.000 with now at
                // 14:37:50 gives 0 and fires. An instant whose minute has already passed gives a
                // negative value and is not fired by this call.
                long subtmillis = (allarmetime / 60000) - (dopambiomillis / 60000);

                // Data
                String dateText = dataFormat.format(date); @SuppressLint("SimpleDateFormat") SimpleDateFormat time24Format = new SimpleDateFormat("H:mm", Locale.US); String time24Text = daytime_hour + ":" + daytime_minute;
                // The hour and minute are not zero-padded, so 9 and 5 give "9:5", which H:mm reads
                // as 09:05. If parsing fails, timeDate keeps the current time from new Date().
                try { timeDate = time24Format.parse(time24Text); } catch (ParseException ignored) { }
                // Orario
                Objects.requireNonNull(timeDate); String timeText = timeFormat.format(timeDate);

                // Every due line fires and is rescheduled. The new line is added to
                // nota_ripeti.txt, and ordina_nota_ripeti.txt is rewritten; this loop reads that
                // file as it stood when the scan began, so it never meets the new line.
                if (subtmillis == 0) {
                    // title is set before showNotification reads it. scheduleRepeat then uses the
                    // fields that still hold this line's values.
                    title = dateText + "  " + timeText; showNotification(context);

                    // Ripetizione allarme
                    scheduleRepeat(context);
                }
                } catch (Exception ignored) { }
            }
            reader2.close();
        } catch (Exception ignored) { }

        // Opened after the scan whether or not any line fired, and also when the file could not be
        // read.
        Intent notifyintent = new Intent(context, AllarmeRipetiActivity.class);
        notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notifyintent);

    }

}
