/*
 * Stores each loaded user list in the user list screen, creates and wires the adapter on the first
 * response, and sorts by the order saved for the current account. Completion or failure stops the
 * refresh spinner and hides the progress bar, and failure also writes an error into the empty
 * view. The same object handles row clicks by opening the clicked user's details.
 */
package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.network.response.UserListResponse;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.util.UserSortType;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Keeps the loaded users, sorts them by the account's stored choice and fills the list; a row
 * click opens the user's details. A failed request is shown in the empty view.
 */
class UserListSubscriber extends Subscriber<UserListResponse> implements AdapterView.OnItemClickListener {
    private static final String TAG = "UserListSubscriber";

    private final UserListActivity owner;

    UserListSubscriber(UserListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(UserListResponse response) {
        owner.users = response.getUsers();
        // The adapter and click listener are set only once; later responses reuse them and only
        // swap the array.
        if (owner.adapter == null) {
            owner.adapter = new UserListAdapter(owner);
            owner.userList.setAdapter(owner.adapter);
            owner.userList.setOnItemClickListener(this);
        }
        // Each account keeps its own choice under its prefix plus the sorting key; with nothing
        // stored, alphabetic order is used.
        int sortType = owner.preferences.getInt(ServerSettings.getInstance().getAccountPrefix()
                + owner.getString(R.string.pref_user_list_sorting), UserSortType.ALPHABETIC_SORT);
        if (sortType == UserSortType.RECENTLY_USED_SORT) {
            owner.sortByRecentlyUsed();
        } else {
            owner.sortAlphabetically();
        }
    }

    @Override
    public void onCompleted() {
        owner.swipeRefresh.setRefreshing(false);
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Loading the users failed", e);
        owner.swipeRefresh.setRefreshing(false);
        owner.progressBar.setVisibility(View.GONE);
        owner.emptyText.setText(owner.getString(R.string.could_not_fetch_data));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner, UserDetailsActivity.class);
        // The clicked user goes to the details screen as a Gson JSON string under the
        // UserNodeExtra key.
        intent.putExtra("UserNodeExtra", new Gson().toJson(owner.users[position]));
        owner.startActivity(intent);
    }
}
