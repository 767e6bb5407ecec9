/*
 * Handles the buttons of the add, edit and delete screens, with the mode picking the branch. Mode
 * 3 appends the new note to nota.txt and has AggiungiActivity sort and save it, and mode 4 returns
 * to MainActivity; both return at once. Mode 5 and the default branch instead fill one
 * AlertDialogBuilder, then share the cancel button and the show() at the end.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import app.alarm.listeners.NoteMenuListener;
import app.alarm.listeners.NoteResetListener;
import dialog.AlertDialogBuilder;
import dorsalia.alarm.AggiungiActivity;
import dorsalia.alarm.CancellaActivity;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.ModificaActivity;
import dorsalia.alarm.R;
import ui.AlertParams;
import ui.BaseAlarmActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Button click: mode 3 saves the note of AggiungiActivity, 4 goes back to MainActivity, 5 asks
 * ModificaActivity for the new time, and 0 (the delete screen's form) deletes all notes after a
 * confirmation.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseAlarmActivity activity;

    public ButtonClickListener(int mode, BaseAlarmActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public ButtonClickListener(CancellaActivity activity, ListView listView, Button button, Button buttonC) {
        this(0, activity);
    }

    @Override
    public final void onClick(View view) {
        // These views are looked up on every click whatever the mode; on a screen without them
        // findViewById gives null, and only modes 3 and 5 read them.
        DatePicker datePicker = activity.findViewById(R.id.seleziona_data_nota);
        EditText editText = activity.findViewById(R.id.text_riga_scrivi);
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        AlertParams params = dialog.params;
        // Only the dialogs of mode 5 and the default branch read this, since modes 3 and 4 return
        // before any dialog is built.
        params.cancelable = true;
        switch (mode) {
            case 3:
                // Saved as M/d/yyyy>><<text<<o>>hour<<m>>minute<<r>>no, the form every reader splits.
                TimePicker timePicker = activity.findViewById(R.id.seleziona_ora_nota);
                // DatePicker months are 0-based, hence +1, and hour and minute are not padded.
                // E.g. March 5, 2024 at 7:05 with "dentist" gives
                // 3/5/2024>><<dentist<<o>>7<<m>>5<<r>>no.
                String nota = (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear() + ">><<" + editText.getText() + "<<o>>" + timePicker.getHour() + "<<m>>" + timePicker.getMinute() + "<<r>>no";
                try {
                    // The file is opened in append mode, so nota.txt keeps earlier notes in the
                    // order they were added; a write failure is swallowed and the sort below still
                    // runs.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(activity.getFilesDir() + "/selezione_data/nota.txt"), true));
                    bufferedWriter.write(nota + "\n");
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
                ((AggiungiActivity) activity).sortAndSaveNotes();
                return;
            case 4:
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 5:
                // The edited note is shown as the list shows it; OK goes on to the time picker.
                String rowKey = (datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear();
                String label = editText.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // Only the date is set; the time of day stays as now, which the FULL date format
                // does not print.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                String note = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(calendar.getTime());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
                params.title = activity.getString(R.string.menu_nota_modifica);
                params.message = "\n" + note + "\n" + label + "\n";
                dialog.setPositiveButton(activity.getString(R.string.popup_ok), new NoteMenuListener((ModificaActivity) activity, timeFormat, note, label, rowKey));
                break;
            default:
                params.title = activity.getString(R.string.delete_all);
                params.message = "\n" + activity.getString(R.string.popup_cancella_singola_attività_chiedi) + "\n";
                dialog.setPositiveButton(activity.getString(R.string.popup_ok), new NoteResetListener(activity, 0));
        }
        // Mode 6 matches no case in DialogClickListener, so cancel only closes the dialog.
        dialog.setNegativeButton(activity.getString(R.string.popup_annulla), new DialogClickListener(6));
        dialog.show();
    }
}
