/*
 * Inflates the page in onCreateView, gives the expandable list its empty text, and hands the list
 * and the inflater to a new BuildPromotionsFragmentPresenter, which is unregistered in
 * onDestroyView.
 */
package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lanneren.jenkins.android.presenter.BuildPromotionsFragmentPresenter;
import com.lanneren.jenkins.app.R;

/**
 * Page of the build screen with the promotion processes that promoted the build.
 */
public class BuildPromotionsFragment extends Fragment {

    private BuildPromotionsFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build_promotions, container, false);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.elv_build_promotions);
        // The empty text takes the list's place while the list has no items.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        presenter = new BuildPromotionsFragmentPresenter(this, listView);
        // Set after construction, so the presenter's constructor sees no inflater yet.
        presenter.layoutInflater = inflater;
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.unregister();
        super.onDestroyView();
    }
}
