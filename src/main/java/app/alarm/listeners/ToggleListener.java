/*
 * One checked-change listener used in two ways chosen by mode: mode 0 writes the new state as "on"
 * or "off" to a file, and any other mode passes the event on to a chip's own listener.
 */
package app.alarm.listeners;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    /**
     * Holds a File in mode 0 and a Chip otherwise; a mismatched type fails with ClassCastException
     * at the cast.
     */
    public final Object target;


    public ToggleListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                File file = (File) target;
                String str = isChecked ? "on" : "off";
                try {
                    // The file is overwritten each time, so it only holds the latest state; write
                    // errors are ignored.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                    bufferedWriter.write(str);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
                return;
            default:
                Chip chip = (Chip) target;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.onCheckedChangeListenerInternal;
                // Nothing is forwarded when the chip has no listener set.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
        }
    }
}
