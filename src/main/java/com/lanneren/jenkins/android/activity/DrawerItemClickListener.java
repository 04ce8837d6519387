package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanneren.jenkins.android.drawer.DrawerItem;
import com.lanneren.jenkins.app.R;

/**
 * Opens the screen of the drawer item clicked and remembers the choice; the last item logs out.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    private final SlidingActivity owner;

    DrawerItemClickListener(SlidingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row; the list's own lookup skips it.
        DrawerItem item = (DrawerItem) parent.getItemAtPosition(position);
        if (item.getTarget() == null) {
            owner.logout();
            return;
        }
        DrawerSelection.setSelected(item.getId());
        owner.drawerLayout.closeDrawers();
        if (item.getTarget() != owner.getClass()) {
            owner.startActivity(new Intent(owner, item.getTarget()));
            owner.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            owner.finish();
        }
    }
}
