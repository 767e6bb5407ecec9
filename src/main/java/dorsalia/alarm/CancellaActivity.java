/*
 * Shows the saved notes from ordina_nota.txt as a multi-select list for deletion, using the same
 * stored theme and button colors as AggiungiActivity. Each line is split into date, text, hour,
 * minute and repeat fields, and lines that do not parse are left out. Each kept line becomes a
 * display row with a full localized date and a device-style time. A row layout is chosen from the
 * stored text color. The ListView and both buttons are then handed to ButtonClickListener and
 * ItemClickListener. When no line parses, it starts AllarmeActivity and AllarmeRipetiActivity to
 * reschedule both alarms and calls finish.
 */
package dorsalia.alarm;

import listeners.ItemClickListener;
import listeners.ButtonClickListener;
import listeners.BackPressedCallback;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import ui.BaseAlarmActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CancellaActivity extends BaseAlarmActivity {

    public static final int DEFAULT_STATE = 0;

    public String themeColor = "";
    public String textColor = "";
    public int stateFlag = 0;
    public int stateFlag2 = 0;
    public String pendingNote = "";
    public int stateFlag3 = 0;


    public ArrayList notes;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);


        // REGISTRO IL CALLBACK
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 1));

        // Keeps the last line of imp_col.txt. A missing file leaves themeColor empty, so no theme
        // branch runs.
        File filePath = new File(getFilesDir() + "/colore_puntina/imp_col.txt");
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = br.readLine()) != null) {
                themeColor = line;
            }
            br.close();
        } catch (Exception ignored) {
        }

        // DEFINISCO IL COLORE DEL TEMA
        if (themeColor.equals("0")) {
            setTheme(2131820555);
        } else if (themeColor.equals("1")) {
            setTheme(2131821180);
        } else if (themeColor.equals("2")) {
            setTheme(2131821296);
        } else if (themeColor.equals("3")) {
            setTheme(2131821298);
        } else if (themeColor.equals("4")) {
            setTheme(2131821297);
        } else if (themeColor.equals("5")) {
            setTheme(2131821181);
        }

        // Inflated after setTheme so the views pick up the chosen theme.
        setContentView(2131427357);

        // DEFINISCO IL BUTTON
        Button button = findViewById(R.id.buttonS);
        // Both buttons get the same background, chosen by the theme value.
        Button buttonC = findViewById(R.id.buttonSC);

        // DEFINISCO IL COLORE DI BUTTON
        if (themeColor.equals("0")) {
            button.setBackgroundResource(2131165437);
            buttonC.setBackgroundResource(2131165437);
        } else if (themeColor.equals("1")) {
            button.setBackgroundResource(2131165438);
            buttonC.setBackgroundResource(2131165438);
        } else if (themeColor.equals("2")) {
            button.setBackgroundResource(2131165440);
            buttonC.setBackgroundResource(2131165440);
        } else if (themeColor.equals("3")) {
            button.setBackgroundResource(2131165443);
            buttonC.setBackgroundResource(2131165443);
        } else if (themeColor.equals("4")) {
            button.setBackgroundResource(2131165442);
            buttonC.setBackgroundResource(2131165442);
        } else if (themeColor.equals("5")) {
            button.setBackgroundResource(2131165439);
            buttonC.setBackgroundResource(2131165439);
        }

        // The read format must match how the dates are stored, in short US form. The write format
        // is only for display: a FULL date in the device's language.
        final DateFormat formatReadData = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        final DateFormat formatWriteData = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());

        File filePath2 = new File(getFilesDir() + "/selezione_data/ordina_nota.txt");
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            // If ordina_nota.txt cannot be opened, the outer catch swallows the error. Then
            // nothing below runs: no list, no button setup and no redirect.
            BufferedReader br = new BufferedReader(new FileReader(filePath2));
            String line;
            String lastLine = "";
            String data = "", ora = "", minuti = "", testoNota = "", setRipeti = "";
            Date date = null;
            while ((line = br.readLine()) != null) {
                // SE LA RIGA NON SI LEGGE, NON VIENE MOSTRATA
                try {
                    data = line.split(">><<")[0];
                    // A date that fails to parse or a missing separator leaves the line out of the
                    // list, and the next line is read.
                    date = formatReadData.parse(data);

                    testoNota = line.split(">><<")[1].split("<<o>>")[0];
                    ora = line.split("<<o>>")[1].split("<<m>>")[0];
                    minuti = line.split("<<m>>")[1].split("<<r>>")[0];
                    // Everything after "<<r>>" is the repeat setting.
                    setRipeti = line.split("<<r>>")[1];
                } catch (Exception ignored) {
                    continue;
                }

                // Follows the device's 12- or 24-hour setting.
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(CancellaActivity.this);
                Date t = new Date();
                String string = ora + ":" + minuti;
                // Parses the stored hour and minute as 24-hour time. For example, "7" and "30"
                // become "7:30", shown as "7:30 AM" or "07:30" depending on the device setting.
                SimpleDateFormat format = new SimpleDateFormat("H:mm", Locale.US);

                try {
                    t = format.parse(string);
                } catch (ParseException ignored) {
                }
                Objects.requireNonNull(t);
                String time = timeFormat.format(t);
                Objects.requireNonNull(date);
                String dataD = formatWriteData.format(date);

                // "no" marks a note without repeat and gives a three-line row. Any other value is
                // appended as a fourth line.
                if (setRipeti.equals("no")) {
                    stringArrayList.add(dataD + "\n" + time + "\n" + testoNota);
                } else {
                    stringArrayList.add(dataD + "\n" + time + "\n" + testoNota + "\n" + setRipeti);
                }
                // Updated only for lines that parsed. It stays empty when the file is empty or
                // when no line could be read.
                lastLine = line;
            }
            br.close();
            // With nothing to show, both alarms are rescheduled from the now-empty data.
            // AllarmeActivity gets the "main" extra, so it continues to MainActivity.
            if (lastLine.isEmpty()) {
                Intent intentMain = new Intent(CancellaActivity.this, AllarmeActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMain.putExtra("stringa_main", "main");
                startActivity(intentMain);

                Intent intentrepeat = new Intent(CancellaActivity.this, AllarmeRipetiActivity.class);
                intentrepeat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentrepeat);

                finish();
            }

            //mi permette di colorare il testo della Lista
            File filePathColorTextList = new File(getFilesDir() + "/colore_testo/imp_col_text.txt");

            try {
                BufferedReader brColor = new BufferedReader(new FileReader(filePathColorTextList));
                String lineColor;
                while ((lineColor = brColor.readLine()) != null) {
                    textColor = lineColor;
                }
                brColor.close();
            } catch (Exception ignored) {
            }

            // Only "0", "1" or "2" picks a row layout.
            int textResourceId = 0;
            if (textColor.equals("0")) {
                textResourceId = 2131427449;
            }
            if (textColor.equals("1")) {
                textResourceId = 2131427450;
            }
            if (textColor.equals("2")) {
                textResourceId = 2131427451;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, textResourceId, stringArrayList);
            final ListView listView = findViewById(R.id.idDati);
            listView.setAdapter(adapter);
            // Multiple choice lets several rows be checked at once for deletion.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            button.setText(this.getString(2131755221));
            // The delete button starts disabled, with a count of 0 in its label.
            buttonC.setText(this.getString(2131755064) + " (0)");
            buttonC.setEnabled(false);
            // The button listener and the item listener both receive the same list and the same
            // two buttons.
            button.setOnClickListener(new ButtonClickListener(this, listView, button, buttonC));

            // ITEM DELLA LISTVIEW ON CLICK
            listView.setOnItemClickListener(new ItemClickListener(CancellaActivity.this, listView, button, buttonC));
        } catch (Exception ignored) {
        }
    }
}
