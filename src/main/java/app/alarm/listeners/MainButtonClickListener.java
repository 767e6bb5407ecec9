/*
 * Turns clicks on the main screen's controls into actions, with one listener instance per control
 * and the behaviour picked by the mode given at construction. Modes 0, 2 and 3 open another screen
 * and close the main one. Mode 1 opens a three-item option dialog whose choices go to
 * MainDialogClickListener in its mode 2. Any other mode steps through six colour themes. The theme
 * cycle shares state with MainActivity through its themeIndex counter, which this listener both
 * advances and resets, and each chosen index is also written to a one-line file.
 */
package app.alarm.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import ui.AlertParams;
import dialog.AlertDialogBuilder;

import dorsalia.alarm.AggiungiActivity;
import dorsalia.alarm.CancellaActivity;
import dorsalia.alarm.ImpostazActivity;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class MainButtonClickListener implements View.OnClickListener {

    /**
     * Selects the branch taken in onClick: 0, 1, 2 and 3 have their own cases, and every other
     * value, negative ones included, runs the theme cycle.
     */
    public final int mode;

    /**
     * Shared with the other listeners built on the same screen; its fields themeIndex,
     * lastNoteLine, imageView and the bitmapStyle images are read and written directly.
     */
    public final MainActivity activity;

    public MainButtonClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent(activity, AggiungiActivity.class);
                // NEW_TASK with CLEAR_TOP, followed by finish(), replaces the main screen rather
                // than stacking a new one over it, so going back does not return to this instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 1:
                String string = activity.getString(R.string.notification);
                String string2 = activity.getString(R.string.delete);
                String string3 = activity.getString(R.string.minimize_notification);
                // Each list entry pairs a string resource with an icon; the order of the items
                // decides the position value passed to the dialog's click listener, so position 0
                // is this first entry.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(string, R.drawable.ic_add_alarm_main_setting);
                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(string2, R.drawable.ic_delete_setting);
                AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(string3, R.drawable.ic_repeat);
                AlertDialogBuilder[] items = {alertDialogBuilder, alertDialogBuilder2, alertDialogBuilder3};
                OptionListAdapter optionListAdapter = new OptionListAdapter(activity, activity, items, items);
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                // Mode 2 makes MainDialogClickListener treat the clicked position 0, 1 or 2 as a
                // text colour index, write it to a file and restart the activity, so reordering
                // the items changes which value is stored.
                MainDialogClickListener mainDialogClickListener = new MainDialogClickListener(activity, 2);
                AlertParams alertParams = builder.params;
                alertParams.adapter = optionListAdapter;
                alertParams.onClickListener = mainDialogClickListener;
                alertParams.cancelable = true;
                builder.show();
                return;
            case 2:
                // The delete screen is only opened when there is at least one stored note line;
                // with an empty lastNoteLine a short toast is shown and the main screen stays.
                if (!activity.lastNoteLine.isEmpty()) {
                    Intent intent2 = new Intent(activity, CancellaActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent2);
                    activity.finish();
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.alarms_not_hold), Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Intent intent3 = new Intent(activity, ImpostazActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent3);
                activity.finish();
                return;
            default:
                // The counter is advanced before the checks, so a click from index 2 applies theme
                // 3, and a click from -1, which the last branch sets, lands on index 0. An index
                // above 5 after the increment matches no branch and only the counter changes.
                activity.themeIndex++;
                // The folder path comes from PathUtils.buildPath with this suffix; the file inside
                // it is opened with a plain FileWriter, so the folder must already exist,
                // otherwise the write throws and is silently dropped.
                File ColorDirectory = new File(PathUtils.buildPath(activity, new StringBuilder(), "/colore_puntina"));


                File ColorData = new File(ColorDirectory + "/imp_col.txt");

                // Each branch does the same four steps with different resources: set the theme,
                // give all four colour buttons the matching pressed drawable, swap the preview
                // bitmap, and overwrite the file with the index digit. setTheme only affects views
                // inflated afterwards, which is why the buttons and the image are updated by hand.
                if (activity.themeIndex == 0) {

                    activity.setTheme(R.style.MyApp1);

                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_0_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_0_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_0_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_0_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle0);

                    // FileWriter without append truncates the file, so it holds a single digit
                    // from "0" to "5"; a failed write is ignored and the on-screen change stays.
                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("0");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                }
                if (activity.themeIndex == 1) {
                    activity.setTheme(R.style.MyApp2);

                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_1_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_1_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_1_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_1_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle1);

                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("1");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                }
                if (activity.themeIndex == 2) {
                    activity.setTheme(R.style.MyApp3);

                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_2_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_2_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_2_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_2_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle2);

                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("2");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                }
                // Index 3 uses MyApp4 with color_5_pressed, and index 5 uses MyApp6 with
                // color_3_pressed, so the drawable numbers do not follow the index; keep these
                // pairs together when editing.
                if (activity.themeIndex == 3) {
                    activity.setTheme(R.style.MyApp4);

                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_5_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_5_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_5_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_5_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle3);

                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("3");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                }
                if (activity.themeIndex == 4) {
                    activity.setTheme(R.style.MyApp5);
                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_4_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_4_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_4_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_4_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle4);

                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("4");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                }
                // Last theme in the cycle; after its write the counter is set to -1 so the
                // following increment returns to index 0, for example 5, then -1, then 0.
                if (activity.themeIndex == 5) {
                    activity.setTheme(R.style.MyApp6);

                    ((ImageButton) activity.findViewById(R.id.color0)).setBackgroundResource(R.drawable.color_3_pressed);
                    ((ImageButton) activity.findViewById(R.id.color1)).setBackgroundResource(R.drawable.color_3_pressed);
                    ((ImageButton) activity.findViewById(R.id.color2)).setBackgroundResource(R.drawable.color_3_pressed);
                    ((ImageButton) activity.findViewById(R.id.color3)).setBackgroundResource(R.drawable.color_3_pressed);

                    activity.imageView.setImageBitmap(activity.bitmapStyle5);

                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(ColorData));
                        bufferedWriters.write("5");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception e) {
                    }
                    // wrap around so the next click starts again at the first theme
                    activity.themeIndex = -1;

                }
        }
    }
}
