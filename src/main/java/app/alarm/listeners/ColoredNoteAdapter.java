/*
 * ArrayAdapter of note strings that recolours each row's text after the base adapter binds it.
 * Rows below offset are gray, unless a non-empty fourth line switches them to the colour picked by
 * activity.colorStyle. Rows at or past offset take that colour as well.
 */
package app.alarm.listeners;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dorsalia.alarm.MainActivity;
import dorsalia.alarm.R;

import java.util.ArrayList;

public final class ColoredNoteAdapter extends ArrayAdapter<String> {

    public final MainActivity activity;
    /**
     * Number of leading rows that get the gray treatment; 0 means none.
     */
    public final int offset;

    public ColoredNoteAdapter(MainActivity activity, MainActivity context, ArrayList<String> result, int offset) {
        super(context, R.layout.simple_list_item, result);
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);

        // 0-standard colored: black
        // 1: blue
        // 2: red

        // ITEMS BEFORE THE OFFSET
        if (position < offset) {
            textView.setTextColor(Color.parseColor("#747A74"));

            // ITEMS WITH A FOURTH LINE USE THE CHOSEN COLOR
            try {
                String infoline = textView.getText().toString();
                // Text with fewer than four lines throws here, and the catch keeps the row gray.
                // Because split drops trailing empty strings, "a\nb\nc\n" stays gray, while
                // "a\nb\nc\nd" is coloured.
                if (!infoline.split("\n")[3].isEmpty()) {
                    // A colorStyle other than "0", "1" or "2" sets no colour here.
                    if (activity.colorStyle.equals("0")) { textView.setTextColor(Color.parseColor("#000000")); }
                    if (activity.colorStyle.equals("1")) { textView.setTextColor(Color.parseColor("#0000ff")); }
                    if (activity.colorStyle.equals("2")) { textView.setTextColor(Color.parseColor("#ff0000")); }
                }
            } catch (Exception ignore) {}
        }

        // REMAINING ITEMS
        else {
            if (activity.colorStyle.equals("0")) { textView.setTextColor(Color.parseColor("#000000")); }
            if (activity.colorStyle.equals("1")) { textView.setTextColor(Color.parseColor("#0000ff")); }
            if (activity.colorStyle.equals("2")) { textView.setTextColor(Color.parseColor("#ff0000")); }
        }

        return view;
    }

}
