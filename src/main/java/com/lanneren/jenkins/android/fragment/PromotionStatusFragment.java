/*
 * Shows a job's promotion status in an expandable list. The first data comes from a JSON string in
 * the arguments, parsed with Gson. After the view exists, the fragment posts a
 * PromotionStatusRequestEvent, and each PromotionStatusEvent replaces the adapter's data. The
 * fragment stays on the EventBus from onCreate to onDestroy, and onEvent needs the adapter that
 * onViewCreated creates.
 */
package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.adapter.PromotionStatusAdapter;
import com.lanneren.jenkins.android.event.PromotionStatusEvent;
import com.lanneren.jenkins.android.event.PromotionStatusRequestEvent;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PromotionStatusFragment extends Fragment {
    private LayoutInflater inflater;
    private PromotionStatusAdapter adapter;
    private PromotionStatusResponse promotionStatus;
    private EventBus eventBus;

    public PromotionStatusFragment() {
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Arguments must be set; a missing key leaves promotionStatus null, and the adapter is
        // built with null.
        String promotionData = getArguments().getString("key_promo_data");
        if (promotionData != null) {
            Gson gson = new Gson();
            promotionStatus = gson.fromJson(promotionData, PromotionStatusResponse.class);
        }
        return inflater.inflate(R.layout.fragment_promotion_status, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.elv_promotions);
        // The inflater kept in onCreateView is passed on for building the rows.
        adapter = new PromotionStatusAdapter(promotionStatus, inflater, getContext());
        list.setAdapter(adapter);
        // Passing null removes the default expand and collapse indicator.
        list.setGroupIndicator(null);
        adapter.notifyDataSetChanged();
        // The request is posted only after the adapter exists, so a reply can be shown when it
        // arrives.
        eventBus.post(new PromotionStatusRequestEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(PromotionStatusEvent promotionStatusEvent) {
        // The new status replaces the one the adapter shows.
        promotionStatus = promotionStatusEvent.getPromotionStatus();
        adapter.setPromotionStatus(promotionStatus);
        adapter.notifyDataSetChanged();
    }

}
