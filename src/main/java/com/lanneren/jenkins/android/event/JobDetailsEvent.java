package com.lanneren.jenkins.android.event;

/**
 * Posted when the chosen job's details have been (re)loaded into
 * {@link com.lanneren.jenkins.android.presenter.JobDetailsHolder#jobDetails}.
 */
public class JobDetailsEvent {
}
