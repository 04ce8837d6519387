package com.lanneren.jenkins.android.session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanneren.jenkins.android.event.LoginEvent;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;

import java.net.UnknownHostException;

import retrofit.RetrofitError;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Logs in to a Jenkins server: requests the server's root job list as the given account and posts
 * a {@link LoginEvent} with the outcome. A failure is also shown on the login screen's error line.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * This holds only the latest login; a new login replaces it, so cancel() stops only that one.
     */
    private static Subscription subscription;

    /**
     * Starts the login request on a new thread; the outcome arrives on the main thread.
     *
     * @param account  the account to log in with (its password encrypted)
     * @param activity the login screen, whose error line shows a failure
     * @param dialog   the progress dialog shown meanwhile, dismissed on a failure
     */
    public static void login(Account account, final Activity activity, final ProgressDialog dialog) {
        // The request runs on a new thread, and its results come back on the main thread, where
        // the error handler touches views.
        subscription = JenkinsService.forAccount(account).getApi().doLogin("")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JobListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Login failed", e);
                        // Only a failure dismisses the dialog here. On success it stays open.
                        dialog.dismiss();
                        // The activity's layout must contain R.id.error_holder, which is looked up
                        // on every failure.
                        TextView errorHolder = (TextView) activity.findViewById(R.id.error_holder);
                        errorHolder.setText(getErrorMessage(activity, e));
                        errorHolder.setVisibility(View.VISIBLE);
                        // The event is posted after the error line has been filled.
                        EventBus.getDefault().post(new LoginEvent(false));
                    }

                    @Override
                    public void onNext(JobListResponse response) {
                        // Each value posts a success event; the response content is not used.
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                });
    }

    /**
     * Stops a running login, e.g. when the user cancels its progress dialog; no event is posted.
     */
    public static void cancel() {
        // The subscription is null until the first login.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Tells wrong credentials, an unknown host and other server answers apart.
     */
    private static String getErrorMessage(Activity activity, Throwable e) {
        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;
            // HTTP kind means the server answered, so there is a status to read.
            if (error.getKind() == RetrofitError.Kind.HTTP) {
                int status = error.getResponse().getStatus();
                // Both 401 and 403 are reported as wrong credentials.
                if (status == 401 || status == 403) {
                    return activity.getString(R.string.error_wrong_credentials);
                }
                // Any other status goes into the message; a 500 gives the server error text with
                // 500.
                return activity.getString(R.string.error_server, status);
            }
            // A host that could not be resolved gets its own message.
            if (error.getCause() instanceof UnknownHostException) {
                return activity.getString(R.string.error_unknown_host);
            }
        }
        // Everything else, including non-Retrofit errors, gets the connection error.
        return activity.getString(R.string.error_connection);
    }
}
