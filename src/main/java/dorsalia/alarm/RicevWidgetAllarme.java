/*
 * Refreshes every placed date widget on any broadcast it receives, whatever its action, by calling
 * the provider's onUpdate directly; with no widgets placed, ids is empty and nothing happens.
 */
package dorsalia.alarm;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class RicevWidgetAllarme extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetDateProvider.class));
        if (ids.length > 0) {WidgetDateProvider updateWidget = new WidgetDateProvider(); updateWidget.onUpdate(context, appWidgetManager, ids);}
    }
}
