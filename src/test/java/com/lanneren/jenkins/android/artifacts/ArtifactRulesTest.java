package com.lanneren.jenkins.android.artifacts;

import android.app.AlertDialog;
import android.os.Looper;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The artifacts page's extension and folder rules, on build #3's artifacts (app-release.apk,
 * reports/summary.txt, libs/core.jar, libs/core-sources.jar, out/app-debug.APK, out/.gitignore,
 * LICENSE).
 */
@RunWith(RobolectricTestRunner.class)
public class ArtifactRulesTest extends JenkinsTestSupport {

    /**
     * The choices are each extension once, sorted, without names that have no extension; matching
     * is exact, so ".APK" and ".apk" stay apart, and each file goes under its own folder.
     */
    @Test
    public void extensionChoicesAndFolders() throws Exception {
        ActivityController<JobDetailsActivity> controller = ArtifactsTest.openArtifacts();
        ArtifactsFragment page = ArtifactsTest.page(controller.get());
        AlertDialog filter = ArtifactsTest.filterDialog(page);
        assertEquals("[.APK, .apk, .jar, .txt]", Arrays.toString(shadowOf(filter).getItems()));

        shadowOf(filter).clickOnItem(0);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{/=[app-release.apk], /libs/=[core.jar, core-sources.jar], /out/=[app-debug.APK]}",
                ArtifactsTest.groups(page));
        controller.pause().stop().destroy();
    }
}
