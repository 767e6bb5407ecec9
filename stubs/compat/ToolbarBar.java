// Stand-in for appcompat's toolbar action bar (Google's Maven is out of reach): makes the Toolbar
// the activity's action bar through the platform, so titles and the home item reach it.
package compat;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;

public final class ToolbarBar extends ActionBar {

    public final Toolbar toolbar;
    public final Window.Callback menuCallback;
    public final WindowCallback windowCallback;

    public ToolbarBar(Toolbar toolbar, CharSequence title, WindowCallback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
        this.menuCallback = windowCallback.host;
        windowCallback.host.setActionBar(toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void onDestroy() {
        windowCallback.host.setActionBar(null);
    }
}
