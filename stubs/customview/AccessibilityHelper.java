// Stand-in for androidx.customview's ExploreByTouchHelper (Google's Maven is out of reach): what
// NodeProviderWrapper asks of the helper its caller hands in.
package customview;

import android.os.Bundle;

import accessibility.compat.AccessibilityNodeInfoCompat;

public abstract class AccessibilityHelper {

    public abstract AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId);

    public abstract AccessibilityNodeInfoCompat findFocusNodeInfo(int focusType);

    public abstract boolean performNodeAction(int virtualViewId, int action, Bundle arguments);
}
