/*
 * Sets up the screen for adding a note and saves the note list in sorted order. onCreate reads the
 * stored theme choice from app storage and applies a matching theme and button background. On
 * Android 13 and above it checks the notification permission and asks for it if missing. It then
 * shows either a non-cancelable overlay-permission alert or, when drawing over other apps is
 * already allowed, the info dialog from showInfoDialog. sortAndSaveNotes sorts every line of
 * nota.txt into ordina_nota.txt and refreshes the date widgets. It then hands control to
 * AllarmeActivity, which reads that sorted file to schedule the alarm, so the file must be written
 * before that activity starts.
 */
package dorsalia.alarm;

import dialog.AlertDialogBuilder;
import sorting.NoteLineComparator;

import listeners.ButtonClickListener;

import listeners.DialogClickListener;
import listeners.BackPressedCallback;

import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import ui.AlertParams;
import ui.BaseAlarmActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import compat.ActivityCompatHelper;
import compat.NotificationContext;
import compat.NotificationHelper;

public class AggiungiActivity extends BaseAlarmActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Holds the last line of imp_col.txt. It stays empty when the file is missing, so no theme or
     * background branch matches and no setTheme call happens.
     */
    public String themeColor = "";
    public int winState = 0;

    public String noteTitle;
    public String noteText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Receives the checkPermission result. 0 is PackageManager.PERMISSION_GRANTED, so the
        // starting -1 counts as not granted.
        int permissionResult = -1;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        super.onCreate(savedInstanceState);

        // REGISTRO IL CALLBACK
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 0));

        // Reads the file line by line and keeps only the last line. For example, a file whose last
        // line is "3" selects the "3" branches below. Any read error is swallowed and leaves
        // themeColor at "".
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
            // Each value "0" to "5" maps to one theme. Any other value, including the empty
            // default, skips every branch.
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

        // The layout is inflated only after setTheme, so the views pick up the chosen theme;
        // calling setTheme after this would not restyle them.
        setContentView(2131427356);

        // DEFINISCO IL BUTTON
        Button button = findViewById(R.id.buttonS);

        // DEFINISCO IL COLORE DI BUTTON
        if (themeColor.equals("0")) {
            // Uses the same "0" to "5" mapping as the theme, so the button background matches the
            // chosen theme.
            button.setBackgroundResource(2131165437);
        } else if (themeColor.equals("1")) {
            button.setBackgroundResource(2131165438);
        } else if (themeColor.equals("2")) {
            button.setBackgroundResource(2131165440);
        } else if (themeColor.equals("3")) {
            button.setBackgroundResource(2131165443);
        } else if (themeColor.equals("4")) {
            button.setBackgroundResource(2131165442);
        } else if (themeColor.equals("5")) {
            button.setBackgroundResource(2131165439);
        }

        // AZIONE DEL BUTTON
        button.setOnClickListener(new ButtonClickListener(3, this));

        // CONTROLLO LA VERSIONE DI ANDROID
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS")) {

                NotificationContext c = new NotificationContext(this);

                boolean allowed = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    allowed = NotificationHelper.areEnabled(c.mContext);
                } else {
                    AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    ApplicationInfo appInfo = getApplicationInfo();
                    String pkg = getApplicationContext().getPackageName();
                    int uid = appInfo.uid;

                    try {
                        Class<?> appOpsClass;
                        appOpsClass = Class.forName(AppOpsManager.class.getName());

                        Method checkOpNoThrowMethod;
                        checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

                        Field opPostNotificationValue;
                        opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                        Integer value = (Integer) opPostNotificationValue.get(Integer.class);
                        allowed = ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ignored) {
                        allowed = true;
                    }
                }

                if (allowed) {
                    permissionResult = 0;
                }

            } else {
                // This is the branch that runs on API 33 and above. It checks POST_NOTIFICATIONS
                // for this process's pid and uid, returning 0 when already granted.
                permissionResult = checkPermission("android.permission.POST_NOTIFICATIONS", android.os.Process.myPid(), android.os.Process.myUid());
            }

            // RICHIEDO IL PERMESSO DI VISUALIZZARE LE NOTIFICHE
            if (permissionResult != 0) {
                // Only reached when the permission is not granted. Because this whole block runs
                // only on API 33 and above, the below-33 test further down adds nothing, so
                // uniqueCodes stays empty and size is 0.
                String[] permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
                HashSet<Integer> uniqueCodes = new HashSet<>();
                if (TextUtils.isEmpty(permissions[0])) {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) +
                            " must not contain null or empty values");
                }
                if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                    uniqueCodes.add(0);
                }
                final int size = uniqueCodes.size();
                final String[] requestPermissions =
                        size > 0 ? new String[permissions.length - size] : permissions;
                if (size > 0) {
                    if (size != permissions.length) {
                        if (!uniqueCodes.contains(0)) {
                            requestPermissions[0] = permissions[0];
                        }
                        ActivityCompatHelper.requestPermissions(this, permissions, 101);
                    }
                } else {
                    // With size 0 this is the path taken: the single POST_NOTIFICATIONS permission
                    // is requested with request code 101, and that code comes back with the
                    // result.
                    ActivityCompatHelper.requestPermissions(this, permissions, 101);
                }
            }
        }


        // CONTROLLO IL PERMESSO DI SOVRAPPOSIZIONE
        if (!Settings.canDrawOverlays(this)) {

            // DIALOG ALERT
            AlertDialogBuilder dialog = new AlertDialogBuilder(AggiungiActivity.this);
            // The dialog is filled in through the builder's params object before show() is called.
            AlertParams p = dialog.params;

            p.iconId = 2131558400;
            p.title = this.getString(2131755198);

            String message = this.getString(2131755196);
            p.message = message;
            dialog.setPositiveButton(this.getString(2131755080), new DialogClickListener(this, 0));
            // Back presses and outside taps cannot dismiss the alert, so the user has to press its
            // only button.
            p.cancelable = false;
            dialog.show();
        } else {
            // The info dialog is offered from here only when drawing over other apps is already
            // allowed; the overlay alert replaces it otherwise.
            showInfoDialog();
        }
    }

    // DIALOG INFO 2
    public final void showInfoDialog() {
        // Keeps the last line of testo_info2.txt. Only the exact value "0" shows the dialog, so a
        // missing file (empty string) or any other value shows nothing.
        String alertDialog2INFO = "";
        File filePathPermissionINFO2 = new File(getFilesDir() + "/avviso_info/testo_info2.txt");
        try {
            BufferedReader br2 = new BufferedReader(new FileReader(filePathPermissionINFO2));
            String line;
            while ((line = br2.readLine()) != null) {
                alertDialog2INFO = line;
            }
            br2.close();
        } catch (Exception ignored) {
        }

        if (alertDialog2INFO.equals("0")) {

            // DIALOG ALERT
            AlertDialogBuilder dialog = new AlertDialogBuilder(AggiungiActivity.this);
            AlertParams p = dialog.params;
            p.iconId = 2131558400;
            p.title = this.getString(2131755185);
            String message = this.getString(2131755195);
            // Pads the message with a blank line above and below.
            p.message = "\n" + message + "\n";
            // The positive and negative buttons go to DialogClickListener with states 2 and 3.
            // With cancelable false, one of them must be pressed to close the dialog.
            dialog.setPositiveButton(this.getString(2131755080), new DialogClickListener(this, 2));
            dialog.setNegativeButton(this.getString(2131755187), new DialogClickListener(this, 3));
            p.cancelable = false;
            dialog.show();
        }
    }

    /**
     * Runs in this order: sort nota.txt into ordina_nota.txt, refresh any date widgets, show a
     * toast, start AllarmeActivity, then finish. AllarmeActivity therefore sees the freshly
     * written file.
     */
    public final void sortAndSaveNotes() {
        File filePathSelectData = new File(getFilesDir() + "/selezione_data/nota.txt");
        ArrayList<String> stringArrayList = new ArrayList<>();
        // If nota.txt cannot be read, the whole block is skipped and ordina_nota.txt keeps its
        // previous content. The widget refresh and the hand-off below still run.
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePathSelectData));
            String line;
            while ((line = br.readLine()) != null) {
                // Unlike the other readers in this app, every line is kept here, not just the last
                // one.
                stringArrayList.add(line);
            }
            br.close();

            String[] notes = stringArrayList.toArray(new String[0]);
            // Arrays.asList returns a fixed-size list backed by the array. Collections.sort only
            // replaces elements, so sorting it in place is allowed.
            List<String> stringList = Arrays.asList(notes);

            // The order is decided entirely by NoteLineComparator, and the lines are written back
            // in exactly that order.
            Collections.sort(stringList, new NoteLineComparator(1));

            File filePathOrderNota = new File(getFilesDir() + "/selezione_data/ordina_nota.txt");

            try {
                // Truncates ordina_nota.txt to empty first. The append-mode writer below then adds
                // each sorted line with a trailing newline. For example, lines B and A sorted to
                // A, B give the file "A\nB\n". A failure here is ignored and appending still
                // proceeds.
                BufferedWriter bw = new BufferedWriter(new FileWriter(filePathOrderNota));
                bw.write("");
                bw.flush();
                bw.close();
            } catch (Exception ignored) {
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(filePathOrderNota, true));

            for (String s : stringList) {
                writer.write(s + "\n");
            }

            writer.flush();
            writer.close();
        } catch (Exception ignored) {
        }

        // The refresh runs only when at least one WidgetDateProvider widget is placed. It calls
        // onUpdate directly on a new provider instance instead of sending a broadcast.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName date = new ComponentName(this, WidgetDateProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(date);
        if (appWidgetIds.length > 0) {
            WidgetDateProvider widgetDateProvider = new WidgetDateProvider();
            widgetDateProvider.onUpdate(this, appWidgetManager, appWidgetIds);
        }

        Toast.makeText(AggiungiActivity.this, this.getString(2131755200), Toast.LENGTH_SHORT).show();

        Intent intentList = new Intent(AggiungiActivity.this, AllarmeActivity.class);
        // CLEAR_TOP removes any activities above an existing AllarmeActivity in the task, and
        // NEW_TASK is needed because the intent may start a new task.
        intentList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // AllarmeActivity checks this extra and, when it equals "main", opens MainActivity after
        // scheduling.
        intentList.putExtra("stringa_main", "main");
        startActivity(intentList);
        finish();
    }
}
