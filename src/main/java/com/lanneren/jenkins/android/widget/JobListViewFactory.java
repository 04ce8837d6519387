/*
 * Supplies the rows of one home-screen widget's collection view, for the account mapped to that
 * widget's id. The framework calls onCreate once and onDataSetChanged on each refresh; each call
 * replaces the shared jobs list with a freshly read and sorted copy, and getCount and getViewAt
 * then read from it. A row's click data holds only its position, so it refers to a job only while
 * the list keeps the order it had when the row was built.
 */
package com.lanneren.jenkins.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.util.JobSortOrder;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of a widget's job list: the monitored jobs of the account the widget is bound to, sorted
 * alphabetically as {@link MonitoringWidgetProvider#getMonitoredJob} expects. A row's fill-in
 * intent carries its position as EXTRA_ITEM.
 */
public class JobListViewFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;
    private List<MonitoredJob> jobs = new ArrayList<>();

    public JobListViewFactory(Context context, Intent intent) {
        this.context = context;
        // With no id in the intent, the invalid id is kept and is used as-is in the mapping key
        // looked up on each refresh.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * The ball drawable of a Jenkins job color ("blue", "red_anime", "disabled", ...); blue shows
     * green when the user prefers green balls.
     */
    public static int getBallForColor(Context context, String color) {
        // A job with no color gets the same ball as a disabled job.
        if (color == null) {
            return R.drawable.ic_disabled;
        } else if (color.startsWith("blue")) {
            // The preference is read on every call, so a change shows at the next refresh without
            // restarting the widget.
            boolean greenBalls = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(context.getString(R.string.pref_green_balls), false);
            return greenBalls ? R.drawable.ic_green : R.drawable.ic_blue;
        } else if (color.startsWith("red")) {
            return R.drawable.ic_red;
        } else if (color.startsWith("yellow")) {
            return R.drawable.ic_yellow;
        }
        // Any color not matched above gets the disabled ball.
        return R.drawable.ic_disabled;
    }

    @Override
    public void onCreate() {
        // Loading here means getCount already has data when the framework asks for it the first
        // time.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Multi-process mode rereads the widget-to-account mapping from disk, which may have been
        // written by another process.
        String accountUrl = context.getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS)
                .getString(context.getString(R.string.pref_widget_mapping) + appWidgetId, null);
        // Starting from an empty list means an unmapped widget, or an account with no saved jobs,
        // shows no rows.
        jobs = new ArrayList<>();
        if (accountUrl != null) {
            MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(context.getString(R.string.pref_monitored_jobs) + accountUrl);
            if (monitoredJobs != null && monitoredJobs.getMonitoredJobs() != null) {
                jobs = monitoredJobs.getMonitoredJobs();
                // The list returned by readJobs is sorted in place. Clicks are resolved by
                // position, so this order must match the one the provider uses.
                Collections.sort(jobs, JobSortOrder.getComparator(JobSortOrder.ALPHABETIC_SORT));
            }
        }
    }

    @Override
    public void onDestroy() {
        jobs.clear();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        MonitoredJob job = jobs.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_job_row);
        row.setTextViewText(R.id.tv_job_name, job.getName());
        row.setImageViewResource(R.id.iv_ball, getBallForColor(context, job.getColor()));
        Intent fillInIntent = new Intent();
        // The position is the only thing the click passes on; it is resolved against the
        // alphabetically sorted list.
        fillInIntent.putExtra("EXTRA_ITEM", position);
        row.setOnClickFillInIntent(R.id.ll_widget_row, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the framework use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
