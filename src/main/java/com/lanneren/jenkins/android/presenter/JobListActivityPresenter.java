/*
 * Drives the job list screen: it fetches the views of the current folder path from the Jenkins
 * server through Retrofit observables, keeps the loaded jobs in static lists shared by all
 * instances, narrows them by the search query, sorts them by a per-account stored order and posts
 * the result as a JobsLoadedEvent. After each stored list, scheduleRefresh posts refreshRunnable
 * on the Handler, with a delay that grows with the job count, and that runnable reloads the views.
 * Job clicks either open a folder and reload, or open the details screen. An InstantDownloadEvent
 * starts a details request for the job, and the artifact dialogs then let the user pick an entry
 * from artifacts and download it to a local file. start() registers for events and starts the
 * first load, and stop() cancels the stored requests.
 */
package com.lanneren.jenkins.android.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.event.InstantDownloadEvent;
import com.lanneren.jenkins.android.event.JobClickEvent;
import com.lanneren.jenkins.android.event.JobsLoadedEvent;
import com.lanneren.jenkins.android.event.ViewSelectedEvent;
import com.lanneren.jenkins.android.util.DateFormats;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.util.JobSortOrder;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.fragment.JobListListener;
import com.lanneren.jenkins.android.network.download.DownloadLoader;
import com.lanneren.jenkins.android.network.download.DownloadManager;
import com.lanneren.jenkins.android.network.model.ArtifactNode;
import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.android.network.response.ViewListResponse;
import com.lanneren.jenkins.android.network.utils.DownloadUtils;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JobListActivityPresenter implements JobListListener {

    /**
     * Screen this presenter writes to; its viewPager, swipeRefreshLayout, statusText and menu
     * items are used directly, so they must exist before the methods that touch them run.
     */
    JobListActivity activity;
    /**
     * Created on the constructing thread, so refreshRunnable runs on that thread's looper;
     * scheduleRefresh and refresh both remove the runnable before posting, so at most one
     * automatic refresh is pending.
     */
    public Handler handler = new Handler();
    /**
     * Tab titles; the position of each name matches its key in viewJobs.
     */
    public ArrayList<String> viewNames = new ArrayList<String>();
    /**
     * Unfiltered jobs of the last load; static, so it outlives this presenter, and null until the
     * first load or reset(). scheduleRefresh and filterJobs both handle null.
     */
    public static ArrayList<BaseJob> allJobs;
    /**
     * The list shown and posted in JobsLoadedEvent; filterJobs and both sort methods change this
     * same instance in place, while reset() replaces it.
     */
    public static ArrayList<BaseJob> filteredJobs = new ArrayList<BaseJob>();
    /**
     * Maps a tab index to the names of the jobs in that view, rebuilt by updateViewTabs.
     */
    public static HashMap<Integer, List<String>> viewJobs = new HashMap<Integer, List<String>>();
    /**
     * Entries shown by showArtifactChooser; the position clicked there is looked up in this same
     * list by showArtifactActions, so it must not change while the dialog is open.
     */
    ArrayList<ArtifactNode> artifacts = new ArrayList<ArtifactNode>();
    /**
     * Details of the job being downloaded from; downloadArtifact reads its URL and display name,
     * so it must be set before a download starts.
     */
    JobDetailsResponse jobDetails;
    AlertDialog artifactDialog;
    AlertDialog sortDialog;
    /**
     * Shared by the artifact fetch and the download, each of which puts a new dialog here;
     * onJobListLoaded, openJobDetails and stop dismiss whichever one is current.
     */
    public ProgressDialog progressDialog;

    /**
     * Kept so stop() can unsubscribe requests still in flight; each load overwrites its field, so
     * stop() reaches the latest request of each kind.
     */
    private Subscription viewsSubscription;
    private Subscription jobsSubscription;
    private Subscription detailsSubscription;
    private Subscription buildSubscription;

    private SharedPreferences preferences;

    org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    private ServerSettings serverSettings = ServerSettings.getInstance();

    /**
     * True from when refreshRunnable fires until jobs are stored or filtered again; refresh() does
     * nothing while it is set, so a user pull does not start a second load on top of a running
     * one.
     */
    public static boolean refreshPending;
    /**
     * Reapplied by storeJobs after each load; null means no filter.
     */
    String searchQuery;

    public JobListActivityPresenter(JobListActivity activity) {
        this.activity = activity;
        // Default shared preferences of the app; every key read or written here starts with the
        // account prefix, so each server account keeps its own settings.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Marks the refresh as pending before loading, so refresh() ignores requests until the result
     * arrives; isAutoRefresh true marks the load as program-triggered.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPending = true;
            loadViews(true, false);
        }
    };

    /**
     * Subscribes to JobClickEvent.
     * When a JobBase was clicked, open details view.
     * When a folder was clicked, load the folder view
     *
     * @param event JobClickEvent to react to.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(JobClickEvent event) {
        BaseJob clickedJob = event.getJob();
        // The current tab is saved before the folder is opened, Up navigation is shown whenever
        // the folder depth is above zero, and the views are reloaded with directFolder true, which
        // moves the pager back to the first tab.
        if (clickedJob.getIsFolder()) {
            JobHolder.setCurrentViewIndex(activity.viewPager.getCurrentItem());
            JobHolder.openFolder(clickedJob.getName());
            updateNavigation(JobHolder.folderDepth > 0);
            activity.showStatusMessage(R.string.open_folder);
            loadViews(false, true);
        } else {
            // A plain job opens the details screen; the clicked job is not passed along in this
            // call.
            openJobDetails();
        }
    }

    /**
     * Subscribes to InstantDownloadEvent: offers the clicked job's APK artifacts for download.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(InstantDownloadEvent event) {
        loadJobArtifacts(event.getJob());
    }

    /**
     * Subscribes to ViewSelectedEvent.
     * Update views when a view was selected.
     *
     * @param event ViewSelectedEvent to react to.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ViewSelectedEvent event) {
        selectViewName(event.getViewName());
    }

    private void selectViewName(String viewName) {
        // Replaces all tabs with the single selected view name.
        viewNames.clear();
        viewNames.add(viewName);
        activity.notifyJobsChanged();
    }

    @Override
    public void updateNavigation(boolean home) {
        // With home true the drawer indicator is hidden and Up is shown instead; with false the
        // drawer indicator returns and the activity resets its navigation. The action bar may be
        // null, so it is checked.
        activity.drawerToggle.setDrawerIndicatorEnabled(!home);
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(home);
            activity.getActionBar().setHomeButtonEnabled(home);
        }
        if (!home) {
            activity.resetNavigation();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        activity.swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Load views from Jenkins.
     *
     * @param isAutoRefresh true when the refresh is triggered by the program, false, when refresh was triggered by user
     * @param directFolder  true when the refresh is triggered when opening a folder, false, when refresh is triggered
     *                      in any other case
     */
    public void loadViews(boolean isAutoRefresh, boolean directFolder) {
        // Opening a folder jumps back to the first tab before the new views arrive.
        if (directFolder) {
            activity.viewPager.setCurrentItem(0);
        }
        activity.statusText.setText(R.string.fetching_views);
        // The field string limits the response to view names and URLs plus each view's job names,
        // URLs and colors; the request runs on a new thread and ViewsSubscriber receives the
        // result on the main thread.
        viewsSubscription = JenkinsService.forDefaultAccount().getApi()
                .getViewsObservable(JobHolder.currentPath, "views[name,url,jobs[name,url,color]]")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewsSubscriber(this, isAutoRefresh));
    }

    public void loadJobs() {
        // Fetches only the name, color and URL of the jobs under the current path; JobsSubscriber
        // receives them on the main thread.
        jobsSubscription = JenkinsService.forDefaultAccount().getApi()
                .getJobsObservable(JobHolder.currentPath, "jobs[name,color,url]")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JobsSubscriber(this));
    }

    /**
     * Applies the chosen sort order to the job list
     */
    public void applySortOrder() {

        // Without a stored choice the alphabetic order is used.
        if (preferences.getInt(serverSettings.getAccountPrefix() + activity.getString(R.string.pref_job_list_sorting), JobSortOrder.ALPHABETIC_SORT)
                == JobSortOrder.RECENTLY_USED_SORT) {
            sortByRecentlyUsed();
        } else
            sortAlphabetically();
    }

    public void sortByRecentlyUsed() {

        String prefix = serverSettings.getAccountPrefix();
        for (BaseJob job : filteredJobs) {
            // Key is account prefix, job name and the last-selected suffix; a missing entry leaves
            // the job's timestamp as it was.
            String rawDate = preferences.getString(prefix + job.getName() +
                    activity.getString(R.string.pref_last_selected), null);
            if (rawDate != null) {
                // An unparsable date is printed and skipped, so that job keeps its earlier
                // timestamp for the sort.
                try {
                    job.setTimestamp(DateFormats.DEFAULT.parse(rawDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(filteredJobs, JobSortOrder.getComparator(JobSortOrder.RECENTLY_USED_SORT));
        // Storing the choice makes applySortOrder pick this order again after the next load.
        preferences.edit().putInt(prefix + activity.getString(R.string.pref_job_list_sorting), JobSortOrder.RECENTLY_USED_SORT).apply();
        activity.notifyJobsChanged();
    }

    public void sortAlphabetically() {

        // Sorts the same list in place and saves the choice per account, like the recently-used
        // order.
        Collections.sort(filteredJobs, JobSortOrder.getComparator(JobSortOrder.ALPHABETIC_SORT));
        preferences.edit().putInt(serverSettings.getAccountPrefix() + activity.getString(R.string.pref_job_list_sorting), JobSortOrder.ALPHABETIC_SORT).apply();
        activity.notifyJobsChanged();
    }

    public void onJobListLoaded(JobListResponse response) {
        // Any artifact or download progress dialog still open is closed once a fresh list arrives.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        activity.swipeRefreshLayout.setRefreshing(false); // stop the refresh wheel
        // Jobs are stored before scheduling, so the delay uses the new job count; refreshPending
        // is cleared last.
        storeJobs(response);
        scheduleRefresh();
        refreshPending = false;
    }

    // Waits 7 ms per job, but at least 7 seconds, before the next automatic refresh
    final void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        // Example: 500 jobs give 3500 ms, raised to 7000; 2000 jobs give 14000 ms. With no list
        // yet the 7000 ms floor applies.
        int time = allJobs != null ? allJobs.size() * 7 : 7000;
        time = time <= 7000 ? 7000 : time;
        handler.postDelayed(refreshRunnable, time);
    }

    /**
     * Rebuilds the tab titles from the server's views and, for each tab position, the names of the
     * jobs in that view.
     */
    void updateViewTabs(ArrayList<ViewListResponse.View> views) {
        viewNames.clear();
        if (viewNames.size() != (views != null ? views.size() : 0)) {
            if (views != null) {
                for (int i = 0; i < views.size(); i++) {
                    viewNames.add(views.get(i).getName());
                }
            } else {
                viewNames.add(activity.getString(R.string.all));
            }
            activity.notifyJobsChanged();
        }
        // viewJobs is rebuilt from scratch; a tab index without a matching view gets no entry, so
        // a lookup for it returns null.
        viewJobs.clear();
        for (int i = 0; i < viewNames.size(); i++) {
            if (views != null && views.size() > i) {
                List<String> jobs = new ArrayList<String>();
                for (BaseJob job : views.get(i).getJobs()) {
                    jobs.add(job.getName());
                }
                viewJobs.put(i, jobs);
            }
        }
    }

    private void storeJobs(JobListResponse response) {
        // A null response, a null array or an empty array all yield an empty list, so allJobs is
        // non-null after this method.
        if (response == null || response.getJobs() == null || response.getJobs().length <= 0) {
            allJobs = new ArrayList<BaseJob>();
        } else {
            allJobs = new ArrayList<BaseJob>(Arrays.asList(response.getJobs()));
        }
        // The last search query is applied again, so a reload keeps the user's filter.
        filterJobs(searchQuery);
    }

    void filterJobs(String query) {
        refreshPending = false;
        if (allJobs != null) {
            filteredJobs.clear();
            // A null or empty query keeps every job; otherwise the test is a case-insensitive
            // substring match, e.g. query APP keeps my-app-build. Jobs with a null name are
            // dropped only when a query is given.
            if (query == null || query.equals("")) {
                filteredJobs.addAll(allJobs);
            } else {
                for (BaseJob job : allJobs) {
                    if (job.getName() != null) {
                        if (job.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredJobs.add(job);
                        }
                    }
                }
            }
            // Sorted before posting, so JobsLoadedEvent carries the ordered list; the flag tells
            // receivers whether a folder is open.
            applySortOrder();
            eventBus.post(new JobsLoadedEvent(filteredJobs, JobHolder.folderDepth > 0));
        }
    }

    private void loadJobArtifacts(BaseJob job) {
        // The request is given the job's path from /job on, not its full URL.
        String url = toJobPath(job.getUrl());
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.fetching_artifacts));
        progressDialog.show();

        detailsSubscription = JenkinsService.forDefaultAccount().getApi()
                .getSimpleJobDetailsObservable(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailsSubscriber(this));
    }

    void loadLastSuccessfulBuild(JobDetailsResponse.Build build) {
        // A null build passes a null path to the request.
        String url = build != null ? toJobPath(build.getUrl()) : null;
        buildSubscription = JenkinsService.forDefaultAccount().getApi()
                .getBuildObservable(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LastSuccessfulBuildSubscriber(this));
    }

    private String toJobPath(String url) {
        return url.substring(url.indexOf("/job"));
    }

    /**
     * Only filter for APK artifacts.
     *
     * @param allArtifacts a List of found artifacts.
     */
    ArrayList<ArtifactNode> filterApkArtifacts(List<ArtifactNode> allArtifacts) {

        // The suffix test is case-sensitive, so app.APK is not kept; input order is preserved.
        ArrayList<ArtifactNode> filteredArtifacts = new ArrayList<ArtifactNode>();
        for (ArtifactNode node : allArtifacts) {
            if (node.getFilename().endsWith(".apk")) {
                filteredArtifacts.add(node);
            }
        }
        return filteredArtifacts;
    }

    /**
     * Alerts the user when no artifacts were found.
     * If some artifacts were found, lets the user choose which one to load.
     */
    final void showArtifactChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_artifact));

        if (artifacts.size() > 0) {
            // Entries follow the order of artifacts, so the clicked position is a valid index into
            // it.
            CharSequence entries[] = new CharSequence[artifacts.size()];

            for (int i = 0; i < artifacts.size(); i++) {
                entries[i] = artifacts.get(i).getFilename();
            }

            builder.setItems(entries, new ArtifactChooserClickListener(this));
        } else {
            // With no artifacts the dialog shows only a message and offers no items.
            builder.setMessage(activity.getString(R.string.no_apk_artifacts));
        }
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    void showArtifactActions(int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // which is the position clicked in the chooser; APK files get their own action list.
        final ArtifactNode selectedArtifact = artifacts.get(which);
        CharSequence actions[];
        if (selectedArtifact.getFilename().endsWith(".apk")) {
            actions = activity.getResources().getStringArray(R.array.file_actions_apk);
        } else {
            actions = activity.getResources().getStringArray(R.array.file_actions);
        }

        builder.setItems(actions, new ArtifactActionListener(this, selectedArtifact));
        builder.setNegativeButton(activity.getString(R.string.cancel_button_text), null);
        builder.setTitle(selectedArtifact.getFilename());
        // builder.show() both creates and shows the dialog, which is kept in artifactDialog.
        artifactDialog = builder.show();
    }

    /**
     * Download an artifact to a file with target filename
     *
     * @param selectedArtifact The artifact to be downloaded
     * @param buildNumber      Number of the used build
     */
    @SuppressWarnings("deprecation")
    final void downloadArtifact(final ArtifactNode selectedArtifact, final int buildNumber, int actionToPerform) {
        // postAction is the index handed to the finish listener; it starts as the chosen action.
        int postAction = actionToPerform;
        String targetFileName = DownloadUtils.getTargetFilename(selectedArtifact, buildNumber);
        File targetFile = DownloadUtils.getTargetFile(targetFileName);

        // A file already on disk is not fetched again; the chosen action is applied to it
        // directly.
        if (targetFile.exists()) {
            Toast.makeText(activity, activity.getString(R.string.file_already_downloaded), Toast.LENGTH_SHORT).show();
            DownloadUtils.handleProceedExistingFile(activity, targetFile, jobDetails.getDisplayName(), actionToPerform);
        } else {
            if (!selectedArtifact.getFilename().endsWith(".apk")) {
                // For non-APK files the action index is shifted by one before it reaches the
                // finish listener.
                postAction++;
            }
            String targetURL = serverSettings.getServerUrl() + toJobPath(jobDetails.getUrl()) + buildNumber +
                    "/artifact/" + selectedArtifact.getRelativePath();
            Log.d("Url", targetURL);
            progressDialog = new ProgressDialog(activity);

            DownloadLoader loader = DownloadManager.downloadArtifact(activity,
                    targetURL,
                    targetFileName,
                    new InstantDownloadFinishedListener(this, postAction, targetFile),
                    new DownloadProgressListener(this),
                    new DownloadErrorListener(this));

            // The progress dialog is shown only when a loader was returned; canceling it hands
            // that loader to DownloadCancelListener.
            if (loader != null) {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DownloadCancelListener(this, loader));
                progressDialog.setMessage(activity.getString(R.string.downloading));
                progressDialog.show();
            }
        }
    }

    /**
     * Opens the JobBase details view
     */
    private void openJobDetails() {
        Intent intent = new Intent(activity, JobDetailsActivity.class);
        // A progress dialog still showing is closed before the details screen starts.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Updates the instant download toggle & icon if existing
     */
    public void updateInstantDownloadIcon(boolean instantDownloadEnabled) {
        // The menu item may not exist yet, in which case nothing changes.
        if (activity.instantDownloadItem != null) {
            if (instantDownloadEnabled) {
                activity.instantDownloadItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_action_download));
            } else {
                activity.instantDownloadItem.setIcon(activity.getResources().getDrawable(R.drawable.ic_action_list_2));
            }
            activity.instantDownloadItem.setChecked(instantDownloadEnabled);
        }
    }

    /**
     * Toggles if instant download is activated.
     */
    public void toggleInstantDownload() {
        String prefix = serverSettings.getAccountPrefix();
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Flips the stored per-account flag, which defaults to false, and updates the icon to the
        // new value.
        boolean instantDownload = preferences.getBoolean(prefix + activity.getString(R.string.pref_download_instantly), false);
        prefsEditor.putBoolean(prefix + activity.getString(R.string.pref_download_instantly), !instantDownload);
        prefsEditor.apply();
        updateInstantDownloadIcon(!instantDownload);
    }

    public void start() {
        // Must be paired with stop(); greenrobot EventBus throws when the same object is
        // registered twice.
        eventBus.register(this);
        loadViews(false, false);
    }

    public void stop() {
        // Dismisses the current dialog, stops event delivery and unsubscribes each stored request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        eventBus.unregister(this);
        if (viewsSubscription != null) {
            viewsSubscription.unsubscribe();
        }
        if (jobsSubscription != null) {
            jobsSubscription.unsubscribe();
        }
        if (detailsSubscription != null) {
            detailsSubscription.unsubscribe();
        }
        if (buildSubscription != null) {
            buildSubscription.unsubscribe();
        }
    }

    public void refresh() {
        // While a refresh is pending the call is ignored; otherwise any scheduled automatic
        // refresh is replaced by one that runs right away.
        if (!JobListActivityPresenter.refreshPending) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 0);
        }
    }

    public void setupSearch() {
        this.activity.searchItem.setIcon(R.drawable.ic_action_search);
        SearchView searchView = (SearchView) this.activity.searchItem.getActionView();

        //Set "White" text in Search bar.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);

        // Query, expand and focus events each go to a listener that holds this presenter.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        this.activity.searchItem.setOnActionExpandListener(new SearchExpandListener(this));
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
    }

    public static void reset() {
        // Clears the static state shared by all instances by putting fresh containers in place, so
        // holders of the old lists keep their contents.
        refreshPending = false;
        allJobs = new ArrayList<BaseJob>();
        filteredJobs = new ArrayList<BaseJob>();
        viewJobs = new HashMap<Integer, List<String>>();
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The stored sort constant is passed as the checked position, so the order constants must
        // match the positions in the sorting_types array.
        int currentPreference = preferences.getInt(serverSettings.getAccountPrefix() + activity.getString(R.string.pref_job_list_sorting), JobSortOrder.ALPHABETIC_SORT);

        builder.setSingleChoiceItems(activity.getResources().getStringArray(R.array.sorting_types),
                currentPreference, new SortChoiceListener(this));
        builder.setCancelable(true);
        // The positive button carries the cancel label and is handled by SortCancelListener.
        builder.setPositiveButton(activity.getString(R.string.cancel_button_text), new SortCancelListener(this));
        builder.setTitle(activity.getString(R.string.choose_sorting));
        sortDialog = builder.show();
    }
}
