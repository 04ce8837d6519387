/*
 * The fragment only holds views. onViewCreated looks up each view into a public field and then
 * creates the BuildOverviewFragmentPresenter with this fragment, so the presenter fills the page
 * through those fields. The presenter is tied to one view: it is unregistered in onDestroyView,
 * and a new one is made on the next onViewCreated.
 */
package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.jenkins.android.presenter.BuildOverviewFragmentPresenter;
import com.lanneren.jenkins.app.R;

/**
 * Page of the build screen with the build's result icon, title, date, duration, causes and
 * parameters, description and changes, filled by its presenter.
 */
public class BuildOverviewFragment extends Fragment {

    public ImageView statusImage;
    public TextView titleText;
    public TextView dateText;
    public TextView durationText;
    public TextView causesText;
    public TextView descriptionText;
    public View changesHeader;
    public ExpandableListView changesList;
    /**
     * Set in onCreateView; null before that.
     */
    public LayoutInflater inflater;

    private BuildOverviewFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved for later inflation of rows beyond the page's layout.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_build_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusImage = (ImageView) view.findViewById(R.id.iv_build_status);
        titleText = (TextView) view.findViewById(R.id.tv_build_title);
        dateText = (TextView) view.findViewById(R.id.tv_build_date);
        durationText = (TextView) view.findViewById(R.id.tv_build_duration);
        causesText = (TextView) view.findViewById(R.id.tv_build_causes);
        descriptionText = (TextView) view.findViewById(R.id.tv_build_description);
        changesHeader = view.findViewById(R.id.tv_changes_header);
        changesList = (ExpandableListView) view.findViewById(R.id.elv_changes);
        // Created only after every field above is set, so nothing the presenter reaches through
        // this fragment is still null.
        presenter = new BuildOverviewFragmentPresenter(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go away, so events no longer reach views that are being
        // destroyed.
        presenter.unregister();
        super.onDestroyView();
    }
}
