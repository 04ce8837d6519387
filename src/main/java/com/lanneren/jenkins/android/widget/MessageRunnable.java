package com.lanneren.jenkins.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanneren.jenkins.app.R;

/**
 * Shows a message in the widget's title. With restore set, the title goes back to the bound
 * account's URL after a few seconds, the refresh button shows again and the widget takes clicks
 * again; otherwise the message stays until a subscriber or an update replaces it.
 */
class MessageRunnable implements Runnable {

    /**
     * How long a restorable message stays before the title returns.
     */
    private static final long MESSAGE_MILLIS = 3000;

    private final RemoteViews views;
    private final int appWidgetId;
    private final Context context;
    private final String message;
    private final boolean restore;

    MessageRunnable(MonitoringWidgetProvider provider, RemoteViews views, int appWidgetId, Context context,
            String message, boolean restore) {
        this.views = views;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.message = message;
        this.restore = restore;
    }

    @Override
    public void run() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        views.setTextViewText(R.id.tv_account_name, message);
        // The message is pushed before the wait, so it appears at once.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        if (restore) {
            try {
                Thread.sleep(MESSAGE_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the title is still restored.
                Log.d(getClass().getSimpleName(), "Message interrupted on widget " + appWidgetId);
            }
            // Read after the wait, so a mapping changed in the meantime is the one shown.
            String accountUrl = context.getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS)
                    .getString(context.getString(R.string.pref_widget_mapping) + appWidgetId, null);
            views.setTextViewText(R.id.tv_account_name, accountUrl);
            views.setViewVisibility(R.id.progress, View.GONE);
            views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            // Cleared last, once the widget looks idle again, so clicks resume only after the
            // title is back.
            MonitoringWidgetProvider.pendingWidgetIds.remove(appWidgetId);
        }
    }
}
