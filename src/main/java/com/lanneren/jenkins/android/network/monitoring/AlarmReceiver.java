package com.lanneren.jenkins.android.network.monitoring;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanneren.jenkins.app.R;

/**
 * Alarm target that turns a scheduled alarm into an expedited sync request for one account,
 * skipping the run when the user wants Wi-Fi-only sync and Wi-Fi is down.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ALARM-RECEIVER";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "Alarm received");

        final boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_sync_only_on_wlan), false);
        //check is user specified that he wants sync data only if wi-fi is available
        if (wifiOnly && !isWifiConnectionAvailable(context)) {
            Log.d(TAG, "No WIFI connection, delay sync");
            return;
        }
        //get information about what account to sync now
        final Bundle syncData = intent.getExtras();
        // Without extras there is no account name, type or authority to sync, so the alarm is
        // dropped.
        if (syncData == null) {
            Log.e(this.getClass().getSimpleName(), "null sync settings specified");
            return;
        }
        final String accountName = syncData.getString(AccountManager.KEY_ACCOUNT_NAME);
        final String accountType = syncData.getString(AccountManager.KEY_ACCOUNT_TYPE);
        final String syncAuthority = syncData.getString("SYNC_AUTHORITY");

        //create request to Content Manager that sync should be performed
        syncData.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Manual plus expedited asks the sync manager to run now instead of batching it with other
        // syncs.
        syncData.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        //find the account corresponding to sync information and request data sync for it
        for (final Account account : ((AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE)).getAccountsByType(accountType)) {
            // Accounts of the type are scanned and only the one whose name matches exactly is
            // synced; an unknown name requests nothing.
            if (account.name.equals(accountName)) {
                ContentResolver.requestSync(account, syncAuthority, syncData);
                Log.d(TAG, "Sync requested");
            }
        }
    }

    /**
     * Only the Wi-Fi network is checked, so a connected mobile network still counts as unavailable
     * here, as does a device without Wi-Fi.
     */
    private boolean isWifiConnectionAvailable(final Context context) {
        final NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
