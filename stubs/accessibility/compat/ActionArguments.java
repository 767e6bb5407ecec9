// Stand-ins for androidx.core's accessibility action argument classes (Google's Maven is out of
// reach). AccessibilityActionCompat names them only as class literals; ScrollInDirectionArguments
// also gives the API 34 scroll-in-direction action.
package accessibility.compat;

import android.view.accessibility.AccessibilityNodeInfo;

class MoveAtGranularityArguments {
}

class MoveHtmlArguments {
}

class SetSelectionArguments {
}

class SetTextArguments {
}

class ScrollToPositionArguments {
}

class SetProgressArguments {
}

class MoveWindowArguments {
}

class ScrollInDirectionArguments {

    static AccessibilityNodeInfo.AccessibilityAction getAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
