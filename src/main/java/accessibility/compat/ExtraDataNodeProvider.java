/*
 * Node provider whose extra-data hook adds nothing to the node; all other calls go through
 * NodeProviderWrapper to the AccessibilityHelper.
 */
package accessibility.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import customview.AccessibilityHelper;

public final class ExtraDataNodeProvider extends NodeProviderWrapper {

    public ExtraDataNodeProvider(AccessibilityHelper accessibilityHelper) {
        super(accessibilityHelper);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId,
                                                          AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
        // Only dereferences delegate; info and arguments stay untouched.
        delegate.getClass();
    }
}
