package com.lanneren.jenkins.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.network.model.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The saved Jenkins accounts and the account in use. Each account is kept as JSON under its base
 * URL in the "defaultSharedPrefs" preferences, which the widget and the sync read from other
 * processes too; the account in use is kept there by its base URL.
 */
public class AccountStore {

    private static final String PREFS_NAME = "defaultSharedPrefs";
    /**
     * The prefix separates accounts from other keys in the shared file. An account's key is
     * "account_" followed by its base URL.
     */
    private static final String ACCOUNT_KEY = "account_";
    private static final String CURRENT_ACCOUNT_KEY = "current_account";

    private static final Gson gson = new Gson();

    private static SharedPreferences getPreferences() {
        // The preferences are fetched anew on each call, with multi-process mode, so this process
        // reloads what other processes wrote.
        return JenkinsApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * @return all saved accounts, ordered by base URL
     */
    public static List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(ACCOUNT_KEY)) {
                // Every key with the prefix is parsed as an account. Values are the JSON strings
                // written by saveAccount.
                accounts.add(gson.fromJson(entry.getValue().toString(), Account.class));
            }
        }
        Collections.sort(accounts, new Comparator<Account>() {
            @Override
            public int compare(Account first, Account second) {
                // Plain String order, case-sensitive.
                return first.getBaseUrl().compareTo(second.getBaseUrl());
            }
        });
        return accounts;
    }

    /**
     * @return the saved account with the given base URL, or null
     */
    public static Account getAccount(String baseUrl) {
        String json = getPreferences().getString(ACCOUNT_KEY + baseUrl, null);
        return json == null ? null : gson.fromJson(json, Account.class);
    }

    /**
     * Saves the account under its base URL, replacing an account saved under the same URL.
     */
    public static void saveAccount(Account account) {
        // apply() writes in the background, but reads in this process see the new value at once.
        getPreferences().edit().putString(ACCOUNT_KEY + account.getBaseUrl(), gson.toJson(account)).apply();
    }

    /**
     * Removes the account saved under the base URL; if it was in use, no account is in use after.
     */
    public static void deleteAccount(String baseUrl) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit().remove(ACCOUNT_KEY + baseUrl);
        // The current account is compared against the stored value before the edit applies. Both
        // removals land in one apply.
        if (baseUrl.equals(preferences.getString(CURRENT_ACCOUNT_KEY, null))) {
            editor.remove(CURRENT_ACCOUNT_KEY);
        }
        editor.apply();
    }

    /**
     * @return the saved account in use, or null when none was chosen
     */
    public static Account getCurrentAccount() {
        String baseUrl = getPreferences().getString(CURRENT_ACCOUNT_KEY, null);
        // This returns null too when the stored URL has no saved account.
        return baseUrl == null ? null : getAccount(baseUrl);
    }

    /**
     * Makes the saved account with the same base URL the one in use.
     */
    public static void setCurrentAccount(Account account) {
        // Only the URL is stored. The account must be saved for getCurrentAccount to find it, and
        // later saves under that URL are seen.
        getPreferences().edit().putString(CURRENT_ACCOUNT_KEY, account.getBaseUrl()).apply();
    }
}
