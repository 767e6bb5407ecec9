// Stand-in for appcompat's window decor action bar (Google's Maven is out of reach): the bar the
// theme itself gives the window.
package compat;

import android.app.ActionBar;

import androidx.activity.x_2;

public final class WindowDecorView extends x_2 {

    public final ActionBar bar;

    public WindowDecorView(ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void E() {
        bar.hide();
    }
}
