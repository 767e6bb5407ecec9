// Stand-in for material's text field editable-text check (Google's Maven is out of reach).
package textfield;

import android.text.InputType;
import android.widget.EditText;

public final class EditTextHelper {

    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }
}
