// Stand-in for androidx.core's ActivityCompat (Google's Maven is out of reach).
package compat;

import android.app.Activity;

public final class ActivityCompatHelper {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Passes empty or null names on, unlike ActivityCompat, which throws on them.
        activity.requestPermissions(permissions, requestCode);
    }
}
