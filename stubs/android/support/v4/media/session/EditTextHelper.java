// Stand-in for the support library's editable-text check (Google's Maven is out of reach).
package android.support.v4.media.session;

import android.text.InputType;
import android.widget.EditText;

public final class EditTextHelper {

    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }
}
