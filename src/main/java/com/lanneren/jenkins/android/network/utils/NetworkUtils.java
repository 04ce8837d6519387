package com.lanneren.jenkins.android.network.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.retrofit.BasicAuthInterceptor;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Network helpers: the connection state, host name checks and the console output length request.
 */
public class NetworkUtils {

    /**
     * Created eagerly; getOutputLength is the only instance method, and the rest are static.
     */
    private static final NetworkUtils instance = new NetworkUtils();

    private NetworkUtils() {
    }

    public static NetworkUtils getInstance() {
        return instance;
    }

    /**
     * @return true if the device has a connected network
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; isConnected is still false while a network is
        // connecting.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user that there is no network connection.
     */
    public static void showConnectionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.no_internet_connection))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * @param url the URL with protocol, e.g. https://jenkins.example.com/jenkins
     * @return true if the URL parses and names a host
     */
    public static boolean isHostValid(String url) {
        try {
            // A URL without a scheme names no host: "jenkins.example.com/jenkins" parses as a bare
            // path and gives false. Malformed input such as a space gives false through the catch.
            // The argument must not be null.
            return new URI(url).getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Requests the console text at the URL as the account in use; the callback reads the text's
     * length from the response headers.
     */
    public void getOutputLength(String url, Callback callback) {
        // Needs a current account; with none set, the calls below fail.
        Account account = AccountStore.getCurrentAccount();
        String username = account.getUsername();
        // The key is built from the base URL and username, so a password stored under a different
        // URL or username won't decrypt with it.
        String password = PasswordCipher.decrypt(account.getPassword(), PasswordCipher.createKey(account.getBaseUrl(), username));
        // A new client for each call, so the interceptor added below applies only to this request.
        OkHttpClient client = new OkHttpClient();
        // Without both a username and a password, the request goes out with no credentials.
        if (username != null && password != null) {
            client.interceptors().add(new BasicAuthInterceptor(username, password));
        }
        // enqueue returns at once and OkHttp runs the callback on its own thread, not the main
        // thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
