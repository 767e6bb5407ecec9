// Stand-in for androidx.appcompat's Toolbar (Google's Maven is out of reach): the platform Toolbar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public boolean backInvokedCallbackEnabled;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Whether back should collapse the toolbar's expanded action view.
    public void setBackInvokedCallbackEnabled(boolean enabled) {
        // Only stores the flag, unlike appcompat's Toolbar, which also registers a back callback.
        backInvokedCallbackEnabled = enabled;
    }
}
