// Stand-in for appcompat's window decor action bar (Google's Maven is out of reach): the bar the
// theme itself gives the window.
package compat;

import androidx.appcompat.app.ActionBar;

public final class WindowDecorView extends ActionBar {

    public final android.app.ActionBar bar;

    public WindowDecorView(android.app.ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onDestroy() {
        bar.hide();
    }
}
