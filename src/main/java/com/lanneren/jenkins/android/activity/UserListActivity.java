/*
 * Shows the server's user list in a pull-to-refresh list and lets the user choose a sort order
 * that is remembered per account. onCreate finds the views, sets the empty-state text and starts
 * loadUsers, which fetches the list off the main thread and hands the result to a
 * UserListSubscriber on the main thread. The sort dialog's listeners call back into
 * sortByRecentlyUsed or sortAlphabetically; each sorts the users array in place, stores the choice
 * under the account's preference key and refreshes the adapter. The users and adapter fields are
 * package-visible and are only read by the sort methods here.
 */
package com.lanneren.jenkins.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.UserListResponse;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.util.UserSortType;
import com.lanneren.jenkins.app.R;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserListActivity extends SlidingActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sorted in place by the sort methods; while it is null, sorting is skipped but the adapter is
     * still notified.
     */
    UserListResponse.UserNode[] users;

    SwipeRefreshLayout swipeRefresh;

    ListView userList;

    UserListAdapter adapter;

    TextView emptyText;

    ProgressBar progressBar;

    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_swipe_list);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.blue_bright, R.color.green_light,
                R.color.orange_light, R.color.red_light);

        LinearLayout empty = ((LinearLayout) findViewById(R.id.ll_empty));
        progressBar = ((ProgressBar) findViewById(R.id.progress));
        userList = (ListView) findViewById(R.id.lv_list);
        emptyText = ((TextView) findViewById(R.id.tv_empty));

        // While the first request runs, the list is empty, so the empty view shows this fetching
        // text.
        emptyText.setText(getString(R.string.fetching_user_data));
        userList.setEmptyView(empty);
        userList.setOnScrollListener(new UserListScrollListener(this));
        // The first load is started without the online check that onRefresh makes.
        loadUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.user_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the sorting item counts as handled; the result of the super call is discarded.
        boolean handled = false;
        if (item != null) {
            if (item.getItemId() == R.id.action_sorting) {
                showSortDialog();
                handled = true;
            }
        }
        return handled;
    }

    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The stored choice lives under account prefix plus the sorting preference name and falls
        // back to alphabetic order when nothing is stored, so the dialog opens with the current
        // order checked.
        int selected = preferences.getInt(ServerSettings.getInstance().getAccountPrefix()
                        + getString(R.string.pref_user_list_sorting),
                UserSortType.ALPHABETIC_SORT);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.sorting_types_userlist)
                , selected, new SortingChoiceListener(this));
        builder.setCancelable(true);
        // The only button is labelled as a cancel button and gets its own listener.
        builder.setPositiveButton(getString(R.string.cancel_button_text),
                new SortingCancelListener(this));

        builder.setTitle(getString(R.string.choose_sorting));
        dialog = builder.show();
    }

    private void loadUsers() {
        // The spinner is turned on before the request; in this class only the offline branch of
        // onRefresh turns it off.
        swipeRefresh.setRefreshing(true);
        // The request runs on a new thread, and results are delivered on the main thread so the
        // subscriber can touch views.
        JenkinsService.forDefaultAccount().getApi().getUserListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserListSubscriber(this));
    }

    final void sortByRecentlyUsed() {
        String accountPrefix = ServerSettings.getInstance().getAccountPrefix();
        // Both the users and the account prefix must be present; otherwise nothing is sorted and
        // the choice is not saved, unlike sortAlphabetically, which saves it regardless.
        if (users != null && accountPrefix != null) {
            Arrays.sort(users, UserSortType.getComparator(UserSortType.RECENTLY_USED_SORT));
            preferences.edit().putInt(accountPrefix
                    + getString(R.string.pref_user_list_sorting), UserSortType.RECENTLY_USED_SORT).apply();
        }

        // The adapter is refreshed even when nothing was sorted.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    final void sortAlphabetically() {
        if (users != null) {
            Arrays.sort(users, UserSortType.getComparator(UserSortType.ALPHABETIC_SORT));
        }
        // The alphabetic choice is saved even when users is still null, so it applies on the next
        // dialog.
        preferences.edit().putInt(ServerSettings.getInstance().getAccountPrefix()
                + getString(R.string.pref_user_list_sorting), UserSortType.ALPHABETIC_SORT).apply();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // When offline, the connection dialog is shown and the spinner that the pull gesture
        // started is stopped, since no request will end it.
        if (NetworkUtils.isOnline(this)) {
            loadUsers();
        } else {
            NetworkUtils.showConnectionDialog(this);
            swipeRefresh.setRefreshing(false);
        }
    }

}
