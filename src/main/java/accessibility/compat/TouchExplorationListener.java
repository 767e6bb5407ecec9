/*
 * Listens for touch-exploration changes and switches whether a view held in the delegate's
 * AutoCompleteState is important for accessibility. Equality and hashing follow the wrapped
 * TouchDelegate, so two listeners around the same delegate compare equal.
 */
package accessibility.compat;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import textfield.AutoCompleteState;
import textfield.EditTextHelper;
import textfield.TouchDelegate;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final TouchDelegate delegate;

    public TouchExplorationListener(TouchDelegate helper) {
        delegate = helper;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TouchExplorationListener)) return false;
        TouchExplorationListener other = (TouchExplorationListener) obj;
        return delegate.equals(other.delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // delegate.state must be an AutoCompleteState; any other type throws ClassCastException.
        AutoCompleteState state = (AutoCompleteState) delegate.state;
        AutoCompleteTextView v = state.autoCompleteView;
        if (v == null) return;
        // Editable views keep their accessibility importance
        if (EditTextHelper.isEditable(v)) return;
        // When touch exploration turns on the view becomes unimportant, and when it turns off it
        // becomes important. The check above reads autoCompleteView, but the change applies to
        // state.view.
        int importance = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
        state.view.setImportantForAccessibility(importance);
    }

}
