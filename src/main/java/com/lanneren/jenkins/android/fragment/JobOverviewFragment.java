/*
 * Shows the job details kept in the static JobDetailsHolder.jobDetails through a
 * JobOverviewFragmentPresenter. The presenter is created and registered in onCreate and
 * unregistered in onDestroy, so it spans every view the fragment makes. onCreateView looks the
 * views up into public fields, and onViewCreated then has the presenter show the current details,
 * so the page is filled each time its view is rebuilt.
 */
package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneren.jenkins.android.presenter.JobDetailsHolder;
import com.lanneren.jenkins.android.presenter.JobOverviewFragmentPresenter;
import com.lanneren.jenkins.app.R;

/**
 * The overview page of a job's details: name, description, health and the special builds (last
 * build, last stable build, ...). Its presenter fills the views.
 */
public class JobOverviewFragment extends Fragment {

    public TextView nameView;
    public TextView descriptionView;
    public ImageView healthImage;
    public TextView healthDescriptionView;
    public TextView secondHealthDescriptionView;
    public ListView buildListView;

    private JobOverviewFragmentPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new JobOverviewFragmentPresenter(this);
        // Registration covers the fragment's whole life, not just its view's.
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_overview, container, false);
        nameView = (TextView) view.findViewById(R.id.tv_job_name);
        descriptionView = (TextView) view.findViewById(R.id.tv_job_description);
        healthImage = (ImageView) view.findViewById(R.id.iv_health);
        healthDescriptionView = (TextView) view.findViewById(R.id.tv_health_description);
        secondHealthDescriptionView = (TextView) view.findViewById(R.id.tv_second_health_description);
        buildListView = (ListView) view.findViewById(R.id.lv_builds);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the shared holder, which may already hold details loaded before this page existed;
        // every view field is set by now.
        presenter.showJobDetails(JobDetailsHolder.jobDetails);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only when the fragment itself is destroyed, matching the registration in
        // onCreate.
        presenter.unregister();
    }
}
