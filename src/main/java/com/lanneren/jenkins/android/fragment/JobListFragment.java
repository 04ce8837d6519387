/*
 * Shows the jobs of one view, chosen by index, in an EmptyRecyclerView, reading the shared static
 * job lists held by JobListActivityPresenter. It must be created through newInstance so the index
 * is in its arguments, and it must be attached to a JobListActivity, whose listener receives
 * refresh-state changes. The fragment is on the EventBus only while resumed; each
 * RefreshStateEvent forwards the refresh state and rebuilds the list through updateJobList.
 * Clicking a job records the time it was last selected, per account and job, then posts an
 * instant-download or click event, depending on a per-account preference.
 */
package com.lanneren.jenkins.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.adapter.JobListAdapter;
import com.lanneren.jenkins.android.customviews.EmptyRecyclerView;
import com.lanneren.jenkins.android.event.InstantDownloadEvent;
import com.lanneren.jenkins.android.event.JobClickEvent;
import com.lanneren.jenkins.android.event.RefreshStateEvent;
import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.presenter.JobListActivityPresenter;
import com.lanneren.jenkins.android.util.DateFormats;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JobListFragment extends Fragment {
    private ProgressBar progressBar;
    private TextView emptyText;
    private EmptyRecyclerView list;
    private EventBus eventBus;
    private JobListAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<BaseJob> displayedJobs;
    private SharedPreferences preferences;
    private ServerSettings serverSettings;
    /**
     * Index into the presenter's per-view job name lists.
     */
    private int viewIndex;
    private List<String> viewJobNames;
    private JobListListener listener;

    public static JobListFragment newInstance(int viewIndex) {
        JobListFragment fragment = new JobListFragment();
        Bundle args = new Bundle();
        args.putInt("view_index", viewIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the view
     * index arrives through the arguments.
     */
    public JobListFragment() {
        displayedJobs = new ArrayList<>();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance not made by newInstance, which would throw here.
        viewIndex = getArguments().getInt("view_index", 0);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        serverSettings = ServerSettings.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while paused
        // are missed; onViewCreated fills the list on its own so the first state does not depend
        // on an event.
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    public void setRefreshing(boolean isRefreshing) {
        // The listener is null outside onAttach to onDetach, so refresh changes in that window are
        // ignored.
        if (listener != null) {
            listener.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        list = (EmptyRecyclerView) view.findViewById(R.id.lv_list);
        list.setEmptyView(view.findViewById(R.id.ll_empty));

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new JobListAdapter(displayedJobs, getActivity(), new JobItemClickListener(this));
        list.setAdapter(adapter);
        // Stops touches from being split across two items at once.
        list.setMotionEventSplittingEnabled(false);
        updateJobList();
    }

    public void onJobClicked(BaseJob job) {
        SharedPreferences.Editor editor = preferences.edit();
        String accountPrefix = serverSettings.getAccountPrefix();
        // The key is account prefix, then job name, then the last-selected suffix, and the value
        // is the current time formatted with DateFormats.DEFAULT.
        String key = accountPrefix + job.getName()
                + getString(R.string.pref_last_selected);
        editor.putString(key, DateFormats.DEFAULT.format(Calendar.getInstance().getTime()));
        editor.apply();
        boolean shouldDownloadInstantly = preferences
                .getBoolean(accountPrefix + getString(R.string.pref_download_instantly),
                        false);

        // Both branches need a connection; when offline, only the dialog is shown and no event is
        // posted.
        if (shouldDownloadInstantly) {
            if (NetworkUtils.isOnline(getActivity())) {
                eventBus.post(new InstantDownloadEvent(job));
            } else {
                NetworkUtils.showConnectionDialog(getActivity());
            }
        } else {
            if (NetworkUtils.isOnline(getActivity())) {
                eventBus.post(new JobClickEvent(job));
            } else {
                NetworkUtils.showConnectionDialog(getActivity());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a JobListActivity; any other host throws
        // ClassCastException.
        listener = ((JobListActivity) context).jobListListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Subscribe
    public void onEvent(RefreshStateEvent refreshStateEvent) {
        setRefreshing(refreshStateEvent.isRefreshing());
        updateJobList();
    }

    public void updateJobList() {
        List<BaseJob> filteredJobs = JobListActivityPresenter.filteredJobs;
        List<BaseJob> jobs = JobListActivityPresenter.allJobs;
        // May be null, in which case the displayed list is left as it was; filteredJobs must not
        // be null, since its size is read below.
        viewJobNames = JobListActivityPresenter.viewJobs.get(viewIndex);

        // Picks the empty-view text: jobs exist but none match, first load online (no view's job
        // names yet), offline with nothing shown, refresh pending, or plainly empty.
        if (jobs != null && jobs.size() != 0 && filteredJobs.size() == 0) {
            emptyText.setText(R.string.no_jobs_for_query);
            progressBar.setVisibility(View.GONE);

        } else if (filteredJobs.size() == 0 && displayedJobs.size() == 0 && viewJobNames == null
                && NetworkUtils.isOnline(getActivity())) {
            emptyText.setText(getString(R.string.fetching_jobs));
            progressBar.setVisibility(View.VISIBLE);
        } else if (displayedJobs.size() == 0 && !NetworkUtils.isOnline(getActivity())) {
            emptyText.setText(getString(R.string.could_not_fetch_data));
            progressBar.setVisibility(View.GONE);
        } else if (JobListActivityPresenter.refreshPending) {
            emptyText.setText(getString(R.string.fetching_jobs));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.no_jobs));
            progressBar.setVisibility(View.GONE);
        }
        if (viewJobNames != null) {
            displayedJobs.clear();

            // Walking the filtered list applies the query first and then view membership; filtered
            // [a, b, c] with view names [b, c, x] gives [b, c], in filtered order.
            for (BaseJob baseJob : filteredJobs) {
                // Jobs without a color are folders
                if (baseJob.getColor() == null) {
                    // This marks the shared job object itself, so every view that reads the
                    // presenter's lists sees the flag.
                    baseJob.setIsFolder(true);
                }
                if (viewJobNames.contains(baseJob.getName())) {
                    displayedJobs.add(baseJob);
                }
            }
            // Notified only after a rebuild; when the view names are null, the adapter is not told
            // to redraw.
            adapter.notifyDataSetChanged();
        }
    }
}
