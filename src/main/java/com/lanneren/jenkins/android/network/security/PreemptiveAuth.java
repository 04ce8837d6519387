/*
 * Request interceptor that sets up authentication before the server asks for it. On each request
 * whose target auth state has no scheme yet, it takes a scheme stored in the context under
 * "preemptive-auth", looks up credentials for the target host and port, and puts both into the
 * auth state, so HttpClient can send credentials on the first request. With no stored scheme, or a
 * scheme already set, it leaves the request untouched.
 */
package com.lanneren.jenkins.android.network.security;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class PreemptiveAuth implements HttpRequestInterceptor {

    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {

        final AuthState authState = (AuthState) context
                .getAttribute(ClientContext.TARGET_AUTH_STATE);

        // If no auth scheme available yet, try to initialize it preemptively
        if (authState.getAuthScheme() == null) {
            final AuthScheme authScheme = (AuthScheme) context
                    .getAttribute("preemptive-auth");
            final CredentialsProvider credsProvider = (CredentialsProvider) context
                    .getAttribute(ClientContext.CREDS_PROVIDER);
            final HttpHost targetHost = (HttpHost) context
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            if (authScheme != null) {
                // Credentials are looked up by host name and port only, so the provider must hold
                // them under that scope.
                final Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost
                        .getHostName(), targetHost.getPort()));
                if (creds == null) {
                    // Missing credentials abort the request instead of letting it go out without
                    // authentication.
                    throw new HttpException(
                            "No credentials for preemptive authentication");
                }
                authState.setAuthScheme(authScheme);
                authState.setCredentials(creds);
            }
        }

    }

}
