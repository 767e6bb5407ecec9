/*
 * Reacts to the boot-completed broadcast by starting the main alarm screen with a "boot" extra,
 * then the repeating-alarm screen, and then refreshing any placed date widgets. Other actions do
 * nothing, but a broadcast with no action makes requireNonNull throw.
 */
package dorsalia.alarm;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class RicevBoot extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Objects.requireNonNull(action).equals("android.intent.action.BOOT_COMPLETED")) {
            Intent intent_per_boot_oppure_aggiornamenti_premuto = new Intent(context, AllarmeActivity.class);
            intent_per_boot_oppure_aggiornamenti_premuto.putExtra("stringa_boot", "boot");
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start screens from here.
            intent_per_boot_oppure_aggiornamenti_premuto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_per_boot_oppure_aggiornamenti_premuto);
            Intent apri_notifiche_rip = new Intent(context, AllarmeRipetiActivity.class);
            apri_notifiche_rip.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(apri_notifiche_rip);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetDateProvider.class));
            // With no widgets placed, ids is empty and the refresh is skipped.
            if (ids.length > 0) {WidgetDateProvider updateWidget = new WidgetDateProvider(); updateWidget.onUpdate(context, appWidgetManager, ids);}
        }
    }
}
