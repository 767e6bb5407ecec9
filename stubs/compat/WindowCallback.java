// Stand-in for appcompat's window callback wrapper (Google's Maven is out of reach): the activity
// whose window it serves, and the callback of the action bar that handles its menu.
package compat;

import android.app.Activity;
import android.view.Window;

public final class WindowCallback {

    public final Activity host;
    public Window.Callback actionBarCallback;

    public WindowCallback(Activity host) {
        this.host = host;
    }
}
