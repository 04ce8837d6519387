/*
 * Downloads a URL into the public Downloads directory on a background AsyncTask and reports
 * progress and the outcome through two callbacks. startDownload creates a DownloadTask bound to
 * this loader and runs it with the URL and file name. The task writes loader.file, which
 * cancelDownload deletes after cancelling the task. The task builds an Apache HttpClient whose
 * HTTPS factory and credentials come from the current account, then streams the body to the file
 * while publishing percentages. It ends with null on success or text describing the error, which
 * the UI-thread hooks pass to the callbacks.
 */
package com.lanneren.jenkins.android.network.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.security.CustomSSLSocketFactory;
import com.lanneren.jenkins.android.retrofit.TrustAllCertsManager;
import com.lanneren.jenkins.android.network.security.PreemptiveAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ManualDownloadLoader extends DownloadLoader {
    ManualDownloadReadyCallback manualDownloadReadyCallback;
    DownloadStatusUpdateCallback downloadStatusUpdateCallback;
    /**
     * Target of the current download, set by DownloadTask on its worker thread and read by
     * cancelDownload to remove a partial file; null until a task has started.
     */
    File file;
    private DownloadTask downloadTask;
    private SharedPreferences prefs = JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);

    public ManualDownloadLoader(ManualDownloadReadyCallback manualDownloadReadyCallback, DownloadStatusUpdateCallback downloadStatusUpdateCallback) {
        this.manualDownloadReadyCallback = manualDownloadReadyCallback;
        this.downloadStatusUpdateCallback = downloadStatusUpdateCallback;
    }

    /**
     * Each call replaces downloadTask, so cancelDownload only reaches the latest task; url and
     * fileName arrive as strings[0] and strings[1] in doInBackground.
     */
    public void startDownload(String url, String fileName) {
        downloadTask = new DownloadTask(this);
        // The thread-pool executor lets this download run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, fileName);
    }

    @Override
    public void cancelDownload() {
        // cancel(true) interrupts the worker and marks the task cancelled, which the read loop
        // checks between chunks; a cancelled AsyncTask gets onCancelled instead of onPostExecute,
        // so the ready callback does not fire.
        downloadTask.cancel(true);
        deleteIncompleteDownload();
    }

    /**
     * Does nothing before a task has set file or when no file was created yet.
     */
    private void deleteIncompleteDownload() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static class DownloadTask extends AsyncTask<String, Integer, String> {
        final ManualDownloadLoader loader;

        public DownloadTask(ManualDownloadLoader loader) {
            this.loader = loader;
        }

        @Override
        protected String doInBackground(String... strings) {
            // get download path
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadsDir.mkdirs();
            OutputStream output = null;
            // The path is set before any network work, so a cancel during connection still points
            // at the right file.
            loader.file = new File(downloadsDir, strings[1]);
            DefaultHttpClient httpClient = null;
            InputStream is = null;

            try {
                Account preferredAccount = AccountStore.getCurrentAccount();

                //adding scheme
                HttpClient client = new DefaultHttpClient();
                SSLSocketFactory sslf;
                // The account's trust-all setting selects the HTTPS socket factory; otherwise the
                // library default factory is used.
                if (preferredAccount != null && preferredAccount.isTrustAllCerts()) {
                    // TLS context with the custom trust manager
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new TrustAllCertsManager()}, new SecureRandom());
                    sslf = new CustomSSLSocketFactory(sslContext);
                    sslf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                } else {
                    sslf = SSLSocketFactory.getSocketFactory();
                }
                // Both schemes are registered on the first client's connection manager, and a
                // second client is built from that manager and its parameters, so requests use
                // these factories on ports 80 and 443.
                ClientConnectionManager ccm = client.getConnectionManager();
                SchemeRegistry sr = ccm.getSchemeRegistry();
                sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                sr.register(new Scheme("https", sslf, 443));
                HttpParams params = client.getParams();
                httpClient = new DefaultHttpClient(ccm, params);

                HttpContext httpcontext = new BasicHttpContext();
                String authUsername = preferredAccount.getUsername();
                String authPwd = preferredAccount.getPassword();
                // Credentials are attached only when both username and password are non-empty; the
                // stored password is decrypted with a key built from the account's base URL and
                // username.
                if (authUsername != null && !authUsername.equals("") && authPwd != null && !authPwd.equals("")) {
                    authPwd = PasswordCipher.decrypt(authPwd, PasswordCipher.createKey(preferredAccount.getBaseUrl(), preferredAccount.getUsername()));
                    httpClient.getCredentialsProvider().setCredentials(
                            new AuthScope(AuthScope.ANY_HOST,
                                    AuthScope.ANY_PORT),
                            new UsernamePasswordCredentials(authUsername, authPwd));
                    // Stores a BasicScheme under preemptive-auth in the request context, and the
                    // PreemptiveAuth interceptor is inserted at position 0 so it runs before other
                    // request interceptors.
                    httpcontext.setAttribute("preemptive-auth", new BasicScheme());
                    httpClient.addRequestInterceptor(new PreemptiveAuth(), 0);
                }

                String url = strings[0];
                HttpGet httpGet = new HttpGet(url);
                System.out.println("executing request" + httpGet.getRequestLine());

                //shows server response
                HttpResponse response = httpClient.execute(httpGet, httpcontext);
                HttpEntity entity = response.getEntity();
                System.out.println("----------------------------------------");
                System.out.println(response.getStatusLine());
                // An error page is not the artifact: its status line is the error shown.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    // For example a 404 makes the status line text the result, and no file is
                    // opened.
                    return response.getStatusLine().toString();
                }
                if (entity != null) {
                    // HttpCore reports a negative length when the size is unknown, which the
                    // progress check below relies on.
                    long length = entity.getContentLength();
                    System.out.println("Response content length: " + length);
                    is = entity.getContent();
                    output = new FileOutputStream(loader.file);

                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        // Returns before the chunk is written; the finally block still closes
                        // streams and shuts down connections, and cancelDownload removes the
                        // partial file.
                        if (isCancelled()) {
                            is.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (length > 0) { // only if total length is known
                            // Example: a 1,000,000-byte body after 250,000 bytes gives 250000 *
                            // 100 / 1000000 = 25; multiplying first, in long, keeps the percentage
                            // from truncating to 0.
                            publishProgress((int) (total * 100 / length));

                        }
                        output.write(buffer, 0, count);
                    }
                }
            } catch (Exception e) {
                // Any failure, from TLS setup, decryption, the request or I/O, becomes its
                // toString text as the result instead of propagating.
                return e.toString();
            } finally {
                // The finally block also runs on the early returns for error status and
                // cancellation, so connections and streams are released on every path.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
                try {
                    if (output != null)
                        output.close();
                    if (is != null)
                        is.close();
                } catch (IOException ignored) {
                }
            }
            // Null also covers a response without an entity, in which case no file is written.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            loader.downloadStatusUpdateCallback.onStatusUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a null result means the body was written, anything else is
            // error text.
            loader.manualDownloadReadyCallback.onDownloadReady(result);
        }
    }

    public interface ManualDownloadReadyCallback {
        void onDownloadReady(String result);
    }

    public interface DownloadStatusUpdateCallback {
        void onStatusUpdate(Integer[] progress);
    }

    public interface NoActiveAccount {
        void onNoActiveAccount();
    }
}
