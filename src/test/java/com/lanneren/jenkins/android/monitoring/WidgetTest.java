/*
 * Checks the monitoring widget from configuration to clicks. A shadow AppWidgetManager creates the
 * widget, and WidgetConfigurationActivity binds it to an account other than the one in use. The
 * test then reads the widget's view, runs WidgetService's factory for its rows, and clicks the
 * title, a row and refresh. Each click is expected to carry the widget's bound account. The test
 * fills the widget's list itself with an adapter that applies the factory's row.
 */
package com.lanneren.jenkins.android.monitoring;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.activity.WidgetConfigurationActivity;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.widget.MonitoringWidgetProvider;
import com.lanneren.jenkins.android.widget.WidgetService;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget: its configuration, its update, and its sync, title and row clicks, for
 * a widget bound to an account other than the one in use.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends JenkinsTestSupport {

    private final JenkinsApp app = JenkinsApp.getInstance();

    @Test
    public void configureUpdateAndClick() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(MonitoringWidgetProvider.class, R.layout.monitoring_widget);
        // The configuration screen learns which widget it sets up from EXTRA_APPWIDGET_ID.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        // With no saved accounts, the configuration screen offers only a button labelled Close,
        // which finishes it.
        AccountStore.deleteAccount(account.getBaseUrl());
        ActivityController<WidgetConfigurationActivity> empty = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup();
        Button close = (Button) empty.get().findViewById(R.id.btn_save);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();

        AccountStore.saveAccount(account);
        AccountStore.setCurrentAccount(account);
        MonitoringActivity.addMonitoredJob(app, PreferenceManager.getDefaultSharedPreferences(app), account,
                new MonitoredJob("app-build", "yellow", "/job/app-build", 3), 15);
        // A second account is put in use, so the spinner lists two accounts and the one chosen is
        // not the current one.
        AccountStore.setCurrentAccount(saveAccount("localhost:1", PASSWORD));

        ActivityController<WidgetConfigurationActivity> config = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup();
        Spinner spinner = (Spinner) config.get().findViewById(R.id.spinner);
        assertEquals(2, spinner.getCount());
        // Spinner positions follow the order of AccountStore.getAccounts.
        spinner.setSelection(AccountStore.getAccounts().indexOf(account));
        config.get().findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
        config.pause().stop().destroy();
        // Lets the provider's update, posted after the save, reach the widget's view.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals(account.getBaseUrl(), ((TextView) widget.findViewById(R.id.tv_account_name)).getText().toString());

        Intent rows = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factory receives the widget id through the intent and lists the bound account's
        // monitored jobs: here one row.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, rows).create().get().onGetViewFactory(rows);
        factory.onCreate();
        assertEquals(1, factory.getCount());
        final RemoteViews row = factory.getViewAt(0);
        assertEquals("app-build", ((TextView) row.apply(app, new FrameLayout(app)).findViewById(R.id.tv_job_name)).getText().toString());

        // The title click opens the quick start at the account's job list, code 125.
        widget.findViewById(R.id.tv_account_name).performClick();
        Intent opened = nextStarted();
        assertEquals(account.getBaseUrl(), opened.getStringExtra("acc_name_extra"));
        assertEquals(125, opened.getIntExtra("cont_activity_extra", 0));

        // The launcher shows the factory's row in the widget's list and sends its click.
        ListView list = (ListView) shadowOf(widgets).getViewFor(id).findViewById(R.id.lv_job_list);
        // Marking the row as a collection child makes its click go through the list's item click,
        // as in a launcher.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] {"app-build"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row.apply(app, parent);
            }
        });
        // Laying out the list creates the child at position 0; without it getChildAt(0) is null.
        list.layout(0, 0, 400, 400);
        list.performItemClick(list.getChildAt(0), 0, 0);
        opened = nextStarted();
        assertEquals(account.getBaseUrl(), opened.getStringExtra("acc_name_extra"));
        assertEquals("/job/app-build", opened.getStringExtra("job_url_extra"));
        // A row click opens that job's details in the quick start, code 124.
        assertEquals(124, opened.getIntExtra("cont_activity_extra", 0));

        // Refresh requests a sync for the bound account, found by its base URL through the
        // provider's findAccount.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.iv_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowContentResolver.getStatus(MonitoringWidgetProvider.findAccount(app, account.getBaseUrl()),
                app.getString(R.string.content_authority)).syncRequests);
    }

    /** Waits for the widget to start the quick start, and returns its intent. */
    private Intent nextStarted() throws Exception {
        // Widget clicks start activities from the application, so the intent is read from the
        // app's shadow rather than from an activity.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickStartActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
