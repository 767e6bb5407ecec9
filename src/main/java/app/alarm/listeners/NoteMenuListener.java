/*
 * Handles a tap on a list-dialog item for either of two menus. In the note menu, the tapped label
 * is read from extra by index and compared with several string resources. Each match opens its own
 * flow: a days-until-date dialog, the edit screen, a folder picker backed by NoteSaveListener, a
 * clipboard copy, or a delete confirmation backed by NoteDeleteListener. The menu is then
 * dismissed. In the time menu, the stored record time seeds a TimePickerDialog whose result goes
 * to TimeSetListener.
 */
package app.alarm.listeners;

import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ui.AlertParams;
import ui.BaseAlarmActivity;
import dialog.AlertDialogBuilder;
import listeners.DialogClickListener;
import dorsalia.alarm.MainActivity;
import dorsalia.alarm.ModificaActivity;
import dorsalia.alarm.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One listener serves two menus, and mode picks which. 0 is set by the MainActivity constructor
 * for the note menu; 1 is set by the ModificaActivity constructor for editing a time. extra and
 * extraFormat hold different things in each mode.
 */
public final class NoteMenuListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BaseAlarmActivity context;
    public final Serializable extra, extraFormat;
    /**
     * Parses and formats note times. Mode 0 hands it to NoteSaveListener; mode 1 parses recordTime
     * with it and passes it on to TimeSetListener.
     */
    public final DateFormat dateFormat;
    /**
     * Full text of the selected note; in mode 0 its first line is read as a date for the day
     * count.
     */
    public final String noteText;

    /**
     * In mode 0, extra holds the menu labels in item order, and extraFormat holds a second
     * DateFormat for NoteSaveListener.
     */
    public NoteMenuListener(MainActivity context, String[] extra, String noteText, DateFormat format, DateFormat formatRes) {
        this.mode = 0;
        this.context = context;
        this.extra = extra;
        this.noteText = noteText;
        this.dateFormat = format;
        this.extraFormat = formatRes;
    }

    /**
     * Mode 1: extra is the label and extraFormat the row key, both later cast back to String for
     * TimeSetListener.
     */
    public NoteMenuListener(ModificaActivity context, DateFormat format, String note, String label, String rowKey) {
        this.mode = 1;
        this.context = context;
        this.dateFormat = format;
        this.noteText = note;
        this.extra = label;
        this.extraFormat = rowKey;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int itemIndex) {
        // Any mode other than 0 takes the default branch, which casts context to ModificaActivity.
        switch (mode) {
            case 0:
                final MainActivity activity = (MainActivity) context;
                String[] options = (String[]) extra;
                // itemIndex must fall inside the labels array, or this throws
                // ArrayIndexOutOfBoundsException.
                String selectedOption = options[itemIndex];
                // The checks below are separate ifs rather than an else chain, so each one whose
                // string matches runs before the common dismiss.
                String nota = noteText;

                // S I N G L E  S E L E C T E D  I T E M
                // ----------------------------------------------------------------------------------------------------------------------------

                // MOSTRA EVENTUALI GIORNI ALL'EVENTO
                if (selectedOption.equals(activity.getString(R.string.menu_mostra_giorni_alla_data))) {
                    // Today is rebuilt as month/day/year text, with Calendar's 0-based month
                    // raised by 1, and then parsed with the US SHORT format. Both dates therefore
                    // land on midnight, and time of day drops out of the difference.
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = (calendar.get(Calendar.MONTH)) + 1;
                    int year = calendar.get(Calendar.YEAR);
                    String dataCorrente = month + "/" + day + "/" + year;
                    // The event date is the note's first line, read with the default locale's FULL
                    // date style; any other first line fails to parse.
                    String dataEvento = nota.split("\n")[0];

                    DateFormat formatDataCorrente = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
                    DateFormat formatDataEvento = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                    Date dtCorrente = null;
                    Date dtEvento = null;

                    // A date that can't be read gives no count: the menu just closes.
                    try {
                        dtCorrente = formatDataCorrente.parse(dataCorrente);
                        dtEvento = formatDataEvento.parse(dataEvento);
                    } catch (ParseException ignore) {
                        dialogInterface.dismiss();
                        // break leaves the whole switch, so none of the other option checks run
                        // for this tap.
                        break;
                    }

                    Objects.requireNonNull(dtEvento);
                    long diff = dtEvento.getTime() - Objects.requireNonNull(dtCorrente).getTime();
                    // 86,400,000 ms is one day (24 × 60 × 60 × 1000). The division is rounded, so
                    // a span one hour short or long across a daylight-saving change still counts
                    // its whole days.
                    diff = Math.round(diff / 86400000.0);

                    // The singular text is used only when the count is exactly 1, and larger
                    // counts use the plural; 0 and negatives are handled by the branches below.
                    // Example: 172,800,000 ms rounds to 2 and takes the plural.
                    String giorni_data_evento = diff == 1 ? activity.getString(R.string.menu_mostra_giorni_alla_data_sing) : activity.getString(R.string.menu_mostra_giorni_alla_data_plur);

                    AlertDialogBuilder dialogDiff = new AlertDialogBuilder(activity);
                    TextView textview = new TextView(activity);
                    // A future event shows the count, the same day shows the today text, and a
                    // past event shows the negative-difference text, each followed by the note.
                    if (diff > 0) {
                        textview.setText("\n- " + diff + " " + giorni_data_evento + "\n\n" + nota);
                    } else if (diff == 0) {
                        textview.setText("\n" + activity.getString(R.string.lista_sovrapposizioni_oggi) + "\n\n" + nota);
                    } else {
                        textview.setText("\n" + activity.getString(R.string.lista_diff_negative) + "\n\n" + nota);
                    }
                    textview.setGravity(Gravity.CENTER_HORIZONTAL);
                    textview.setTextSize(16);
                    textview.setPadding(50, 0, 50, 0);
                    textview.setTextColor(Color.parseColor("#000000"));

                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(textview);
                    // The scrolling text becomes the dialog's custom view through the builder's
                    // params.
                    AlertParams params = dialogDiff.params;
                    params.view = scrollView;
                    dialogDiff.setPositiveButton(activity.getString(R.string.popup_ok), new DialogClickListener(5));
                    params.cancelable = true;
                    dialogDiff.show();
                }

                // MODIFICA NOTA
                if (selectedOption.equals(activity.getString(R.string.menu_nota_modifica))) {
                    // The whole note is passed under "modifica_riga", and NEW_TASK with CLEAR_TOP
                    // is set on the intent.
                    Intent modifica_nota_intent = new Intent(activity, ModificaActivity.class);
                    modifica_nota_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    modifica_nota_intent.putExtra("modifica_riga", nota);
                    activity.startActivity(modifica_nota_intent);
                    // finish is called right after launching the editor; the remaining checks
                    // still run for this tap.
                    activity.finish();
                }

                // SALVA NELLA CARTELLA APPROPRIATA
                if (selectedOption.equals(activity.getString(R.string.menu_nota_salva))) {
                    // Fourteen folder labels, in this order, become the picker items.
                    String[] options_cartelle = {activity.getString(R.string.cartella_famiglia), activity.getString(R.string.cartella_amici), activity.getString(R.string.cartella_lavoro),
                            activity.getString(R.string.cartella_feste), activity.getString(R.string.cartella_svaghi), activity.getString(R.string.cartella_sport), activity.getString(R.string.cartella_scuola),
                            activity.getString(R.string.cartella_sagre), activity.getString(R.string.cartella_teatro), activity.getString(R.string.cartella_viaggi), activity.getString(R.string.cartella_libere),
                            activity.getString(R.string.cartella_mestruale), activity.getString(R.string.cartella_consigli), activity.getString(R.string.cartella_citazioni)};

                    AlertDialogBuilder saveNotaDialog = new AlertDialogBuilder(activity);
                    // extraFormat is cast back to DateFormat, which holds for objects built by the
                    // mode 0 constructor.
                    NoteSaveListener saveListener = new NoteSaveListener(activity, nota, dateFormat, (DateFormat) extraFormat);
                    AlertParams params = saveNotaDialog.params;
                    params.items = options_cartelle;
                    params.onClickListener = saveListener;
                    params.cancelable = true;
                    saveNotaDialog.show();

                }

                // COPIA NOTA
                if (selectedOption.equals(activity.getString(R.string.popup_copia))) {
                    // Any failure, such as a null clipboard service, is swallowed, and then no
                    // toast is shown.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", nota);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, activity.getString(R.string.popup_copiata), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignore) {}
                }

                // CANCELLA SINGOLA ATTIVITÀ
                if (selectedOption.equals(activity.getString(R.string.popup_cancella_singola_nota))) {
                    AlertDialogBuilder cancella_singola_dialog = new AlertDialogBuilder(activity);

                    TextView textview = new TextView(activity);
                    textview.setText("\n" + nota + "\n\n" + activity.getString(R.string.popup_cancella_singola_attività_chiedi));
                    textview.setGravity(Gravity.CENTER_HORIZONTAL);
                    textview.setTextSize(16);
                    textview.setPadding(50, 0, 50, 0);
                    textview.setTextColor(Color.parseColor("#000000"));

                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(textview);
                    AlertParams params = cancella_singola_dialog.params;
                    params.view = scrollView;
                    // OK hands the note to NoteDeleteListener with mode 1, while Annulla only gets
                    // a DialogClickListener.
                    cancella_singola_dialog.setPositiveButton(activity.getString(R.string.popup_ok), new NoteDeleteListener(activity, nota, 1));
                    cancella_singola_dialog.setNegativeButton(activity.getString(R.string.popup_annulla), new DialogClickListener(6));
                    params.cancelable = true;
                    cancella_singola_dialog.show();
                }

                // Reached after every mode 0 tap except a failed date parse, which dismisses and
                // breaks earlier.
                dialogInterface.dismiss();
                break;

            // MODIFICA ORARIO NOTA
            default:
                final ModificaActivity modificaActivity = (ModificaActivity) context;

                // The device's 12- or 24-hour setting only decides how the picker shows time; the
                // hour passed in is always 0–23.
                boolean formato_24_ore = android.text.format.DateFormat.is24HourFormat(modificaActivity);
                Date time = new Date();

                // A recordTime that doesn't parse leaves time as now, so the picker opens at the
                // current time.
                try {
                    time = dateFormat.parse(modificaActivity.recordTime);
                } catch (ParseException ignore) {}

                Calendar calendar = Calendar.getInstance();
                Objects.requireNonNull(time);
                calendar.setTime(time);
                int ora = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);

                // The picked time is handled by TimeSetListener with this note, the label and the
                // row key.
                TimePickerDialog modificaora = new TimePickerDialog(modificaActivity, new TimeSetListener(modificaActivity, dateFormat, noteText, (String) extra, (String) extraFormat), ora, min, formato_24_ore);
                // With cancelable false, back presses and outside touches don't close the picker;
                // its buttons still do.
                modificaora.setCancelable(false);
                modificaora.show();
                // The menu closes at once, while the picker stays on screen.
                dialogInterface.dismiss();
        }
    }

}
