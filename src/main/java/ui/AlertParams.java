package ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a dialog shows, filled in by its caller before AlertDialogBuilder.show().
 */
public final class AlertParams {

    /**
     * 0 means no icon.
     */
    public int iconId;
    public CharSequence title;
    public CharSequence message;
    public View view;
    /**
     * When items is set, adapter is not used.
     */
    public CharSequence[] items;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onClickListener;
    public boolean cancelable;
}
