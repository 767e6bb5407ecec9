/*
 * Handles a dialog button: kind 0 empties both note lists and their sorted copies, refreshes any
 * placed date widgets and relaunches CancellaActivity. Any other kind opens the system app-details
 * settings page for this package from ImpostazActivity.
 */
package app.alarm.listeners;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dorsalia.alarm.CancellaActivity;
import dorsalia.alarm.ImpostazActivity;
import dorsalia.alarm.WidgetDateProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import ui.BaseAlarmActivity;

public final class NoteResetListener implements DialogInterface.OnClickListener {
	
	/**
	 * Cast to CancellaActivity for kind 0 and to ImpostazActivity otherwise, so the pairing must
	 * match or the click throws ClassCastException.
	 */
	public final BaseAlarmActivity host;
	public final int kind;

	public NoteResetListener(BaseAlarmActivity host, int kind) {
		this.kind = kind;
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0: {
				CancellaActivity act = (CancellaActivity) host;
				File f = new File(act.getFilesDir() + "/selezione_data/nota.txt");
				File fo = new File(act.getFilesDir() + "/selezione_data/ordina_nota.txt");
				File fr = new File(act.getFilesDir() + "/scelta_ripeti/nota_ripeti.txt");
				File fonr = new File(act.getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt");
				// All four writers open before any is written, so opening truncates the files; a
				// failure partway leaves earlier files emptied, and the try closes those it opened.
				try (BufferedWriter b = new BufferedWriter(new FileWriter(f));
					BufferedWriter bo = new BufferedWriter(new FileWriter(fo));
					BufferedWriter br = new BufferedWriter(new FileWriter(fr));
					BufferedWriter bonr = new BufferedWriter(new FileWriter(fonr))) {
					b.write("");
					b.flush();
					// The try's own close follows this explicit one, and closing an already closed
					// BufferedWriter has no effect.
					b.close();
					bo.write("");
					bo.flush();
					bo.close();
					br.write("");
					br.flush();
					br.close();
					bonr.write("");
					bonr.flush();
					bonr.close();
				} catch (Exception e) {
				}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(act);
				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(act, WidgetDateProvider.class));
				// Widgets are refreshed only when at least one is placed, by calling onUpdate
				// directly with all their ids.
				if (ids.length > 0) {
					WidgetDateProvider appWidgetProvider = new WidgetDateProvider();
					appWidgetProvider.onUpdate(act, appWidgetManager, ids);
				}
				Intent intent = new Intent(act, CancellaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
				act.finish();
			} break;
			default: {
				ImpostazActivity activity = (ImpostazActivity) host;
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The "package:" URI names this app, and the settings action uses it to choose
				// which details page to show.
				Uri uri = Uri.parse("package:" + activity.getPackageName());
				intent.setData(uri);
				activity.startActivity(intent);
				// Only this branch dismisses the dialog; kind 0 finishes the activity instead.
				dialog.dismiss();
			}
		}
	}
}
