/*
 * Settings screen for the alarm. Before inflating its layout it picks a theme from a saved color
 * choice. It then installs the toolbar as the action bar, shrinks the title, and restores three
 * options from small text files under the app's files directory. Each option file is read line by
 * line and only the last line is kept. A missing or unreadable file leaves the value empty, so
 * there is no theme override, both switches end up off and no ringtone is checked. The switch and
 * list listeners receive the files or views they work with, and the home button returns to
 * MainActivity.
 */
package dorsalia.alarm;

import listeners.ButtonClickListener;

import listeners.BackPressedCallback;
import app.alarm.listeners.RingtoneItemClickListener;
import app.alarm.listeners.SwitchStateListener;
import app.alarm.listeners.ToggleListener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import compat.ActivityDelegate;
import ui.BaseAlarmActivity;
import compat.ToolbarBar;
import compat.WindowDecorView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ImpostazActivity extends BaseAlarmActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Holds the last line of imp_col.txt. It stays empty when the file is missing, and then no
     * theme case below matches.
     */
    public String colorSetting = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        ListView lvRingtoneSelector;

        //__ Imposta transizione aperura della activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The transition is requested before super.onCreate, so it applies to this activity's
        // opening animation.
        super.onCreate(savedInstanceState);

        //__ Registra la gestione del tasto "back"
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 2));

        File fileImpColor = new File(getFilesDir() + "/colore_puntina/imp_col.txt");
        try {
            //Copia l'ultima riga del file "imp_col.txt" in colorSetting
            BufferedReader readImpColor = new BufferedReader(new FileReader(fileImpColor));
            String strColoreTastoAll;
            // Only the last non-null line survives the loop. For example, a file with lines "2"
            // and "4" leaves "4", which selects StyleBianco.
            while ((strColoreTastoAll = readImpColor.readLine()) != null) {
                colorSetting = strColoreTastoAll;
            }
            readImpColor.close();

        } catch (Exception ignored) {
        }

        // setTheme has to run before setContentView, or the inflated views would not pick up the
        // chosen style. Any value other than "0" to "5", including empty, leaves the theme
        // unchanged.
        switch (colorSetting) {
            case "0":
                setTheme(R.style.StyleRosso);
                break;
            case "1":
                setTheme(R.style.StyleAzzurro);
                break;
            case "2":
                setTheme(R.style.StyleVerde);
                break;
            case "3":
                setTheme(R.style.StyleGrigio);
                break;
            case "4":
                setTheme(R.style.StyleBianco);
                break;
            case "5":
                setTheme(R.style.StyleViola);
                break;
        }

        setContentView(R.layout.activity_impostaz);

        //__ Imposta il listener del bottone "go back"
        Button b1;
        b1 = findViewById(R.id.btnGoBack);
        b1.setOnClickListener(new ButtonClickListener(4,ImpostazActivity.this));

        //----------------------------------------------------------------------------------------------------
        //Imposta la toolbar come action bar
        //----------------------------------------------------------------------------------------------------

        Toolbar toolbar = findViewById(R.id.toolbarImp);

        // This block replaces any current action bar with a ToolbarBar that wraps the toolbar. It
        // fails if the window decor already provides a bar. Otherwise it drops the cached menu
        // inflater and destroys the old bar. It then links the new bar's menu callback into the
        // window callback and invalidates the options menu so the menu is rebuilt for the new bar.
        ActivityDelegate me = getDelegate();
        //__ Questo blocco fa in modo che la toolbar così creata sia quella funzionante
        if (me.host instanceof Activity) {
            me.ensureActionBar();
            ActionBar actionBar = me.actionBar;
            if (actionBar instanceof WindowDecorView) {
                // Raised when the theme's window decor already supplies an action bar, because the
                // toolbar cannot take its place.
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            me.menuInflater = null;
            if (actionBar != null) {
                actionBar.onDestroy();
            }
            me.actionBar = null;
            if (toolbar != null) {
                Object host = me.host;
                // The title comes from Activity.getTitle() because the host was checked to be an
                // Activity above.
                ToolbarBar toolbarBar = new ToolbarBar(toolbar, host instanceof Activity ? ((Activity) host).getTitle() : me.title, me.windowCallback);
                me.actionBar = toolbarBar;
                me.windowCallback.actionBarCallback = toolbarBar.menuCallback;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                // With no toolbar there is no bar, so the window callback is left without an
                // action bar menu callback.
                me.windowCallback.actionBarCallback = null;
            }
            me.invalidateOptionsMenu();
        }


        //__ Riduce il margine a sinistra dell'icona home nella Toolbar, altrimenti sarebbe troppo ampio e ne risentirebbe la simmetria con l'icona menù overflow a destra
        toolbar.setContentInsetStartWithNavigation(0);


        //__ Imposta il titolo ridotto al 90%
        Resources res = getResources();
        String impostazioni = res.getString(R.string.titleImp);
        SpannableString s = new SpannableString(impostazioni);
        // The span covers the whole string, from 0 to its length, so the entire title is drawn at
        // 90% size.
        s.setSpan(new RelativeSizeSpan(0.9f), 0, impostazioni.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        setTitle(s);


        //-------------------------------------------------------------------------------------------------
        //                                Gestione Ringtone Setting
        //-------------------------------------------------------------------------------------------------

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Used below to size the list dividers relative to screen density.
        int densityDpi = metrics.densityDpi;

        //___________________ Gestione file 'suoneria_on' ____________________
        String suoneriaOn = "";
        File fileSuoneriaOn = new File(getFilesDir() + "/opzioni/" + "suoneria_on.txt");


        try {
            //Copia contenuto del file "suoneria_on" in suoneriaOn
            BufferedReader readSuonOn = new BufferedReader(new FileReader(fileSuoneriaOn));
            String stringa;
            while ((stringa = readSuonOn.readLine()) != null) {
                suoneriaOn = stringa;
            }
            readSuonOn.close();

        } catch (Exception ignored) {
        }

        SwitchCompat switch1 = findViewById(R.id.switch1);

        // Only the exact text "on" turns the switch on. "On" or "on " with a trailing space leave
        // it off.
        if (suoneriaOn.equals("on")){
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }

        //Questo è eseguito ogni volta che si attiva o disattiva lo switch.
        switch1.setOnCheckedChangeListener(new SwitchStateListener(ImpostazActivity.this, fileSuoneriaOn));

        //___________________ Gestione file 'suoneria' ____________________
        String posizioneSuoneria = "";
        File fileSuoneria = new File(getFilesDir()+ "/opzioni/" + "suoneria.txt");
        try {
            //Copia contenuto del file "suoneria" in posizioneSuoneria
            BufferedReader readDatiSuoneria = new BufferedReader(new FileReader(fileSuoneria));
            String strSuoneria;
            while ((strSuoneria = readDatiSuoneria.readLine()) != null) {
                posizioneSuoneria = strSuoneria;
            }
            readDatiSuoneria.close();

        } catch (Exception ignored) {
        }
        //__ Crea l'ArrayAdapter dal contenuto dell'array str
        String[] str = new String[] {getString(R.string.default_ringtone),"Spark","Pulse","Crystal"};

        // The order of str fixes the list positions that setCheckedItem uses: 0 is the default
        // ringtone, 1 is Spark, 2 is Pulse and 3 is Crystal.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.custom_list_items, str);

        lvRingtoneSelector = findViewById(R.id.listDefaultRingtone);

        lvRingtoneSelector.setDivider(new ColorDrawable(Color.parseColor("#CFD2D4")));
        // The height is densityDpi/160 rounded, about one density-independent pixel. At 480 dpi
        // this gives 3 px, and at 120 dpi 0.75 rounds to 1 px.
        lvRingtoneSelector.setDividerHeight((int) Math.round(densityDpi / 160.0));


        //__ Aggiunge l'adapter alla lista
        lvRingtoneSelector.setAdapter(adapter);
        // Single choice mode is needed before setItemChecked is called, because ListView ignores
        // checked state when the choice mode is none.
        lvRingtoneSelector.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This runs after the adapter and choice mode are set, so the checked position refers to
        // existing rows.
        setCheckedItem(posizioneSuoneria, suoneriaOn, lvRingtoneSelector); //entrambi i parametri qui sono stati letti poco sopra
        lvRingtoneSelector.setOnItemClickListener(new RingtoneItemClickListener(ImpostazActivity.this, switch1, lvRingtoneSelector, 0));

        //___________________ Gestione file 'vibrazioneOn' ____________________
        String vibrazioneOn = "";
        File fileVibrazioneOn = new File(getFilesDir() + "/opzioni/" + "vibrazione_on.txt");

        try {
            //Copia contenuto del file "vibrazione_on" in vibrazioneOn
            BufferedReader readVibOn = new BufferedReader(new FileReader(fileVibrazioneOn));
            String strVibrazioneOn;
            while ((strVibrazioneOn = readVibOn.readLine()) != null) {
                vibrazioneOn = strVibrazioneOn;
            }
            readVibOn.close();

        } catch (Exception ignored) {
        }

        SwitchCompat switch2 = findViewById(R.id.switch2);

        // Same rule as the ringtone switch: only an exact "on" checks it.
        if (vibrazioneOn.equals("on")) {
            switch2.setChecked(true);
        } else {
            switch2.setChecked(false);
        }

        //Questo è eseguito ogni volta che si attiva o disattiva lo switch.
        switch2.setOnCheckedChangeListener(new ToggleListener(0, fileVibrazioneOn));


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the id the toolbar's navigation (home) button reports.
        if (id == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
            // activities above it. finish() then also closes this screen.
            Intent intent = new Intent(ImpostazActivity.this, MainActivity.class);
            //__ Riporta avanti MainActivity chiudendo le activity che stanno sopra di essa.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }

        // Every item, the home button included, still goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the list row matching the saved ringtone value "0" to "3", but only when the ringtone
     * option is "on". Any other value, or the option off, leaves no row checked. For example,
     * ("2", "on") checks Pulse, while ("2", "") checks nothing.
     */
    private void setCheckedItem(String strSuoneria, String suoneriaOn, @NonNull ListView lv) {

        if (suoneriaOn.equals("on")){
            if (strSuoneria.equals("0")) {
                lv.setItemChecked(0, true);
            }
            if (strSuoneria.equals("1")) {
                lv.setItemChecked(1, true);
            }
            if (strSuoneria.equals("2")) {
                lv.setItemChecked(2, true);
            }
            if (strSuoneria.equals("3")) {
                lv.setItemChecked(3, true);
            }
        }
    }

}
