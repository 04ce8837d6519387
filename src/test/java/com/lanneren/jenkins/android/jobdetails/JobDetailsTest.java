/*
 * Runs the job details screen end to end against a stub Jenkins server. A click on a job list row
 * yields the intent that starts the details activity. Its pager fragments are looked up by type
 * once their views exist, and each menu action is checked by the toast it raises and the last
 * request the server recorded. Other tests put a JobDetailsResponse into the static
 * JobDetailsHolder.jobDetails and attach a bare JobOverviewFragment to a plain FragmentActivity,
 * which tests the overview's fetching and health icons without the details activity. One test
 * restarts the server on a temporary folder so it can change the job's data mid-test.
 */
package com.lanneren.jenkins.android.jobdetails;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.event.PromotionStatusEvent;
import com.lanneren.jenkins.android.fragment.BuildListFragment;
import com.lanneren.jenkins.android.fragment.JobOverviewFragment;
import com.lanneren.jenkins.android.fragment.PromotionStatusFragment;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.android.presenter.JobDetailsHolder;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;
import com.lanneren.jenkins.stub.JenkinsStub;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A job clicked in the job list opens its details against the stand-in: overview, builds,
 * promotions, and the menu's build now, stop, cancel and monitor; then the overview's rules (a new
 * last build shown after a reload, each special build fetched once, the health bands).
 */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest extends JenkinsTestSupport {

    /**
     * Holds the linked job folder for overviewShowsANewLastBuild; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jobDetails() throws Exception {
        ActivityController<JobListActivity> list = Robolectric.buildActivity(JobListActivity.class).setup();
        final JobListActivity listActivity = list.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return jobRow(listActivity) != null;
            }
        });
        // The click only records the details intent, and the list activity is destroyed before the
        // details activity is built from it.
        jobRow(listActivity).performClick();
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        list.pause().stop().destroy();

        ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup();
        final JobDetailsActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The build list lists the job's three builds.
                return page(activity, PromotionStatusFragment.class) != null
                        && ((ListView) page(activity, BuildListFragment.class).getView()).getCount() == 3
                        && ((JobOverviewFragment) page(activity, JobOverviewFragment.class)).buildListView.getAdapter() != null;
            }
        });
        // page has already returned a fragment with a view here, so the fields below are bound.
        JobOverviewFragment overview = (JobOverviewFragment) page(activity, JobOverviewFragment.class);
        assertEquals("app-build", overview.nameView.getText().toString());
        assertEquals("Builds and tests the Android app.", overview.descriptionView.getText().toString());
        // name turns the drawable back into its resource entry. health_60to79 covers scores 60 to
        // 79, as healthBands shows.
        assertEquals("health_60to79", name(overview.healthImage));
        assertEquals("Test Result: 1 test failing out of a total of 4 tests.", overview.secondHealthDescriptionView.getText().toString());
        // Each special build row reads "title #number RESULT ball". In this data the ball follows
        // the result: ic_blue for SUCCESS, ic_yellow for UNSTABLE and ic_red for FAILURE.
        assertEquals("[Last build #3 UNSTABLE ic_yellow, Last stable build #1 SUCCESS ic_blue, "
                + "Last successful build #3 UNSTABLE ic_yellow, Last failed build #2 FAILURE ic_red, "
                + "Last unsuccessful build #3 UNSTABLE ic_yellow, Last completed build #3 UNSTABLE ic_yellow]",
                rows(overview.buildListView.getAdapter()));

        // The adapter is taken once, and the same object is checked after the event. The fragment
        // must therefore update this adapter rather than install a new one.
        ExpandableListAdapter processes = ((ExpandableListView) page(activity, PromotionStatusFragment.class).getView()).getExpandableListAdapter();
        assertEquals("deploy-staging", text(processes.getGroupView(0, true, null, null), android.R.id.text1));
        assertEquals("Build #3", text(processes.getChildView(0, 0, false, null, null), android.R.id.text1));
        // A fresh status replaces the one shown.
        EventBus.getDefault().post(new PromotionStatusEvent(new PromotionStatusResponse()));
        // This is checked straight after post with no wait, so the update must happen during the
        // post call on this thread.
        assertEquals(0, processes.getGroupCount());

        // Stop targets build 3, the last build. Cancel is a GET that carries the queue item id.
        assertEquals("POST /job/app-build/build", send(activity, R.id.action_build_now));
        assertEquals("POST /job/app-build/3/stop", send(activity, R.id.action_stop_build));
        assertEquals("GET /queue/cancelItem?id=6", send(activity, R.id.action_cancel_build));
        // The job is added to a monitored list that outlives this activity: the new
        // MonitoringActivity, started after the details screen is destroyed, still shows it.
        shadowOf(activity).clickMenuItem(R.id.action_monitor);
        controller.pause().stop().destroy();

        ActivityController<MonitoringActivity> monitoring = Robolectric.buildActivity(MonitoringActivity.class).setup();
        ListView monitored = (ListView) monitoring.get().findViewById(R.id.lv_job_list);
        assertEquals(1, monitored.getAdapter().getCount());
        assertEquals("app-build", text(monitored.getAdapter().getView(0, null, monitored), R.id.tv_job_name));
        monitoring.pause().stop().destroy();
    }

    /** After Build now, a new last build on the server shows in the overview. */
    @Test
    public void overviewShowsANewLastBuild() throws Exception {
        // The job's files are linked one by one into a temporary job folder. Files can then be
        // added or replaced there without changing the shared stub data.
        Path data = Paths.get("stubs/data/job/app-build").toAbsolutePath();
        File job = folder.newFolder("job", "app-build");
        for (String name : data.toFile().list()) {
            Files.createSymbolicLink(new File(job, name).toPath(), data.resolve(name));
        }
        // The server is replaced by one rooted at the temporary folder. The current account is
        // saved again with the new server's host and port.
        jenkins.shutdown();
        jenkins = new JenkinsStub(folder.getRoot(), USER, PASSWORD);
        jenkins.start();
        AccountStore.setCurrentAccount(saveAccount(jenkins.getHostAndPort(), PASSWORD));
        JobHolder.setJobUrl("");
        JobHolder.setJobName("app-build");
        ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        final JobDetailsActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(activity, JobOverviewFragment.class) != null
                        && ((JobOverviewFragment) page(activity, JobOverviewFragment.class)).buildListView.getAdapter() != null;
            }
        });

        // The server runs build #4, whose details are those of #3.
        Files.createSymbolicLink(new File(job, "4").toPath(), data.resolve("3"));
        File details = new File(job, "api.json");
        String json = new String(Files.readAllBytes(details.toPath()), StandardCharsets.UTF_8);
        // Deleting first removes only the symbolic link. Writing to the link would go through it
        // into the shared stub file.
        Files.delete(details.toPath());
        // The search text must match the JSON exactly, spacing included. Otherwise the file is
        // written back unchanged and the wait below never sees build #4.
        Files.write(details.toPath(), json.replace("\"lastBuild\": {\"_class\": \"hudson.model.FreeStyleBuild\", \"number\": 3",
                "\"lastBuild\": {\"_class\": \"hudson.model.FreeStyleBuild\", \"number\": 4").getBytes(StandardCharsets.UTF_8));
        // Build now is what prompts the reload here. Only the prefix is checked, since #4 links to
        // #3's UNSTABLE details.
        send(activity, R.id.action_build_now);
        final JobOverviewFragment overview = (JobOverviewFragment) page(activity, JobOverviewFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(overview.buildListView.getAdapter()).startsWith("[Last build #4 UNSTABLE");
            }
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void fetchesEachSpecialBuildOnce() throws Exception {
        JobHolder.setJobUrl("");
        JobHolder.setJobName("app-build");
        // The details are fetched blocking before the fragment exists, so the fragment's own
        // requests are only for special builds. Draining takePaths next removes this details
        // request from the later list.
        JobDetailsHolder.jobDetails = JenkinsService.forDefaultAccount().getApi()
                .getJobDetailsObservable(JobHolder.getJobPath()).toBlocking().first();
        jenkins.takePaths();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final JobOverviewFragment overview = add(controller.get());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overview.buildListView.getAdapter() != null;
            }
        });
        controller.pause().stop().destroy();
        // Six special builds point to builds 3, 1, 3, 2, 3 and 3.
        List<String> paths = jenkins.takePaths();
        // Sorting removes the effect of request order. Six references to builds 3, 1, 3, 2, 3 and
        // 3 must yield just three paths, so each build number is requested once.
        Collections.sort(paths);
        assertEquals("[/job/app-build/1/api/json, /job/app-build/2/api/json, /job/app-build/3/api/json]", paths.toString());
    }

    @Test
    public void healthBands() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        StringBuilder icons = new StringBuilder();
        // The scores sit on both sides of each band edge (19/20, 39/40, 59/60, 79/80). This shows
        // each band starts at its lower bound and stops before the next one.
        for (int score : new int[]{19, 20, 39, 40, 59, 60, 79, 80}) {
            // Gson parses leniently here, so single quotes are accepted. Only the name and one
            // healthReport score are set.
            JobDetailsHolder.jobDetails = new Gson().fromJson("{'name':'j','healthReport':[{'score':" + score + "}]}",
                    JobDetailsResponse.class);
            // A new fragment is added for each score, on the same activity, right after that score
            // is stored. Earlier fragments stay added underneath.
            icons.append(score).append(':').append(name(add(controller.get()).healthImage)).append(' ');
        }
        controller.pause().stop().destroy();
        assertEquals("19:health_00to19 20:health_20to39 39:health_20to39 40:health_40to59 "
                + "59:health_40to59 60:health_60to79 79:health_60to79 80:health_80plus ", icons.toString());
    }

    /** Shows a job overview of the job in JobDetailsHolder on the activity. */
    private static JobOverviewFragment add(FragmentActivity activity) {
        JobOverviewFragment overview = new JobOverviewFragment();
        // commitNow runs the transaction at once, so the fragment's views exist when add returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overview).commitNow();
        return overview;
    }

    /** Clicks the menu item; once the screen says the request reached the server, gives the request. */
    private String send(JobDetailsActivity activity, int item) throws Exception {
        // Clearing old toasts means the wait below is met only by the toast from this click.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(item);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("The request reached the server.", ShadowToast.getTextOfLatestToast());
        // The newest recorded request is taken as the one this click sent.
        RecordedRequest request = jenkins.received().get(jenkins.received().size() - 1);
        return request.getMethod() + " " + request.getPath();
    }

    /** The first row of the job list (app-build), once shown. */
    private static View jobRow(JobListActivity activity) {
        // The list lives inside a pager page, so it is null until that page is laid out.
        // getChildAt(0) stays null until a row is bound.
        RecyclerView list = (RecyclerView) activity.viewPager.findViewById(R.id.lv_list);
        return list == null ? null : list.getChildAt(0);
    }

    private static Fragment page(JobDetailsActivity activity, Class<?> type) {
        // The support library gives null until a fragment was added.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments != null ? fragments : new ArrayList<Fragment>()) {
            // Fragments without a view are skipped, so callers keep waiting until the page has
            // been created.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** Each build row as "title info ball". */
    private static String rows(ListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView and parent make the adapter inflate a fresh row for each
            // position.
            View row = adapter.getView(i, null, null);
            rows.append(i == 0 ? "[" : ", ").append(text(row, R.id.tv_build_title)).append(' ')
                    .append(text(row, R.id.tv_build_info)).append(' ')
                    .append(name((ImageView) row.findViewById(R.id.iv_result)));
        }
        return rows.append(']').toString();
    }

    private static String name(ImageView image) {
        // getCreatedFromResId is Robolectric's record of the resource the drawable came from. It
        // is turned back into an entry name such as ic_red.
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
