/*
 * Runs the app's main screen once under Robolectric with native graphics, as a launcher would, and
 * reports what it shows instead of checking it. The launch intent starts MainActivity through its
 * full setup. The view tree is then walked for buttons, and each list row is printed on one line.
 * Finally the window and every shown dialog are painted into one bitmap, which is saved as a PNG
 * under target/.
 */
package dorsalia.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: MainActivity from the launcher intent on a fresh files dir. Prints
 * what the screen shows and saves target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is used so the activity starts as it does from the
        // home screen, not from a bare component intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives create, start, resume and visible, so views are laid out and sized before
        // anything is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // A row can hold several lines; its newlines become " | " so each row prints on one
            // line.
            System.out.println("row: " + list.getItemAtPosition(i).toString().replace("\n", " | "));
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() gave it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage()
                    + " | [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            View decor = dialog.getWindow().getDecorView();
            // save and restore keep each dialog's translation from adding to the next one's.
            canvas.save();
            // Each dialog is painted centred over the screen: with a 1080-wide root and a 900-wide
            // dialog, x is shifted by 90.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    /**
     * A depth-first walk that prints only buttons. An ImageButton is named by its content
     * description, and one without a description prints nothing. Only ViewGroups are descended
     * into.
     */
    private static void print(View view) {
        if (view instanceof ImageButton && view.getContentDescription() != null) {
            System.out.println("image button: " + view.getContentDescription());
        } else if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
