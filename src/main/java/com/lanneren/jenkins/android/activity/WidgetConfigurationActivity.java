/*
 * Configures a home-screen monitoring widget by tying it to one stored account. onCreate reads the
 * widget ID from the launching intent and loads the accounts into a spinner; with no accounts, the
 * save button becomes a close button. saveWidget, reached through SaveClickListener, stores the
 * widget-to-base-URL mapping and builds the widget's RemoteViews with a list backed by
 * WidgetService. It then returns RESULT_OK with the widget ID and broadcasts an update to
 * MonitoringWidgetProvider before finishing. saveWidget relies on onCreate having set appWidgetId
 * and a non-empty accounts list.
 */
package com.lanneren.jenkins.android.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.Initializer;
import com.lanneren.jenkins.android.widget.MonitoringWidgetProvider;
import com.lanneren.jenkins.android.widget.WidgetService;
import com.lanneren.jenkins.app.R;

import java.util.List;

public class WidgetConfigurationActivity extends Activity {
    private Spinner accountSpinner;
    private Button saveButton;
    private TextView noAccountsText;

    private int appWidgetId;
    private List<Account> accounts;

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_configure_widget);

        Initializer.initialize();

        // Multi-process mode makes this file reload when another process has written it; the
        // widget mapping saved in saveWidget goes into this file.
        preferences = getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra yields INVALID_APPWIDGET_ID; with no extras at all, the field keeps
            // its default of 0.
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // An invalid ID is only logged and toasted; the screen still opens.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d(getClass().getSimpleName(), "Invalid App widget ID");
            Toast.makeText(this, "Invalid AppWidgetId", Toast.LENGTH_SHORT).show();
        }

        accountSpinner = (Spinner) findViewById(R.id.spinner);
        saveButton = (Button) findViewById(R.id.btn_save);
        noAccountsText = (TextView) findViewById(R.id.tv_no_accounts);

        accounts = AccountStore.getAccounts();

        // With an empty list, the save listener is never attached, so saveWidget cannot index an
        // empty list.
        if (accounts.size() > 0) {
            AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(this, this, R.layout.spinner_row, accounts);
            accountSpinner.setAdapter(adapter);
            saveButton.setOnClickListener(new SaveClickListener(this));
        } else {
            accountSpinner.setVisibility(View.GONE);
            noAccountsText.setVisibility(View.VISIBLE);
            saveButton.setText(getString(R.string.close));
            saveButton.setOnClickListener(new CloseClickListener(this));
        }

    }

    final void saveWidget() {

        // The spinner position indexes the same list that was given to the adapter, so the two
        // line up.
        Account account = accounts.get(accountSpinner.getSelectedItemPosition());
        String baseUrl = account.getBaseUrl();

        // The key is the mapping preference name followed by the widget ID, giving one entry per
        // widget.
        preferences.edit().putString(getString(R.string.pref_widget_mapping) + appWidgetId, baseUrl).apply();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.monitoring_widget);
        Intent intent = new Intent(this, WidgetService.class);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so the intent's own URI is set as data to keep intents
        // for different widget IDs distinct for the remote adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.lv_job_list, intent);
        views.setTextViewText(R.id.tv_account_name, baseUrl);
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the widget ID tells the host that configuration succeeded.
        setResult(RESULT_OK, resultValue);

        Intent updateIntent = new Intent(this, MonitoringWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The broadcast asks the provider to update this widget now instead of waiting for the
        // next scheduled update.
        sendBroadcast(updateIntent);
        finish();
    }
}
