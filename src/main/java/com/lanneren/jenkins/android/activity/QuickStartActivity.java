/*
 * Handles a launch that names an account base URL, a job URL and a control code in its extras. It
 * makes the stored account with that base URL current and records the job's name and parent URL in
 * JobHolder. By control code it then either fetches the job through JenkinsService into a
 * QuickStartSubscriber, or opens JobDetailsActivity or JobListActivity and finishes. If no stored
 * account matches, or the code matches none of the three cases, nothing is started. The fetch's
 * subscription is cancelled in onDestroy.
 */
package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickStartActivity extends BaseActivity {

    private Subscription subscription;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Bundle bundle = launchIntent.getExtras();
            if (bundle != null) {
                String baseUrl = bundle.getString("acc_name_extra", null);
                String jobUrl = bundle.getString("job_url_extra", null);
                // With no control extra the code is 0, which matches no case below.
                int control = bundle.getInt("cont_activity_extra", 0);
                Account account = null;
                if (baseUrl != null) {
                    List<Account> accounts = AccountStore.getAccounts();
                    for (Account acc : accounts) {
                        if (acc.getBaseUrl().equals(baseUrl)) {
                            account = acc;
                            break;
                        }
                    }
                    if (account != null) {
                        // The account becomes the one in use, so the screens that follow and
                        // loadJob's default-account service talk to it.
                        AccountStore.setCurrentAccount(account);
                        if (jobUrl != null) {
                            String[] split = jobUrl.split("/");
                            Log.e("baseURl", account.getBaseUrl());
                            // Only the last occurrence of the segment, the job's own, is removed.
                            String jobPart = "/job/" + split[split.length - 1];
                            int jobStart = jobUrl.lastIndexOf(jobPart);
                            String parentUrl = jobUrl.substring(0, jobStart) + jobUrl.substring(jobStart + jobPart.length());
                            if (!parentUrl.equals(account.getBaseUrl())) {
                                JobHolder.setJobUrl(parentUrl);
                            }
                            JobHolder.setJobName(split[split.length - 1]);
                            Log.e("lastClickedJobName", JobHolder.jobName);
                        }
                        // Each of the three codes picks one action. Only this one stays on this
                        // activity and waits for the network result.
                        if (control == 123) {
                            loadJob(jobUrl);
                        } else if (control == 124) {
                            Intent intent = new Intent(this, JobDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("job_url_extra", jobUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        } else if (control == 125) {
                            Intent intent = new Intent(this, JobListActivity.class);
                            // The parent URL stored above is cleared before the job list opens.
                            JobHolder.jobUrl = "";
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }
                }
            }
        }
    }

    private void loadJob(String jobUrl) {
        // The request runs on a new thread and its result is delivered on the main thread. The
        // subscription is kept so onDestroy can stop delivery. jobUrl is passed on as is and may
        // be null if the extra was absent.
        subscription = JenkinsService.forDefaultAccount().getApi().getSmallJobObservable(jobUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QuickStartSubscriber(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

}
