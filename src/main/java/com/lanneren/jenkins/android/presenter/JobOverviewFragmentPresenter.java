/*
 * Fills the job overview fragment: for a job's details it collects the distinct numbers of its
 * last, last stable, last successful, last failed, last unsuccessful and last completed builds,
 * fetches each one through a BuildFetchSubscriber, and binds the name, HTML description, health
 * reports and a list of those builds, each row colored by the result held in buildResponses.
 * showJobDetails starts a round by resetting the counters and showing a progress dialog, then
 * loadSpecialBuilds starts the fetches. A JobDetailsEvent shows the holder's details again only
 * when the last build number changed. register() and unregister() bracket the event subscription,
 * and unregister() also cancels running fetches.
 */
package com.lanneren.jenkins.android.presenter;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import com.lanneren.jenkins.android.adapter.BuildListAdapter;
import com.lanneren.jenkins.android.event.JobDetailsEvent;
import com.lanneren.jenkins.android.fragment.JobOverviewFragment;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class JobOverviewFragmentPresenter {

    /**
     * Created anew for each round in showJobDetails; loadSpecialBuilds dismisses it at once when
     * there is nothing to fetch.
     */
    ProgressDialog progressDialog;
    JobOverviewFragment fragment;

    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Holds every build fetch; it is final, and once unregister() has unsubscribed it, RxJava
     * unsubscribes anything added later at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    /**
     * Build responses by build number; bindJobDetails needs an entry for every special build of
     * the job.
     */
    HashMap<Integer, BuildResponse> buildResponses = new HashMap<Integer, BuildResponse>();
    /**
     * Reset to zero at the start of each round, together with buildNumbers.
     */
    int buildFetchCount = 0;
    /**
     * Distinct build numbers to fetch, in the order the special builds are checked; each entry's
     * index is passed to its subscriber.
     */
    List<Integer> buildNumbers = new ArrayList<Integer>();
    /**
     * Number of the last build shown; zero when the job has none.
     */
    private int latestBuildNumber;

    public JobOverviewFragmentPresenter(JobOverviewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The job's details were loaded again: when its last build changed, they are shown anew.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(JobDetailsEvent event) {
        // Compares with the number recorded by the last showJobDetails; e.g. with 42 recorded, a
        // holder now reporting 43 starts a new round, while 42 again does nothing.
        if (lastBuildNumber(JobDetailsHolder.jobDetails) != latestBuildNumber) {
            showJobDetails(JobDetailsHolder.jobDetails);
        }
    }

    private static int lastBuildNumber(JobDetailsResponse jobDetails) {
        // A job without a last build counts as 0.
        return jobDetails.getLastBuild() != null ? jobDetails.getLastBuild().getNumber() : 0;
    }

    public void register() {
        this.eventBus.register(this);
    }

    /**
     * Also drops the build fetches still running, as the fragment is going away.
     */
    public void unregister() {
        this.eventBus.unregister(this);
        subscriptions.unsubscribe();
    }

    public void showJobDetails(JobDetailsResponse jobDetails) {
        // Recorded first, so events about the same last build are ignored from now on.
        latestBuildNumber = lastBuildNumber(jobDetails);
        buildNumbers.clear();
        buildFetchCount = 0;
        // The user cannot cancel this dialog.
        progressDialog = new ProgressDialog(fragment.getContext());
        progressDialog.setMessage(fragment.getString(R.string.creating_fragments));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (jobDetails.getLastBuild() != null) {
            // Duplicates are skipped, so a build holding several roles is fetched once; e.g. last
            // 42, stable 42, successful 42, failed 40, unsuccessful 40 and completed 42 give [42,
            // 40].
            addBuildNumber(jobDetails.getLastBuild().getNumber());
        }
        if (jobDetails.getLastStableBuild() != null) {
            addBuildNumber(jobDetails.getLastStableBuild().getNumber());
        }
        if (jobDetails.getLastSuccessfulBuild() != null) {
            addBuildNumber(jobDetails.getLastSuccessfulBuild().getNumber());
        }
        if (jobDetails.getLastFailedBuild() != null) {
            addBuildNumber(jobDetails.getLastFailedBuild().getNumber());
        }
        if (jobDetails.getLastUnsuccessfulBuild() != null) {
            addBuildNumber(jobDetails.getLastUnsuccessfulBuild().getNumber());
        }
        if (jobDetails.getLastCompletedBuild() != null) {
            addBuildNumber(jobDetails.getLastCompletedBuild().getNumber());
        }
        loadSpecialBuilds(jobDetails);
    }

    private void addBuildNumber(int buildNumber) {
        if (!buildNumbers.contains(buildNumber)) {
            buildNumbers.add(buildNumber);
        }
    }

    public void bindJobDetails(JobDetailsResponse jobDetails) {
        fragment.nameView.setText(jobDetails.getName());
        String descriptionText = jobDetails.getDescription();
        // The description is rendered as HTML; null or empty hides the view.
        if (descriptionText != null && descriptionText.length() > 0) {
            fragment.descriptionView.setText(Html.fromHtml(descriptionText));
        } else {
            fragment.descriptionView.setVisibility(View.GONE);
        }

        JobDetailsResponse.HealthReport[] healthReports = jobDetails.getHealthReport();
        // Only the first report sets the icon; a second report adds its description, otherwise
        // that line is hidden. With no reports the health views are left as they are.
        if (healthReports != null && healthReports.length > 0){
            JobDetailsResponse.HealthReport report = jobDetails.getHealthReport()[0];
            fragment.healthImage.setImageDrawable(healthIcon(report.getScore()));
            fragment.healthDescriptionView.setText(report.getDescription());
            if (healthReports.length > 1) {
                fragment.secondHealthDescriptionView.setText(healthReports[1].getDescription());
            }
            else {
                fragment.secondHealthDescriptionView.setVisibility(View.GONE);
            }
        }

        ArrayList<JobDetailsResponse.Build> items = new ArrayList<JobDetailsResponse.Build>();

        // Each present special build gets its label and the result color from buildResponses; a
        // missing entry makes get return null and the call throws NullPointerException. A build
        // listed under several roles yields one row per role.
        if (jobDetails.getLastBuild() != null) {
            int buildNumber = jobDetails.getLastBuild().getNumber();
            jobDetails.getLastBuild().setDescription(fragment.getString(R.string.last_build));
            jobDetails.getLastBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastBuild());
        }
        if (jobDetails.getLastStableBuild() != null) {
            int buildNumber = jobDetails.getLastStableBuild().getNumber();
            jobDetails.getLastStableBuild().setDescription(fragment.getString(R.string.last_stable_build));
            jobDetails.getLastStableBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastStableBuild());
        }
        if (jobDetails.getLastSuccessfulBuild() != null) {
            int buildNumber = jobDetails.getLastSuccessfulBuild().getNumber();
            jobDetails.getLastSuccessfulBuild().setDescription(fragment.getString(R.string.last_successful_build));
            jobDetails.getLastSuccessfulBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastSuccessfulBuild());
        }
        if (jobDetails.getLastFailedBuild() != null) {
            int buildNumber = jobDetails.getLastFailedBuild().getNumber();
            jobDetails.getLastFailedBuild().setDescription(fragment.getString(R.string.last_failed_build));
            jobDetails.getLastFailedBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastFailedBuild());
        }
        if (jobDetails.getLastUnsuccessfulBuild() != null) {
            int buildNumber = jobDetails.getLastUnsuccessfulBuild().getNumber();
            jobDetails.getLastUnsuccessfulBuild().setDescription(fragment.getString(R.string.last_unsuccessful_build));
            jobDetails.getLastUnsuccessfulBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastUnsuccessfulBuild());
        }
        if (jobDetails.getLastCompletedBuild() != null) {
            int buildNumber = jobDetails.getLastCompletedBuild().getNumber();
            jobDetails.getLastCompletedBuild().setDescription(fragment.getString(R.string.last_completed_build));
            jobDetails.getLastCompletedBuild().setColor(buildResponses.get(buildNumber).getResult());
            items.add(jobDetails.getLastCompletedBuild());
        }

        BuildListAdapter adapter = new BuildListAdapter(fragment.getActivity(), items);
        fragment.buildListView.setAdapter(adapter);
        // The click listener gets the same adapter, so it sees the rows in this order.
        fragment.buildListView.setOnItemClickListener(new BuildItemClickListener(this, adapter));
    }

    private Drawable healthIcon(int number) {
        Resources resources;
        Drawable icon = null;
        if (fragment.getActivity() != null) {
            resources = fragment.getActivity().getResources();

            // Score bands are below 20, 20 to 39, 40 to 59, 60 to 79, and 80 or more; e.g. 65
            // picks the 60to79 icon. The result is null when the fragment has no activity.
            if (number < 20) {
                icon = resources.getDrawable(R.drawable.health_00to19);
            } else if (number < 40) {
                icon = resources.getDrawable(R.drawable.health_20to39);
            } else if (number < 60) {
                icon = resources.getDrawable(R.drawable.health_40to59);
            } else if (number < 80) {
                icon = resources.getDrawable(R.drawable.health_60to79);
            } else {
                icon = resources.getDrawable(R.drawable.health_80plus);
            }
        }
        return icon;
    }

    /**
     * Must follow showJobDetails, which fills buildNumbers and creates progressDialog.
     */
    public void loadSpecialBuilds(JobDetailsResponse jobDetails) {
        // A job without builds has nothing to fetch, so it is bound at once.
        if (buildNumbers.isEmpty()) {
            progressDialog.dismiss();
            bindJobDetails(jobDetails);
        }
        // Every subscription is kept, so unregister() can drop them. The index i tells each
        // subscriber which requested build it is handling.
        for (int i = 0; i < buildNumbers.size(); i++) {
            // Each request uses JobHolder's current job path, not a path from the details passed
            // in.
            subscriptions.add(JenkinsService.forDefaultAccount().getApi()
                    .getSpecialBuildResponseObservable(JobHolder.getJobPath(), buildNumbers.get(i))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BuildFetchSubscriber(this, i, jobDetails)));
        }
    }
}
