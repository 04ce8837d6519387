/*
 * Opens the build details screen for one build and reads its four ViewPager pages: overview,
 * console, tests and promotions. The pages are found by the tags FragmentPagerAdapter gives them.
 * JobHolder's static job name and URL are set first, because the screen reads them while it is
 * created. Server data arrives asynchronously, so checks run only after waitFor sees the console
 * and test list filled. The promotions page is also driven by posting a BuildEvent on the default
 * EventBus.
 */
package com.lanneren.jenkins.android.build;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.BuildDetailsActivity;
import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.fragment.BuildConsoleOutputFragment;
import com.lanneren.jenkins.android.fragment.BuildOverviewFragment;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The build screen as the job overview's build click starts it, against the stand-in's app-build #3;
 * then a test case of a job in a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildDetailsTest extends JenkinsTestSupport {

    @Test
    public void showsOverviewConsoleTestsAndPromotions() throws Exception {
        JobHolder.setJobName("app-build");
        JobHolder.setJobUrl("");
        // The build number travels in the "build_number" extra.
        ActivityController<BuildDetailsActivity> controller = Robolectric.buildActivity(BuildDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuildDetailsActivity.class).putExtra("build_number", 3)).setup();
        final BuildDetailsActivity activity = controller.get();
        // The finally block tears the activity down even when an assertion fails.
        try {
            // Positions 0 to 3 are overview, console, tests and promotions.
            final BuildOverviewFragment overview = (BuildOverviewFragment) page(activity, 0);
            final BuildConsoleOutputFragment console = (BuildConsoleOutputFragment) page(activity, 1);
            final View tests = page(activity, 2).getView();
            final ListView promotions = (ListView) page(activity, 3).getView().findViewById(R.id.elv_build_promotions);
            final ListView testList = (ListView) tests.findViewById(R.id.lv_tests);
            // The overview is checked only after this wait; it waits on the console and test list
            // because both fill in asynchronously.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return console.outputView.getText().length() > 0 && testList.getCount() > 0;
                }
            });

            // Yellow matches the UNSTABLE result the console ends with below.
            assertEquals(R.drawable.ic_yellow, shadowOf(overview.statusImage.getDrawable()).getCreatedFromResId());
            assertEquals("app-build #3", overview.titleText.getText().toString());
            assertTrue(overview.dateText.getText().length() > 0);
            assertEquals("Duration: 1 min 35 sec", overview.durationText.getText().toString());
            assertTrue(overview.causesText.getText().toString().startsWith("Started by an SCM change"));
            assertEquals("Release candidate", overview.descriptionText.getText().toString());
            // Each group in the changes list is one change entry of the build.
            assertEquals(2, overview.changesList.getExpandableListAdapter().getGroupCount());

            assertTrue(console.outputView.getText().toString().contains("> git rev-parse"));
            assertTrue(console.outputView.getText().toString().trim().endsWith("Finished: UNSTABLE"));

            // Two suites with two cases each; without failed cases LoginTest keeps one, SyncTest two.
            ToggleButton failed = (ToggleButton) tests.findViewById(R.id.tbtn_show_failed);
            assertEquals("Failed: 1", failed.getText().toString());
            assertEquals("Passed: 2", ((ToggleButton) tests.findViewById(R.id.tbtn_show_passed)).getText().toString());
            // 6 rows are 2 suite headers plus 4 cases.
            assertEquals(6, testList.getCount());
            failed.performClick();
            // Hiding failed cases removes the one failed row: 6 - 1 = 5, and both headers stay.
            assertEquals(5, testList.getCount());
            ((ToggleButton) tests.findViewById(R.id.tbtn_show_skipped)).performClick();
            tests.findViewById(R.id.tbtn_show_passed).performClick();
            // With skipped and passed hidden as well no case is shown, and headers of suites with
            // no shown case go too, leaving 0.
            assertEquals(0, testList.getCount());

            // Each promotions row is a map holding the promotion's "name".
            assertEquals(2, promotions.getCount());
            assertEquals("deploy-staging", ((java.util.Map<?, ?>) promotions.getItemAtPosition(0)).get("name"));
            // A later build event without promotions empties the list.
            BuildResponse build = JenkinsService.forDefaultAccount().getApi()
                    .getSpecialBuildResponseObservable(JobHolder.getJobPath(), 3).toBlocking().first();
            // The build is fetched again and its promotion list emptied before it is posted.
            build.getPromotionReferences().clear();
            EventBus.getDefault().post(new BuildEvent(build, "http://" + jenkins.getHostAndPort() + "/job/app-build"));
            // The check follows post() at once, so the list must update while the event is
            // delivered on this thread.
            assertEquals(0, promotions.getCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A test case of a job in a folder opens its page under the job's whole path. */
    @Test
    public void folderJobCaseOpensItsReport() throws Exception {
        JobHolder.setJobName("lint");
        // "job/tools" is the folder's URL part; JobHolder.getJobPath combines it with the name.
        JobHolder.setJobUrl("job/tools");
        ActivityController<BuildDetailsActivity> controller = Robolectric.buildActivity(BuildDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuildDetailsActivity.class).putExtra("build_number", 2)).setup();
        try {
            final ListView testList = (ListView) page(controller.get(), 2).getView().findViewById(R.id.lv_tests);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return testList.getCount() > 0;
                }
            });
            // Position 0 is the suite header, so 1 is its first case.
            shadowOf(testList).performItemClick(1);
            // The case URL is the job's full path, build 2, testReport, then the package, class
            // and case: lint, RulesTest, noUnusedImports.
            assertEquals("http://" + jenkins.getHostAndPort() + "/job/tools/job/lint/2/testReport/lint/RulesTest/noUnusedImports/",
                    shadowOf(controller.get()).getNextStartedActivity().getDataString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    static android.support.v4.app.Fragment page(BuildDetailsActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }
}
