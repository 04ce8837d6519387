/*
 * Shows a list of drawer items as single-text rows with each item's title and reports each item's
 * own id as the row id. buildItems creates the six standard items, whose ids equal their
 * positions, so for that list a clicked row's id and position agree.
 */
package com.lanneren.jenkins.android.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.NodeListActivity;
import com.lanneren.jenkins.android.activity.SettingsActivity;
import com.lanneren.jenkins.android.activity.UserListActivity;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer, one per screen, the last one leading back to account selection.
 */
public class DrawerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds the drawer's items; ids are their positions.
     */
    public static ArrayList<DrawerItem> buildItems(Context context) {
        // Order matters: each id is written to match the item's index, so inserting an entry means
        // renumbering the ones after it.
        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(0, context.getString(R.string.drawer_jobs), JobListActivity.class));
        items.add(new DrawerItem(1, context.getString(R.string.drawer_monitoring), MonitoringActivity.class));
        items.add(new DrawerItem(2, context.getString(R.string.drawer_nodes), NodeListActivity.class));
        items.add(new DrawerItem(3, context.getString(R.string.drawer_users), UserListActivity.class));
        items.add(new DrawerItem(4, context.getString(R.string.drawer_settings), SettingsActivity.class));
        // The accounts entry has no target class; its null target marks it as the way back to
        // account selection.
        items.add(new DrawerItem(5, context.getString(R.string.drawer_accounts), null));
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's stored id rather than the position; for the list from buildItems the
        // two are equal.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The drawer_row layout's root must be a TextView for this cast and the one below.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.drawer_row, parent, false);
        }
        row.setText(items.get(position).getTitle());
        return row;
    }
}
