/*
 * Runs a home screen widget that shows monitored Jenkins jobs per account and reacts to its own
 * click broadcasts. onReceive dispatches by action. An update rebuilds each widget's list and
 * click targets, sync requests an Android account sync, and title or list item clicks start a
 * login request whose result goes to LoginSubscriber or JobLoadSubscriber. Each widget is bound to
 * an account base URL stored in shared preferences under the widget mapping key followed by the
 * widget id. The static pendingWidgetIds set marks widgets with work in flight: sync, title and
 * item clicks are ignored while it holds the id, and updateWidget clears it.
 */
package com.lanneren.jenkins.android.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobSortOrder;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import java.util.Collections;
import java.util.HashSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MonitoringWidgetProvider extends AppWidgetProvider {

    /**
     * Static so the marks outlive each provider instance. Ids are added by syncWidget and the
     * click handlers before their work starts, and removed in updateWidget.
     */
    public static HashSet<Integer> pendingWidgetIds = new HashSet<>();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Marks the widget pending before any check, so repeated taps are ignored until an update
     * arrives. On success it shows the progress indicator in place of the refresh icon and asks
     * Android to sync the bound account. Each failure shows a message with restore set to true
     * instead.
     */
    private void syncWidget(int appWidgetId, Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitoring_widget);
        if (!pendingWidgetIds.contains(appWidgetId)) {
            pendingWidgetIds.add(appWidgetId);
            Log.e("Widget Report", "Sync was clicked on widget " + appWidgetId);
            if (NetworkUtils.isOnline(context)) {
                // MODE_MULTI_PROCESS asks for the preferences file to be reloaded if another
                // process has changed it, so mappings written elsewhere are seen.
                SharedPreferences prefs = JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
                String accountUrl = prefs.getString(JenkinsApp.getInstance().getString(R.string.pref_widget_mapping) + appWidgetId, null);
                if (accountUrl != null) {
                    // The widget mapping holds a base URL, which findAccount matches against the
                    // JSON stored in each Android account's name.
                    Account account = findAccount(context, accountUrl);
                    if (account != null) {
                        //sync this!
                        views.setViewVisibility(R.id.progress, View.VISIBLE);
                        views.setViewVisibility(R.id.iv_refresh, View.GONE);
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                        // The bundle repeats the account name, type and content authority for the
                        // sync handler. The manual and expedited flags ask the sync framework to
                        // ignore sync settings and backoff and to run this request ahead of
                        // others.
                        final Bundle bundle = new Bundle();
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        bundle.putString("SYNC_AUTHORITY", context.getString(R.string.content_authority));
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                        ContentResolver.requestSync(account, context.getString(R.string.content_authority), bundle);
                    } else {
                        // An unmatched account and a missing mapping both show the same
                        // no-monitored-jobs text.
                        showMessage(views, appWidgetId, context, context.getString(R.string.no_monitored_jobs_short), true);
                    }
                } else {
                    showMessage(views, appWidgetId, context, context.getString(R.string.no_monitored_jobs_short), true);
                }
            } else {
                showMessage(views, appWidgetId, context, context.getString(R.string.no_internet_connection), true);
            }
        }
    }

    /**
     * Rebuilds every widget of this provider, not only the one in the intent, after removing the
     * intent's widget from the pending set.
     */
    private void updateWidget(int appWidgetId, Context context, Intent intent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitoring_widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        pendingWidgetIds.remove(appWidgetId);
        Log.e("Widget Report", "Update widget " + appWidgetId);

        ComponentName thisWidget = new ComponentName(context, MonitoringWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        SharedPreferences prefs = context.getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
        // When set, only widgets mapped to this base URL are rebuilt; widgets on another account
        // or with no mapping are skipped. For example, with widget 5 mapped to A, widget 7 mapped
        // to B and EXTRA_URL set to A, only widget 5 is rebuilt.
        String intentAccountUrl = intent.getStringExtra("EXTRA_URL");

        for (int i = 0; i < appWidgetIds.length; ++i) {
            String accountUrl = prefs.getString(context.getString(R.string.pref_widget_mapping) + appWidgetIds[i], null);

            // When the intent carries a message, it is shown on the intent's widget and no widget
            // gets a new adapter.
            String message = intent.getStringExtra("EXTRA_SHOW_MESSAGE");
            if (message != null) {
                showMessage(views, appWidgetId, context, message, true);
            } else {
                if (intentAccountUrl != null && (accountUrl == null || !accountUrl.equals(intentAccountUrl))) {
                    continue;
                }

                Intent serviceIntent = new Intent(context, WidgetService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                // Putting the intent's URI form into its data makes the intents for different
                // widget ids compare as different, because Intent equality ignores extras. Without
                // it the system could hand every widget the same list factory.
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(R.id.lv_job_list, serviceIntent);
                // The title shows the bound base URL and, like the refresh icon, gets a per-widget
                // broadcast back to this provider.
                views.setTextViewText(R.id.tv_account_name, accountUrl);
                views.setOnClickPendingIntent(R.id.tv_account_name, getTitleIntent(context, appWidgetIds[i]));
                views.setOnClickPendingIntent(R.id.iv_refresh, getSyncIntent(context, appWidgetIds[i]));

                // Fill-in intents from the list rows are merged into this template, so a row tap
                // arrives here as LIST_ITEM_CLICKED_ACTION.
                views.setPendingIntentTemplate(R.id.lv_job_list, getListItemIntent(context, appWidgetIds[i]));
                // Restores the idle state that syncWidget replaced with the progress indicator.
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }

    }

    /**
     * Resolves the tapped row to a monitored job and the widget's account, marks the widget
     * pending and sends the login request; JobLoadSubscriber receives the result on the main
     * thread. Taps while pending are ignored, and nothing is shown when no job or matching account
     * is found.
     */
    private void onListItemClicked(int appWidgetId, Context context, Intent intent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitoring_widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Log.e("Widget Report", "List item clicked on widget " + appWidgetId);
        if (!pendingWidgetIds.contains(appWidgetId)) {
            if (NetworkUtils.isOnline(context)) {

                // The row position defaults to 0 when the merged intent lacks it.
                int itemIndex = intent.getIntExtra("EXTRA_ITEM", 0);
                SharedPreferences prefs = JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
                String accountUrl = prefs.getString(JenkinsApp.getInstance().getString(R.string.pref_widget_mapping) + appWidgetId, null);


                // Resolved against the alphabetically sorted monitored jobs, so the index counts
                // positions in that order.
                MonitoredJob job = getMonitoredJob(appWidgetId, itemIndex);
                if (job == null) {
                    return;
                }

                Log.d(getClass().getSimpleName(), "Widget: " + appWidgetId + " received click event on ListItem: " + itemIndex + ", load job: " + job.getName() + " of account: " + accountUrl);

                if (accountUrl != null) {
                    com.lanneren.jenkins.android.network.model.Account boundAccount = null;

                    // The first stored account whose base URL equals the widget mapping wins.
                    for (com.lanneren.jenkins.android.network.model.Account account : AccountStore.getAccounts()) {
                        if (account.getBaseUrl().equals(accountUrl)) {
                            boundAccount = account;
                            break;
                        }
                    }

                    if (boundAccount != null) {
                        // restore is false here because the login is still running and the
                        // subscriber takes over the widget.
                        showMessage(views, appWidgetId, context, context.getString(R.string.try_login), false);
                        Log.d(getClass().getSimpleName(), "PUT " + appWidgetId);
                        pendingWidgetIds.add(appWidgetId);
                        // The call uses an empty folder suffix and runs on a new thread; the
                        // subscriber is invoked on the main thread.
                        JenkinsService.forAccount(boundAccount).getApi().doLogin("")
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new JobLoadSubscriber(this, appWidgetId, views, context, accountUrl, job, appWidgetManager));
                    }
                }
            } else {
                showMessage(views, appWidgetId, context, context.getString(R.string.no_internet_connection), true);
            }
        }
    }

    /**
     * Follows the same flow as a list item click but without a job. When online and the widget has
     * a bound account, it shows the login message, marks the widget pending and hands the login
     * result to LoginSubscriber.
     */
    private void onTitleClicked(int appWidgetId, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitoring_widget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (!pendingWidgetIds.contains(appWidgetId)) {
            Log.d(getClass().getSimpleName(), "DOES NOT CONTAIN " + appWidgetId);
            if (NetworkUtils.isOnline(context)) {

                SharedPreferences prefs = JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
                String accountUrl = prefs.getString(JenkinsApp.getInstance().getString(R.string.pref_widget_mapping) + appWidgetId, null);
                if (accountUrl != null) {
                    com.lanneren.jenkins.android.network.model.Account boundAccount = null;

                    for (com.lanneren.jenkins.android.network.model.Account account : AccountStore.getAccounts()) {
                        if (account.getBaseUrl().equals(accountUrl)) {
                            boundAccount = account;
                            break;
                        }
                    }

                    if (boundAccount != null) {
                        showMessage(views, appWidgetId, context, context.getString(R.string.try_login), false);
                        Log.d(getClass().getSimpleName(), "PUT " + appWidgetId);
                        pendingWidgetIds.add(appWidgetId);
                        JenkinsService.forAccount(boundAccount).getApi().doLogin("")
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new LoginSubscriber(this, appWidgetId, views, context, accountUrl, appWidgetManager));
                    }

                }
            } else {
                showMessage(views, appWidgetId, context, context.getString(R.string.no_internet_connection), true);
            }
        }
    }

    /**
     * Handles this provider's own click actions first. The base class then dispatches the standard
     * widget broadcasts to onUpdate, onDeleted, onEnabled and onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monitoring_widget);

        // A missing widget id extra leaves INVALID_APPWIDGET_ID; an update broadcast still
        // rebuilds all widgets of this provider.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final String action = intent.getAction();
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateWidget(appWidgetId, context, intent);
                break;
            case "LIST_ITEM_CLICKED_ACTION":
                onListItemClicked(appWidgetId, context, intent);
                break;
            case "TITLE_CLICKED_ACTION":
                onTitleClicked(appWidgetId, context);
                break;
            case "SYNC_CLICKED":
                syncWidget(appWidgetId, context);
                break;
            // Other actions are left to the base class below.
            default:
        }
        super.onReceive(context, intent);
    }

    /**
     * The message is shown from a separate thread by MessageRunnable. Callers pass restore as true
     * after an error and false while a login is starting.
     */
    void showMessage(RemoteViews views, int appWidgetId, Context context, String message, boolean restore) {
        Thread messageThread = new Thread(new MessageRunnable(this, views, appWidgetId, context, message, restore));
        messageThread.start();
    }

    /**
     * Returns null when the widget has no mapping, the account has no stored job list, or the
     * index is past its end. The list is sorted in place before the lookup, so jobs beta and alpha
     * with index 0 yield alpha.
     */
    public MonitoredJob getMonitoredJob(int appWidgetId, int itemIndex) {
        MonitoredJob monitoredJob = null;

        SharedPreferences prefs = JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
        String accountUrl = prefs.getString(JenkinsApp.getInstance().getString(R.string.pref_widget_mapping) + appWidgetId, null);

        if (accountUrl != null) {
            // Monitored jobs are stored per account under the monitored-jobs key followed by the
            // base URL.
            MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(JenkinsApp.getInstance().getString(R.string.pref_monitored_jobs) + accountUrl);
            if (monitoredJobs != null && monitoredJobs.getMonitoredJobs() != null && monitoredJobs.getMonitoredJobs().size() > itemIndex) {
                Collections.sort(monitoredJobs.getMonitoredJobs(), JobSortOrder.getComparator(JobSortOrder.ALPHABETIC_SORT));
                monitoredJob = monitoredJobs.getMonitoredJobs().get(itemIndex);
            }
        }

        return monitoredJob;
    }

    /**
     * Widget content is rebuilt in onReceive through updateWidget; this override only defers to
     * the base class.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The widget id is the request code, so each widget keeps its own PendingIntent. With a shared
     * code, FLAG_UPDATE_CURRENT would overwrite one widget's extras with another's, since extras
     * do not make intents distinct.
     */
    protected PendingIntent getListItemIntent(Context context, int widgetId) {
        final Intent onItemClick = new Intent(context, getClass());
        onItemClick.setAction("LIST_ITEM_CLICKED_ACTION");
        onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, widgetId, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same per-widget request code as the list template; the distinct action keeps one
     * widget's title, sync and list intents apart.
     */
    private PendingIntent getTitleIntent(Context context, int widgetId) {
        final Intent onTitleClick = new Intent(context, getClass());
        onTitleClick.setAction("TITLE_CLICKED_ACTION");
        onTitleClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, widgetId, onTitleClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcasts SYNC_CLICKED for this widget, which onReceive routes to syncWidget.
     */
    protected PendingIntent getSyncIntent(Context context, int widgetId) {
        final Intent onSyncClick = new Intent(context, getClass());
        onSyncClick.setAction("SYNC_CLICKED");
        onSyncClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, widgetId, onSyncClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Android account names hold the model account as JSON, so each is parsed and its base URL
     * compared. Names that fail to parse are logged and skipped, and null is returned when no
     * account matches.
     */
    public static Account findAccount(Context context, String accountUrl) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

        for (Account account : accounts) {
            Gson gson = new Gson();

            try {
                if (gson.fromJson(account.name, com.lanneren.jenkins.android.network.model.Account.class).getBaseUrl().equals(accountUrl)) {
                    return account;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
