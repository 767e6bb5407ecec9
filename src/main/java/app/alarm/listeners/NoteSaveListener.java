/*
 * Saves a changed repeat setting for an existing note after the user picks an entry in a repeat
 * list. The note arrives as display text of three or four lines: date, time, body and an optional
 * repeat label. The click position is mapped to a repeat label, the date and time are parsed back
 * from the device formats, and a new line is appended to the one-time note file. Both the one-time
 * and the repeating note files are then rewritten through temporary files, dropping every line
 * whose rebuilt display text equals the original note, after which the lists are re-sorted and the
 * alarm screens are started.
 */
package app.alarm.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import dorsalia.alarm.AllarmeActivity;
import dorsalia.alarm.AllarmeRipetiActivity;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class NoteSaveListener implements DialogInterface.OnClickListener {

    public final MainActivity mainActivity;

    /**
     * Display form of the note being edited; its lines are separated by "\n" and it must hold at
     * least three of them, since indexes 0 to 2 are read without a guard. It is also the key used
     * to find the stored lines to remove.
     */
    public final String text;

    /**
     * Used only for the date field of lines in the repeating note file, together with
     * outputFormat, so that rebuilt text matches the form in which those notes were displayed.
     */
    public final DateFormat inputFormat;

    public final DateFormat outputFormat;

    public NoteSaveListener(MainActivity mainActivity, String text, DateFormat inputFormat, DateFormat outputFormat) {
        this.mainActivity = mainActivity;
        this.text = text;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        String repeatString;
        // Position 0 stores the literal "no", meaning no repeat; positions 1 to 13 store localized
        // labels, so the stored value depends on the device language; any other position gives an
        // empty string.
        switch (position) {
            case 0:
                repeatString = "no";
                break;
            case 1:
                repeatString = mainActivity.getString(R.string.daily);//daily
                break;
            case 2:
                repeatString = mainActivity.getString(R.string.monday);//monday
                break;
            case 3:
                repeatString = mainActivity.getString(R.string.tuesday);//tuesday
                break;
            case 4:
                repeatString = mainActivity.getString(R.string.wednesday);//wednesday
                break;
            case 5:
                repeatString = mainActivity.getString(R.string.thursday);//thursday
                break;
            case 6:
                repeatString = mainActivity.getString(R.string.friday);//friday
                break;
            case 7:
                repeatString = mainActivity.getString(R.string.saturday);//saturday
                break;
            case 8:
                repeatString = mainActivity.getString(R.string.sunday);//sunday
                break;
            case 9:
                repeatString = mainActivity.getString(R.string.weekend);//weekend
                break;
            case 10:
                repeatString = mainActivity.getString(R.string.weekly);//weekly
                break;
            case 11:
                repeatString = mainActivity.getString(R.string.workingdays);//workingdays
                break;
            case 12:
                repeatString = mainActivity.getString(R.string.monthly);//monthly
                break;
            case 13:
                repeatString = mainActivity.getString(R.string.each_year);//each year
                break;
            default:
                repeatString = "";
                break;
        }
        String str = this.text.split("\n")[0];
        String str2 = this.text.split("\n")[1];
        String str3 = this.text.split("\n")[2];
        // A three-line note has no repeat line, so the read at index 3 throws and the default "no"
        // is kept; a note with only date, time and body counts as not repeating.
        String oldRepeat = "no";
        try {
            oldRepeat = this.text.split("\n")[3];
        } catch (Exception ignored) { //si verifica des considerando non si vede il repeat
        }
        DateFormat defaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);//data file(america)
        DateFormat deviceDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());//data visualizzazione utente
        DateFormat deviceTimeFormat = android.text.format.DateFormat.getTimeFormat(mainActivity);
        // If parsing fails the current date is kept, and in the same way date2 falls back to the
        // current time, so a bad date or time turns into "now" rather than an error.
        Date date = new Date();
        try {
            date = deviceDateFormat.parse(str);
        } catch (ParseException ignored) {
        }
        DateFormat americanDateFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
        Objects.requireNonNull(date);
        String americandate = americanDateFormat.format(date);
        Date date2 = new Date();
        try {
            date2 = deviceTimeFormat.parse(str2);
        } catch (ParseException ignored2) {
        }
        Calendar calendar4 = Calendar.getInstance();
        Objects.requireNonNull(date2);
        calendar4.setTime(date2);
        int time_hour_choose = calendar4.get(Calendar.HOUR_OF_DAY);
        int time_minutes_choose = calendar4.get(Calendar.MINUTE);
        // String.valueOf gives no zero padding: a time of 7:05 is stored as hour "7" and minute
        // "5".
        String string_hour = String.valueOf(time_hour_choose);
        String string_minutes = String.valueOf(time_minutes_choose);
        Calendar calendar5 = Calendar.getInstance();

        long prox_hour_date = calendar5.getTimeInMillis();
        // Builds the chosen moment from the parsed date plus the parsed hour and minute, with
        // seconds and milliseconds cleared, to compare it with the current time.
        Calendar calendar6 = Calendar.getInstance();
        calendar6.setTime(date);
        calendar6.set(Calendar.HOUR_OF_DAY, time_hour_choose);
        calendar6.set(Calendar.MINUTE, time_minutes_choose);
        calendar6.set(Calendar.SECOND, 0);
        calendar6.set(Calendar.MILLISECOND, 0);
        long non_prox_hour_date = calendar6.getTimeInMillis();
        // A moment not later than now is refused with a toast only when a repeat label other than
        // "no" was chosen; choosing "no" goes on to save even for a past moment.
        if (prox_hour_date >= non_prox_hour_date && !repeatString.equals("no")) {
            Toast.makeText(mainActivity, mainActivity.getString(R.string.data_past_menu), Toast.LENGTH_SHORT).show();
        } else {
            File onceData = new File(PathUtils.buildPath(mainActivity, new StringBuilder(), "/selezione_data/nota.txt"));
            File onceDateTmp = new File(PathUtils.buildPath(mainActivity, new StringBuilder(), "/selezione_data/tmpnota.txt"));
            // Picking the same repeat that the note already has writes nothing and only dismisses
            // the dialog.
            if (!oldRepeat.equals(repeatString)) {
                try {
                    // Append mode adds the updated note at the end. It is written before the
                    // filtering below, and because its repeat label differs from the old one its
                    // rebuilt text differs from this.text, so it survives while the old line is
                    // dropped.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(onceData, true));
                    // Stored line layout: US date "M/d/yyyy", then ">><<" and the body, "<<o>>"
                    // hour, "<<m>>" minute and "<<r>>" repeat label. The reading code below splits
                    // on the same markers, so both must change together.
                    bufferedWriter.write(americandate + ">><<" + str3 + "<<o>>" + string_hour + "<<m>>" + string_minutes + "<<r>>" + repeatString + "\n");
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception ignored3) {
                }
                // copy every stored note except the one being edited into the temporary file
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(onceData));
                    BufferedWriter bufferedWriter2 = new BufferedWriter(new FileWriter(onceDateTmp));
                    String str4 = null;
                    while (true) {
                        try {
                            str4 = bufferedReader.readLine();
                            if (str4 == null) {
                                bufferedReader.close();
                                bufferedWriter2.flush();
                                bufferedWriter2.close();
                                break;
                            }
                            // Each stored line is turned back into display text with the same
                            // formats used for this.text, then compared; a line with repeat "no"
                            // rebuilds to three lines and any other to four, matching how the note
                            // was shown.
                            Date date3 = defaultDateFormat.parse(str4.split(">><<")[0]);
                            Objects.requireNonNull(date3);
                            String d = deviceDateFormat.format(date3);
                            String str5 = str4.split(">><<")[1].split("<<o>>")[0];
                            String str6 = str4.split("<<o>>")[1].split("<<m>>")[0];
                            String str7 = str4.split("<<m>>")[1].split("<<r>>")[0];
                            String str8 = str4.split("<<r>>")[1];
                            Date date4 = new Date();
                            try {
                                DateFormat deviceHourFormat = new SimpleDateFormat("H:mm", Locale.US);
                                // Hour and minute are rejoined, for example "7:5", and read with
                                // the fixed pattern H:mm before being formatted with the device
                                // time format.
                                date4 = deviceHourFormat.parse(str6 + ":" + str7);
                            } catch (ParseException ignored4) {
                            }
                            Objects.requireNonNull(date4);
                            String string_hour_minutes = deviceTimeFormat.format(date4);
                            String noteText;
                            if (str8.equals("no")) {
                                noteText = d + "\n" + string_hour_minutes + "\n" + str5;
                            } else {
                                noteText = d + "\n" + string_hour_minutes + "\n" + str5 + "\n" + str8;
                            }
                            // Every line that rebuilds to exactly this.text is left out, so
                            // duplicates of the edited note are all removed.
                            if (!noteText.equals(this.text)) {
                                bufferedWriter2.write(str4);
                                bufferedWriter2.write("\n");
                            }
                        } catch (ParseException | RuntimeException ignored5) {
                            // A malformed line is not the edited note: it is copied as it stands
                            // and copying goes on.
                            bufferedWriter2.write(str4);
                            bufferedWriter2.write("\n");
                        }
                    }
                } catch (Exception ignored6) {
                }
                // The temporary file replaces the note file only if the rename succeeds; if it
                // fails, nothing more happens here and the dialog is just dismissed.
                if (onceDateTmp.renameTo(onceData)) {
                    mainActivity.sortNote();
                    File repeatData = new File(PathUtils.buildPath(mainActivity, new StringBuilder(), "/scelta_ripeti/nota_ripeti.txt"));
                    File repeatTmpData = new File(PathUtils.buildPath(mainActivity, new StringBuilder(), "/scelta_ripeti/tmpnota_ripeti.txt"));
                    // same filtering for the repeating notes
                    try {
                        BufferedReader bufferedReader2 = new BufferedReader(new FileReader(repeatData));
                        BufferedWriter bufferedWriter3 = new BufferedWriter(new FileWriter(repeatTmpData));
                        String str9 = null;
                        while (true) {
                            try {
                                str9 = bufferedReader2.readLine();
                                if (str9 == null) {
                                    bufferedReader2.close();
                                    bufferedWriter3.flush();
                                    bufferedWriter3.close();
                                    break;
                                }
                                // Unlike the one-time file, dates here are read and rebuilt with
                                // the formats passed to the constructor, and the repeat field is
                                // cut at "<<a>>" so any trailing part is left out of the
                                // comparison.
                                Date date5 = inputFormat.parse(str9.split(">><<")[0]);
                                Objects.requireNonNull(date5);
                                String d2 = outputFormat.format(date5);
                                String str10 = str9.split(">><<")[1].split("<<o>>")[0];
                                String str11 = str9.split("<<o>>")[1].split("<<m>>")[0];
                                String str12 = str9.split("<<m>>")[1].split("<<r>>")[0];
                                String str13 = str9.split("<<r>>")[1].split("<<a>>")[0];
                                Date date6 = new Date();
                                try {
                                    DateFormat deviceHourFormat2 = new SimpleDateFormat("H:mm", Locale.US);
                                    date6 = deviceHourFormat2.parse(str11 + ":" + str12);
                                } catch (ParseException ignored7) {
                                }
                                Objects.requireNonNull(date6);
                                // Repeating lines always rebuild to four lines, so only a note
                                // shown with its repeat label can match here.
                                String string_hour_minutes_repeat = d2 + "\n" + deviceTimeFormat.format(date6) + "\n" + str10 + "\n" + str13;
                                if (!string_hour_minutes_repeat.equals(this.text)) {
                                    bufferedWriter3.write(str9);
                                    bufferedWriter3.write("\n");
                                }
                            } catch (ParseException | RuntimeException ignored7) {
                                bufferedWriter3.write(str9);
                                bufferedWriter3.write("\n");
                            }


                        }
                    } catch (Exception ignored8) {

                    }
                    // The repeat list screen is started only when this rename succeeds, while the
                    // alarm screen below is started either way, marked with the extra
                    // "stringa_main" set to "main", and the main activity is then finished.
                    if (repeatTmpData.renameTo(repeatData)) {
                        mainActivity.sortRepeatNote();
                        Intent intentRepeatListNote = new Intent(mainActivity, AllarmeRipetiActivity.class);
                        intentRepeatListNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainActivity.startActivity(intentRepeatListNote);
                    }
                    Intent intentShowRepeatNote = new Intent(mainActivity, AllarmeActivity.class);
                    intentShowRepeatNote.putExtra("stringa_main", "main");
                    intentShowRepeatNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainActivity.startActivity(intentShowRepeatNote);
                    mainActivity.finish();
                }
            }
        }
        // Reached on every path, including a refused past moment and an unchanged repeat.
        dialogInterface.dismiss();
    }
}
