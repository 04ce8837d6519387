package com.lanneren.jenkins.android.network.monitoring;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system binds to run the monitoring sync: it creates the {@link SyncAdapter} once
 * and hands out its binder.
 */
public class SyncService extends Service {

    /**
     * Static, so one adapter is shared even if the service is created more than once in the
     * process.
     */
    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock keeps two service creations from each building an adapter.
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
