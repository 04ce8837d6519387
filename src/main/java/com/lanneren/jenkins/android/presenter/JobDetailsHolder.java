package com.lanneren.jenkins.android.presenter;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse;

/**
 * Keeps the details of the job shown on the job details screen, for its pages to read.
 */
public class JobDetailsHolder {

    /**
     * Set by the job details screen each time it loads the job; null before the first load.
     */
    public static JobDetailsResponse jobDetails;
}
