package com.lanneren.jenkins.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One build (the "build_number" extra) of the job in {@link JobHolder}: pages for its overview,
 * console output, test results and promotions. Once the pages are in place the build is loaded
 * and posted to them as a BuildEvent.
 */
public class BuildDetailsActivity extends BaseActivity {

    int buildNumber;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_details);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        buildNumber = getIntent().getIntExtra("build_number", 0);
        setTitle("#" + buildNumber);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // All four pages are created at once, so all have registered before the build is posted.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new BuildPagerAdapter(this));
    }

    /**
     * Called after each update of the pages; the first call loads the build.
     */
    final void onPagesReady() {
        if (subscription == null) {
            subscription = JenkinsService.forDefaultAccount().getApi()
                    .getSpecialBuildResponseObservable(JobHolder.getJobPath(), buildNumber)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BuildLoadSubscriber(this));
        }
    }

    /**
     * @return the job's URL, e.g. http://localhost:8080/jenkins/job/free
     */
    final String jobUrl() {
        return serverSettings.getServerUrl() + "/" + JobHolder.getJobPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
