/*
 * Shows a build's promotion references in an expandable list with every group expanded, and
 * rebuilds the adapter on each BuildEvent from the default EventBus. layoutInflater is public and
 * is passed to each new PromotionsAdapter, so it should be set before the first event.
 */
package com.lanneren.jenkins.android.presenter;

import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.lanneren.jenkins.android.adapter.PromotionsAdapter;
import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.fragment.BuildPromotionsFragment;
import com.lanneren.jenkins.android.network.response.PromotionReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class BuildPromotionsFragmentPresenter {

    private EventBus eventBus = EventBus.getDefault();
    private BuildPromotionsFragment fragment;
    private PromotionsAdapter adapter;

    private ExpandableListView listView;

    public LayoutInflater layoutInflater;


    public BuildPromotionsFragmentPresenter(BuildPromotionsFragment fragment,
            ExpandableListView listView) {
        this.fragment = fragment;
        this.listView = listView;
        eventBus.register(this);
    }

    @Subscribe public void onEvent(BuildEvent event) {
        ArrayList<PromotionReference> promotions = event.getResponse().getPromotionReferences();

        // The first event builds the adapter and expands groups 0 through getGroupCount() - 1.
        if (adapter == null) {
            adapter = new PromotionsAdapter(promotions, layoutInflater, fragment.getContext());
            listView.setAdapter(adapter);
            listView.setGroupIndicator(null);
            for(int i = 0; i<adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        } else {
            // A later event's list replaces the shown one, so the adapter is built anew.
            adapter = null;
            // With the adapter cleared, the recursive call takes the first branch, so it recurses
            // only one level.
            onEvent(event);
        }
    }

    public void unregister() {
        eventBus.unregister(this);
    }

}
