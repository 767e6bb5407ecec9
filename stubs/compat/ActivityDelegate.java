// Stand-in for appcompat's activity delegate (Google's Maven is out of reach), with the members
// ImpostazActivity uses to make its Toolbar the action bar.
package compat;

import android.app.Activity;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;

public final class ActivityDelegate {

    public final Object host;
    public ActionBar actionBar;
    public MenuInflater menuInflater;
    public CharSequence title;
    public final WindowCallback windowCallback;

    public ActivityDelegate(Activity host) {
        this.host = host;
        this.title = host.getTitle();
        this.windowCallback = new WindowCallback(host);
    }

    /** Takes the bar the theme gives the window, if it gives one. */
    public void ensureActionBar() {
        if (actionBar == null && ((Activity) host).getActionBar() != null) {
            actionBar = new WindowDecorView(((Activity) host).getActionBar());
        }
    }

    public void invalidateOptionsMenu() {
        ((Activity) host).invalidateOptionsMenu();
    }
}
