package com.lanneren.jenkins.android.artifacts;

import android.app.AlertDialog;
import android.os.Looper;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.stub.JenkinsStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The artifacts page's extension and folder rules, on build #3's artifacts (app-release.apk,
 * reports/summary.txt, libs/core.jar, libs/core-sources.jar, out/app-debug.APK, out/.gitignore,
 * LICENSE).
 */
@RunWith(RobolectricTestRunner.class)
public class ArtifactRulesTest extends JenkinsTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The choices are each extension once, sorted, without names that have no extension; matching
     * is exact, so ".APK" and ".apk" stay apart, and each file goes under its own folder.
     */
    @Test
    public void extensionChoicesAndFolders() throws Exception {
        ActivityController<JobDetailsActivity> controller = ArtifactsTest.openArtifacts();
        ArtifactsFragment page = ArtifactsTest.page(controller.get());
        AlertDialog filter = ArtifactsTest.filterDialog(page);
        // Sorting puts ".APK" before ".apk" because uppercase letters order first; ".gitignore" is
        // absent, so a name that only starts with a dot counts as having no extension.
        assertEquals("[.APK, .apk, .jar, .txt]", Arrays.toString(shadowOf(filter).getItems()));

        // Index 0 is ".APK", which adds out/app-debug.APK to the .apk and .jar files shown by
        // default.
        shadowOf(filter).clickOnItem(0);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted work from the OK click run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The groups are keyed in a TreeMap, so "/" sorts before "/libs/" and "/out/" whatever
        // order the rows came in.
        assertEquals("{/=[app-release.apk], /libs/=[core.jar, core-sources.jar], /out/=[app-debug.APK]}",
                ArtifactsTest.groups(page));
        controller.pause().stop().destroy();
    }

    /** An APK whose HEAD request fails (the server has the build's JSON but not the file) is dropped. */
    @Test
    public void apkThatCannotBeFetchedIsDropped() throws Exception {
        // Only the two JSON files are copied, so the new server lists app-release.apk but has no
        // bytes behind it and its HEAD request fails.
        for (String json : new String[]{"job/app-build/api.json", "job/app-build/3/api.json"}) {
            File target = new File(folder.getRoot(), json);
            target.getParentFile().mkdirs();
            Files.copy(new File("stubs/data", json).toPath(), target.toPath());
        }
        // The new server may have another port, so the account is saved and made current again.
        jenkins.shutdown();
        jenkins = new JenkinsStub(folder.getRoot(), USER, PASSWORD);
        jenkins.start();
        AccountStore.setCurrentAccount(saveAccount(jenkins.getHostAndPort(), PASSWORD));
        ActivityController<JobDetailsActivity> controller = ArtifactsTest.openArtifacts();
        final ArtifactsFragment page = ArtifactsTest.page(controller.get());
        // The APK is dropped only after its HEAD request comes back, so the test polls; the "/"
        // header goes too, since no file is left under it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ArtifactsTest.groups(page).equals("{/libs/=[core.jar, core-sources.jar]}");
            }
        });
        controller.pause().stop().destroy();
    }
}
