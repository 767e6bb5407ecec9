// Stand-in for material's Chip (Google's Maven is out of reach): a CheckBox that keeps its own
// checked-change listener in onCheckedChangeListenerInternal.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Chip extends CheckBox {

    public CompoundButton.OnCheckedChangeListener onCheckedChangeListenerInternal;

    public Chip(Context context) {
        super(context);
    }
}
