/*
 * Handles clicks in dialogs raised from the main screen, with the mode fixed at construction
 * choosing the action and the clicked position i used only in the default mode. Mode 0 records a
 * flag in a file and closes the dialog, mode 1 opens the system page for the exact alarm
 * permission, and other modes store a text colour choice and restart the activity.
 */
package app.alarm.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dorsalia.alarm.MainActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.mode) {
            case 0:
                // Writing "1" overwrites any earlier content; a failed write is ignored and the
                // dialog is still dismissed.
                File file2 = new File(PathUtils.buildPath(activity, new StringBuilder(), "/avviso_info/testo_info.txt"));
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2));
                    bufferedWriter.write("1");
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
                dialog.dismiss();
                return;
            case 1:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // The "package:" URI points the settings page at this app instead of the general
                // list.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            default:
                File TextColorDirectory = new File(PathUtils.buildPath(activity, new StringBuilder(), "/colore_testo"));


                File TextColorData = new File(TextColorDirectory + "/imp_col_text.txt");

                // Positions 0, 1 and 2 each store their own digit and restart the activity so the
                // new text colour is applied; any other position writes nothing and does not
                // restart. For example, tapping the second item gives i = 1, so "1" is written.
                if (i == 0) {
                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(TextColorData));
                        bufferedWriters.write("0");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception ignored) {
                    }
                    activity.restartActivity();
                }
                if (i == 1) {
                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(TextColorData));
                        bufferedWriters.write("1");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception ignored) {
                    }
                    activity.restartActivity();
                }
                if (i == 2) {
                    try {
                        BufferedWriter bufferedWriters = new BufferedWriter(new FileWriter(TextColorData));
                        bufferedWriters.write("2");
                        bufferedWriters.flush();
                        bufferedWriters.close();
                    } catch (Exception ignored) {
                    }
                    activity.restartActivity();
                }
        }
    }
}
