package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.view.View;

import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

/**
 * Opens the account in use for editing when the drawer's header is clicked.
 */
class DrawerHeaderClickListener implements View.OnClickListener {
    private final SlidingActivity owner;

    DrawerHeaderClickListener(SlidingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner, LoginActivity.class);
        intent.putExtra(owner.getString(R.string.jenkins_account_extra),
                AccountStore.getCurrentAccount().getBaseUrl());
        owner.drawerLayout.closeDrawers();
        owner.startActivity(intent);
    }
}
