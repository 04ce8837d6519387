package com.lanneren.jenkins.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * On the account list: a click picks the account, a long click edits it.
 */
class AccountItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final AccountSelectionActivity activity;

    AccountItemClickListener(AccountSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectAccount(activity.accounts.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openLogin(activity.accounts.get(position));
        return true;
    }
}
