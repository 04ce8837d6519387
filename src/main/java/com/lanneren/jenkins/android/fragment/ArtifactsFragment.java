package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.model.ArtifactNode;
import com.lanneren.jenkins.android.presenter.ArtifactsFragmentPresenter;
import com.lanneren.jenkins.app.R;

/**
 * The artifacts page of a job's details: the artifacts of its last successful build, grouped by
 * folder and filtered by extension. A click on an artifact offers to download and open it.
 */
public class ArtifactsFragment extends Fragment {

    /**
     * Shown until the presenter has the build's artifacts.
     */
    public View loadingView;

    private LinearLayout artifactList;
    private LayoutInflater inflater;
    private ArtifactsFragmentPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu is never inflated, so the filter action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for addFolder and addArtifact, which inflate rows after onCreateView has returned.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_artifacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.progress);
        artifactList = (LinearLayout) view.findViewById(R.id.ll_artifacts);
        // Created once the views exist, since the presenter may start loading right away.
        presenter = new ArtifactsFragmentPresenter(this);
    }

    @Override
    public void onDestroyView() {
        // Events and pending requests are stopped before the views go, so neither reaches the
        // destroyed list.
        presenter.unregister();
        presenter.cancelRequests();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.artifacts_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            presenter.showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void clearArtifacts() {
        artifactList.removeAllViews();
    }

    /**
     * Adds a header for a folder, given as its path with a trailing slash ("" for the top level).
     */
    public void addFolder(String folderName) {
        // Inflated with the list as parent for its layout params but not attached; addView
        // attaches it.
        TextView header = (TextView) inflater.inflate(R.layout.artifact_folder_row, artifactList, false);
        // The top level "" shows as "/", the folder "out/" as "/out/".
        header.setText("/" + folderName);
        artifactList.addView(header);
    }

    public void addArtifact(final ArtifactNode artifact) {
        TextView row = (TextView) inflater.inflate(R.layout.artifact_row, artifactList, false);
        row.setText(artifact.getFilename());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row captures its own artifact, so a click acts on that row's file.
                presenter.showArtifactActions(artifact);
            }
        });
        artifactList.addView(row);
    }

    /**
     * Lays out the rows added since the last clear.
     */
    public void refreshArtifactList() {
        artifactList.requestLayout();
    }
}
