/*
 * Keeps the delete button of CancellaActivity in step with the list's checked rows and, when it is
 * clicked, asks for confirmation with those rows listed. Both steps read the checks afresh from
 * the ListView, so no count is stored between clicks.
 */
package listeners;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.alarm.listeners.NoteDeleteListener;
import dialog.AlertDialogBuilder;
import dorsalia.alarm.CancellaActivity;
import dorsalia.alarm.R;
import ui.AlertParams;

import java.util.ArrayList;

/**
 * Row click on the delete screen: buttonC counts the checked rows, is enabled while there is one,
 * and asks before handing the checked rows to NoteDeleteListener.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

    public final CancellaActivity activity;
    public final ListView listView;
    public final Button button, buttonC;

    public ItemClickListener(CancellaActivity activity, ListView listView, Button button, Button buttonC) {
        this.activity = activity;
        this.listView = listView;
        this.button = button;
        this.buttonC = buttonC;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The count is redone on each tap, so unchecking the last row brings it to 0 and disables
        // the button.
        int checked = checkedRows().size();
        buttonC.setText(activity.getString(R.string.delete_selected) + " (" + checked + ")");
        buttonC.setEnabled(checked > 0);
        // The listener is set again on every tap, but it is the same object each time, so the
        // button keeps a single listener.
        buttonC.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ArrayList<String> rows = checkedRows();
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        AlertParams params = dialog.params;
        // E.g. rows A and B give "\nA\n\nB\n\n" followed by the question.
        params.message = "\n" + String.join("\n\n", rows) + "\n\n" + activity.getString(R.string.popup_cancella_singola_attività_chiedi);
        dialog.setPositiveButton(activity.getString(R.string.popup_ok), new NoteDeleteListener(activity, rows.toArray(new String[0]), 0));
        dialog.setNegativeButton(activity.getString(R.string.popup_annulla), new DialogClickListener(6));
        params.cancelable = true;
        dialog.show();
    }

    /**
     * Walks every position in list order and keeps the checked ones; each row is read as the
     * String item the adapter holds.
     */
    private ArrayList<String> checkedRows() {
        ArrayList<String> rows = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                rows.add((String) listView.getItemAtPosition(i));
            }
        }
        return rows;
    }
}
