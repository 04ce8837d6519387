/*
 * Keeps its own list of JobDetailsResponse.Build rows, which showBuilds rebuilds from the
 * presenter's BuildResponse list, and shows it through a BuildListAdapter. The presenter lives
 * from onCreate to onDestroy, outliving any view, so showBuilds must cope with there being no list
 * view yet. A row click starts BuildDetailsActivity with that row's build number as the
 * build_number extra.
 */
package com.lanneren.jenkins.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanneren.jenkins.android.activity.BuildDetailsActivity;
import com.lanneren.jenkins.android.adapter.BuildListAdapter;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.presenter.BuildListFragmentPresenter;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;

/**
 * The builds page of a job's details: every build of the job with its result; a click opens the
 * build. Its presenter loads the builds.
 */
public class BuildListFragment extends Fragment {

    private BuildListFragmentPresenter presenter;
    private ListView listView;
    /**
     * Final, and refilled in place by showBuilds; the click handler reads it by position, so its
     * order must match the rows the adapter shows.
     */
    private final ArrayList<JobDetailsResponse.Build> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so it survives view recreation until onDestroy.
        presenter = new BuildListFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build_list, container, false);
        listView = (ListView) view.findViewById(R.id.lv_builds);
        listView.setAdapter(new BuildListAdapter(getActivity(), items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BuildDetailsActivity.class);
                // The position indexes items, the same list the adapter was given.
                intent.putExtra("build_number", items.get(position).getNumber());
                startActivity(intent);
            }
        });
        // Fills the new list with the builds the presenter already holds, so a recreated view is
        // not empty.
        showBuilds();
        return view;
    }

    /**
     * Shows the builds the presenter holds, each labelled with its full display name.
     */
    public void showBuilds() {
        items.clear();
        for (BuildResponse response : presenter.getBuilds()) {
            JobDetailsResponse.Build build = new JobDetailsResponse.Build();
            build.setNumber(response.getNumber());
            // The row's description is the full display name rather than the build's own
            // description.
            build.setDescription(response.getFullDisplayName());
            build.setColor(response.getResult());
            items.add(build);
        }
        // Null until onCreateView has run; the items are still refreshed, and onCreateView shows
        // them when it calls showBuilds.
        if (listView != null) {
            ((BuildListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled and the presenter unregistered only here, matching its creation
        // in onCreate.
        presenter.cancelRequests();
        presenter.unregister();
    }
}
