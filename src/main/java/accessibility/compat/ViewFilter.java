/*
 * Predicate over a View, stored by AccessibilityActionCompat as actionFilter.
 */
package accessibility.compat;

import android.view.View;

public interface ViewFilter {
    public abstract boolean matches(View view);
}
