/*
 * Collects what a dialog shows in a mutable AlertParams plus up to two buttons, then turns them
 * into a platform AlertDialog in a single show() call. Callers fill params and set the buttons
 * first, because show() reads them only at that moment; changes made after show() do not reach the
 * dialog already built.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ui.AlertParams;

/**
 * Builds an AlertDialog from its AlertParams. The (label, icon) form is one row of an option list:
 * OptionListAdapter shows its label and icon.
 */
public final class AlertDialogBuilder {

    public final Context context;
    public final AlertParams params = new AlertParams();
    /**
     * Both are final: the context form sets the empty label and icon 0, and toString returns the
     * label.
     */
    public final String label;
    public final int icon;
    public CharSequence positiveText, negativeText;
    public DialogInterface.OnClickListener positiveListener, negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.label = "";
        this.icon = 0;
    }

    public AlertDialogBuilder(String label, Integer icon) {
        this.context = null;
        this.label = label;
        this.icon = icon;
    }

    public final void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public final void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public final AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Icon 0 means none, so the builder gets no icon call.
        if (params.iconId != 0) {
            builder.setIcon(params.iconId);
        }
        builder.setTitle(params.title);
        builder.setMessage(params.message);
        builder.setView(params.view);
        // A list of texts or an adapter fills the dialog body; a row click goes to onClickListener.
        if (params.items != null) {
            builder.setItems(params.items, params.onClickListener);
        } else if (params.adapter != null) {
            builder.setAdapter(params.adapter, params.onClickListener);
        }
        // A button appears only when its text is set; a null listener still gives a button that
        // just closes the dialog.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.setCancelable(params.cancelable);
        // builder.show() creates the dialog, shows it at once and returns it, so callers can look
        // up its buttons.
        return builder.show();
    }

    @Override
    public final String toString() {
        return label;
    }
}
