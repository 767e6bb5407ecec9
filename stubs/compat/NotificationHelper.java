// Stand-in for androidx.core's NotificationManagerCompat check (Google's Maven is out of reach).
package compat;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {

    public static boolean areEnabled(Context context) {
        // Calls the API 24 method directly, with no fallback for older platforms.
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
