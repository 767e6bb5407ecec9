/*
 * Sets up the alarm app's main screen. In onCreate it first creates default settings files under
 * the app's files directory where they are missing. It then applies the saved pin colour as the
 * theme and as matching button and background images, and warns when exact alarms are not allowed.
 * It reads the sorted note file into the list and shows a first-run info dialog before it starts
 * AllarmeActivity. sortNote and sortRepeatNote rebuild the sorted files that the list reads, from
 * the raw note files. restartActivity re-runs onCreate on a fresh instance, so every file is read
 * again.
 */
package dorsalia.alarm;

import dialog.AlertDialogBuilder;
import sorting.NoteLineComparator;

import listeners.DialogClickListener;
import app.alarm.listeners.MainButtonClickListener;
import app.alarm.listeners.MainDialogClickListener;
import app.alarm.listeners.ColoredNoteAdapter;
import app.alarm.listeners.RingtoneItemClickListener;
import listeners.BackPressedCallback;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import ui.AlertParams;
import ui.BaseAlarmActivity;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Holds the state that onCreate reads from files. The fields are public, so the listeners, which
 * are handed this instance, can reach them.
 */
public class MainActivity extends BaseAlarmActivity {

    /**
     * Background image view; onCreate gives it the scaled bitmap that matches pinColor.
     */
    public android.widget.ImageView imageView;
    /**
     * Last line of colore_testo/imp_col_text.txt, or "" when that file cannot be read.
     */
    public String colorStyle;
    /**
     * Set from pinColor near the end of onCreate: "0"–"4" give 0–4, "5" gives -1, and any other
     * value leaves the initial 0.
     */
    public int themeIndex;
    /**
     * Raw text of a note line in the file's own separator format, not the formatted list entry.
     */
    public String lastNoteLine;
    /**
     * Last line of colore_puntina/imp_col.txt. It picks the theme, the pin drawables and the
     * background bitmap.
     */
    public String pinColor;
    /**
     * Starting value for themeIndex, and the value it keeps when pinColor matches none of the six
     * styles.
     */
    public static final int INITIAL_INDEX = 0;
    /**
     * Six backgrounds, decoded and scaled to the same size in onCreate. Style 0 to 5 go with
     * pinColor "0" to "5" in that order.
     */
    public android.graphics.Bitmap bitmapStyle0;
    public android.graphics.Bitmap bitmapStyle1;
    public android.graphics.Bitmap bitmapStyle2;
    public android.graphics.Bitmap bitmapStyle3;
    public android.graphics.Bitmap bitmapStyle4;
    public android.graphics.Bitmap bitmapStyle5;

    /**
     * Each field starts empty, so equals() and switch on the strings stay valid when the settings
     * files cannot be read.
     */
    public MainActivity() {
        lastNoteLine = "";

        pinColor = "";
        colorStyle = "";
        themeIndex = INITIAL_INDEX;


    }


    @Override
    @SuppressWarnings({"deprecation"})
    public final void onCreate(Bundle bundle) {
        // Sets the fade animation for this activity's entrance. It runs before anything else in
        // onCreate, including when restartActivity brings the screen back.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(bundle);
        // The back press is routed to BackPressedCallback with index 3 instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 3));


        // Reads the pin colour before setContentView, because a theme only affects views inflated
        // after setTheme. The loop keeps only the last line, so a file of "2" then "4" yields "4".
        // A missing file is swallowed and leaves pinColor as "".
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(getFilesDir());
            sb.append("/colore_puntina/imp_col.txt");
            String path = sb.toString();
            java.io.File file2 = new java.io.File(path);
            java.io.BufferedReader bufferedReader = new java.io.BufferedReader(new java.io.FileReader(file2));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    pinColor = readLine;
                } else {
                    bufferedReader.close();
                    break;
                }
            }
        } catch (Exception e) {
        }
        //****************************************************************************************************************************************************************COLORE PUNTINA PART ONE****************************************************************************************************************************************************************
        switch (pinColor) {
            // A value outside "0"–"5", including the "" left by a failed read, calls no setTheme
            // and keeps the manifest theme.
            case "0":
                setTheme(2131820555);
                break;
            case "1":
                setTheme(R.style.Theme_SfondoFoglio);
                break;
            case "2":
                setTheme(R.style.Theme_SfondoPianeta);
                break;
            case "3":
                setTheme(R.style.Theme_SfondoSea);
                break;
            case "4":
                setTheme(R.style.Theme_SfondoUniverse);
                break;
            case "5":
                setTheme(R.style.Theme_SfondoTrasparente);
                break;
        }

        //****************************************************************************************************************************************************************SFONDO PUNTINA PART TWO****************************************************************************************************************************************************************

        setContentView(R.layout.activity_main);


        // Each block below creates a directory and a default file only when it is absent, so
        // values the user saved earlier are never overwritten.
        java.io.File allarmeInfoDir;
        //***************************************************************************************************************AVVISO INFO ***************************************************************************************************************
        String alarmInfoPath = getFilesDir() + "/avviso_info";
        java.io.File allarmeDir = new java.io.File(alarmInfoPath);
        if (!allarmeDir.exists()) {
            allarmeDir.mkdirs();
        }
        java.io.File allarmeInfo2;
        // testo_info.txt and testo_info2.txt are checked on their own, not only when the directory
        // is new. Either one is written again with "0" if it has been deleted.
        String allarmeInfoPath = allarmeDir + "/testo_info.txt";
        allarmeInfoDir = new java.io.File(allarmeInfoPath);
        if (!allarmeInfoDir.exists()) {
            try {
                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(allarmeInfoDir));
                String testoInfo = "0";
                bufferedWriter.write(testoInfo);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }
        }
        String allarmeInfo2Path = allarmeDir + "/testo_info2.txt";
        allarmeInfo2 = new java.io.File(allarmeInfo2Path);
        if (!allarmeInfo2.exists()) {
            try {
                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(allarmeInfo2));
                String testoInfo = "0";
                bufferedWriter.write(testoInfo);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }
        }

        //****************************************************************************************************************************************************************COLORE PUNTINA PART ONE****************************************************************************************************************************************************************
        String coloreTextFilePath = getFilesDir() + "/colore_puntina";

        java.io.File coloreTextFile = new java.io.File(coloreTextFilePath);
        // imp_col.txt is written only when the whole colore_puntina directory is new. A missing
        // file inside an existing directory is not recreated.
        if (!coloreTextFile.exists()) {

            coloreTextFile.mkdirs();

            String coloreTextFilePath2 = coloreTextFile + "/imp_col.txt";


            java.io.File coloreScritta3 = new java.io.File(coloreTextFilePath2);


            try {
                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(coloreScritta3));
                bufferedWriter.write("0");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }

        }
        // Default text colour "0". The same rule applies: the file is written only when
        // colore_testo itself is created.
        String path6 = getFilesDir() + "/colore_testo";
        java.io.File file5 = new java.io.File(path6);
        if (!file5.exists()) {
            file5.mkdirs();

            String numero3 = file5 + "/imp_col_text.txt";

            java.io.File file6 = new java.io.File(numero3);


            try {

                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(file6));
                bufferedWriter.write("0");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }

        }

        // nota.txt and ordina_nota.txt start empty. The list below then shows no entries until
        // sortNote fills ordina_nota.txt.
        String coloreTextFilePath7 = getFilesDir() + "/selezione_data";

        java.io.File coloreTextFile4 = new java.io.File(coloreTextFilePath7);
        if (!coloreTextFile4.exists()) {
            coloreTextFile4.mkdirs();

            String numero3 = coloreTextFile4 + "/nota.txt";
            String numero4 = coloreTextFile4 + "/ordina_nota.txt";

            java.io.File nota4 = new java.io.File(numero3);
            java.io.File nota5 = new java.io.File(numero4);
            java.io.BufferedWriter bufferedWriter3;


            try {
                // Both writers share one try, so if creating nota.txt fails, ordina_nota.txt is
                // not created either.
                bufferedWriter3 = new java.io.BufferedWriter(new java.io.FileWriter(nota4));
                bufferedWriter3.write("");
                bufferedWriter3.flush();
                bufferedWriter3.close();

                BufferedWriter bufferedWriter4Local = new BufferedWriter(new FileWriter(nota5));
                bufferedWriter4Local.write("");
                bufferedWriter4Local.flush();
                bufferedWriter4Local.close();
            } catch (Exception e) {
            }

        }

        // Empty raw and sorted repeat-note files, the files that sortRepeatNote reads and writes.
        String path8 = getFilesDir() + "/scelta_ripeti";
        java.io.File file7 = new java.io.File(path8);
        if (!file7.exists()) {
            file7.mkdirs();

            String numero5 = file7 + "/nota_ripeti.txt";
            String numero6 = file7 + "/ordina_nota_ripeti.txt";


            java.io.File file8 = new java.io.File(numero5);

            java.io.File file9 = new java.io.File(numero6);

            java.io.BufferedWriter bufferedWriter5;


            try {
                bufferedWriter5 = new java.io.BufferedWriter(new java.io.FileWriter(file8));
                bufferedWriter5.write("");
                bufferedWriter5.flush();
                bufferedWriter5.close();

                BufferedWriter bufferedWriter6Local = new BufferedWriter(new FileWriter(file9));
                bufferedWriter6Local.write("");
                bufferedWriter6Local.flush();
                bufferedWriter6Local.close();
            } catch (Exception e) {
            }

        }
        String path1 = getFilesDir() + "/opzioni";

        java.io.File file1 = new java.io.File(path1);
        if (!file1.exists()) {
            // suoneria.txt gets "0" only when the opzioni directory is new.
            file1.mkdirs();
            String numero = file1 + "/suoneria.txt";

            java.io.File file3 = new java.io.File(numero);

            java.io.BufferedWriter bufferedWriter;


            try {
                bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(file3));
                bufferedWriter.write("0");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }
        }

        // The two on/off switches below are checked on their own and default to "on" whenever
        // their files are missing. file1 is still the opzioni directory here, whether or not it
        // was just created.
        String numero1 = file1 + "/suoneria_on.txt";

        java.io.File file2 = new java.io.File(numero1);

        if (!file2.exists()) {
            try {
                java.io.BufferedWriter bufferedWriter2 = new java.io.BufferedWriter(new java.io.FileWriter(file2));
                bufferedWriter2.write("on");
                bufferedWriter2.flush();
                bufferedWriter2.close();
            } catch (Exception e) {
            }
        }

        String numero2 = file1 + "/vibrazione_on.txt";

        java.io.File file3 = new java.io.File(numero2);

        if (!file3.exists()) {
            try {
                java.io.BufferedWriter bufferedWriter3 = new java.io.BufferedWriter(new java.io.FileWriter(file3));
                bufferedWriter3.write("on");
                bufferedWriter3.flush();
                bufferedWriter3.close();
            } catch (Exception e) {
            }
        }
        //****************************************************************************************************************************************************************colore testo part one ****************************************************************************************************************************************************************

        String coloreTextFilePath3 = getFilesDir() + "/colore_testo/imp_col_text.txt";


        // Loads the text colour after the defaults exist, so on a first run colorStyle becomes
        // "0".
        java.io.File coloreTextFile2 = new java.io.File(coloreTextFilePath3);


        try {
            java.io.BufferedReader bufferedReader2 = new java.io.BufferedReader(new java.io.FileReader(coloreTextFile2));
            while (true) {

                String coloreTextRead = bufferedReader2.readLine();
                if (coloreTextRead != null) {
                    colorStyle = coloreTextRead;

                } else {
                    bufferedReader2.close();

                    break;
                }
            }

        } catch (Exception e) {
        }

        //****************************************************************************************************************************************************************colore puntina part one ****************************************************************************************************************************************************************

        String pinPathLoad = getFilesDir() + "/colore_puntina/imp_col.txt";


        // Reads the pin colour a second time. On a first run the earlier read failed, and this one
        // picks up the "0" just written. The setTheme switch has already run by this point, so the
        // new value affects only the pins, the background and themeIndex below.
        java.io.File pinFileLoad = new java.io.File(pinPathLoad);


        try {
            java.io.BufferedReader bufferedReader3 = new java.io.BufferedReader(new java.io.FileReader(pinFileLoad));
            while (true) {

                String pinLoad = bufferedReader3.readLine();
                if (pinLoad != null) {
                    pinColor = pinLoad;

                } else {
                    bufferedReader3.close();

                    break;
                }
            }

        } catch (Exception e) {
        }

        //****************************************************************************************************************************************************************EXACT ALARM PERMISSION ****************************************************************************************************************************************************************

        android.app.AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // canScheduleExactAlarms exists only from API 31 (S). Older versions skip the check, and
        // on them the dialog never appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!am.canScheduleExactAlarms()) {
                AlertDialogBuilder warningBuilder = new AlertDialogBuilder(MainActivity.this);
                AlertParams warningParams = warningBuilder.params;
                warningParams.iconId = 2131558400;
                warningParams.title = getString(R.string.warning_text);
                warningParams.message = getString(R.string.warning_small_text);
                // Button index 1 tells MainDialogClickListener which action to take. The dialog
                // only appears while the permission is missing, so it shows again on every
                // onCreate until it is granted.
                warningBuilder.setPositiveButton(getString(R.string.dismiss), new MainDialogClickListener(this, 1));
                warningParams.cancelable = true;
                warningBuilder.show();
            }
        }

        //****************************************************************************************************************************************************************BUTTON****************************************************************************************************************************************************************


        android.widget.ImageButton imageButton11 = (android.widget.ImageButton) findViewById(R.id.imageButton);
        // Fails with a NullPointerException at the setOnClickListener calls if activity_main lacks
        // any of these ids.
        android.widget.ImageButton imageButton2 = (android.widget.ImageButton) findViewById(R.id.b2);
        android.widget.ImageButton imageButton3 = (android.widget.ImageButton) findViewById(R.id.b3);
        android.widget.ImageButton imageButton4 = (android.widget.ImageButton) findViewById(R.id.b4);


        //****************************************************************************************************************************************************************SET BUTTON****************************************************************************************************************************************************************

        android.widget.Button buttonEsci = findViewById(R.id.esci_button);

        // Each button gets its own index 0–4 for MainButtonClickListener. Changing an index
        // changes which action that button runs.
        imageButton11.setOnClickListener(new MainButtonClickListener(this, 0));

        imageButton2.setOnClickListener(new MainButtonClickListener(this, 1));


        imageButton3.setOnClickListener(new MainButtonClickListener(this, 2));


        imageButton4.setOnClickListener(new MainButtonClickListener(this, 3));

        buttonEsci.setOnClickListener(new MainButtonClickListener(this, 4));

        //****************************************************************************************************************************************************************SET UP DATA LIST VIEW ****************************************************************************************************************************************************************
        //LOCALE PARSE ,CONTATORE INT ,CHECK ORARIO, CHECK PER LA STRINGA RIPETI NO LIST VIEW ,STAMPA LIST VIEW

        java.text.DateFormat formatNoteParse = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.US);

        // Notes are stored as US short dates, like 3/4/25 for March 4, but shown as full dates in
        // the device locale.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, java.util.Locale.getDefault());

        String ordinaNota = getFilesDir() + "/selezione_data/ordina_nota.txt";

        java.io.File noteFile2 = new java.io.File(ordinaNota);

        // Builds the list from ordina_nota.txt. Each line is read as <US short
        // date>>><<text<<o>>hour<<m>>minute<<r>>repeat. For example, a line with text Gym, hour 7,
        // minute 5 and repeat no gives the entry full-date, 7:05 AM, Gym. If the file cannot be
        // opened, the outer catch skips all list setup, and the ListView keeps no adapter.
        try {
            java.io.BufferedReader bufferedReader2 = new java.io.BufferedReader(new java.io.FileReader(noteFile2));
            java.util.ArrayList<String> arrayList = new java.util.ArrayList<>();
            String data = "", notaHour = "", ripeti = "";
            // These values carry over between loop passes, but each line either overwrites all of
            // them or is skipped by continue.
            int contaAlarm = 0, hourNumberInt = 0, minuteNumberInt = 0;
            long hourNumberLong = 0L, nowHourNumberLong = 0L;
            while (true) {
                String gestioneAlarm = bufferedReader2.readLine();
                if (gestioneAlarm == null) {
                    bufferedReader2.close();
                    break;
                }


                // A line with a date that fails to parse, a missing separator, or a non-numeric
                // hour or minute is left out of the list, and the next line is read.
                try {
                    // The text between ">><<" and "<<o>>" becomes the note. A note that itself
                    // contains one of the separators shifts the split pieces.
                    java.util.Date date = formatNoteParse.parse(gestioneAlarm.split(">><<")[0]);
                    java.util.Objects.requireNonNull(date);
                    data = dateFormat.format(date);
                    notaHour = gestioneAlarm.split(">><<")[1].split("<<o>>")[0];
                    hourNumberInt = Integer.parseInt(gestioneAlarm.split("<<o>>")[1].split("<<m>>")[0]);
                    minuteNumberInt = Integer.parseInt(gestioneAlarm.split("<<m>>")[1].split("<<r>>")[0]);
                    ripeti = gestioneAlarm.split("<<r>>")[1];

                    //****************************************************************************************************************************************************************CHECK ORARIO CONTATORE DA CASELLE NOTE****************************************************************************************************************************************************************

                    java.util.Calendar calendar10 = java.util.Calendar.getInstance();
                    calendar10.setTimeInMillis(System.currentTimeMillis());
                    nowHourNumberLong = calendar10.getTimeInMillis();

                    java.util.Calendar calendar20 = java.util.Calendar.getInstance();
                    calendar20.setTime(date);

                    // The alarm moment is the note's date at hour:minute with seconds and
                    // milliseconds cleared. It is compared to the current time read just above.
                    calendar20.set(java.util.Calendar.HOUR_OF_DAY, hourNumberInt);
                    calendar20.set(java.util.Calendar.MINUTE, minuteNumberInt);
                    calendar20.set(java.util.Calendar.SECOND, 0);
                    calendar20.set(java.util.Calendar.MILLISECOND, 0);

                    hourNumberLong = calendar20.getTimeInMillis();

                } catch (Exception e) {
                    continue;
                }
                try {
                    // A negative gap means the alarm time has passed. For example, a note for
                    // today at 07:05 read at 08:00 gives -55 minutes and is counted. contaAlarm
                    // therefore counts past-due lines among those that parsed.
                    long ritardo = hourNumberLong - nowHourNumberLong;
                    if (ritardo < 0) {
                        contaAlarm++;
                    }
                } catch (Exception e) {
                }



                //****************************************************************************************************************************************************************STAMPA LIST VIEW ORARIO & DATA****************************************************************************************************************************************************************

                java.text.DateFormat formatParse3 = android.text.format.DateFormat.getTimeFormat(this);

                // Rebuilds the time from the parsed integers so it can be shown in the device's
                // 12- or 24-hour style. Hour 7 and minute 5 give "7:5", which "H:mm" still parses
                // as 07:05.
                java.text.DateFormat input_format = new java.text.SimpleDateFormat("H:mm", java.util.Locale.US);

                java.util.Date date1 = new java.util.Date();
                try {
                    date1 = input_format.parse(hourNumberInt + ":" + minuteNumberInt);
                } catch (java.text.ParseException e) {
                }
                java.util.Objects.requireNonNull(date1);
                String hour2 = formatParse3.format(date1);
                // Repeat value "no" leaves out the fourth line of the entry. Any other value is
                // shown as its own line.
                if (ripeti.equals("no")) {
                    arrayList.add(data + "\n" + hour2 + "\n" + notaHour);

                } else {
                    arrayList.add(data + "\n" + hour2 + "\n" + notaHour + "\n" + ripeti);
                }

                // lastNoteLine ends up holding the final listed raw line of ordina_nota.txt, or ""
                // when the file is empty or unreadable.
                lastNoteLine = gestioneAlarm;

            }


            android.widget.ListView listView = findViewById(R.id.list_view);
            // The past-due count goes to the adapter along with the entries, in the same order as
            // the file.
            ColoredNoteAdapter numeroNotaArrayAdapter = new ColoredNoteAdapter(this, MainActivity.this, arrayList, contaAlarm);

            listView.setAdapter(numeroNotaArrayAdapter);

            listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

            // The date formats are passed on so the click listener can work with the same stored
            // and displayed forms. The last argument selects its mode.
            listView.setOnItemClickListener(new RingtoneItemClickListener(this, formatNoteParse, dateFormat, 1));
        } catch (Exception e) {
        }


        //****************************************************************************************************************************************************************SFONDO ****************************************************************************************************************************************************************

        imageView = (android.widget.ImageView) findViewById(R.id.text_view);

        // Background size: the long-side over short-side ratio of the full screen is divided by
        // 16:9 and capped at 1. For example, 1080×2400 gives 2.22/1.78 = 1.25, which becomes 1,
        // while 1200×1600 gives 1.33/1.78 = 0.75.
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        android.graphics.Point screenSize = new android.graphics.Point();
        display.getRealSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;

        int minDimensionPixels = Math.min(width, height);
        int maxDimensionPixels = Math.max(width,height);
        // The width comes from the display metrics, while the ratio uses the real size that
        // getRealSize reports.
        int i = displayMetrics.widthPixels;
        double diagonalPixels = maxDimensionPixels / (double) minDimensionPixels;
        double aspectRatioDown = 1.7777777777777777;
        double ration =  diagonalPixels / aspectRatioDown;

        if (ration >= 1){
            ration =1;
        }


        android.graphics.Bitmap bitmapStyleZero0 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new_0);

        // Every bitmap is width × ratio wide and 1.175 times that tall. For example, width 1080
        // with ratio 1 gives 1080×1269, and 1200 with 0.75 gives 900×1057. All six are decoded and
        // scaled even though only one is shown.
        bitmapStyle0 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero0, (int) (i*ration), (int) (i*ration*1.175), true);

        android.graphics.Bitmap bitmapStyleZero1 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new);

        bitmapStyle1 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero1, (int) (i*ration), (int) (i*ration*1.175), true);

        android.graphics.Bitmap bitmapStyleZero2 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new_1);

        bitmapStyle2 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero2, (int) (i*ration), (int) (i*ration*1.175), true);

        android.graphics.Bitmap bitmapStyleZero3 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new_3);

        bitmapStyle3 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero3, (int) (i*ration), (int) (i*ration*1.175), true);

        android.graphics.Bitmap bitmapStyleZero4 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new_2_white);

        bitmapStyle4 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero4, (int) (i*ration), (int) (i*ration*1.175), true);

        android.graphics.Bitmap bitmapStyleZero5 = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.style_allarm_new_4_black);

        bitmapStyle5 = android.graphics.Bitmap.createScaledBitmap(bitmapStyleZero5, (int) (i*ration), (int) (i*ration*1.175), true);



        //****************************************************************************************************************************************************************STABILIZE PAGE AND PIN****************************************************************************************************************************************************************


        if (pinColor.equals("0")) {
            // Only one branch can match, since pinColor holds one value. With no match, the pins
            // keep their layout backgrounds and the image view gets no bitmap.
            imageButton11.setBackgroundResource(R.drawable.puntina11);
            imageButton2.setBackgroundResource(R.drawable.puntina11);
            imageButton3.setBackgroundResource(R.drawable.puntina11);
            imageButton4.setBackgroundResource(R.drawable.puntina11);
            imageView.setImageBitmap(bitmapStyle0);
            themeIndex = 0;
        }
        if (pinColor.equals("1")) {
            imageButton11.setBackgroundResource(R.drawable.puntina11bianca);

            imageButton2.setBackgroundResource(R.drawable.puntina11bianca);
            imageButton3.setBackgroundResource(R.drawable.puntina11bianca);
            imageButton4.setBackgroundResource(R.drawable.puntina11bianca);
            imageView.setImageBitmap(bitmapStyle1);

            themeIndex = 1;
        }
        if (pinColor.equals("2")) {
            imageButton11.setBackgroundResource(R.drawable.puntina11blu);
            imageButton2.setBackgroundResource(R.drawable.puntina11blu);
            imageButton3.setBackgroundResource(R.drawable.puntina11blu);
            imageButton4.setBackgroundResource(R.drawable.puntina11blu);
            imageView.setImageBitmap(bitmapStyle2);

            themeIndex = 2;
        }

        if (pinColor.equals("3")) {
            imageButton11.setBackgroundResource(R.drawable.puntina11marone);
            imageButton2.setBackgroundResource(R.drawable.puntina11marone);
            imageButton3.setBackgroundResource(R.drawable.puntina11marone);
            imageButton4.setBackgroundResource(R.drawable.puntina11marone);
            imageView.setImageBitmap(bitmapStyle3);

            themeIndex = 3;
        }
        if (pinColor.equals("4")) {
            imageButton11.setBackgroundResource(R.drawable.puntina11rosa);
            imageButton2.setBackgroundResource(R.drawable.puntina11rosa);
            imageButton3.setBackgroundResource(R.drawable.puntina11rosa);
            imageButton4.setBackgroundResource(R.drawable.puntina11rosa);
            imageView.setImageBitmap(bitmapStyle4);

            themeIndex = 4;
        }
        if (pinColor.equals("5")) {
            imageButton11.setBackgroundResource(R.drawable.puntina11nera);
            imageButton2.setBackgroundResource(R.drawable.puntina11nera);
            imageButton3.setBackgroundResource(R.drawable.puntina11nera);
            imageButton4.setBackgroundResource(R.drawable.puntina11nera);
            imageView.setImageBitmap(bitmapStyle5);

            // Colour "5" maps to themeIndex -1, not 5. Code reading themeIndex must treat -1 as
            // this style.
            themeIndex = -1;
        }
        //****************************************************************************************************************************************************************alert avviso info ****************************************************************************************************************************************************************

        String infoAlarmPath = getFilesDir() + "/avviso_info/testo_info.txt";


        java.io.File infoFileAlarm = new java.io.File(infoAlarmPath);

        String infoMessageTest = "";

        try {
            java.io.BufferedReader bufferedReader2 = new java.io.BufferedReader(new java.io.FileReader(infoFileAlarm));
            while (true) {

                String lineTest = bufferedReader2.readLine();
                if (lineTest != null) {
                    infoMessageTest = lineTest;

                } else {
                    bufferedReader2.close();

                    break;
                }
            }

        } catch (Exception e) {
        }


        if (infoMessageTest.equals("0")){
            AlertDialogBuilder infoBuilder = new AlertDialogBuilder(MainActivity.this);
            AlertParams infoParams = infoBuilder.params;
            infoParams.iconId = 2131558400;
            infoParams.title = getString(R.string.hello);
            infoParams.message = "\n"+getString(R.string.hello_text)+"\n";
            // Positive and negative buttons go to different listeners, each with its own index.
            // The negative one gets this activity.
            infoBuilder.setPositiveButton(getString(R.string.managed), new DialogClickListener(4));
            infoBuilder.setNegativeButton(getString(R.string.info_button), new MainDialogClickListener(this, 0));
            infoParams.cancelable = true;
            infoBuilder.show();

        }



        //****************************************************************************************************************************************************************START ALARM DATA ****************************************************************************************************************************************************************

        Intent alarmIntent = new Intent(this, AllarmeActivity.class);

        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(alarmIntent);
    }

    /**
     * onCreate lists ordina_nota.txt rather than nota.txt, so a note added to nota.txt shows up
     * only after this method rewrites the sorted file. If nota.txt cannot be read, the outer catch
     * leaves ordina_nota.txt unchanged.
     */
    public final void sortNote() {

        String repeatPath = getFilesDir() + "/selezione_data/nota.txt";

        java.io.File noteToSort = new java.io.File(repeatPath);

        java.util.ArrayList<String> lines = new java.util.ArrayList<>();

        try {
            java.io.BufferedReader bufferedReaderSort = new java.io.BufferedReader(new java.io.FileReader(noteToSort));
            while (true) {

                String lineS = bufferedReaderSort.readLine();
                if (lineS != null) {
                    lines.add(lineS);

                } else {
                    bufferedReaderSort.close();
                    break;
                }
            }

            // Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
            // place.
            java.util.List<String> sortedLines = java.util.Arrays.asList(lines.toArray(new String[0]));

            // Comparator mode 4 sets the ordering used for the plain notes.
            java.util.Collections.sort(sortedLines, new NoteLineComparator(4));


            String repeatPatILL2 = getFilesDir() + "/selezione_data/ordina_nota.txt";


            java.io.File noteSortSortIll = new java.io.File(repeatPatILL2);

            try {
                // Empties the sorted file first, then appends. If the empty-write fails, the
                // append still runs and adds to the old contents.
                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(noteSortSortIll));

                bufferedWriter.write("");

                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }

            try {
                java.io.BufferedWriter bufferedWriterSortLls = new java.io.BufferedWriter(new java.io.FileWriter(noteSortSortIll, true));

                // Each line ends in "\n", so an empty nota.txt leaves ordina_nota.txt empty rather
                // than holding a blank line.
                for (String lineSortLSS : sortedLines) {
                    bufferedWriterSortLls.write(lineSortLSS + "\n");
                }
                bufferedWriterSortLls.flush();
                bufferedWriterSortLls.close();
            } catch (java.io.IOException e) {
            }


        } catch (Exception e) {
        }
    }

    /**
     * Does the same as sortNote for the repeat notes, reading nota_ripeti.txt into
     * ordina_nota_ripeti.txt. It uses comparator mode 5 and has the same behaviour on failure.
     */
    public final void sortRepeatNote() {

        String repeatPath = getFilesDir() + "/scelta_ripeti/nota_ripeti.txt";

        java.io.File noteToSort = new java.io.File(repeatPath);

        java.util.ArrayList<String> lines = new java.util.ArrayList<>();

        try {
            java.io.BufferedReader bufferedReaderSort = new java.io.BufferedReader(new java.io.FileReader(noteToSort));
            while (true) {

                String lineS = bufferedReaderSort.readLine();
                if (lineS != null) {
                    lines.add(lineS);

                } else {
                    bufferedReaderSort.close();
                    break;
                }
            }

            java.util.List<String> sortedLines = java.util.Arrays.asList(lines.toArray(new String[0]));

            // Mode 5 differs from sortNote's mode 4. The two files are ordered separately.
            java.util.Collections.sort(sortedLines, new NoteLineComparator(5));


            String repeatPatILL2 = getFilesDir() + "/scelta_ripeti/ordina_nota_ripeti.txt";


            java.io.File noteSortSortIll = new java.io.File(repeatPatILL2);

            try {
                // The truncation and the append use separate writers, so a failure in one does not
                // skip the other.
                java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(noteSortSortIll));

                bufferedWriter.write("");

                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }

            try {
                java.io.BufferedWriter bufferedWriterSortLls = new java.io.BufferedWriter(new java.io.FileWriter(noteSortSortIll, true));

                for (String lineSortLSS : sortedLines) {
                    bufferedWriterSortLls.write(lineSortLSS + "\n");
                }
                bufferedWriterSortLls.flush();
                bufferedWriterSortLls.close();
            } catch (java.io.IOException e) {
            }


        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------------------------------------------------------- RESTART --------------------------------------------------------------------------------------------------------------------------------------------------

    public final void restartActivity() {
        // Starting a new instance and then finishing this one runs onCreate again, so the theme,
        // the pins and the list pick up any file changes made since.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
