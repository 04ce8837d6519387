/*
 * Holds one watched job: its url, the last build number seen, four switches for which build
 * results should notify, and both the current and the settled color. getLastColorForColor turns a
 * running color into the settled color that lastColor stores. The sync compares a fetched build
 * number with lastBuildNumber, then stores the new number and colors. equals matches by name and
 * url, so the sync's list remove finds the stored copy before adding the updated one.
 */
package com.lanneren.jenkins.android.network.monitoring;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BaseJob;

public class MonitoredJob extends BaseJob {

    /**
     * The sync notifies only when a fetched build number differs from this, so a build is
     * announced once.
     */
    private int lastBuildNumber;
    /**
     * All four switches start true, so every watched result kind notifies until the user turns it
     * off.
     */
    private boolean triggerNotificationOnSuccess = true;
    private boolean triggerNotificationOnFailure = true;
    private boolean triggerNotificationOnAborted = true;
    private boolean triggerNotificationOnUnstable = true;
    private String jobUrl;
    /**
     * Settled color without the running suffix, kept while the job builds.
     */
    private String lastColor;

    private static final String BLUE = "blue";
    private static final String RED = "red";
    private static final String YELLOW = "yellow";
    private static final String DISABLED = "disabled";

    public MonitoredJob(final String name, final String color, final String jobUrl, final int lastBuildNumber) {
        // lastColor keeps the settled color while a build is running, so the running color never
        // reaches it; a settled color is kept as it is, as the sync does.
        lastColor = color != null && !color.contains("_anime") ? color : getLastColorForColor(color);
        this.jobUrl = jobUrl;
        this.lastBuildNumber = lastBuildNumber;
        this.name = name;
        this.color = color;
    }

    /**
     * Example: "red_anime" gives "red" and "aborted_anime" gives "disabled". Any other value,
     * including a settled "blue" or null, also gives "disabled", so the constructor and the sync
     * call this only for colors containing "_anime".
     */
    public String getLastColorForColor(final String color) {
        if (color != null) {
            switch (color) {
                case "blue_anime":
                    return BLUE;
                case "red_anime":
                    return RED;
                case "yellow_anime":
                    return YELLOW;
                case "aborted_anime":
                    return DISABLED;
            }
        }
        return DISABLED;
    }

    public String getJobUrl() {
        return jobUrl;
    }

    public void setJobUrl(final String jobUrl) {
        this.jobUrl = jobUrl;
    }

    public int getLastBuildNumber() {
        return lastBuildNumber;
    }

    public void setLastBuildNumber(final int lastBuildNumber) {
        this.lastBuildNumber = lastBuildNumber;
    }

    public boolean isTriggerNotificationOnSuccess() {
        return triggerNotificationOnSuccess;
    }

    public void setTriggerNotificationOnSuccess(final boolean triggerNotificationOnSuccess) {
        this.triggerNotificationOnSuccess = triggerNotificationOnSuccess;
    }

    public boolean isTriggerNotificationOnFailure() {
        return triggerNotificationOnFailure;
    }

    public void setTriggerNotificationOnFailure(final boolean triggerNotificationOnFailure) {
        this.triggerNotificationOnFailure = triggerNotificationOnFailure;
    }

    public boolean isTriggerNotificationOnAborted() {
        return triggerNotificationOnAborted;
    }

    public void setTriggerNotificationOnAborted(final boolean triggerNotificationOnAborted) {
        this.triggerNotificationOnAborted = triggerNotificationOnAborted;
    }

    public boolean isTriggerNotificationOnUnstable() {
        return triggerNotificationOnUnstable;
    }

    public void setTriggerNotificationOnUnstable(final boolean triggerNotificationOnUnstable) {
        this.triggerNotificationOnUnstable = triggerNotificationOnUnstable;
    }

    /**
     * The list remove in the sync relies on this match to drop the old stored entry.
     */
    @Override
    public boolean equals(final Object o) {
        // jobs are equal when name and job url match
        if(o != null && o instanceof MonitoredJob) {
            Log.e("Moitored Job", "name "+((MonitoredJob) o).getName() + " jobUrl " + ((MonitoredJob) o).getJobUrl());
            Log.e("Compare Job", "name "+name + " jobUrl " + jobUrl);
            if (((MonitoredJob) o).getName().equals(name) && ((MonitoredJob) o).getJobUrl().equals(jobUrl)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getLastColor() {
        return lastColor;
    }

    public void setLastColor(final String lastColor) {
        this.lastColor = lastColor;
    }
}
