/*
 * Base activity that puts a navigation drawer around a subclass's screen. onCreate installs the
 * drawer layout through super.setContentView. The overridden setContentView then inflates a
 * subclass layout into content_frame, so subclasses must call super.onCreate before
 * setContentView. setupDrawer fills the list from DrawerAdapter, adds a header for the current
 * account once, checks the row whose item id matches DrawerSelection, and creates the
 * DrawerToggle. Menu selections, onPostCreate and configuration changes are forwarded to that
 * toggle.
 */
package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.drawer.DrawerAdapter;
import com.lanneren.jenkins.android.drawer.DrawerItem;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;

public class SlidingActivity extends BaseActivity {
    protected DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    ListView drawerList;

    @Override
    public void setContentView(final int layoutResID) {
        // Depends on the drawer layout already being set by onCreate; before that, findViewById
        // finds no frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, frameLayout);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_sliding);
        setupDrawer();
    }

    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<DrawerItem> drawerItemList = DrawerAdapter.buildItems(this);
        DrawerAdapter adapter = new DrawerAdapter(this, drawerItemList);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        Account current = AccountStore.getCurrentAccount();
        if (current != null) {
            // The header is added only if the list has none yet, so calling setupDrawer again does
            // not duplicate it.
            if (drawerList.getHeaderViewsCount() < 1) {
                ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.sliding_menu_header, drawerList, false);
                TextView nameText = (TextView) layout.findViewById(R.id.tv_name);
                String username = current.getUsername();
                // A null or empty username shows the public_user string, and "@" is always
                // appended before the URL line.
                nameText.setText(((username != null && !username.equals("")) ? username : getString(R.string.public_user)) + "@");

                TextView urlText = (TextView) layout.findViewById(R.id.tv_url);
                urlText.setText(current.getBaseUrl());

                layout.setOnClickListener(new DrawerHeaderClickListener(this));

                // Passing false makes the header unselectable. It is added before setAdapter,
                // which older platform versions require.
                drawerList.addHeaderView(layout, null, false);
            }
        }

        drawerList.setAdapter(adapter);
        // Positions count the header row, whose item is null.
        int itemCount = drawerList.getCount();
        int selectedItemId = DrawerSelection.getSelected();
        for (int i = 0; i < itemCount; ++i) {
            DrawerItem item = (DrawerItem) drawerList.getItemAtPosition(i);
            // Only the first row whose id matches is checked.
            if (item != null && item.getId() == selectedItemId) {
                drawerList.setItemChecked(i, true);
                break;
            }
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported as handled, whether or not the toggle acted on it.
        drawerToggle.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's state once the activity's state has been
        // restored.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is closed every time the activity comes back to the foreground.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    void logout() {
        // Resets the shared drawer selection and the list position before leaving for account
        // selection.
        DrawerSelection.setSelected(-1);
        drawerList.setSelection(-1);
        Intent intent = new Intent(this, AccountSelectionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        drawerLayout.closeDrawers();
        finish();
    }
}
