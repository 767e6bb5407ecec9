/*
 * Lets the user edit one note that arrives as a multi-line string in the "modifica_riga" intent
 * extra. onCreate applies a theme code read from a settings file, shows the note text and sets the
 * date picker to the note's date. saveChanges rebuilds each line of the one-off and repeating note
 * files into that same multi-line form, keeps only non-matching lines in a temp file and renames
 * it over the source, then writes a sorted copy. recordText and recordExtra, set in onCreate, are
 * what saveChanges compares against, so onCreate must run first.
 */
package dorsalia.alarm;

import sorting.NoteLineComparator;

import listeners.ButtonClickListener;

import listeners.BackPressedCallback;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import ui.BaseAlarmActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ModificaActivity extends BaseAlarmActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Theme code from the settings file: "0" to "5" choose a theme and a pin-button background,
     * and any other value, including the empty default when the file is missing, keeps the layout
     * defaults.
     */
    public String pinColor = "";
    /**
     * The full edited note as received, lines separated by \n; saveChanges drops stored lines
     * whose rebuilt form equals it exactly.
     */
    public String recordText = "";
    public String recordTime = "";
    /**
     * Fourth line of the note (its repeat value), or "no" when the note has only three lines; it
     * decides whether rebuilt one-off lines get a fourth line before comparison.
     */
    public String recordExtra = "";
    public int pendingCount = 0;
    @Override
    public final void onCreate(Bundle corpo) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(corpo);
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 4));
        File font_puntina_file = new File(getFilesDir()+"/colore_puntina/imp_col.txt");
        // The last line of the settings file holds the selected theme colour
        try {BufferedReader br_sfondo_splash = new BufferedReader(new FileReader(font_puntina_file));
            String line;
            // Only the final line survives; an empty file leaves pinColor as the empty string.
            while ((line = br_sfondo_splash.readLine()) != null) {pinColor = line;}
            br_sfondo_splash.close();}
        catch (Exception ignored){}
        // setTheme has to come before setContentView below, or the layout would inflate with the
        // old theme.
        switch (pinColor) {
            case "0": setTheme(R.style.Theme_AppCompat); break;
            case "1": setTheme(R.style.Theme_AppCompat_Light_DarkActionBar); break;
            case "2": setTheme(R.style.Theme_DeviceDefault_Otscuro); break;
            case "3": setTheme(R.style.Theme_DeviceDefault); break;
            case "4": setTheme(R.style.Theme_DeviceDefault_Light);break;
            case "5": setTheme(R.style.Theme_DeviceDefault_Light_DarkActionBar); break; default: break;}
        setContentView(R.layout.activity_salva);
        Button seleziona_immagine_puntina = (Button) findViewById(R.id.seleziona_immagine_puntina);
        // Uses the same codes as the theme switch above, so the two must be kept in step.
        switch (pinColor) {
            case "0": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina); break;
            case "1": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina_light); break;
            case "2": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina_otscuro);break;
            case "3": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina_nero); break;
            case "4": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina_nero_light_dark_action);break;
            case "5": seleziona_immagine_puntina.setBackgroundResource(R.drawable.bott_impostazioni_puntina_light_dark_action_bar); break; default: break;}
        seleziona_immagine_puntina.setOnClickListener(new ButtonClickListener(5, this));
        Intent toCall = getIntent();
        // If the extra is missing, requireNonNull below throws, so the launching screen must
        // always supply it.
        recordText = toCall.getStringExtra("modifica_riga");
        // Record lines: date, time, note text and an optional repeat value
        final String dateHeader = Objects.requireNonNull(recordText).split("\n")[0];
        recordTime = recordText.split("\n")[1];
        final String payload = recordText.split("\n")[2];
        try {
            // Example: "date\ntime\ntext" has no index 3, so the catch stores "no";
            // "date\ntime\ntext\nweekly" stores "weekly".
            recordExtra = recordText.split("\n")[3];
        } catch (Exception ignore){recordExtra = "no";}
        EditText text_modifica = findViewById(R.id.text_riga_scrivi);
        text_modifica.setText(payload);
        // FULL format in the default locale is the same form saveChanges produces for stamp, so a
        // header built there parses back here.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        Date data = new Date();
        // The header must be in the default locale's FULL date format. If parsing fails, data
        // stays at today, so the picker opens there.
        try {data = dateFormatter.parse(dateHeader);}
        catch (ParseException ignored) {}
        Calendar cal = Calendar.getInstance();
        cal.setTime(Objects.requireNonNull(data));
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, the same base DatePicker.init expects, so no adjustment
        // is needed.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePicker date_picker = findViewById(R.id.seleziona_data_nota);
        // No change listener is attached, so picking a new date triggers nothing here.
        date_picker.init(year, month, day, null);
    }
    /**
     * Removes the note held in recordText from both note files and then leaves the screen. Every
     * I/O failure is swallowed; if the first rename fails, nothing after it runs, not even
     * navigation.
     */
    public final void saveChanges() {
        // Stored dates use the US SHORT form, e.g. 3/7/24; each is parsed with it and reformatted
        // to the FULL default-locale form that recordText carries.
        DateFormat originalFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        DateFormat targetFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        // Follows the device's 12/24-hour setting, so a rebuilt time matches recordText only if
        // that text was formatted under the same setting.
        DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(this);
        File file_tempdelete = new File(getFilesDir()+"/selezione_data/tmpnota.txt");
        File file_delete = new File(getFilesDir()+"/selezione_data/nota.txt");
        // Copy every note except the edited one into a temporary file
        try {
            BufferedReader br_delete = new BufferedReader(new FileReader(file_delete));
            // The temp file is truncated, so no leftovers from an earlier failed run end up in the
            // renamed result.
            BufferedWriter bw_delete = new BufferedWriter(new FileWriter(file_tempdelete));
            String line;
            while ((line = br_delete.readLine()) != null) {
                // Line layout: date>><<text<<o>>hour<<m>>minute<<r>>... A line without these
                // markers, or with a bad date, is not the edited note: it is copied as it stands.
                try {
                String header = line.split(">><<")[0]; Date date_header = originalFormat.parse(header);
                final String stamp = targetFormat.format(Objects.requireNonNull(date_header));
                // Example: "3/7/24>><<Buy milk<<o>>9<<m>>05<<r>>..." gives payload "Buy milk", ora
                // "9" and min "05".
                String payload = line.split(">><<")[1].split("<<o>>")[0];
                String ora = line.split("<<o>>")[1].split("<<m>>")[0];
                String min = line.split("<<m>>")[1].split("<<r>>")[0];
                Date time; time = new Date();
                // H:mm accepts one- or two-digit hours, so "9:05" parses before being shown in the
                // device time format.
                final String time_string = ora+":"+min; SimpleDateFormat format = new SimpleDateFormat("H:mm", Locale.US);
                try {time = format.parse(time_string);}
                catch (ParseException ignored) {}
                final String time_header = timeFormatter.format(Objects.requireNonNull(time));
                String condit;
                // The repeat value is appended only when the edited note had one, so three-line
                // notes are compared in three-line form.
                if (recordExtra.equals("no")) {condit = stamp+"\n"+time_header+"\n"+payload;}
                else {condit = stamp+"\n"+time_header+"\n"+payload+"\n"+recordExtra;}
                // Every exact match is dropped, so duplicate stored copies of the same note all
                // disappear.
                if (!condit.equals(recordText)) {bw_delete.write(line+"\n");}
                } catch (ParseException | RuntimeException malformed) {bw_delete.write(line+"\n");}}
            br_delete.close(); bw_delete.flush(); bw_delete.close();}
        catch (Exception ignored) {}
        // On a failed rename nota.txt stays as it was and the whole block below is skipped.
        if (file_tempdelete.renameTo(file_delete)) {
            File file = new File(getFilesDir()+"/selezione_data/nota.txt"); ArrayList<String> org_array = new ArrayList<>();
            try {
                BufferedReader br_delete = new BufferedReader(new FileReader(file));
                String line; while ((line = br_delete.readLine()) != null) {org_array.add(line);}
                br_delete.close(); String[] array = new String[0]; array = org_array.toArray(array);
                // Arrays.asList returns a fixed-size list backed by the array, which
                // Collections.sort can still sort in place.
                List<String> stringList = Arrays.asList(array); Collections.sort(stringList, new NoteLineComparator(7));
                File ordina_file = new File(getFilesDir()+"/selezione_data/ordina_nota.txt");
                // The sorted copy is truncated first and then filled by appending; nota.txt itself
                // keeps its unsorted order.
                BufferedWriter bw_reboot; try {bw_reboot = new BufferedWriter(new FileWriter(ordina_file));
                    bw_reboot.write(""); bw_reboot.flush(); bw_reboot.close();}
                catch (Exception ignored) {}
                try {BufferedWriter bw_reboot_new = new BufferedWriter(new FileWriter(ordina_file, true));
                    for (String stringa:stringList) {bw_reboot_new.write(stringa+"\n");}
                    bw_reboot_new.flush(); bw_reboot_new.close();}
                catch (Exception ignored) {}
            } catch (Exception ignored) {}
            File file_tempdelete_ripeti = new File(getFilesDir()+"/scelta_ripeti/tmpnota_ripeti.txt");
            File file_delete_ripeti = new File(getFilesDir()+"/scelta_ripeti/nota_ripeti.txt");
            // Same removal for the repeating notes
            try {
                BufferedReader br_delete_ripeti = new BufferedReader(new FileReader(file_delete_ripeti));
                BufferedWriter bw_delete_ripeti = new BufferedWriter(new FileWriter(file_tempdelete_ripeti));
                String line_ripeti; while ((line_ripeti = br_delete_ripeti.readLine()) != null) {
                    try {
                    String data_nota_ripeti = line_ripeti.split(">><<")[0]; Date device_header = originalFormat.parse(data_nota_ripeti);
                    final String stamp_ripeti = targetFormat.format(Objects.requireNonNull(device_header));
                    String nota_ripeti = line_ripeti.split(">><<")[1].split("<<o>>")[0];
                    String ora_pendin = line_ripeti.split("<<o>>")[1].split("<<m>>")[0];
                    String min_pendin = line_ripeti.split("<<m>>")[1].split("<<r>>")[0];
                    // Repeating lines also carry a repeat field between <<r>> and <<a>>, and it is
                    // always added as the fourth line of the rebuilt form.
                    String rip = line_ripeti.split("<<r>>")[1].split("<<a>>")[0];
                    Date date_pendin = new Date();
                    final String orario = ora_pendin+":"+min_pendin; SimpleDateFormat format_pendin = new SimpleDateFormat("H:mm", Locale.US);
                    try {date_pendin = format_pendin.parse(orario);}
                    catch (ParseException ignored) {}
                    final String device_time = timeFormatter.format(Objects.requireNonNull(date_pendin));
                    String final_ripeti = stamp_ripeti+"\n"+device_time+"\n"+nota_ripeti+"\n"+rip;
                    if (!final_ripeti.equals(recordText)) {bw_delete_ripeti.write(line_ripeti+"\n");}
                    } catch (ParseException | RuntimeException malformed) {bw_delete_ripeti.write(line_ripeti+"\n");}}
                br_delete_ripeti.close(); bw_delete_ripeti.flush(); bw_delete_ripeti.close();}
            catch (Exception ignored) {}
            // Only when the repeating file is replaced are its sorted copy rebuilt and the
            // repeating-alarm screen started; widgets and the main screen follow either way.
            if (file_tempdelete_ripeti.renameTo(file_delete_ripeti)) {
                File file_ripeti = new File(getFilesDir() + "/scelta_ripeti/nota_ripeti.txt"); ArrayList<String> org_array_ripeti = new ArrayList<>();
                try {
                    BufferedReader br_delete_rip = new BufferedReader(new FileReader(file_ripeti));
                    String line; while ((line = br_delete_rip.readLine()) != null) {org_array_ripeti.add(line);}
                    br_delete_rip.close();
                    String[] array_ripeti = new String[0]; array_ripeti = org_array_ripeti.toArray(array_ripeti);
                    List<String> stringList_ripeti = Arrays.asList(array_ripeti); Collections.sort(stringList_ripeti, new NoteLineComparator(6));
                    File ordina_file_ripeti = new File(getFilesDir()+ "/scelta_ripeti/ordina_nota_ripeti.txt");
                    BufferedWriter bw_reboot_ripeti; try {bw_reboot_ripeti = new BufferedWriter(new FileWriter(ordina_file_ripeti));
                        bw_reboot_ripeti.write(""); bw_reboot_ripeti.flush(); bw_reboot_ripeti.close();}
                    catch (Exception ignored) {}
                    try {BufferedWriter bw_reboot_new_ripeti = new BufferedWriter(new FileWriter(ordina_file_ripeti, true));
                        for (String stringa_ripeti:stringList_ripeti) {bw_reboot_new_ripeti.write(stringa_ripeti+"\n");}
                        bw_reboot_new_ripeti.flush(); bw_reboot_new_ripeti.close();}
                    catch (Exception ignored) {}}
                catch (Exception ignored) {}
                Intent intent = new Intent(this, AllarmeRipetiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);}
            // Widgets are refreshed by calling onUpdate directly on a new provider instance, and
            // only when at least one widget is placed.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetDateProvider.class));
            if (ids.length > 0) {WidgetDateProvider widget = new WidgetDateProvider(); widget.onUpdate(this, appWidgetManager, ids);}
            Intent intent = new Intent(this, AllarmeActivity.class);
            // Marks this launch as coming from the editor, in contrast with the "stringa_boot"
            // extra that RicevBoot sends.
            intent.putExtra("stringa_main", "main");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing removes the editor from the back stack, so returning does not reopen it.
            finish();}
    }
}
