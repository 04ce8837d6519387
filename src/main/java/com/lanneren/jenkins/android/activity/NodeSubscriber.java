/*
 * Fills the owner's node list from the response, with each node's name and online or offline
 * state, and opens a node's details when its row is clicked.
 */
package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.network.response.NodeResponse;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Fills the node list with the server's nodes (name and online state) and opens a node's details
 * on a row click; a failed request is shown in the empty view.
 */
class NodeSubscriber extends Subscriber<NodeResponse> implements AdapterView.OnItemClickListener {
    private static final String TAG = "NodeSubscriber";
    private static final String NAME = "name";
    private static final String STATUS = "status";

    private final NodeListActivity owner;

    NodeSubscriber(NodeListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(NodeResponse response) {
        // The nodes array is kept on the owner so that a clicked row's position can later index
        // the same array.
        owner.mNodes = response.getComputer();
        // Rows are built in the array's order, so row position i always describes mNodes[i].
        List<Map<String, String>> rows = new ArrayList<>();
        for (NodeResponse.Computer computer : owner.mNodes) {
            Map<String, String> row = new HashMap<>();
            row.put(NAME, computer.getDisplayName());
            row.put(STATUS, owner.getString(computer.isOffline() ? R.string.offline : R.string.online));
            rows.add(row);
        }
        // The two-line list layout shows NAME in text1 and STATUS in text2.
        owner.mListView.setAdapter(new SimpleAdapter(owner, rows, android.R.layout.simple_list_item_2,
                new String[]{NAME, STATUS}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The click listener is set after the rows exist, so a click always refers to the nodes
        // just shown.
        owner.mListView.setOnItemClickListener(this);
    }

    @Override
    public void onCompleted() {
        // Completion and error both stop the pull-to-refresh spinner and hide the progress view,
        // so neither outcome leaves a loading indicator showing.
        owner.mRefreshLayout.setRefreshing(false);
        owner.mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Loading the nodes failed", e);
        owner.mRefreshLayout.setRefreshing(false);
        owner.mProgress.setVisibility(View.GONE);
        // On failure the list keeps whatever it last showed, and the empty view shows the fetch
        // error.
        owner.emptyTextView.setText(owner.getString(R.string.could_not_fetch_data));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner, NodeDetailsActivity.class);
        // The clicked node goes to the details screen as a Gson JSON string in the COMPUTER_EXTRA
        // extra.
        intent.putExtra("COMPUTER_EXTRA", new Gson().toJson(owner.mNodes[position]));
        owner.startActivity(intent);
    }
}
