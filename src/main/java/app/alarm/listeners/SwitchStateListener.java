/*
 * Saves a switch's state as the text "on" or "off", overwriting the given file, then starts
 * ImpostazActivity again and finishes the current instance.
 */
package app.alarm.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import dorsalia.alarm.ImpostazActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class SwitchStateListener implements CompoundButton.OnCheckedChangeListener {
	
	public final ImpostazActivity activity;
	public final File file;

	public SwitchStateListener(ImpostazActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		String currentSwitchValue = isChecked ? "on" : "off";
		try {
			// A write failure is swallowed, and the relaunch below still happens.
			BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
			bufferedwriter.write(currentSwitchValue);
			bufferedwriter.flush();
			bufferedwriter.close();
		} catch (Exception ignored) {}
		Intent intent = new Intent(activity, ImpostazActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
