package com.lanneren.jenkins.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * After the widget's title click has logged in to the bound account, opens that account's job
 * list through the quick start (code 125) and gives the widget its title back.
 */
class LoginSubscriber extends Subscriber<JobListResponse> {

    private final MonitoringWidgetProvider provider;
    private final int appWidgetId;
    private final RemoteViews views;
    private final Context context;
    private final String accountUrl;
    private final AppWidgetManager appWidgetManager;

    LoginSubscriber(MonitoringWidgetProvider provider, int appWidgetId, RemoteViews views, Context context,
            String accountUrl, AppWidgetManager appWidgetManager) {
        this.provider = provider;
        this.appWidgetId = appWidgetId;
        this.views = views;
        this.context = context;
        this.accountUrl = accountUrl;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // restore is true, so the title comes back and the widget takes clicks again after the
        // message.
        provider.showMessage(views, appWidgetId, context, context.getString(R.string.could_not_fetch_data), true);
    }

    @Override
    public void onNext(JobListResponse response) {
        // Taken out of the pending set first, so the widget takes clicks again even if starting
        // the activity below throws.
        MonitoringWidgetProvider.pendingWidgetIds.remove(appWidgetId);
        views.setTextViewText(R.id.tv_account_name, accountUrl);
        // partiallyUpdateAppWidget changes only the views set here and keeps the rest of the
        // widget.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

        Intent intent = new Intent(context, QuickStartActivity.class);
        // Required when starting an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("acc_name_extra", accountUrl);
        intent.putExtra("cont_activity_extra", 125);
        // The hook runs last, so a subclass's extras overwrite the ones set above.
        context.startActivity(quickStartIntent(intent));
    }

    /**
     * The quick start to open; the title click opens the account's job list as it is.
     */
    Intent quickStartIntent(Intent intent) {
        return intent;
    }
}
