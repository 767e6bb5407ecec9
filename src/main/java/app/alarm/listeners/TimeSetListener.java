/*
 * Applies a time picked for a note being edited. The picked hour and minute are formatted with the
 * activity's date format into a rebuilt note text. If that text differs from the stored
 * recordText, a change line is appended to selezione_data/nota.txt and saveChanges is called.
 * Otherwise MainActivity is reopened and this activity finishes. Only the first callback per
 * activity does either.
 */
package app.alarm.listeners;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TimePicker;

import dorsalia.alarm.MainActivity;
import dorsalia.alarm.ModificaActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final String noteText, label, rowKey;
    public final DateFormat dateFormat;
    public final ModificaActivity modificaActivity;

    public TimeSetListener(ModificaActivity context, DateFormat format, String note, String selectedTag, String rowKey) {
        this.modificaActivity = context;
        this.dateFormat = format;
        this.noteText = note;
        this.label = selectedTag;
        this.rowKey = rowKey;
    }

    @Override
    public final void onTimeSet(TimePicker view, int timePickerHour, int timePickerMin) {
        // pendingCount lives on the activity and is not reset here, so a second time set reaches 2
        // and skips the whole write block.
        modificaActivity.pendingCount++;

        String ora = String.valueOf(timePickerHour);
        String minuti = String.valueOf(timePickerMin);
        Date date = new Date();
        // Hour 7 and minute 5 give "7:5", which this pattern parses as 7:05 before dateFormat
        // renders it.
        DateFormat dateFormat_24_ore = new SimpleDateFormat("H:mm", Locale.US);

        try {
            date = dateFormat_24_ore.parse(ora + ":" + minuti);
        } catch (ParseException ignore) {}

        Objects.requireNonNull(date);
        String date_italiano = this.dateFormat.format(date);
        // A recordExtra of "no" means no fourth line; any other value is appended as one.
        String note_space = modificaActivity.recordExtra.equals("no") ? noteText + "\n" + date_italiano + "\n" + label : noteText + "\n" + date_italiano + "\n" + label + "\n" + modificaActivity.recordExtra;

        if (modificaActivity.pendingCount == 1) {
            try {
                if (!note_space.equals(modificaActivity.recordText)) {
                    File file1 = new File(modificaActivity.getFilesDir() + "/selezione_data/nota.txt");
                    // Opened in append mode, so earlier lines are kept.
                    BufferedWriter nota_edit = new BufferedWriter(new FileWriter(file1, true));
                    // Hour and minute are written unpadded, so 7:05 is stored as 7 and 5 between
                    // the markers.
                    nota_edit.write(rowKey + ">><<" + label + "<<o>>" + ora + "<<m>>" + minuti + "<<r>>" + modificaActivity.recordExtra + "\n");
                    nota_edit.flush();
                    nota_edit.close();
                    modificaActivity.saveChanges();

                } else {
                    Intent modificaora_intent = new Intent(modificaActivity, MainActivity.class);
                    modificaora_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    modificaActivity.startActivity(modificaora_intent);
                    modificaActivity.finish();
                }
            } catch (Exception ignore) {}
        }
    }

}
