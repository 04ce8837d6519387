package com.lanneren.jenkins.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanneren.jenkins.android.customviews.CustomViewPager;
import com.lanneren.jenkins.android.event.JobsLoadedEvent;
import com.lanneren.jenkins.android.event.RefreshStateEvent;
import com.lanneren.jenkins.android.fragment.JobListListener;
import com.lanneren.jenkins.android.presenter.JobListActivityPresenter;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The job list: one tab per view of the server (or of the open folder), a status line, search,
 * sort and instant download in the menu, pull-to-refresh. Up and back leave an open folder. The
 * presenter loads and keeps the jobs; it runs while the screen is started.
 */
public class JobListActivity extends SlidingActivity implements SwipeRefreshLayout.OnRefreshListener {

    public CustomViewPager viewPager;
    public TextView statusText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public MenuItem searchItem;
    public MenuItem instantDownloadItem;
    public JobListListener jobListListener;

    private JobListActivityPresenter presenter;
    private JobListPagerAdapter pagerAdapter;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * The tab to show once the folder left by up or back is loaded; -1 for none.
     */
    private int pendingViewIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        // A new screen starts at the top of the server with no jobs of an earlier one.
        if (savedInstanceState == null) {
            JobListActivityPresenter.reset();
            JobHolder.closeAllFolders();
        }
        presenter = new JobListActivityPresenter(this);
        // The presenter also serves the job list pages as their listener.
        jobListListener = presenter;

        statusText = (TextView) findViewById(R.id.tv_status);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_bright, R.color.green_light,
                R.color.orange_light, R.color.red_light);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // The adapter reads the presenter's view name list itself, not a copy. New tabs appear
        // only after notifyJobsChanged.
        pagerAdapter = new JobListPagerAdapter(getSupportFragmentManager(), presenter.viewNames);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the presenter starts, so events it posts once started reach this
        // screen.
        eventBus.register(this);
        presenter.start();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        // Drops a timed refresh that is still waiting, so it cannot run while the screen is
        // stopped.
        presenter.handler.removeCallbacks(presenter.refreshRunnable);
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.job_list_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        instantDownloadItem = menu.findItem(R.id.action_instant_download);
        presenter.setupSearch();
        // The setting is stored per account under the account prefix. It counts as off until set.
        presenter.updateInstantDownloadIcon(preferences.getBoolean(serverSettings.getAccountPrefix()
                + getString(R.string.pref_download_instantly), false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home leaves a folder only inside one. At the top level it goes to the base class.
        if (id == android.R.id.home && JobHolder.folderDepth > 0) {
            leaveFolder();
            return true;
        } else if (id == R.id.action_sort_jobs) {
            presenter.showSortDialog();
            return true;
        } else if (id == R.id.action_instant_download) {
            presenter.toggleInstantDownload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (JobHolder.folderDepth > 0) {
            leaveFolder();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    /**
     * Goes up one folder and loads it, returning to the tab that was shown there.
     */
    private void leaveFolder() {
        // closeFolder gives the tab that was shown in the outer folder. The tab is switched only
        // once that folder's jobs have loaded.
        pendingViewIndex = JobHolder.closeFolder();
        presenter.updateNavigation(JobHolder.folderDepth > 0);
        showStatusMessage(R.string.fetching_views);
        // The status line stays up until the next JobsLoadedEvent hides it.
        presenter.loadViews(false, false);
    }

    /**
     * The jobs are loaded (or filtered): hides the status line and sets the navigation for the
     * folder depth.
     */
    @Subscribe
    public void onEvent(JobsLoadedEvent event) {
        statusText.setVisibility(View.GONE);
        presenter.updateNavigation(event.isInFolder());
        if (pendingViewIndex >= 0) {
            viewPager.setCurrentItem(pendingViewIndex);
            // Cleared after one use, so later loads, refreshes and filters keep the tab the user
            // is on.
            pendingViewIndex = -1;
        }
    }

    /**
     * Updates the tabs and has every page show the presenter's jobs again.
     */
    public void notifyJobsChanged() {
        pagerAdapter.notifyDataSetChanged();
        // Pages learn from this whether the pull-to-refresh spinner is still running.
        eventBus.post(new RefreshStateEvent(swipeRefreshLayout.isRefreshing()));
    }

    public void showStatusMessage(int messageId) {
        statusText.setText(messageId);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the home button back to the drawer.
     */
    public void resetNavigation() {
        // There may be no action bar. The drawer toggle is synced either way.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        drawerToggle.syncState();
    }
}
