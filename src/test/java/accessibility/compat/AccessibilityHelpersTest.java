/*
 * Checks the accessibility compat wrappers under Robolectric: how AccessibilityActionCompat names
 * and compares actions, how a node provider hands calls to an AccessibilityHelper and unwraps its
 * results, and how a touch-exploration listener sets whether a dropdown's end view is important
 * for accessibility. The helper always returns one shared AccessibilityNodeInfo, so identity
 * checks show the wrapper hands back that same object.
 */
package accessibility.compat;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import customview.AccessibilityHelper;
import textfield.AutoCompleteState;
import textfield.TouchDelegate;

import static android.view.View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
import static android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO;
import static android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelpersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helper and the tests; the extra-data test sets its text.
     */
    private final AccessibilityNodeInfo node = new AccessibilityNodeInfo();

    // The caller's helper: node 1 exists and takes clicks, accessibility focus is on node 1.
    private final AccessibilityHelper helper = new AccessibilityHelper() {
        // Only id 1 maps to a node; any other id yields null, which the provider must pass on.
        public AccessibilityNodeInfoCompat createNodeInfo(int id) {
            return id == 1 ? new AccessibilityNodeInfoCompat(node) : null;
        }
        public AccessibilityNodeInfoCompat findFocusNodeInfo(int type) {
            return type == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? new AccessibilityNodeInfoCompat(node) : null;
        }
        public boolean performNodeAction(int id, int action, Bundle args) {
            // True only for a click on node 1, so the provider's result shows which call reached
            // the helper.
            return id == 1 && action == AccessibilityNodeInfo.ACTION_CLICK;
        }
    };

    @Test
    public void standardActionsAreNamedAndCompareByTheirPlatformAction() {
        assertEquals(AccessibilityAction.ACTION_CLICK, AccessibilityActionCompat.actionClick.action);
        assertEquals(AccessibilityNodeInfo.ACTION_DISMISS, AccessibilityActionCompat.actionDismiss.getId());
        assertSame(AccessibilityAction.ACTION_SCROLL_DOWN, AccessibilityActionCompat.actionScrollDown.action);
        assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.actionScrollUp.getId());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_UP", AccessibilityActionCompat.actionScrollUp.toString());
        // A custom id with a label prints the label; with neither a known action nor a label the
        // action prints ACTION_UNKNOWN.
        assertEquals("AccessibilityActionCompat: Archive", new AccessibilityActionCompat(null, 0x7f0a0001, "Archive", null, null).toString());
        assertEquals("AccessibilityActionCompat: ACTION_UNKNOWN", new AccessibilityActionCompat(0x7f0a0002).toString());
        // Same platform action but another id and label, yet equal with the same hash: equality
        // follows the wrapped action alone.
        AccessibilityActionCompat up = new AccessibilityActionCompat(AccessibilityAction.ACTION_SCROLL_UP, 0, "x", null, null);
        assertEquals(AccessibilityActionCompat.actionScrollUp, up);
        assertEquals(AccessibilityActionCompat.actionScrollUp.hashCode(), up.hashCode());
        assertNotEquals(AccessibilityActionCompat.actionScrollDown, up);
        // Built from the int id, it still equals the constant made from the platform action.
        assertEquals(AccessibilityActionCompat.actionClick, new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK));
    }

    @Test
    public void nodeProviderHandsOnToTheHelperAndPassesNullThrough() {
        View view = new View(ctx);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                return new NodeProviderWrapper(helper);
            }
        });
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        // assertSame: the provider returns the very node held inside the compat wrapper.
        assertSame(node, provider.createAccessibilityNodeInfo(1));
        assertNull(provider.createAccessibilityNodeInfo(2));
        assertSame(node, provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
        // Input focus is not handled by the helper, so the provider gives null.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertFalse(provider.performAction(2, AccessibilityNodeInfo.ACTION_CLICK, null));
    }

    @Test
    public void extraDataRequestLeavesTheNodeAsItIs() {
        ExtraDataNodeProvider provider = new ExtraDataNodeProvider(helper);
        node.setText("row");
        // The key and bundle are arbitrary; the test only checks that neither the text nor the
        // extras change.
        provider.addExtraDataToAccessibilityNodeInfo(1, node, "key", new Bundle());
        assertEquals("row", node.getText().toString());
        assertTrue(node.getExtras().isEmpty());
    }

    @Test
    public void touchExplorationHidesTheEndViewOfAReadOnlyDropdownOnly() {
        AccessibilityManager manager = ctx.getSystemService(AccessibilityManager.class);
        AutoCompleteState state = new AutoCompleteState();
        state.view = new View(ctx);
        // The listener reacts to later state changes, so each setTouchExplorationEnabled below
        // triggers it once.
        manager.addTouchExplorationStateChangeListener(new TouchExplorationListener(new TouchDelegate(state)));
        shadowOf(manager).setTouchExplorationEnabled(true);
        // There is no autoCompleteView yet, so enabling touch exploration leaves the end view
        // untouched.
        assertEquals(IMPORTANT_FOR_ACCESSIBILITY_AUTO, state.view.getImportantForAccessibility());
        state.autoCompleteView = new AutoCompleteTextView(ctx);
        shadowOf(manager).setTouchExplorationEnabled(false);
        // With an editable dropdown, turning exploration off changes nothing.
        assertEquals(IMPORTANT_FOR_ACCESSIBILITY_AUTO, state.view.getImportantForAccessibility());
        state.autoCompleteView.setInputType(InputType.TYPE_NULL);
        shadowOf(manager).setTouchExplorationEnabled(true);
        // TYPE_NULL makes the dropdown read-only, and with exploration on the end view is hidden
        // from accessibility.
        assertEquals(IMPORTANT_FOR_ACCESSIBILITY_NO, state.view.getImportantForAccessibility());
        shadowOf(manager).setTouchExplorationEnabled(false);
        // Turning exploration off then marks it important again.
        assertEquals(IMPORTANT_FOR_ACCESSIBILITY_YES, state.view.getImportantForAccessibility());
    }
}
