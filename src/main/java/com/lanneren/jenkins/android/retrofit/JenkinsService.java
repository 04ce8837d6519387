/*
 * Builds a Retrofit client for one Jenkins account and exposes the declared REST calls as RxJava
 * observables. Construction first resolves the account, falling back to the current one in
 * AccountStore. It then decrypts the stored password and builds the endpoint URL from host, custom
 * port and scheme. Next it picks an OkHttp client that uses either TrustAllCertsManager and
 * AllHostsVerifier or OkHttp's default SSL setup, and registers a Gson converter with a custom
 * BuildResponse deserializer. Callers get a service through the two factories and then make calls
 * through getApi(); every call path is relative to the endpoint.
 */
package com.lanneren.jenkins.android.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.response.BuildListResponse;
import com.lanneren.jenkins.android.network.response.BuildQueue;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.android.network.response.NodeResponse;
import com.lanneren.jenkins.android.network.response.PromotedBuildResponse;
import com.lanneren.jenkins.android.network.response.PromotionProcessDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.android.network.response.SmallJobDataResponse;
import com.lanneren.jenkins.android.network.response.TestResultResponse;
import com.lanneren.jenkins.android.network.response.UserListResponse;
import com.lanneren.jenkins.android.network.response.ViewListResponse;
import com.lanneren.jenkins.app.R;
import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * The service to do REST calls to certain Jenkins Instances.
 */
public class JenkinsService {

    /**
     * Set only in the constructor and never reassigned. It stays null when neither the given
     * account nor the current account exists, so getApi() can return null.
     */
    private JenkinsAPI api;

    /**
     * A null account is not rejected here; the constructor then falls back to AccountStore's
     * current account.
     */
    public static JenkinsService forAccount(Account account) {
        return new JenkinsService(account);
    }

    /**
     * Initiate JenkinsService to do System wide REST-Calls to Jenkins
     */
    public static JenkinsService forDefaultAccount() {
        // Passes the current account directly. If it is null, the constructor reads it again,
        // finds null again and leaves api unset.
        return new JenkinsService(AccountStore.getCurrentAccount());
    }

    /**
     * The private constructor. It initializes the service for the given account, falling back to the default
     * account ({@link AccountStore})
     */
    private JenkinsService(Account account) {
        // Fallback order is the given account, then the current one. With neither, the constructor
        // returns early and no client, converter or API proxy is built.
        if (account == null) {
            account = AccountStore.getCurrentAccount();
            if (account == null) {
                return;
            }
        }

        String username = account.getUsername();
        // The decryption key is created from this account's base URL together with its username.
        // The plain password that results is only handed on to BasicAuthInterceptor through the
        // client factories.
        String password = PasswordCipher.decrypt(account.getPassword(), PasswordCipher.createKey(account.getBaseUrl(), username));


        final RestAdapter.Builder builder = new RestAdapter.Builder();

        // The endpoint comes from buildEndpoint, which inserts the account's custom port and
        // prepends a scheme string read from the application context's resources.
        builder.setEndpoint(buildEndpoint(JenkinsApp.getInstance().getBaseContext(), account));

        // The account flag chooses between the client with TrustAllCertsManager and
        // AllHostsVerifier and the one with OkHttp's default SSL handling. Both share the same
        // timeouts and auth handling.
        if (account.isTrustAllCerts()) {
            builder.setClient(createTrustAllClient(username, password));
        } else {
            builder.setClient(createClient(username, password));
        }

        // Only BuildResponse gets the custom BuildDeserializer; every other response type is
        // mapped by Gson's default reflection.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BuildResponse.class, new BuildResponse.BuildDeserializer())
                .create();

        GsonConverter converter = new GsonConverter(gson);

        builder.setConverter(converter);

        RestAdapter adapter = builder.build();
        // Retrofit generates an implementation of JenkinsAPI whose methods send requests to the
        // endpoint using the client and converter set above.
        api = adapter.create(JenkinsAPI.class);
    }

    /**
     * Create a client that allows unsigned SSL certs
     *
     * @param username Username for Jenkins
     * @param password Plain text password for Jenkins
     */
    public static OkClient createTrustAllClient(String username, String password) {
        // The SSL context is initialised with a single TrustAllCertsManager as its only trust
        // manager and with no key managers.
        TrustManager[] trustAllCerts = {new TrustAllCertsManager()};

        try {
            // Any failure while getting or initialising the SSL context is caught below and
            // rethrown as an unchecked RuntimeException, so the constructor fails with it.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            OkHttpClient client = new OkHttpClient();
            // These are the same limits as in createClient: one minute to read, three minutes to
            // write, thirty seconds to connect.
            client.setReadTimeout(1, TimeUnit.MINUTES);
            client.setWriteTimeout(3, TimeUnit.MINUTES);
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setSslSocketFactory(socketFactory);

            // The auth interceptor is only added when both credentials are present; if either one
            // is null, requests go out without it. Inserting at index 0 places it ahead of any
            // other interceptors in the client's list.
            if (username != null && password != null) {
                client.interceptors().add(0, new BasicAuthInterceptor(username, password));
            }
            // AllHostsVerifier replaces OkHttp's default host name verification for this client.
            client.setHostnameVerifier(new AllHostsVerifier());

            return new OkClient(client);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Create a client that uses a default SSL certificate configuration
     *
     * @param username Username for Jenkins
     * @param password Plain text password for Jenkins
     */
    private OkClient createClient(String username, String password) {
        // Keeps OkHttp's default SSL socket factory and host name verifier; only the timeouts and
        // the optional auth interceptor are configured.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(1, TimeUnit.MINUTES);
        client.setWriteTimeout(3, TimeUnit.MINUTES);
        client.setConnectTimeout(30, TimeUnit.SECONDS);

        if (username != null && password != null) {
            client.interceptors().add(0, new BasicAuthInterceptor(username, password));
        }

        return new OkClient(client);
    }


    /**
     * Interface with all available Calls.
     */
    public interface JenkinsAPI {

        /**
         * Lists the server's nodes from the root computer endpoint; this call and the next two
         * take no path argument.
         */
        @GET("/computer/api/json")
        Observable<NodeResponse> getNodesObservable();

        @GET("/queue/api/json")
        Observable<BuildQueue> getAllBuildQueueObservable();

        /**
         * The tree parameter limits the JSON to each user's last change, project name and URL, and
         * basic user fields.
         */
        @GET("/asynchPeople/api/json?tree=users[lastChange,project[name,url],user[fullName,absoluteUrl,id,description]]")
        Observable<UserListResponse> getUserListObservable();

        /**
         * Placeholders in this interface use encode = false, so a value such as
         * job/folder/job/myJob keeps its slashes and addresses a nested folder instead of being
         * escaped into one segment. The tree query selects which fields Jenkins returns.
         */
        @GET("/{folderSuffix}/api/json")
        Observable<JobListResponse> getJobsObservable(@Path(encode = false, value = "folderSuffix") String folderSuffix, @Query("tree") String value);

        /**
         * Has the same URL shape as the job calls, but the body is parsed with the
         * BuildDeserializer registered in the constructor.
         */
        @GET("/{folderSuffix}/api/json")
        Observable<BuildResponse> getBuildObservable(@Path(encode = false, value = "folderSuffix") String folderSuffix);

        @GET("/{folderSuffix}/api/json")
        Observable<JobDetailsResponse> getSimpleJobDetailsObservable(@Path(encode = false, value = "folderSuffix") String folderSuffix);

        /**
         * Get job details of specified job
         *
         * @param folderSuffix e.g. job/myJob
         */
        @GET("/{folderSuffix}/api/json")
        Observable<JobDetailsResponse> getJobDetailsObservable(@Path(encode = false, value = "folderSuffix") String folderSuffix);

        /**
         * Load available views
         *
         * @param folderSuffix e.g. job/myJob
         * @param value        e.g. views[name]
         */
        @GET("/{folderSuffix}/api/json")
        Observable<ViewListResponse> getViewsObservable(@Path(encode = false, value = "folderSuffix") String folderSuffix, @Query("tree") String value);

        /**
         * Load all builds for a specified job
         *
         * @return An observable {@link BuildListResponse} Object with list of builds
         */
        @GET("/{jobUrl}/api/json?tree=allBuilds[number,fullDisplayName,building,result,timestamp]")
        Observable<BuildListResponse> getBuildListObservable(@Path(encode = false, value = "jobUrl") String jobUrl);

        /**
         * Starts a build of the job with the given parameters ("&name=value" each, sent as they
         * are).
         */
        @POST("/{jobUrl}/buildWithParameters?delay=0sec")
        Observable<String> getBuildStartedWithParamsObservable(
                @Path(encode = false, value = "jobUrl") String jobUrl,
                @Query(value = "", encodeValue = false) String params,
                @Body Object body);

        /**
         * Starts a build of the job.
         */
        @POST("/{jobUrl}/build")
        Observable<String> getBuildStartedObservable(
                @Path(encode = false, value = "jobUrl") String jobUrl,
                @Body Object body);

        /**
         * Cancels a queued build by its queue item id; the queue lives at the server's root.
         */
        @GET("/queue/cancelItem")
        Observable<String> getBuildCanceledObservable(
                @Query("id") String queueItemId);

        /**
         * Loads the build queue of the job.
         */
        @GET("/{jobUrl}/api/json//queue/api/json")
        Observable<BuildQueue> getBuildQueueObservable(
                @Path(encode = false, value = "jobUrl") String jobUrl);

        /**
         * Get the testreport result for a specified job and build
         *
         * @param jobUrl      e.g. job/myJob/
         * @param buildNumber e.g. lastStableBuild
         * @return The test results
         */
        @GET("/{jobUrl}/{buildNumber}/testReport/api/json?tree=suites[name,cases[className,name,status]],childReports[child[url],result[suites[name,cases[className,name,status]],failCount,passCount,skipCount]],failCount,skipCount,passCount,totalCount")
        Observable<TestResultResponse> getTestResults(@Path(encode = false, value = "jobUrl") String jobUrl, @Path(encode = false, value = "buildNumber") String buildNumber);

        /**
         * The build segment is a string here, so it can carry a number or any other path segment,
         * as in getTestResults.
         */
        @POST("/{jobUrl}/{buildNumber}/stop")
        Observable<String> getBuildStoppedObservable(@Path(encode = false, value = "jobUrl") String jobUrl, @Path(encode = false, value = "buildNumber") String number, @Body Object body);

        /**
         * Requests the job list of the given folder.
         */
        @GET("/{folderSuffix}/api/json")
        Observable<JobListResponse> doLogin(@Path(encode = false, value = "folderSuffix") String folderSuffix);

        /**
         * Unlike the stop and test report calls, the build number is an int here, so only numeric
         * builds can be addressed.
         */
        @GET("/{jobUrl}/{buildNumber}/api/json")
        Observable<BuildResponse> getSpecialBuildResponseObservable(@Path(encode = false, value = "jobUrl") String jobUrl, @Path(encode = false, value = "buildNumber") int number);

        /**
         * The tree query trims the response to the last build's number, URL and result, plus the
         * job's color and name.
         */
        @GET("/{jobUrl}/api/json?tree=lastBuild[number,url,result],color,name")
        Observable<SmallJobDataResponse> getSmallJobObservable(@Path(encode = false, value = "jobUrl") String jobUrl);


        /**
         * A HEAD request returns headers only, so the Void observable just completes or errors
         * depending on whether the artifact request succeeds.
         */
        @HEAD("/{jobUrl}/{buildNumber}/artifact/{fileName}")
        Observable<Void> getArtifactsHttpHead(
                @Path(encode = false, value = "jobUrl") String jobUrl,
                @Path(encode = false, value = "buildNumber") int buildNumber,
                @Path(encode = false, value = "fileName") String fileName);

        /**
         * The folderSuffix placeholder is bound to the jobUrl argument; the process name and build
         * number are inserted unescaped as further segments.
         */
        @GET("/{folderSuffix}/promotion/process/{name}/{buildNumber}/api/json/")
        Observable<PromotedBuildResponse> getFinalPromoData(@Path(encode = false, value = "folderSuffix") String jobUrl, @Path(encode = false, value = "name") String processName, @Path(encode = false, value = "buildNumber") String buildNumber);

        @GET("/{folderSuffix}/promotion/api/json/")
        Observable<PromotionStatusResponse> getPromotionStatusReport(@Path(encode = false, value = "folderSuffix") String jobUrl);

        @GET("/{folderSuffix}/promotion/process/{name}/api/json/")
        Observable<PromotionProcessDetailsResponse> getPromotionProcessStatusReport(@Path(encode = false, value = "folderSuffix") String jobUrl, @Path(encode = false, value = "name") String processName);
    }

    /**
     * Returns null when construction found no account, so chained getApi() calls need an account
     * to be available.
     */
    public JenkinsAPI getApi() {
        return api;
    }

    /**
     * Builds Jenkins Url
     */
    public static String buildEndpoint(Context context, Account account) {
        // Returned as null when no account is given.
        String endpoint = null;
        if (account != null) {
            String baseUrl = account.getBaseUrl();

            // The custom port is inserted before the first slash so any path after the host is
            // kept. For example, base URL host/jenkins with port 8080 becomes host:8080/jenkins; a
            // base URL without a slash, such as host, becomes host:8080.
            int index = baseUrl.indexOf("/");
            if (index != -1) {
                baseUrl = baseUrl.substring(0, index) + ":" + account.getCustomPort() + baseUrl.substring(index, baseUrl.length());
            } else {
                baseUrl = baseUrl + ":" + account.getCustomPort();
            }

            // Only the HTTPS constant selects the https resource string; any other flag value
            // falls back to http. The base URL must carry no scheme of its own, since one is
            // prepended here.
            String scheme = (account.getHttp_https() == Account.HTTPS ? context.getString(R.string.https) : context.getString(R.string.http));

            endpoint = scheme + baseUrl;
        }

        return endpoint;
    }
}
