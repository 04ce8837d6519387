package com.lanneren.jenkins.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;

/**
 * After a click on a widget row has logged in to the bound account, opens the clicked job's
 * details through the quick start (code 124) and gives the widget its title back.
 */
class JobLoadSubscriber extends LoginSubscriber {

    private final MonitoredJob job;

    JobLoadSubscriber(MonitoringWidgetProvider provider, int appWidgetId, RemoteViews views, Context context,
            String accountUrl, MonitoredJob job, AppWidgetManager appWidgetManager) {
        super(provider, appWidgetId, views, context, accountUrl, appWidgetManager);
        this.job = job;
    }

    @Override
    Intent quickStartIntent(Intent intent) {
        // Runs after onNext has put code 125. Putting the same key again replaces it with 124, so
        // the job's details open instead of the job list.
        intent.putExtra("job_url_extra", job.getJobUrl());
        intent.putExtra("cont_activity_extra", 124);
        return intent;
    }
}
