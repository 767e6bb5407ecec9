package listeners;

import android.content.Intent;

import dorsalia.alarm.MainActivity;
import ui.BaseAlarmActivity;

/**
 * Back press of a screen: mode 3 is the main screen, which leaves the app; every other screen
 * (0 add, 1 delete, 2 settings, 4 edit) goes back to the main screen.
 */
public final class BackPressedCallback {

    public final BaseAlarmActivity activity;
    public final int mode;

    public BackPressedCallback(BaseAlarmActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public final void handleOnBackPressed() {
        // finishAffinity closes every screen of the task instead of going back.
        if (mode == 3) {
            activity.finishAffinity();
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP brings back a running main screen and drops the screens above it, instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
