/*
 * Checks the rules beneath the job list one at a time, mostly without a screen. These are
 * JobHolder's static folder and job paths, the comparators from JobSortOrder, the presenter's
 * static job lists as changed through the search view, and the status line after a load with a
 * wrong password. The job and names helpers build and print BaseJob lists for these checks.
 */
package com.lanneren.jenkins.android.joblist;

import android.widget.SearchView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.presenter.JobListActivityPresenter;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.util.JobSortOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The rules the job list rests on: JobHolder's folder path, the sort orders, the presenter's
 * search filter, and a failed load shown in the status line.
 */
@RunWith(RobolectricTestRunner.class)
public class JobListRulesTest extends JenkinsTestSupport {

    @Test
    public void folderPathGoesDownAndUpAndNamesTheChosenJob() {
        // Each opened folder appends a "job/<name>" segment. The view index set while inside a is
        // what closeFolder returns on going back there from b.
        JobHolder.openFolder("a");
        JobHolder.setCurrentViewIndex(1);
        JobHolder.openFolder("b");
        assertEquals("job/a/job/b", JobHolder.currentPath);
        JobHolder.setJobUrl(JobHolder.currentPath);
        JobHolder.setJobName("x");
        assertEquals("job/a/job/b/job/x", JobHolder.getJobPath());

        // closeFolder returns the view index that was current in the folder it returns to. The
        // root gives 0, and the depth drops to 0 with the path back to "".
        assertEquals(1, JobHolder.closeFolder());
        assertEquals("job/a", JobHolder.currentPath);
        assertEquals(0, JobHolder.closeFolder());
        assertEquals("", JobHolder.currentPath);
        assertEquals(0, JobHolder.folderDepth);

        JobHolder.setJobUrl("http://host:8080/jenkins/job/a/");
        assertEquals("job/a/job/x", JobHolder.getJobPath());
        JobHolder.setJobUrl("");
        assertEquals("job/x", JobHolder.getJobPath());
    }

    @Test
    public void sortsByNaturalNameOrByLastOpened() {
        // Natural order compares digit runs as numbers, so a9 comes before a10; plain string order
        // would reverse them.
        List<BaseJob> jobs = Arrays.asList(job("b", null), job("a10", null), job("a9", null));
        Collections.sort(jobs, JobSortOrder.getComparator(JobSortOrder.ALPHABETIC_SORT));
        assertEquals("[a9, a10, b]", names(jobs));

        jobs = Arrays.asList(job("never", null), job("old", new Date(1000)), job("b-new", new Date(5000)),
                job("a-new", new Date(5000)), job("also-never", null));
        // Newer timestamps come first, and equal timestamps go by name (a-new before b-new). Jobs
        // without a timestamp go last, also by name.
        Collections.sort(jobs, JobSortOrder.getComparator(JobSortOrder.RECENTLY_USED_SORT));
        assertEquals("[a-new, b-new, old, also-never, never]", names(jobs));
    }

    @Test
    public void searchMatchesAnyCaseAndEmptyQueryKeepsAll() throws Exception {
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        JobListTest.waitForFirstRow(controller.get(), null);
        // allJobs is replaced after the first load so the filter runs on these three jobs. One of
        // them has a null name, and the filter must get past it without failing.
        JobListActivityPresenter.allJobs = new ArrayList<BaseJob>(Arrays.asList(
                job("Alpha-Build", "blue"), job(null, "blue"), job("beta", "red")));
        SearchView search = (SearchView) controller.get().searchItem.getActionView();

        // "a-b" matches "Alpha-Build" only as a substring that ignores case.
        search.setQuery("a-b", false);
        assertEquals("[Alpha-Build]", names(JobListActivityPresenter.filteredJobs));
        search.setQuery("", false);
        assertEquals(3, JobListActivityPresenter.filteredJobs.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void failedLoadIsShownInStatusLine() throws Exception {
        // An account with the wrong password makes the load fail.
        AccountStore.setCurrentAccount(saveAccount(jenkins.getHostAndPort(), "wrong"));
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        final JobListActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.statusText.getText().toString().equals("Could not fetch data");
            }
        });
        controller.pause().stop().destroy();
    }

    /**
     * A Date sets the timestamp; any other value, null included, is taken as the color.
     */
    private static BaseJob job(String name, Object colorOrDate) {
        BaseJob job = new BaseJob();
        job.setName(name);
        if (colorOrDate instanceof Date) {
            job.setTimestamp((Date) colorOrDate);
        } else {
            job.setColor((String) colorOrDate);
        }
        return job;
    }

    private static String names(List<BaseJob> jobs) {
        List<String> names = new ArrayList<String>();
        for (BaseJob job : jobs) {
            names.add(job.getName());
        }
        return names.toString();
    }
}
