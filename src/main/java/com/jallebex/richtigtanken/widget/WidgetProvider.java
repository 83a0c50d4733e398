/*
 * Handles widget update broadcasts by rebuilding the layout of every placed instance of this
 * widget. The list is bound to WidgetService, taps open MainActivity, and the refresh button sends
 * a new update broadcast back to this provider. Each instance first shows a loading state, and a
 * delayed task 1.2 seconds later replaces it with the time of the update.
 * notifyAppWidgetViewDataChanged makes the list reload its items.
 */
package com.jallebex.richtigtanken.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.home.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // Loops over all ids registered for this provider rather than the appWidgetIds passed in,
        // so every instance is rebuilt even when the broadcast names only some.
        for (final int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WidgetProvider.class))) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_action_refresh_animated);
            views.setTextViewText(R.id.widget_updated_at_text, "Lade...");

            // After 1.2 seconds the loading icon and text are replaced with the update time as
            // "HH:mm Uhr". The same RemoteViews object is changed and pushed to this widget.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMAN);
                    views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_action_refresh_0);
                    views.setTextViewText(R.id.widget_updated_at_text,
                            format.format(calendar.getTime()) + " Uhr");
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
            }, 1200);

            Intent svcIntent = new Intent(context, WidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Storing the intent as its own data URI makes intents differ per widget id. Intents
            // that differ only in extras compare equal, so the system would otherwise reuse one
            // adapter for all widgets.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            views.setRemoteAdapter(R.id.widget_list, svcIntent);

            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list);

            Intent intent = new Intent(context, MainActivity.class).putExtra("START_TYPE", "WIDGET_CLICK");
            // With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent
            // whose extras are replaced on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setPendingIntentTemplate(R.id.widget_list, pendingIntent);

            views.setOnClickPendingIntent(R.id.widget_frame,
                    PendingIntent.getActivity(context, 0, intent, 0));

            // A refresh tap broadcasts ACTION_APPWIDGET_UPDATE to this provider, which runs
            // onUpdate again and so shows the loading state once more.
            Intent updateIntent = new Intent(context, WidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            views.setOnClickPendingIntent(R.id.widget_refresh,
                    PendingIntent.getBroadcast(context, 0, updateIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // Pushes the loading state and all bindings now. The delayed task later pushes the
            // same object again with the time.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
