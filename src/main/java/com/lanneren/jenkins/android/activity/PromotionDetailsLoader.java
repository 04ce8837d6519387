/*
 * Used as an Rx map step, it fills a promotion status with details for each process.
 */
package com.lanneren.jenkins.android.activity;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionProcessDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;

import rx.functions.Func1;

/**
 * Completes a promotion report off the main thread: loads each process's details and each of
 * its runs (with the build it promoted) and adds them to the report.
 */
class PromotionDetailsLoader implements Func1<PromotionStatusResponse, PromotionStatusResponse> {

    final JenkinsService.JenkinsAPI api;
    final String jobPath;

    PromotionDetailsLoader(JenkinsService.JenkinsAPI api, String jobPath) {
        this.api = api;
        this.jobPath = jobPath;
    }

    @Override
    public PromotionStatusResponse call(PromotionStatusResponse promotionStatus) {
        for (PromotionProcessDetailsResponse process : promotionStatus.getProcesses()) {
            // Each call blocks until the first answer arrives, so this must run off the main
            // thread; the requests run one after another, one per process plus one per build, so
            // two processes with three builds each make eight requests.
            PromotionProcessDetailsResponse details = api.getPromotionProcessStatusReport(jobPath, process.getName())
                    .toBlocking().first();
            for (JobDetailsResponse.Build build : details.getBuilds()) {
                // Detailed builds are added in the order of the process's builds list, each
                // fetched by its build number as a string.
                details.getDetailedBuilds().add(api.getFinalPromoData(jobPath, process.getName(),
                        Integer.toString(build.getNumber())).toBlocking().first());
            }
            promotionStatus.getProcessDetails().add(details);
        }
        // The same object that came in is returned, now filled with the process details.
        return promotionStatus;
    }
}
