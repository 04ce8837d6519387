package com.lanneren.jenkins.android.network.monitoring;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.network.response.SmallJobDataResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.widget.MonitoringWidgetProvider;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sync adapter that fetches each monitored job of a host, posts a notification when a new build
 * finished with a watched result, stores the updated job and refreshes widgets for that host.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SYNC_ADAPTER";
    private static final String ANIME = "_anime";
    private static final String ABORTED = "aborted";

    private static final String RESULT_SUCCESS = "SUCCESS";
    private static final String RESULT_FAILURE = "FAILURE";
    private static final String RESULT_ABORTED = "ABORTED";
    private static final String RESULT_UNSTABLE = "UNSTABLE";

    private static final String BLUE = "blue";
    private static final String RED = "red";
    private static final String YELLOW = "yellow";
    private static final String DISABLED = "disabled";

    private Gson gson = new Gson();
    private int messageId;
    /**
     * Jobs whose fetch has not returned yet; each is removed when its response or error arrives.
     * The sync thread adds and the main thread removes, so the list is synchronized.
     */
    List<MonitoredJob> tempJobList;

    public SyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public SyncAdapter(final Context context, final boolean autoInitialize, final boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        Log.e(TAG, "onPerformSync");
        // Notification id is derived from the account name, so every notification for one account
        // replaces the previous one.
        messageId = account.name.hashCode();
        try {
            //the account name holds the jenkins account serialized as json
            final com.lanneren.jenkins.android.network.model.Account jenkinsAccount = new Gson().fromJson(account.name, com.lanneren.jenkins.android.network.model.Account.class);
            //read from shared preferences all jobs that need monitoring
            final MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(getContext().getString(R.string.pref_monitored_jobs) + jenkinsAccount.getBaseUrl());
            //check is user marked some jobs that need to be monitored
            if (monitoredJobs != null) {
                // Jobs are stored under the monitored-jobs key followed by the host base url, so
                // each host has its own list.
                tempJobList = Collections.synchronizedList(new ArrayList<MonitoredJob>());
                //fetch each job individually
                for (int i = 0; i < monitoredJobs.getMonitoredJobs().size(); i++) {
                    final MonitoredJob job = monitoredJobs.getMonitoredJobs().get(i);
                    tempJobList.add(job);
                    // Only the last job in the list carries the widget refresh flag; as the
                    // fetches run at once, the widget is refreshed when none is left outstanding.
                    if (i == monitoredJobs.getMonitoredJobs().size() - 1) {
                        fetchJobData(jenkinsAccount, job, true);
                    } else {
                        fetchJobData(jenkinsAccount, job, false);
                    }
                }
            }
        } catch (final Exception e) {
            // Any failure, e.g. an account name that is not valid account JSON, ends this sync
            // with no result reported.
            e.printStackTrace();
        }
    }

    private void fetchJobData(final com.lanneren.jenkins.android.network.model.Account account, final MonitoredJob job, final boolean updateWidget) {
        //setup service with provided authentication
        JenkinsService.forAccount(account).getApi().getSmallJobObservable(job.getJobUrl())
                .subscribeOn(Schedulers.newThread())            // defines where (in which thread) the code is executed. In this case, a network call so a background thread is selected
                .observeOn(AndroidSchedulers.mainThread())      // defines the "callback" execution thread
                .subscribe(new Subscriber<SmallJobDataResponse>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(final Throwable e) {
                                   // A failed fetch refreshes the widget with an error message
                                   // whether or not it was the last job.
                                   tempJobList.remove(job);

                                   Log.d(getClass().getSimpleName(), "Failed to fetch data for " + job.getName());
                                   refreshWidget(SyncAdapter.this.getContext(), account.getBaseUrl(), SyncAdapter.this.getContext().getString(R.string.error_refreshing_widget));
                               }

                               @Override
                               public void onNext(final SmallJobDataResponse result) {
                                   showNotificationIfNeeded(result, job, account, updateWidget);
                                   Log.d(getClass().getSimpleName(), "Fetched data for " + job.getName());
                               }
                           }

                );
    }

    /**
     * Runs on the main thread; the notification fires only for a watched result and a build number
     * that differs from the stored one. The widget is refreshed once every job's answer is stored.
     */
    final void showNotificationIfNeeded(final SmallJobDataResponse smallJobDataResponse, final MonitoredJob job, final com.lanneren.jenkins.android.network.model.Account account, boolean updateWidget) {
        tempJobList.remove(job);

        if (smallJobDataResponse != null) {
            final SmallJobDataResponse.Build build = smallJobDataResponse.getLastBuild();
            if (build != null) {
                final String buildResult = build.getResult();
                final int buildNumber = build.getNumber();
                final String jobUrl = job.getJobUrl();
                //send notification if need and if new build has completed
                if (buildResult != null) {
                    if (((buildResult.equals(RESULT_SUCCESS) && job.isTriggerNotificationOnSuccess()) ||
                            (buildResult.equals(RESULT_FAILURE) && job.isTriggerNotificationOnFailure()) ||
                            (buildResult.equals(RESULT_ABORTED) && job.isTriggerNotificationOnAborted()) ||
                            (buildResult.equals(RESULT_UNSTABLE) && job.isTriggerNotificationOnUnstable()))
                            && buildNumber != job.getLastBuildNumber()) {
                        showNotification(getDrawableForStatus(buildResult), job.getName() + " build " + build.getNumber() + "\n" + account.getBaseUrl(), build.getResult(), jobUrl, buildNumber, account);
                    }
                    //update information about the last job nuber that was build
                    job.setLastBuildNumber(buildNumber);
                }
                // A null color from the server would throw on the contains check below.
                job.setColor(smallJobDataResponse.getColor());
                //save information if the color was animate or not
                if (!job.getColor().contains(ANIME)) {
                    job.setLastColor(job.getColor());
                } else {
                    job.setLastColor(job.getLastColorForColor(job.getColor()));
                }
            }
            //read sever monitored jobs data, add update values and save again
            changeMonitoredJobData(getContext(), job, account);
        }
        if (tempJobList.isEmpty()) {
            refreshWidget(SyncAdapter.this.getContext(), account.getBaseUrl(), null);
        }
    }

    /**
     * The job list is read fresh from preferences each time, so updates from earlier responses in
     * this sync are kept.
     */
    private void changeMonitoredJobData(final Context context, final MonitoredJob job, final com.lanneren.jenkins.android.network.model.Account account) {
        MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(context.getString(R.string.pref_monitored_jobs) + account.getBaseUrl());
        if (monitoredJobs == null) {
            monitoredJobs = new MonitoredJobs();
        }
        //replace the stored job with the updated one
        monitoredJobs.getMonitoredJobs().remove(job);
        monitoredJobs.getMonitoredJobs().add(job);
        MonitoringActivity.saveJobs(context.getString(R.string.pref_monitored_jobs) + account.getBaseUrl(), monitoredJobs);
    }

    private int getDrawableForStatus(final String status) {
        // Stays 0 for an unknown or null result.
        int drawableId = 0;
        if (status != null) {
            if (status.equals(RESULT_FAILURE)) {
                drawableId = R.drawable.ic_red;
            } else if (status.equals(RESULT_SUCCESS)) {
                // With the green balls preference set, success shows green instead of blue.
                final boolean greenBalls = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.pref_green_balls), false);
                if (greenBalls) {
                    drawableId = R.drawable.ic_green;
                } else {
                    drawableId = R.drawable.ic_blue;
                }
            } else if (status.equals(RESULT_UNSTABLE)) {
                drawableId = R.drawable.ic_yellow;
            } else if (status.equals(RESULT_ABORTED)) {
                drawableId = R.drawable.ic_disabled;
            }
        }

        return drawableId;
    }

    private void showNotification(final int drawableId, final String title, final String message, final String jobUrl, final int buildNumber, final com.lanneren.jenkins.android.network.model.Account account) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getContext())
                        .setSmallIcon(drawableId)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        final Intent resultIntent = new Intent(getContext(), QuickStartActivity.class);
        resultIntent.putExtra("acc_name_extra", account.getBaseUrl());
        // The extras tell the started activity which host, job and build to open.
        resultIntent.putExtra("cont_activity_extra", 123);
        resultIntent.putExtra("build_number_extra", buildNumber);
        resultIntent.putExtra("job_url_extra", jobUrl);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());

        stackBuilder.addNextIntent(resultIntent);

        // The notification's id is the request code, so each notification keeps its own extras.
        final PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        messageId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        final NotificationManager mNotificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // messageId allows you to update the notification later on.
        mNotificationManager.notify(messageId, mBuilder.build());

    }

    /**
     * Refreshes only widgets mapped to this base url; a null message means a normal refresh,
     * otherwise the message is passed for display.
     */
    public static void refreshWidget(final Context context, final String baseUrl, final String showMessage) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                MonitoringWidgetProvider.class));
        // Multi-process mode so the widget mapping written by another process is read here.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
        for (final int widgetId : ids) {
            //only widgets showing the same host are refreshed
            final String savedBaseUrl = sharedPreferences.getString(context.getString(R.string.pref_widget_mapping) + widgetId, null);
            if (savedBaseUrl != null && savedBaseUrl.equals(baseUrl)) {
                // Reloads the job list view data first, then broadcasts an update with the url and
                // message for that widget.
                appWidgetManager.notifyAppWidgetViewDataChanged(new int[]{widgetId}, R.id.lv_job_list);
                final Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra("EXTRA_URL", baseUrl);
                intent.putExtra("EXTRA_SHOW_MESSAGE", showMessage);
                context.sendBroadcast(intent);
            }
        }
    }
}
