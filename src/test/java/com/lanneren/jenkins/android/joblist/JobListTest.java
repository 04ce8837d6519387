/*
 * Walks the job list screen as a user would against a stub Jenkins server. Each of the server's
 * views is a pager tab. Tab fragments are found by their "view_index" argument, and tab rows are
 * read from each tab's RecyclerView after the main looper has idled. One test carries the screen
 * through a folder, search, opening a job, sorting and refresh. It then builds fresh lists to see
 * which account kept the sort order. JobListRulesTest uses waitForFirstRow, and the static helpers
 * may be shared further.
 */
package com.lanneren.jenkins.android.joblist;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.presenter.JobListActivityPresenter;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job list against the Jenkins stand-in: views as tabs, a folder and back up, search, sort by
 * recently used (kept per account), pull-to-refresh and opening a job.
 */
@RunWith(RobolectricTestRunner.class)
public class JobListTest extends JenkinsTestSupport {

    @Test
    public void browsesSearchesSortsRefreshesAndOpensJobs() throws Exception {
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        final JobListActivity activity = controller.get();
        waitForFirstRow(activity, "app-build");
        // Two server views give two tabs, and each tab's title is its view's name, as "Ops" shows.
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals("Ops", activity.viewPager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("app-build", "param-job", "tools"), rows(activity, 0));
        assertEquals(Arrays.asList("app-build"), rows(activity, 1));

        // Opening a folder reloads the pager with that folder's own views, here one. Home goes
        // back to the root's two.
        click(activity, "tools");
        waitForFirstRow(activity, "lint");
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForFirstRow(activity, "app-build");
        assertEquals(2, activity.viewPager.getAdapter().getCount());

        SearchView search = (SearchView) activity.searchItem.getActionView();
        // The query matches regardless of case. With no match the tab shows its empty text instead
        // of rows.
        search.setQuery("PARAM", false);
        assertEquals(Arrays.asList("param-job"), rows(activity, 0));
        search.setQuery("nothing", false);
        assertEquals(0, rows(activity, 0).size());
        assertEquals("No jobs match your search",
                ((TextView) page(activity, 0).findViewById(R.id.tv_empty)).getText().toString());
        search.setQuery("", false);

        // The click records the job path in JobHolder and requests the details activity, which
        // Robolectric does not start.
        click(activity, "param-job");
        assertEquals(JobDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("job/param-job", JobHolder.getJobPath());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_jobs));
        // Item 1 is recently used. param-job was opened last and tools, entered as a folder,
        // before it, while app-build was never opened and so goes last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("param-job", "tools", "app-build"), rows(activity, 0));

        // Refresh counts as done only when allJobs is a new list object and the refresh spinner
        // has stopped.
        final List<?> before = JobListActivityPresenter.allJobs;
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobListActivityPresenter.allJobs != before && !activity.swipeRefreshLayout.isRefreshing();
            }
        });
        controller.pause().stop().destroy();

        // The order is kept for this account, and not for another one.
        assertEquals("param-job", firstRowOfNewList());
        // An account saved with the host written as localhost is a separate account, and its list
        // falls back to the default order.
        AccountStore.setCurrentAccount(saveAccount("localhost:" + jenkins.getPort(), PASSWORD));
        assertEquals("app-build", firstRowOfNewList());
    }

    private static String firstRowOfNewList() throws Exception {
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        // A null name accepts any first row.
        waitForFirstRow(controller.get(), null);
        String first = rows(controller.get(), 0).get(0);
        controller.pause().stop().destroy();
        return first;
    }

    /** Waits until the first tab shows rows, the first one named so (any name for null). */
    public static void waitForFirstRow(final JobListActivity activity, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> rows = rows(activity, 0);
                return !rows.isEmpty() && (name == null || rows.get(0).equals(name));
            }
        });
    }

    static View page(JobListActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their "view_index" argument rather than pager position. This
            // requires each fragment present to have arguments.
            if (fragment != null && fragment.getArguments().getInt("view_index") == index) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The job names the tab shows, once the main looper has run. */
    static List<String> rows(JobListActivity activity, int index) {
        // Idling runs queued main-thread work so loaded jobs are bound before the children are
        // read. Only attached children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        View page = page(activity, index);
        RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.lv_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_job_name)).getText().toString());
        }
        return names;
    }

    public static void click(JobListActivity activity, String name) {
        RecyclerView list = (RecyclerView) page(activity, 0).findViewById(R.id.lv_list);
        // The position comes from the same attached children that rows reads, so getChildAt lines
        // up with it.
        int position = rows(activity, 0).indexOf(name);
        // The failure message names the job that was not found among the rows.
        assertTrue(name, position >= 0);
        list.getChildAt(position).performClick();
    }
}
