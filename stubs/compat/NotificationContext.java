// Stand-in for androidx.core's NotificationManagerCompat (Google's Maven is out of reach): the
// context it asks.
package compat;

import android.content.Context;

public final class NotificationContext {

    public final Context mContext;

    public NotificationContext(Context context) {
        mContext = context;
    }
}
