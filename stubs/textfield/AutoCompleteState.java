// Stand-in for material's dropdown menu end-icon state (Google's Maven is out of reach): the
// dropdown's AutoCompleteTextView and the view shown beside it.
package textfield;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteState {

    public AutoCompleteTextView autoCompleteView;
    public View view;
}
