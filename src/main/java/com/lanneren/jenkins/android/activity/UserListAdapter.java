/*
 * Adapts the user list screen's users array to two-line rows without keeping a copy, so a reload
 * or sort that replaces or reorders the owner's array shows once the adapter is notified.
 */
package com.lanneren.jenkins.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.UserListResponse;

/**
 * Rows of the user list (full name and id), read from the screen's users array in its current
 * order.
 */
class UserListAdapter extends BaseAdapter {
    private final UserListActivity owner;

    UserListAdapter(UserListActivity owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // Zero rows until the first response has filled the array.
        return owner.users == null ? 0 : owner.users.length;
    }

    @Override
    public UserListResponse.UserNode getItem(int position) {
        return owner.users[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the array is sorted again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already has the two-line layout, so only new rows are inflated.
        if (row == null) {
            row = owner.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        UserListResponse.User user = getItem(position).getUser();
        ((TextView) row.findViewById(android.R.id.text1)).setText(user.getFullName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(user.getId());
        return row;
    }
}
