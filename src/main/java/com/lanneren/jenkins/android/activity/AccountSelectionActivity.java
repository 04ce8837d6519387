package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the saved accounts as user@URL. Picking one makes it the account in use and
 * opens the job list, a long press edits it and the add button opens an empty login screen.
 */
public class AccountSelectionActivity extends BaseActivity {

    List<Account> accounts;
    private ListView accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_selection);
        accountList = (ListView) findViewById(R.id.lv_accounts);
        accountList.setEmptyView(findViewById(R.id.tv_no_saved_accounts));
        AccountItemClickListener itemListener = new AccountItemClickListener(this);
        accountList.setOnItemClickListener(itemListener);
        accountList.setOnItemLongClickListener(itemListener);
        Button addButton = (Button) findViewById(R.id.btn_add_account);
        addButton.setOnClickListener(new AddAccountClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        accounts = AccountStore.getAccounts();
        List<String> rows = new ArrayList<String>();
        for (Account account : accounts) {
            String user = account.getUsername();
            rows.add(user != null ? user + "@" + account.getBaseUrl() : account.getBaseUrl());
        }
        accountList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Makes the account the one in use and opens its job list.
     */
    final void selectAccount(Account account) {
        AccountStore.setCurrentAccount(account);
        startActivity(new Intent(this, JobListActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Opens the login screen for the account, or empty for a new account (null). An edited account
     * becomes the one in use, as the login screen deletes the data of the account in use.
     */
    final void openLogin(Account account) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (account != null) {
            AccountStore.setCurrentAccount(account);
            intent.putExtra(getString(R.string.jenkins_account_extra), account.getBaseUrl());
        }
        startActivity(intent);
        finish();
    }
}
