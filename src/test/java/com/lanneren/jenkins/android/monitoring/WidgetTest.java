package com.lanneren.jenkins.android.monitoring;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.WidgetConfigurationActivity;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.widget.MonitoringWidgetProvider;
import com.lanneren.jenkins.android.widget.WidgetService;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends JenkinsTestSupport {

    @Test
    public void explore() throws Exception {
        final JenkinsApp app = JenkinsApp.getInstance();
        MonitoringActivity.addMonitoredJob(app, PreferenceManager.getDefaultSharedPreferences(app), account,
                new MonitoredJob("app-build", "yellow", "/job/app-build", 3), 15);
        final AppWidgetManager awm = AppWidgetManager.getInstance(app);
        final int id = shadowOf(awm).createWidget(MonitoringWidgetProvider.class, R.layout.monitoring_widget);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<WidgetConfigurationActivity> c = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup();
        Button save = (Button) c.get().findViewById(R.id.btn_save);
        System.out.println("BUTTON " + save.getText());
        save.performClick();
        System.out.println("RESULT " + shadowOf(c.get()).getResultCode() + " finishing " + c.get().isFinishing());
        c.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View widget = shadowOf(awm).getViewFor(id);
        System.out.println("TITLE " + ((TextView) widget.findViewById(R.id.tv_account_name)).getText());

        Intent serviceIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, serviceIntent).create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        RemoteViews row = factory.getViewAt(0);
        View rowView = row.apply(app, new FrameLayout(app));
        System.out.println("ROWS " + factory.getCount() + " " + ((TextView) rowView.findViewById(R.id.tv_job_name)).getText());

        widget.findViewById(R.id.tv_account_name).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("TITLECLICK " + next + " " + next.getExtras());

        widget = shadowOf(awm).getViewFor(id);
        android.widget.ListView list = (android.widget.ListView) widget.findViewById(R.id.lv_job_list);
        System.out.println("LISTCOUNT " + list.getCount() + " " + list.getOnItemClickListener());
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        final RemoteViews item = row;
        list.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, android.view.ViewGroup parent) { return item.apply(app, parent); }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        System.out.println("CHILD " + list.getChildCount() + " tag=" + list.getTag() + " rowtag=" + list.getChildAt(0).getTag(16909022));
        list.performItemClick(list.getChildAt(0), 0, 0);
        for (Intent b : shadowOf(app).getBroadcastIntents()) System.out.println("BCAST " + b + " " + b.getExtras());
        System.out.println("PENDING " + MonitoringWidgetProvider.pendingWidgetIds);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        next = shadowOf(app).getNextStartedActivity();
        System.out.println("ITEMCLICK " + next + " " + next.getExtras());

        widget = shadowOf(awm).getViewFor(id);
        widget.findViewById(R.id.iv_refresh).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.accounts.Account acc = MonitoringWidgetProvider.findAccount(app, account.getBaseUrl());
        System.out.println("SYNC " + ShadowContentResolver.getStatus(acc, app.getString(R.string.content_authority)).syncRequests);
    }
}
