package com.lanneren.jenkins.android.retrofit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name, for accounts set to trust all certificates.
 */
public class AllHostsVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Every host name passes, whatever the session's certificate names.
        return true;
    }
}
