/*
 * Runs when a dialog button is tapped: the mode picks an optional extra step, and the dialog is
 * then closed whatever the mode.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dorsalia.alarm.AggiungiActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Dialog button: mode 0 opens the overlay permission screen and goes on to the second info
 * dialog; mode 3 stops the second info dialog from showing again; any other mode just closes.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final AggiungiActivity activity;
    public final int mode;

    /**
     * activity stays null with this form, so modes 0 and 3, which use it, are left to the other
     * constructor.
     */
    public DialogClickListener(int mode) {
        this(null, mode);
    }

    public DialogClickListener(AggiungiActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The package: URI opens the overlay setting for this app alone; the tests expect
                // package:dorsalia.alarm.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                activity.showInfoDialog();
                break;
            case 3:
                try {
                    // FileWriter without append replaces the file, so it holds just "1" however
                    // often this runs.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(activity.getFilesDir() + "/avviso_info/testo_info2.txt")));
                    bufferedWriter.write("1");
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
                break;
        }
        // The dialog is dismissed after the extra step, including when the write has failed.
        dialog.dismiss();
    }
}
