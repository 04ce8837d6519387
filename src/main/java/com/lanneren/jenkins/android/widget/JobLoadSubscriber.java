package com.lanneren.jenkins.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * After a click on a widget row has logged in to the bound account, opens the clicked job's
 * details through the quick start (code 124) and gives the widget its title back.
 */
class JobLoadSubscriber extends Subscriber<JobListResponse> {

    private final MonitoringWidgetProvider provider;
    private final int appWidgetId;
    private final RemoteViews views;
    private final Context context;
    private final String accountUrl;
    private final MonitoredJob job;
    private final AppWidgetManager appWidgetManager;

    JobLoadSubscriber(MonitoringWidgetProvider provider, int appWidgetId, RemoteViews views, Context context,
            String accountUrl, MonitoredJob job, AppWidgetManager appWidgetManager) {
        this.provider = provider;
        this.appWidgetId = appWidgetId;
        this.views = views;
        this.context = context;
        this.accountUrl = accountUrl;
        this.job = job;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        provider.showMessage(views, appWidgetId, context, context.getString(R.string.could_not_fetch_data), true);
    }

    @Override
    public void onNext(JobListResponse response) {
        MonitoringWidgetProvider.pendingWidgetIds.remove(appWidgetId);
        views.setTextViewText(R.id.tv_account_name, accountUrl);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

        Intent intent = new Intent(context, QuickStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("acc_name_extra", accountUrl);
        intent.putExtra("job_url_extra", job.getJobUrl());
        intent.putExtra("cont_activity_extra", 124);
        context.startActivity(intent);
    }
}
