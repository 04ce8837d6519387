/*
 * Wraps the watched job list in one object that the sync reads, updates and saves under a key
 * built from the host url.
 */
package com.lanneren.jenkins.android.network.monitoring;

import java.util.ArrayList;

public class MonitoredJobs {

    private ArrayList<MonitoredJob> monitoredJobs = new ArrayList<>();

    public ArrayList<MonitoredJob> getMonitoredJobs() {
        return monitoredJobs;
    }

    public void setMonitoredJobs(final ArrayList<MonitoredJob> monitoredJobs) {
        this.monitoredJobs = monitoredJobs;
    }
}
