/*
 * Loads a job's build list when the shared job details name a last build, and reloads it when a
 * JobDetailsEvent changes that build number. The request runs on a new thread and is observed on
 * the main thread by a BuildListSubscriber holding this presenter. cancelRequests and unregister
 * undo the request and the event registration.
 */
package com.lanneren.jenkins.android.presenter;

import com.lanneren.jenkins.android.event.JobDetailsEvent;
import com.lanneren.jenkins.android.fragment.BuildListFragment;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuildListFragmentPresenter {

    BuildListFragment fragment;
    private EventBus eventBus = EventBus.getDefault();
    private int latestBuildNumber;
    /**
     * Starts empty, so getBuilds returns a list before any response.
     */
    List<BuildResponse> builds;

    private Subscription buildSubscription;

    public BuildListFragmentPresenter(BuildListFragment fragment) {
        builds = new ArrayList<>();
        this.fragment = fragment;
        eventBus.register(this);
        latestBuildNumber = findLatestBuildNumber();
        // No request is sent while the job has no last build (0).
        if(latestBuildNumber != 0)
            loadBuilds();
    }

    @Subscribe
    public void onEvent(JobDetailsEvent event) {
        int buildNumber = findLatestBuildNumber();
        // Only a changed last build number reloads, for example 14 to 15.
        if(buildNumber != latestBuildNumber){
            latestBuildNumber = buildNumber;
            loadBuilds();
        }
    }

    /**
     * Uses the last build whatever its result, unlike the artifacts presenter; gives 0 when job
     * details or the last build are missing.
     */
    private int findLatestBuildNumber(){
        int latestBuildNumber = 0;
        JobDetailsResponse jobDetailsResponse = JobDetailsHolder.jobDetails;
        if(jobDetailsResponse != null) {
            if(jobDetailsResponse.getLastBuild() != null) {
                latestBuildNumber = jobDetailsResponse.getLastBuild().getNumber();
            }
        }
        return latestBuildNumber;
    }

    public void loadBuilds() {
                buildSubscription = JenkinsService.forDefaultAccount().getApi().getBuildListObservable(JobHolder.getJobPath())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new BuildListSubscriber(this));
    }

    public List<BuildResponse> getBuilds() {
        return builds;
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    public void cancelRequests(){
        if(buildSubscription != null)
        buildSubscription.unsubscribe();
    }
}
