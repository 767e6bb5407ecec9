/*
 * Wraps an accessibility action as a platform AccessibilityNodeInfo.AccessibilityAction, together
 * with an integer id, an optional arguments class and an optional ViewFilter. When the class
 * loads, the static block builds one instance per standard action and keeps eight of them in
 * static fields. Actions the running SDK lacks are rebuilt from their android.R.id value through
 * the null-action path of the five-argument constructor. Equality and hashing use only the wrapped
 * action. toString names the action from id and falls back to the action's label.
 */
package accessibility.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {

    /**
     * Never null once constructed: a null argument is replaced by a new AccessibilityAction, and
     * any other object is kept as is, with no check on its type here.
     */
    public final Object action;
    /**
     * Class describing the action's arguments, or null when the action takes none; entries in the
     * static block without arguments pass null.
     */
    public final Class argumentsClass;
    /**
     * The id given at construction; it can differ from the wrapped action's own id when a non-null
     * action was passed in.
     */
    public final int id;
    /**
     * Optional filter over views; every instance created in the static block leaves it null.
     */
    public final ViewFilter actionFilter;

    /**
     * These eight fields hold click, scroll forward and backward, expand, collapse, dismiss,
     * scroll up and scroll down; the other entries in the static block are assigned to no field.
     */
    public static final AccessibilityActionCompat actionClick;
    public static final AccessibilityActionCompat actionScrollForward;
    public static final AccessibilityActionCompat actionScrollBackward;
    public static final AccessibilityActionCompat actionExpand;
    public static final AccessibilityActionCompat actionCollapse;
    public static final AccessibilityActionCompat actionDismiss;
    public static final AccessibilityActionCompat actionScrollUp;
    public static final AccessibilityActionCompat actionScrollDown;

    static {
        // Int constants go through the int constructor, which builds a new AccessibilityAction
        // with that id and a null label.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SELECT);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
        actionClick = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_LONG_CLICK);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
        // Movement, selection and text actions record the class of their arguments, while the
        // action itself is still built from the int id.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, MoveHtmlArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT, MoveHtmlArguments.class);
        actionScrollForward = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        actionScrollBackward = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COPY);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PASTE);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CUT);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_SELECTION, SetSelectionArguments.class);
        actionExpand = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_EXPAND);
        actionCollapse = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COLLAPSE);
        actionDismiss = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_DISMISS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_TEXT, SetTextArguments.class);
        // The SDK level is read once. Each entry below that needs a newer platform passes null as
        // the action when the level is too low, so the constructor builds one from the
        // android.R.id value instead. Example: on SDK 28 the page-up entry gets null and wraps new
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null).
        int i = Build.VERSION.SDK_INT;
        // From here on, the platform's predefined AccessibilityAction objects are wrapped
        // unchanged, with the matching android.R.id value stored as id.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null,
                ScrollToPositionArguments.class
        );
        actionScrollUp = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        actionScrollDown = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);
        new AccessibilityActionCompat(
                i >= 24 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null,
                android.R.id.accessibilityActionSetProgress, null, null, SetProgressArguments.class);
        new AccessibilityActionCompat(
                i >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
                android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowArguments.class);
        new AccessibilityActionCompat(
                i >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(
                i >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(
                i >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(
                i >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(
                i >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        // On SDK 34 and later the wrapped action comes from
        // ScrollInDirectionArguments.getAction(); below that the null path builds it from the id.
        new AccessibilityActionCompat(
                i >= 34 ? ScrollInDirectionArguments.getAction() : null,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    /**
     * Shortcut for a freshly built action with this id, no label, no filter and no arguments
     * class.
     */
    public AccessibilityActionCompat(int id) {
        this(null, id, null, null, null);
    }

    /**
     * Returns the wrapped action's id rather than the id field.
     */
    public final int getId() {
        // The cast holds whenever action was created here from a null action; a non-null action
        // of another type would throw.
        return ((AccessibilityNodeInfo.AccessibilityAction) action).getId();
    }

    /**
     * A non-null action is used as is, and id is stored without checking it against action.
     */
    public AccessibilityActionCompat(Object action, int id, String label, ViewFilter actionFilter, Class argumentsClass) {
        this.id = id;
        this.actionFilter = actionFilter;
        // Building the action here keeps action non-null, which getId and toString rely on when
        // they cast it and call into it.
        if (action == null) {
            this.action = new AccessibilityNodeInfo.AccessibilityAction(id, label);
        } else {
            this.action = action;
        }
        this.argumentsClass = argumentsClass;
    }

    /**
     * Like the int constructor, but it also records the arguments class.
     */
    public AccessibilityActionCompat(int id, Class argumentsClass) {
        this(null, id, null, null, argumentsClass);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hashCode depend only on the wrapped action; id, argumentsClass and actionFilter
        // are ignored.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object obj2 = ((AccessibilityActionCompat) obj).action;
        Object obj3 = action;
        // Two null actions count as equal, and a null action equals no non-null one.
        if (obj3 == null) {
            if (obj2 != null) {
                return false;
            }
        } else if (!obj3.equals(obj2)) {
            return false;
        }
        return true;
    }

    /**
     * Kept in step with equals: equal actions give equal hashes, and a null action hashes to 0.
     */
    @Override
    public final int hashCode() {
        Object obj = action;
        return obj != null ? obj.hashCode() : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        // The name is looked up from the id field, not from the wrapped action.
        String actionSymbolicName = AccessibilityNodeInfoCompat.getActionSymbolicName(id);
        // The action's label replaces the name only when the lookup yields ACTION_UNKNOWN and a
        // label exists. Example: an unrecognised id with label "Archive" prints
        // "AccessibilityActionCompat: Archive".
        if (actionSymbolicName.equals("ACTION_UNKNOWN")) {
            Object obj = action;
            if (((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel() != null) {
                actionSymbolicName =
                        ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel().toString();
            }
        }
        return sb.append(actionSymbolicName).toString();
    }

}
