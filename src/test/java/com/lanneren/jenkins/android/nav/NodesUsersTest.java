/*
 * Runs the node and user screens against the JenkinsTestSupport server, waits for each list to
 * load, and checks rows, detail screens and error messages. The user sort order is stored per
 * account: a second account on the same server keeps the alphabetical order while the first one
 * keeps the order chosen for it. A wrong password and a missing network each show their own
 * message. The comparators are also checked directly on parsed users. The static helpers text and
 * started are package-visible and are also used by NavigationTest.
 */
package com.lanneren.jenkins.android.nav;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.NodeDetailsActivity;
import com.lanneren.jenkins.android.activity.NodeListActivity;
import com.lanneren.jenkins.android.activity.UserDetailsActivity;
import com.lanneren.jenkins.android.activity.UserListActivity;
import com.lanneren.jenkins.android.network.response.UserListResponse.UserNode;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.DateFormats;
import com.lanneren.jenkins.android.util.UserSortType;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nodes and users against the stand-in: lists, details, sorting kept per account, failed and
 * offline loads, the sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class NodesUsersTest extends JenkinsTestSupport {
    /**
     * Full names in the order the list shows them, each followed by a space, in the form the names
     * helper builds.
     */
    private static final String ALPHABETIC = "Alice Admin Bob Builder ";
    private static final String RECENT = "Bob Builder Alice Admin ";

    @Test
    public void listAndDetailsOfNodes() throws Exception {
        ActivityController<NodeListActivity> controller = open(NodeListActivity.class);
        ListView list = (ListView) controller.get().findViewById(R.id.lv_list);
        // Rows are maps, compared through their toString.
        assertEquals("{name=Built-In Node, status=Online}", list.getItemAtPosition(0).toString());
        assertEquals("{name=linux-agent, status=Offline}", list.getItemAtPosition(1).toString());
        list.performItemClick(null, 1, 1);
        Intent intent = started(controller.get(), NodeDetailsActivity.class);
        controller.pause().stop().destroy();

        Activity details = Robolectric.buildActivity(NodeDetailsActivity.class, intent).setup().get();
        assertTexts(details, new int[]{R.id.tv_node_name, R.id.tv_status, R.id.tv_number_of_executors,
                R.id.tv_ram_available, R.id.tv_ram_total, R.id.tv_swap_available, R.id.tv_operating_systems,
                R.id.tv_temporary_space_path, R.id.tv_temporary_space_size, R.id.tv_disk_space_path,
                R.id.tv_disk_space_size}, "linux-agent", "Offline", "1", "1024.00 MB", "4096.00 MB", "512.00 MB",
                "Linux (aarch64)", "/tmp", "1024.00 MB", "/home/jenkins/agent", "10240.00 MB");
        // An offline node's status is drawn in red.
        assertEquals(details.getResources().getColor(R.color.red),
                ((TextView) details.findViewById(R.id.tv_status)).getCurrentTextColor());
    }

    @Test
    public void listSortAndDetailsOfUsers() throws Exception {
        ActivityController<UserListActivity> controller = open(UserListActivity.class);
        assertEquals(ALPHABETIC, names(controller.get()));
        // Choice 1 is the recent order and choice 0 the alphabetical one.
        sort(controller.get(), 1, RECENT);
        controller.pause().stop().destroy();
        // A second account on the same server under another base URL starts in the alphabetical
        // order, so the sort choice does not carry over between accounts.
        AccountStore.setCurrentAccount(saveAccount("localhost:" + jenkins.getPort(), PASSWORD));
        controller = open(UserListActivity.class);
        assertEquals(ALPHABETIC, names(controller.get()));
        controller.pause().stop().destroy();
        AccountStore.setCurrentAccount(account);
        controller = open(UserListActivity.class);
        // Back on the first account, the recent order chosen earlier is restored.
        assertEquals(RECENT, names(controller.get()));
        sort(controller.get(), 0, ALPHABETIC);

        ((ListView) controller.get().findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        // After sorting alphabetically, row 0 is the first user by name.
        Activity details = Robolectric.buildActivity(UserDetailsActivity.class,
                started(controller.get(), UserDetailsActivity.class)).setup().get();
        controller.pause().stop().destroy();
        // The expected date goes through the same DateFormats.dateFormat the screen uses, so it
        // follows the test's locale and time zone.
        assertTexts(details, new int[]{R.id.tv_user_id, R.id.tv_user_fullname, R.id.tv_user_description,
                R.id.tv_last_activity, R.id.tv_last_job}, "alice", "Alice Admin", "Release manager",
                DateFormats.dateFormat.format(new Date(1714557300000L)), "app-build");
    }

    @Test
    public void failedAndOfflineLoadsSaySo() throws Exception {
        // A wrong password makes both screens' loads fail.
        AccountStore.setCurrentAccount(saveAccount("localhost:" + jenkins.getPort(), "wrong"));
        for (Class<?> screen : new Class<?>[]{NodeListActivity.class, UserListActivity.class}) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen).setup();
            final Activity activity = controller.get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A hidden progress view marks the end of the failed load.
                    return activity.findViewById(R.id.progress).getVisibility() == View.GONE;
                }
            });
            assertEquals(activity.getString(R.string.could_not_fetch_data), text(activity, R.id.tv_empty));
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
            assertFalse(swipe.isRefreshing());

            // With no active network, a refresh starts nothing and reports the missing connection
            // in a dialog; the activity itself is the refresh listener.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
            assertFalse(swipe.isRefreshing());
            assertEquals(activity.getString(R.string.no_internet_connection),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void usersSortByNameIgnoringCaseOrLatestFirst() {
        UserNode[] users = new Gson().fromJson("[{lastChange:0,user:{fullName:carol}},"
                + "{lastChange:30,user:{fullName:Bob}},{lastChange:20,user:{fullName:alice}}]", UserNode[].class);
        // Comparing names without case gives alice, Bob, carol; a case-sensitive order would put
        // Bob first, since uppercase letters sort before lowercase.
        Arrays.sort(users, UserSortType.getComparator(UserSortType.ALPHABETIC_SORT));
        assertEquals("alice", users[0].getUser().getFullName());
        // The recent order puts the largest lastChange first: 30 (Bob), 20 (alice), then 0
        // (carol).
        Arrays.sort(users, UserSortType.getComparator(UserSortType.RECENTLY_USED_SORT));
        assertEquals("Bob", users[0].getUser().getFullName());
        assertEquals("carol", users[2].getUser().getFullName());
    }

    /** Opens a list screen and waits for its two rows. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_list);
        // Both the node and the user lists have two rows once loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        return controller;
    }

    private static void sort(UserListActivity users, int choice, String names) {
        shadowOf(users).clickMenuItem(R.id.action_sorting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing an item applies the order and dismisses the dialog.
        shadowOf(dialog).clickOnItem(choice);
        assertFalse(dialog.isShowing());
        assertEquals(names, names(users));
    }

    /** The full names the user list shows, in order. */
    private static String names(UserListActivity users) {
        ListView list = (ListView) users.findViewById(R.id.lv_list);
        String names = "";
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built through the adapter so its text1 can be read without laying the
            // list out.
            names += text(list.getAdapter().getView(i, null, list), android.R.id.text1) + " ";
        }
        return names;
    }

    private static void assertTexts(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(activity, ids[i]));
        }
    }

    static String text(Activity activity, int id) {
        // Searches the decor view, so any view in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, checked to be the given one. */
    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so a later call returns the next one or
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
