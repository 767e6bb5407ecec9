/*
 * Lists AlertDialogBuilder items with simple_list_item_1. Each row shows, at its left edge and 5
 * dp from the text, the icon of the entry at the same position in drawables.
 */
package app.alarm.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dialog.AlertDialogBuilder;
import dorsalia.alarm.MainActivity;

public final class OptionListAdapter extends ArrayAdapter<AlertDialogBuilder> {

    public final MainActivity activity;
    public final AlertDialogBuilder[] drawables;

    public OptionListAdapter(MainActivity context, Context application, AlertDialogBuilder[] result, AlertDialogBuilder[] imageS) {
        super(application, android.R.layout.simple_list_item_1, android.R.id.text1, result);
        activity = context;
        drawables = imageS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);

        // drawables must be at least as long as the item list; icon is used as a drawable resource
        // id, where 0 means none.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[position].icon, 0, 0, 0);
        // Converts 5 dp to pixels: density 2.75 gives 14.25, which is cut to 14.
        int dp5 = (int) (5 * activity.getResources().getDisplayMetrics().density + 0.5f);
        textView.setCompoundDrawablePadding(dp5);

        return view;
    }

}
