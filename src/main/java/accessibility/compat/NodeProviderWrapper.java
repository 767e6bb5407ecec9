/*
 * Adapts an AccessibilityHelper to the platform AccessibilityNodeProvider. Node creation, focus
 * lookup and actions are forwarded to delegate. The compat node it returns is unwrapped to its
 * info field, and a null result is passed through as null.
 */
package accessibility.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import customview.AccessibilityHelper;

import java.util.List;

public class NodeProviderWrapper extends AccessibilityNodeProvider {

    public final AccessibilityHelper delegate;

    public NodeProviderWrapper(AccessibilityHelper accessibilityHelper) {
        delegate = accessibilityHelper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = delegate.createNodeInfo(virtualViewId);
        return info == null ? null : info.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Text search is not forwarded: the call only dereferences delegate, and the result is
        // null for any text and id.
        delegate.getClass();
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focusType) {
        AccessibilityNodeInfoCompat info = delegate.findFocusNodeInfo(focusType);
        if (info == null) {
            return null;
        } else {
            return info.info;
        }
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The helper's boolean result is returned unchanged.
        return delegate.performNodeAction(virtualViewId, action, arguments);
    }

}
