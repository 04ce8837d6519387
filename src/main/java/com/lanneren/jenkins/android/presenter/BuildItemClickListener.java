/*
 * Opens the details screen for the build whose row was clicked on the job overview. The build
 * number is read from the adapter item at the clicked position and passed under the "build_number"
 * extra.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanneren.jenkins.android.activity.BuildDetailsActivity;
import com.lanneren.jenkins.android.adapter.BuildListAdapter;

/**
 * Opens the build details of a special build clicked on the job overview.
 */
class BuildItemClickListener implements AdapterView.OnItemClickListener {

    final JobOverviewFragmentPresenter presenter;
    final BuildListAdapter adapter;

    BuildItemClickListener(JobOverviewFragmentPresenter presenter, BuildListAdapter adapter) {
        this.presenter = presenter;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The fragment's activity is the context, but the fragment starts the activity itself.
        Intent intent = new Intent(presenter.fragment.getActivity(), BuildDetailsActivity.class);
        intent.putExtra("build_number", adapter.getItem(position).getNumber());
        presenter.fragment.startActivity(intent);
    }
}
