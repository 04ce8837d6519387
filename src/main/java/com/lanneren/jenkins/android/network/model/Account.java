/*
 * Holds one server's connection settings and credentials, and derives a full server URL, a
 * digest-based user hash and an equality check from them. getJenkinsUrl puts the port after the
 * host and prefixes a scheme string from app resources chosen by http_https. generateUserHash also
 * stores its result in userHash. equals compares scheme, base URL, port, username and password,
 * ignoring case in the strings and treating two nulls as equal; trustAllCerts and userHash play no
 * part.
 */
package com.lanneren.jenkins.android.network.model;

import android.content.Context;
import android.util.Log;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.app.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Account {
    /**
     * The two values for http_https; getJenkinsUrl tests only for HTTPS, so any other value gets
     * the HTTP prefix.
     */
    public static final int HTTPS = 0;
    public static final int HTTP = 1;
    private String userHash; // set by generateUserHash() from baseUrl, port, http_https, username and password
    private String baseUrl;
    private int customPort;
    private int http_https;
    private String username;
    private String password;
    private boolean trustAllCerts;

    public Account(String baseUrl, int customPort, int http_https, String username, String password, boolean trustAllCerts) {
        this.baseUrl = baseUrl;
        this.customPort = customPort;
        this.http_https = http_https;
        this.username = username;
        this.password = password;
        this.trustAllCerts = trustAllCerts;
    }

    /**
     * Defaults: no URL or credentials, port 443 over HTTPS, trustAllCerts off.
     */
    public Account() { // default configuration of account to be created
        this(null, 443, HTTPS, null, null, false);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getCustomPort() {
        return customPort;
    }

    public void setCustomPort(int customPort) {
        this.customPort = customPort;
    }

    public int getHttp_https() {
        return http_https;
    }

    public void setHttp_https(int http_https) {
        this.http_https = http_https;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    public void setTrustAllCerts(boolean trustAllCerts) {
        this.trustAllCerts = trustAllCerts;
    }

    /**
     * Fields are joined as baseUrl, username, port, scheme, password and lowercased before
     * hashing, e.g. "Host", "Bob", 443, 0, "pw" become "hostbob4430pw", so values differing only
     * in case hash alike; if SHA-256 is unavailable it returns null and leaves userHash unchanged.
     */
    public String generateUserHash() {
        String base = baseUrl + username + customPort + http_https + password;
        base = base.toLowerCase();
        MessageDigest digest;
        String generatedHash = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            generatedHash = new String(digest.digest());
            this.setUserHash(generatedHash);
        } catch (NoSuchAlgorithmException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
        return generatedHash;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    /**
     * baseUrl must be non-null and hold a host with an optional path but no scheme; the port is
     * inserted before the first slash. Example: "host/jenkins" with port 8443 and HTTPS gives the
     * https prefix plus "host:8443/jenkins"; "host" alone gives "host:8443".
     */
    public String getJenkinsUrl() {
        Context context = JenkinsApp.getInstance();
        String jenkinsUrl;
        int indexOfSubstring = baseUrl.indexOf("/");
        if (indexOfSubstring != -1)
            jenkinsUrl = baseUrl.substring(0, indexOfSubstring) + ":" + (this.customPort) + baseUrl.substring(indexOfSubstring, baseUrl.length());
        else
            jenkinsUrl = baseUrl + ":" + (this.customPort);
        jenkinsUrl = (this.http_https == HTTPS) ? context.getString(R.string.https) + jenkinsUrl
                : context.getString(R.string.http) + jenkinsUrl;
        return jenkinsUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof Account) {
            if (((Account) o).getHttp_https() != this.getHttp_https()) {
                return false;
            }
            // Each nullable string field uses the same four branches: both null counts as equal,
            // exactly one null as unequal, otherwise the lowercased values must match.
            if ((((Account) o).getBaseUrl() == null) && (this.getBaseUrl() == null))
                ; // both baseUrl's are null, this is okay
            else if ((((Account) o).getBaseUrl() == null) && (this.getBaseUrl() != null))
                return false;
            else if ((((Account) o).getBaseUrl() != null) && (this.getBaseUrl() == null))
                return false;
            else if (!((Account) o).getBaseUrl().toLowerCase().equals(this.baseUrl != null ? this.baseUrl.toLowerCase() : null))
                return false;
            if (((Account) o).getCustomPort() != this.getCustomPort()) {
                return false;
            }
            if ((((Account) o).getUsername() == null) && (this.username == null))
                ; // both username's are null, this is okay
            else if ((((Account) o).getUsername() == null) && (this.username != null))
                return false;
            else if ((((Account) o).getUsername() != null) && (this.username == null))
                return false;
            else if (!((Account) o).getUsername().toLowerCase().equals(this.username != null ? this.username.toLowerCase() : null))
                return false;
            if ((((Account) o).getPassword() == null) && (this.password == null))
                ; // both passwords are null, this is okay
            else if ((((Account) o).getPassword() == null) && (this.password != null))
                return false;
            else if ((((Account) o).getPassword() != null) && (this.password == null))
                return false;
            else if (!((Account) o).getPassword().toLowerCase().equals(this.password != null ? this.password.toLowerCase() : null))
                return false;
            // Reached only when scheme, base URL, port, username and password all matched.
            return true;
        }
        return false;
    }

}
