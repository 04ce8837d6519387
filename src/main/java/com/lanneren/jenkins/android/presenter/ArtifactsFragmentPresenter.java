/*
 * Presents a Jenkins job's build artifacts. It picks a build number from the shared job details
 * and requests that build through the default account's API. The callback objects it creates get
 * this presenter and its package-visible fields, such as artifactNodes and extensionChoices.
 * showArtifacts narrows artifactNodes to the selected extensions and groups them by folder in the
 * fragment. Extension choices are kept per account and job in shared preferences. User choices
 * flow through the filter and action dialogs into saveFilters and downloadArtifact.
 */
package com.lanneren.jenkins.android.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.lanneren.jenkins.android.event.JobDetailsEvent;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.network.download.DownloadLoader;
import com.lanneren.jenkins.android.network.download.DownloadManager;
import com.lanneren.jenkins.android.network.model.ArtifactNode;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.utils.DownloadUtils;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.network.utils.UrlFixer;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArtifactsFragmentPresenter {

    ArtifactsFragment fragment;

    /**
     * Full artifact list of the requested build; null until assigned, which showArtifacts and the
     * filter methods treat as no artifacts.
     */
    List<ArtifactNode> artifactNodes;

    /**
     * Subset of artifactNodes whose extension is in selectedExtensions; rebuilt by showArtifacts
     * and read by populateArtifactList.
     */
    ArrayList<ArtifactNode> filteredArtifacts;

    /**
     * Extensions offered in the filter dialog; must be non-null before showFilterDialog runs,
     * since its length sizes the checkbox array.
     */
    String[] extensionChoices;

    /**
     * Extensions currently shown, each with its leading dot, such as ".apk"; filled by
     * loadFilters.
     */
    ArrayList<String> selectedExtensions = new ArrayList<>();

    /**
     * Build number used for the artifact request and the HEAD checks; 0 means the job details had
     * no usable build.
     */
    int latestBuildNumber;

    AlertDialog filterDialog;
    AlertDialog actionDialog;

    private final ServerSettings serverSettings = ServerSettings.getInstance();

    private SharedPreferences preferences;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Recreated on each online download attempt, before the download listeners are built.
     */
    ProgressDialog downloadDialog;

    /**
     * Kept so cancelRequests can stop the in-flight build and HEAD requests.
     */
    private Subscription specialBuildSubscription;
    private Subscription artifactHeadSubscription;


    public ArtifactsFragmentPresenter(ArtifactsFragment fragment) {
        this.fragment = fragment;

        // Preferences come from the hosting activity, so the fragment must already be attached
        // when the presenter is built.
        preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // The default bus keeps a reference to this presenter until unregister is called.
        eventBus.register(this);

        latestBuildNumber = findLatestBuildNumber();
        // With no known build (0) no request is sent; a later JobDetailsEvent that yields a
        // different number starts the load.
        if (latestBuildNumber != 0)
            loadSpecialBuild(latestBuildNumber);
    }


    /**
     * Prefers the last successful build over the last build, and returns 0 when the job details or
     * both builds are null. Example: last build 15 failed and last successful is 12, giving 12.
     */
    private int findLatestBuildNumber() {
        int latestBuildNumber = 0;
        JobDetailsResponse jobDetailsResponse = JobDetailsHolder.jobDetails;
        if (jobDetailsResponse != null) {
            if (jobDetailsResponse.getLastSuccessfulBuild() != null)
                latestBuildNumber = jobDetailsResponse.getLastSuccessfulBuild().getNumber();
            else if (jobDetailsResponse.getLastBuild() != null) latestBuildNumber = jobDetailsResponse.getLastBuild().getNumber();

        }
        return latestBuildNumber;
    }

    /**
     * Requests the given build for the current job path on a new thread and hands the result to a
     * SpecialBuildSubscriber on the main thread.
     */
    public void loadSpecialBuild(int buildNumber) {
        specialBuildSubscription = JenkinsService.forDefaultAccount().getApi().getSpecialBuildResponseObservable(JobHolder.getJobPath(),
                buildNumber).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new SpecialBuildSubscriber(this));
    }

    /**
     * Sends one HTTP HEAD request per .apk artifact of latestBuildNumber, each answered by its own
     * ArtifactHeadListener on the main thread; with artifactNodes null the loop does nothing.
     */
    public void checkArtifactHeads() {
        ArrayList<String> extensionsToCheck = new ArrayList<>();
        extensionsToCheck.add(".apk");
        for (ArtifactNode node : filterByExtensions(artifactNodes, extensionsToCheck)) {
            artifactHeadSubscription = JenkinsService.forDefaultAccount().getApi().getArtifactsHttpHead(JobHolder.getJobPath(),
                    latestBuildNumber, node.getRelativePath()).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ArtifactHeadListener(this, node));
        }
    }

    @Subscribe public void onEvent(JobDetailsEvent event) {
        int buildNumber = findLatestBuildNumber();
        // Only a changed build number reloads, for example 14 to 15; repeated events for the same
        // build send no request.
        if (buildNumber != latestBuildNumber) {
            latestBuildNumber = buildNumber;
            loadSpecialBuild(latestBuildNumber);
        }
    }

    public void showArtifacts() {
        // Filters are read first so filteredArtifacts reflects the saved selection for this job.
        loadFilters();
        filteredArtifacts = filterByExtensions(artifactNodes, selectedExtensions);
        // The loading view stays until an artifact list exists; an empty list still hides it and
        // shows an empty list.
        if (artifactNodes != null) {
            fragment.loadingView.setVisibility(View.GONE);
            populateArtifactList();
        }
    }


    /**
     * Collects distinct extensions, taken from the last dot on, and returns them sorted. "app.apk"
     * gives ".apk" and "data.tar.gz" gives ".gz". Names with no dot, or whose only dot is first
     * such as ".gitignore", are skipped. Null input gives an empty array.
     */
    String[] extractExtensions(List<ArtifactNode> artifactNodes) {
        ArrayList<String> extensions = new ArrayList<>();
        if (artifactNodes != null) {
            for (ArtifactNode a : artifactNodes) {
                String filename = a.getFilename();
                int index = filename.lastIndexOf(".");
                if (index > 0) {
                    String extension = filename.substring(index);
                    if (!extensions.contains(extension))
                        extensions.add(extension);
                }
            }
        }
        String[] extensionsArray = extensions.toArray(new String[extensions.size()]);
        Arrays.sort(extensionsArray);
        return extensionsArray;
    }

    /**
     * Groups filteredArtifacts by folder and rebuilds the fragment's list as a folder header
     * followed by its files; filteredArtifacts must be non-null, so showArtifacts runs first.
     */
    final void populateArtifactList() {
        HashMap<String, ArrayList<ArtifactNode>> maps = new HashMap<>();

        // create groups according to folders
        for (ArtifactNode a : filteredArtifacts) {
            String relativePath = a.getRelativePath();
            // The folder is the relative path minus the filename: "build/outputs/app.apk" with
            // filename "app.apk" gives "build/outputs/", and a top-level file gives "".
            String folderName = relativePath.substring(0, relativePath.length() - a.getFilename().length());
            // Artifacts keep their input order within a folder.
            if (maps.containsKey(folderName)) {
                maps.get(folderName).add(a);
            } else {
                maps.put(folderName, new ArrayList<ArtifactNode>());
                maps.get(folderName).add(a);
            }
        }

        // Old rows are cleared before re-adding so repeated calls don't duplicate entries.
        fragment.clearArtifacts();
        //create list items for each file
        Iterator<Map.Entry<String, ArrayList<ArtifactNode>>> it = maps.entrySet().iterator();
        // Folder order follows HashMap iteration, not path order.
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<ArtifactNode>> pair = it.next();
            fragment.addFolder(pair.getKey());
            for (ArtifactNode a : pair.getValue())
                fragment.addArtifact(a);
            it.remove();
        }
        // A single refresh after all rows are added redraws the list once.
        fragment.refreshArtifactList();
    }


    /**
     * Keeps nodes whose extension, taken from the last dot as in extractExtensions, is in
     * extensions. Matching is case-sensitive, so "APP.APK" is not kept for ".apk". Null nodes give
     * an empty list.
     */
    final ArrayList<ArtifactNode> filterByExtensions(List<ArtifactNode> artifactNodes, ArrayList<String> extensions) {
        ArrayList<ArtifactNode> resultNodes = new ArrayList<>();
        if (artifactNodes != null) {
            for (ArtifactNode a : artifactNodes) {
                String filename = a.getFilename();
                int index = filename.lastIndexOf(".");
                if (index > 0) {
                    String extension = filename.substring(index);
                    if (extensions.contains(extension))
                        resultNodes.add(a);
                }
            }
        }
        return resultNodes;
    }

    /**
     * Opens a multi-choice dialog over extensionChoices with the current selections pre-checked.
     * newSelectedExtensions starts as those selected extensions that are still offered. It and the
     * checked array are handed to ExtensionChoiceListener and ApplyFilterListener.
     */
    public void showFilterDialog() {
        final ArrayList<String> newSelectedExtensions = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        boolean[] defaultSelection = new boolean[extensionChoices.length];
        for (int i = 0; i < defaultSelection.length; i++) {
            if (selectedExtensions.contains(extensionChoices[i])) {
                defaultSelection[i] = true;
                newSelectedExtensions.add(extensionChoices[i]);
            }
        }
        builder.setMultiChoiceItems(extensionChoices, defaultSelection, new ExtensionChoiceListener(this, newSelectedExtensions, defaultSelection));
        builder.setPositiveButton(fragment.getString(R.string.apply_filter), new ApplyFilterListener(this, newSelectedExtensions));
        builder.setTitle(fragment.getString(R.string.choose_extensions));

        filterDialog = builder.show();
    }


    /**
     * Stores the filters as one string, each entry followed by "/", so [".apk", ".jar"] becomes
     * ".apk/.jar/". The key is the account prefix, the normalised job URL and the pref_filters
     * string, so each job keeps its own selection.
     */
    void saveFilters(ArrayList<String> filters) {
        SharedPreferences.Editor editor = preferences.edit();
        JobDetailsResponse jobDetails = JobDetailsHolder.jobDetails;
        String key =
                serverSettings.getAccountPrefix() + UrlFixer.fixJobUrl(jobDetails.getUrl(), serverSettings.getServerUrl()) + fragment.getString(
                        R.string.pref_filters);
        StringBuilder builder = new StringBuilder();
        for (String filter : filters) {
            builder.append(filter).append("/");
        }
        editor.putString(key, builder.toString());
        // apply writes asynchronously, so the call returns before the value reaches disk.
        editor.apply();
    }

    /**
     * Appends the saved extensions for the current job to selectedExtensions. When nothing is
     * saved or job details are missing, it appends .apk, .jar and .war instead.
     */
    private void loadFilters() {

        String filters = null;
        JobDetailsResponse jobDetails = JobDetailsHolder.jobDetails;
        if (jobDetails != null) {
            String key = serverSettings.getAccountPrefix() + UrlFixer.fixJobUrl(jobDetails.getUrl(), serverSettings.getServerUrl()) + fragment
                    .getString(R.string.pref_filters);
            filters = preferences.getString(key, null);
        }
        if (filters != null) {
            // split drops trailing empty strings, so ".apk/.jar/" yields [".apk", ".jar"]. The
            // length check skips remaining empties, so a saved "" selects nothing rather than the
            // defaults.
            String[] splittedFilters = filters.split("/");
            for (String filter : splittedFilters) {
                if (filter.length() > 0)
                    selectedExtensions.add(filter);
            }
        } else {
            selectedExtensions.add(".apk");
            selectedExtensions.add(".jar");
            selectedExtensions.add(".war");
        }
    }

    /**
     * .apk files get the file_actions_apk list and others get file_actions; the chosen index goes
     * to ArtifactActionListener together with that flag.
     */
    public void showArtifactActions(final ArtifactNode artifactNode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        String[] dialogActions;
        final boolean isApkSelected = artifactNode.getFilename().endsWith(".apk");
        if (isApkSelected)
            dialogActions = fragment.getResources().getStringArray(R.array.file_actions_apk);
        else dialogActions = fragment.getResources().getStringArray(R.array.file_actions);
        builder.setItems(dialogActions, new ArtifactActionListener(this, isApkSelected, artifactNode));
        builder.setNegativeButton(fragment.getString(R.string.cancel_button_text), null);
        builder.setTitle(artifactNode.getFilename());
        actionDialog = builder.show();
    }


    /**
     * buildNumber is placed in the URL; action 3 downloads without showing the progress dialog.
     */
    final void downloadArtifact(final ArtifactNode artifact, int buildNumber, final int action) {
        JobDetailsResponse jobDetails = JobDetailsHolder.jobDetails;
        String filename = DownloadUtils.getTargetFilename(artifact, buildNumber);

        final File file = DownloadUtils.getTargetFile(filename);
        // An existing target file is not downloaded again; it is passed with the job's display
        // name and the action to handleProceedExistingFile.
        if (file.exists()) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.file_already_downloaded), Toast.LENGTH_SHORT).show();
            DownloadUtils.handleProceedExistingFile(fragment.getActivity(), file, jobDetails.getDisplayName(), action);
        } else {
            // When offline, only the connection dialog is shown and no download starts.
            if (NetworkUtils.isOnline(fragment.getActivity())) {
                // URL layout is server URL, job path, build number, "artifact", then the relative
                // path: build 42 and "out/app.apk" end in "/42/artifact/out/app.apk".
                String url = serverSettings.getServerUrl() + "/" + JobHolder.getJobPath() + "/" + buildNumber + "/artifact/" +
                        artifact.getRelativePath();
                downloadDialog = new ProgressDialog(fragment.getActivity());

                final DownloadLoader downloadLoader = DownloadManager.downloadArtifact(fragment.getActivity(), url, filename,
                        new DownloadFinishedListener(this, action, jobDetails, file),
                        new DownloadProgressListener(this), new DownloadErrorListener(this));
                // The progress dialog is shown only when a loader was returned; cancelling it
                // passes that loader to DownloadCancelListener.
                if (downloadLoader != null && action != 3) {
                    downloadDialog.setIndeterminate(false);
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setCancelable(true);
                    downloadDialog.setOnCancelListener(new DownloadCancelListener(this, downloadLoader));
                    downloadDialog.setMessage(fragment.getString(R.string.downloading));
                    downloadDialog.show();
                }
            } else {
                NetworkUtils.showConnectionDialog(fragment.getActivity());
            }
        }
    }


    public void unregister() {
        eventBus.unregister(this);
    }

    public List<ArtifactNode> getArtifactNodes() {
        return artifactNodes;
    }

    /**
     * Either subscription may still be null when no request was made, so both are checked before
     * unsubscribing.
     */
    public void cancelRequests() {
        if (specialBuildSubscription != null) specialBuildSubscription.unsubscribe();
        if (artifactHeadSubscription != null) artifactHeadSubscription.unsubscribe();
    }
}
