/*
 * Checks drawer navigation by building each screen in SCREENS and clicking every drawer item from
 * it. Each click is checked for what it starts and what the static DrawerSelection records; the
 * index one past SCREENS is account selection. DrawerSelection carries over between screens, so
 * each screen's checked row depends on the last click made from the screen before it. The second
 * test works through the preference list of SettingsActivity: click finds a row by preference key.
 * The Questions screen's answers are then expanded and checked step by step, including which steps
 * show an image.
 */
package com.lanneren.jenkins.android.nav;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.AboutActivity;
import com.lanneren.jenkins.android.activity.AccountSelectionActivity;
import com.lanneren.jenkins.android.activity.DrawerSelection;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.activity.LoginActivity;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.NodeListActivity;
import com.lanneren.jenkins.android.activity.QuestionsActivity;
import com.lanneren.jenkins.android.activity.SettingsActivity;
import com.lanneren.jenkins.android.activity.UserListActivity;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.lanneren.jenkins.android.nav.NodesUsersTest.started;
import static com.lanneren.jenkins.android.nav.NodesUsersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer leads between its screens, to the account for editing and back to account selection;
 * Settings opens Questions and About, and its permission row answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends JenkinsTestSupport {
    /**
     * Drawer item i, at list position i + 1 below the header, opens SCREENS[i]; item 5 opens
     * account selection.
     */
    private static final Class<?>[] SCREENS = {JobListActivity.class, MonitoringActivity.class,
            NodeListActivity.class, UserListActivity.class, SettingsActivity.class};

    @Test
    public void drawerLeadsBetweenScreens() {
        // -1 means nothing is chosen yet, so the first screen shows no checked row.
        DrawerSelection.setSelected(-1);
        for (int from = 0; from < SCREENS.length; from++) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) SCREENS[from]).setup();
            Activity screen = controller.get();
            // Only the first pass checks the header: its name text, and that clicking it opens
            // LoginActivity to edit the current account.
            if (from == 0) {
                assertEquals(USER + "@", text(screen, R.id.tv_name));
                ((View) screen.findViewById(R.id.tv_name).getParent()).performClick();
                assertEquals(account.getBaseUrl(), started(screen, LoginActivity.class)
                        .getStringExtra(screen.getString(R.string.jenkins_account_extra)));
            }
            ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
            // Row 0 is the header; the row of the item chosen last (this screen's) is checked.
            assertEquals(from == 0 ? ListView.INVALID_POSITION : from + 1, drawer.getCheckedItemPosition());
            // Every item in turn, the next screen's last.
            for (int i = 1; i <= SCREENS.length + 1; i++) {
                // For from = 0 the items visited are 2, 3, 4, 5, 0, 1: every item once, ending on
                // from + 1, which leaves DrawerSelection at the next screen for the next pass to
                // check.
                int to = (from + 1 + i) % (SCREENS.length + 1);
                // The list position is the item index plus one because row 0 is the header.
                drawer.performItemClick(null, to + 1, to);
                // Account selection resets the choice to -1.
                if (to == SCREENS.length) {
                    started(screen, AccountSelectionActivity.class);
                    assertEquals(-1, DrawerSelection.getSelected());
                } else if (to == from) {
                    assertNull(shadowOf(screen).getNextStartedActivity());
                } else {
                    started(screen, SCREENS[to]);
                    assertEquals(to, DrawerSelection.getSelected());
                    // Opening another screen records it and finishes the one shown.
                    assertTrue(screen.isFinishing());
                }
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void settingsOpenHelpAboutAndPermission() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent about = click(settings, R.string.about, AboutActivity.class);
        assertEquals("Version 1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(),
                R.id.tv_version));
        // Without the permissions granted, the row starts the system permission request for two
        // permissions.
        Intent request = click(settings, R.string.grant_write_permission, null);
        assertEquals(2, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permissions are granted, the row starts nothing and shows a toast instead.
        assertNull(click(settings, R.string.grant_write_permission, null));
        assertEquals(settings.getString(R.string.permissions_granted), ShadowToast.getTextOfLatestToast());

        Intent questions = click(settings, R.string.questions, QuestionsActivity.class);
        QuestionsActivity help = Robolectric.buildActivity(QuestionsActivity.class, questions).setup().get();
        LinearLayout content = (LinearLayout) help.findViewById(R.id.ll_content);
        int[] arrays = {R.array.artifact_download_configuration_instructions,
                R.array.widget_configuration_instructions, R.array.widget_reinstall_instructions};
        // For each answer, the 1-based step numbers that show an image; the arrays are sorted, as
        // Arrays.binarySearch requires.
        int[][] images = {{1, 2}, {2, 4, 5}, {}};
        assertEquals(3, content.getChildCount());
        for (int g = 0; g < 3; g++) {
            View row = content.getChildAt(g);
            LinearLayout steps = (LinearLayout) row.findViewById(R.id.ll_answer_points);
            // The first tap expands the answer, turning the arrow 180 degrees and adding one view
            // per step; the second tap removes the steps and turns the arrow back.
            row.findViewById(R.id.rl_top_bar).performClick();
            assertEquals(180f, row.findViewById(R.id.iv_arrow).getRotation(), 0f);
            String[] texts = help.getResources().getStringArray(arrays[g]);
            assertEquals(texts.length, steps.getChildCount());
            for (int s = 0; s < texts.length; s++) {
                View step = steps.getChildAt(s);
                // Each step is numbered from 1 and written as n.) followed by the text.
                assertEquals((s + 1) + ".) " + texts[s], text(step, R.id.tv_text));
                ImageView image = (ImageView) step.findViewById(R.id.iv_image);
                assertEquals(Arrays.binarySearch(images[g], s + 1) >= 0,
                        image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
            }
            row.findViewById(R.id.rl_top_bar).performClick();
            assertEquals(0, steps.getChildCount());
            assertEquals(0f, row.findViewById(R.id.iv_arrow).getRotation(), 0f);
        }
    }

    /** Taps the settings row with the given key; returns the screen it started, checked if given. */
    private static Intent click(SettingsActivity settings, int key, Class<?> screen) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        int i = 0;
        // Scans the rows in order until a preference's key matches the string resource.
        while (!settings.getString(key).equals(((Preference) list.getItemAtPosition(i)).getKey())) {
            i++;
        }
        list.performItemClick(null, i, i);
        // With no class given, the started intent is returned unchecked and may be null.
        return screen == null ? shadowOf(settings).getNextStartedActivity() : started(settings, screen);
    }
}
