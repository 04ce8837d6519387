package com.lanneren.jenkins.android.activity;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.monitoring.AlarmReceiver;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.network.monitoring.SyncAdapter;
import com.lanneren.jenkins.android.network.utils.IOUtils;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity that shows the list of monitored jobs
 * Activity extends {@link com.lanneren.jenkins.android.activity.SlidingActivity}
 * to have a drawer menu on top of this UI component
 */
public class MonitoringActivity extends SlidingActivity
{
	/**
	 * Main list view holding the monitored jobs
	 */
	private ListView mListView;

	/**
	 * Text view showing the sync interval
	 */
	TextView refreshIntervalText;

	/**
	 * Layout for sync interval, so that dialog can be opened
	 */
	private RelativeLayout refreshIntervalLayout;

	/**
	 * Persists the objects to JSON
	 */
	private Gson gson;

	/**
	 * Holds jobs that are monitored locally from the device
	 */
	ArrayList<MonitoredJob> jobs;

	/**
	 * Alert dialog for sync interval
	 */
	private AlertDialog mIntervalDialog;

	/**
	 * Adapter for the main list
	 */
	MonitoredJobAdapter adapter;

	/**
	 * Empty view for the list
	 */
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitoring);
		gson = new Gson();
		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		emptyView.setText(getString(R.string.no_monitored_jobs));
		mListView = (ListView) findViewById(R.id.lv_job_list);
		mListView.setOnItemClickListener(new JobItemClickListener(this));
		mListView.setEmptyView(emptyLayout);
		// The stored interval is a string in minutes under a per-server key; a missing value falls
		// back to 15, and a non-numeric value makes parseLong throw here.
		long currentSyncInterval = Long.parseLong(preferences.getString(serverSettings.getAccountPrefix()
			+ getString(R.string.pref_sync_interval), "15"));
		refreshIntervalText = (TextView) findViewById(R.id.tv_refresh_interval);
		refreshIntervalText.setText(getString(R.string.refresh_interval_text) + " " + currentSyncInterval + " "
			+ getString(R.string.minutes));
		refreshIntervalLayout = (RelativeLayout) findViewById(R.id.rl_refresh_interval);
		refreshIntervalLayout.setOnClickListener(new RefreshIntervalClickListener(this));
	}

	/**
	 * Shows the dialog that allows user to change sync interval
	 */
	final void showIntervalDialog()
	{
		// The edit field is built fresh on every call, so the dialog always starts from the stored
		// value rather than from a previously typed one.
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Four digits caps the typed interval at 9999 minutes, and the number input type keeps out
		// signs and decimals.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		input.setText(Long.parseLong(preferences.getString(serverSettings.getAccountPrefix()
			+ getString(R.string.pref_sync_interval), "15"))
			+ "");
		// Selecting the whole text lets a typed value replace the current one instead of being
		// appended to it.
		input.setSelection(0, input.getText().length());
		mIntervalDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.refresh_interval))
			.setMessage(getString(R.string.refresh_interval_message)).setView(input)
			.setPositiveButton(getString(R.string.ok), new IntervalConfirmListener(this, input))
			.setNegativeButton(getString(R.string.cancel_button_text), new IntervalCancelListener(this)).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up jobs added or removed by the sync adapter or other
		// screens while this one was paused.
		reloadJobs();
	}

	/**
	 * Opens a job details page
	 * More info under {@link com.lanneren.jenkins.android.activity.MonitoredJobDetailsActivity}
	 *
	 * @param job the job to show
	 */
	void openJobDetails(MonitoredJob job)
	{
		Intent intent = new Intent(this, MonitoredJobDetailsActivity.class);
		intent.putExtra("MONITORED_JOB_EXTRA", gson.toJson(job));
		startActivity(intent);
	}

	/**
	 * reloads the list, updates any changes by sync adapter or user
	 */
	private void reloadJobs()
	{
		Account account = AccountStore.getCurrentAccount();
		if (account != null)
		{
			// Job files are keyed by the monitored-jobs preference string followed by the account
			// base URL, so each server keeps its own list.
			MonitoredJobs jobs = MonitoringActivity.readJobs(getString(R.string.pref_monitored_jobs)
				+ account.getBaseUrl());
			// When the file parses to null, the list and adapter keep their previous state, unlike
			// the empty-list and no-account cases, which clear them.
			if (jobs != null)
			{
				this.jobs = jobs.getMonitoredJobs();
				if (this.jobs != null && this.jobs.size() > 0)
				{
					adapter = new MonitoredJobAdapter(this, this);
					// The adapter is only attached once both views exist, so a reload before the
					// layout is set leaves the list unchanged.
					if (mListView != null && refreshIntervalLayout != null)
					{
						mListView.setAdapter(adapter);
						refreshIntervalLayout.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					clearJobs();
				}
			}
		}
		else
		{
			clearJobs();
		}
	}

	/**
	 * Clears the list in case no monitored item or server is found
	 */
	private void clearJobs()
	{
		// Replacing the list with an empty one, rather than null, lets the adapter and later size
		// checks run without null handling.
		jobs = new ArrayList<MonitoredJob>();
		if (refreshIntervalLayout != null)
			refreshIntervalLayout.setVisibility(View.GONE);
		if (adapter != null)
			adapter.clear();
	}

	/**
	 * Gets the account or save if not saved before
	 *
	 * @param context: Context
	 * @param baseUrl: server url
	 * @return the matching account or the newly added one
	 */
	public static android.accounts.Account getOrCreateAccount(Context context, String baseUrl)
	{
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		android.accounts.Account[] accounts = accountManager.getAccountsByType(context
			.getString(R.string.account_type));
		for (android.accounts.Account account : accounts)
		{
			Gson gson = new Gson();
			try
			{
				// Account names are expected to hold Account JSON; names that fail to parse are
				// logged and skipped, so the loop moves on to the next account.
				Account validationAccount = gson.fromJson(account.name, Account.class);
				if (validationAccount.getBaseUrl().equals(baseUrl))
				{
					return account;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// With no match, the new system account is named by the plain baseUrl argument, not by
		// JSON.
		android.accounts.Account newAccount = new android.accounts.Account(baseUrl,
			context.getString(R.string.account_type));
		accountManager.addAccountExplicitly(newAccount, null, null);
		return newAccount;
	}

	/**
	 * Removes the given account from the AccountManager if available
	 *
	 * @param context
	 * @param account
	 */
	public static void removeAccount(Context context, android.accounts.Account account)
	{
		if (account != null)
		{
			AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			accountManager.removeAccount(account, null, null);
		}
	}

	/**
	 * Schedules the sync for given account name and interval with the system's AlarmManager
	 *
	 * @param context:     Context
	 * @param preferences: preferences the interval is stored in
	 * @param account:     The account to be synced
	 * @param interval:    Sync interval
	 */
	public static void scheduleSync(Context context, SharedPreferences preferences, android.accounts.Account account,
		long interval)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("authAccount", account.name);
		intent.putExtra("accountType", account.type);
		intent.putExtra("SYNC_AUTHORITY", context.getString(R.string.content_authority));

		// The request code is the account hash, so each account gets its own alarm; cancelSync
		// must build the same intent and request code to match it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, account.hashCode(), intent, 0);
		if (alarmManager != null)
			alarmManager.cancel(pendingIntent);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		ServerSettings serverSettings = ServerSettings.getInstance();
		// The interval is saved before arming the alarm, so the screen text and addMonitoredJob's
		// -1 check see the new value.
		preferences.edit()
			.putString(serverSettings.getAccountPrefix() + context.getString(R.string.pref_sync_interval),
				Long.toString(interval)).apply();
		// The interval is in minutes. The first alarm fires right away because the start time is now.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval * DateUtils.MINUTE_IN_MILLIS,
			pendingIntent);
	}

	/**
	 * Add a monitored job for default account
	 *
	 * @param context
	 * @param preferences
	 * @param account
	 * @param mJob
	 * @param interval
	 */
	public static void addMonitoredJob(Context context, SharedPreferences preferences, Account account,
		MonitoredJob mJob, long interval)
	{
		// The system account is looked up by the selected account's full JSON, the same form
		// getOrCreateAccount parses from account names.
		android.accounts.Account acc = findAccount(context, new Gson().toJson(account));
		if (acc == null)
		{
			acc = getOrCreateAccount(context, new Gson().toJson(account));
		}
		Account currentAccount = AccountStore.getCurrentAccount();
		// Jobs are stored under the default account, not under the given account, so the two are
		// assumed to be the same server.
		MonitoredJobs storedJobs = readJobs(context.getString(R.string.pref_monitored_jobs)
			+ currentAccount.getBaseUrl());
		if (storedJobs == null)
		{
			storedJobs = new MonitoredJobs();
		}
		// No duplicate check is made here, so callers use isJobMonitored to avoid adding the same
		// job twice.
		storedJobs.getMonitoredJobs().add(mJob);
		saveJobs(context.getString(R.string.pref_monitored_jobs) + currentAccount.getBaseUrl(), storedJobs);
		String strSyncInterval = preferences.getString(ServerSettings.getInstance().getAccountPrefix()
			+ context.getString(R.string.pref_sync_interval), "-1");
		long syncInterval = Long.parseLong(strSyncInterval);
		// An alarm is scheduled when no interval has been stored yet, or when this is the only job
		// (removing the last one cancelled the alarm), with the interval the user chose if any.
		if (syncInterval == -1 || storedJobs.getMonitoredJobs().size() == 1)
			scheduleSync(context, preferences, acc, syncInterval == -1 ? interval : syncInterval);
		SyncAdapter.refreshWidget(context, account.getBaseUrl(), null);
	}

	/**
	 * Checks if Job is already monitored locally
	 *
	 * @param context
	 * @param job:    the job to be checked existence
	 * @return true if the job is in the stored list
	 */
	public static boolean isJobMonitored(Context context, MonitoredJob job)
	{
		boolean isMonitored = false;
		if (AccountStore.getCurrentAccount() != null)
		{
			MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(context.getString(R.string.pref_monitored_jobs)
				+ AccountStore.getCurrentAccount().getBaseUrl());
			if (monitoredJobs != null)
			{
				ArrayList<MonitoredJob> list = monitoredJobs.getMonitoredJobs();
				if (list != null)
				{
					// Matching relies on MonitoredJob's equals, since contains uses it.
					isMonitored = list.contains(job);
				}
			}
		}
		return isMonitored;
	}

	/**
	 * Removes the job from list and stops sync if no monitored job left
	 *
	 * @param context
	 * @param job
	 */
	public static void removeMonitoredJob(Context context, MonitoredJob job)
	{
		Account account = AccountStore.getCurrentAccount();
		if (account != null)
		{
			MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(context.getString(R.string.pref_monitored_jobs)
				+ account.getBaseUrl());
			if (monitoredJobs == null)
			{
				return;
			}
			ArrayList<MonitoredJob> list = monitoredJobs.getMonitoredJobs();
			if (list.contains(job))
			{
				list.remove(job);
			}
			// An empty list stops the alarm, yet the empty list is still saved, so readJobs later
			// returns an empty object rather than null.
			if (list.size() == 0)
			{
				cancelSync(context, findAccount(context, new Gson().toJson(account)));
			}
			saveJobs(context.getString(R.string.pref_monitored_jobs) + AccountStore.getCurrentAccount().getBaseUrl(),
				monitoredJobs);
		}
		if (account != null)
			SyncAdapter.refreshWidget(context, account.getBaseUrl(), null);
	}

	/**
	 * Cancels the sync alarm of the given account
	 *
	 * @param context
	 * @param account
	 */
	private static void cancelSync(Context context, android.accounts.Account account)
	{
		if (account != null)
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("authAccount", account.name);
			intent.putExtra("accountType", account.type);
			intent.putExtra("SYNC_AUTHORITY", context.getString(R.string.content_authority));

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, account.hashCode(), intent, 0);
			if (alarmManager != null)
				alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Builds the alarm intent of the sync of the given system account name, as scheduleSync arms it
	 *
	 * @param context
	 * @param accountName: name of the system account (the Jenkins account as JSON)
	 * @return the intent that the sync alarm carries
	 */
	public static Intent createMonitoringIntent(Context context, String accountName)
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("authAccount", accountName);
		intent.putExtra("accountType", context.getString(R.string.account_type));
		intent.putExtra("SYNC_AUTHORITY", context.getString(R.string.content_authority));
		return intent;
	}

	/**
	 * Cancels the sync alarm that the given monitoring intent belongs to
	 *
	 * @param context
	 * @param intent: intent made by createMonitoringIntent
	 */
	public static void stopMonitoring(Context context, Intent intent)
	{
		cancelSync(context, new android.accounts.Account(intent.getStringExtra("authAccount"),
			intent.getStringExtra("accountType")));
	}

	/**
	 * Saves jobs in JSON format as txt file
	 * it uses server url saving it so that data is segmented by server url
	 *
	 * @param jobsKey: monitored-jobs preference name followed by the server url
	 * @param jobs:    Monitored Jobs
	 */
	public static void saveJobs(String jobsKey, MonitoredJobs jobs)
	{
		String text = new Gson().toJson(jobs);
		// Slashes in the key become underscores so the URL can be used as a file name, for example
		// "a/b" becomes "a_b.txt".
		IOUtils.writeStringAsFile(text, jobsKey.replace("/", "_") + ".txt");
	}

	/**
	 * function to read jobs as json string
	 * and convert to object
	 *
	 * @param jobsKey: monitored-jobs preference name followed by the server url
	 * @return the stored jobs
	 */
	public static MonitoredJobs readJobs(String jobsKey)
	{
		String jobString = IOUtils.readFileAsString(jobsKey.replace("/", "_") + ".txt");
		return new Gson().fromJson(jobString, MonitoredJobs.class);
	}

	/**
	 * Finds the account with the given name in the AccountManager, or null
	 */
	public static android.accounts.Account findAccount(Context context, String accountName)
	{
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		android.accounts.Account[] accounts = accountManager.getAccountsByType(context
			.getString(R.string.account_type));
		android.accounts.Account account = null;
		for (android.accounts.Account acc : accounts)
		{
			// Names must match exactly; the first match wins, and null means no such account.
			if (acc.name.equals(accountName))
			{
				account = acc;
				break;
			}
		}
		return account;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing a showing dialog here stops it from outliving the activity's window.
		if (mIntervalDialog != null)
			if (mIntervalDialog.isShowing())
				mIntervalDialog.dismiss();
	}
}
