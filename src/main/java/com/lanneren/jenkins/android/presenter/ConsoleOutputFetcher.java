/*
 * Makes a blocking request for the console output. It logs in as the account in use, building the
 * client with the decrypted password. The result goes to the given callback.
 */
package com.lanneren.jenkins.android.presenter;

import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Runs on its own thread: fetches the console output at the presenter's console URL as the account
 * in use and hands the response to the callback.
 */
class ConsoleOutputFetcher implements Runnable {

    final BuildConsoleOutputFragmentPresenter presenter;
    final Callback callback;

    ConsoleOutputFetcher(BuildConsoleOutputFragmentPresenter presenter, BuildResponse buildResponse, Callback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void run() {
        Account account = AccountStore.getCurrentAccount();
        String username = account.getUsername();
        // The password is stored encrypted, and its key comes from the account's base URL and user
        // name.
        String password = PasswordCipher.decrypt(account.getPassword(), PasswordCipher.createKey(account.getBaseUrl(), username));
        Request request = new Request.Builder().url(BuildConsoleOutputFragmentPresenter.consoleUrl).build();
        // execute() blocks until the answer comes. An IOException thrown by the request, or by
        // callback.onResponse while it reads the body, reaches onFailure instead.
        try {
            callback.onResponse(presenter.createHttpClient(username, password).newCall(request).execute());
        } catch (IOException e) {
            callback.onFailure(request, e);
        }
    }
}
