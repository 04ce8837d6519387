/*
 * Lists the build nodes of the default account, with swipe-to-refresh. loadNodes turns on the
 * refresh spinner and requests the nodes observable on a new thread. Results are delivered to a
 * NodeSubscriber on the main thread. A swipe reloads only when the device is online; otherwise it
 * shows a connection dialog and turns the spinner off.
 */
package com.lanneren.jenkins.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.NodeResponse;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.app.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NodeListActivity extends SlidingActivity implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Layout that holds the view for swiping to refresh
	 */
	SwipeRefreshLayout mRefreshLayout;
	/**
	 * Scrollable list view of nodes
	 */
	ListView mListView;
	/**
	 * Node array of {@link com.lanneren.jenkins.android.network.response.NodeResponse.Computer}
	 */
	NodeResponse.Computer[] mNodes;
	/**
	 * Progress bar of the list
	 */
	ProgressBar mProgress;
	/**
	 * Empty view for the list
	 */
	TextView emptyTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorSchemeResources(R.color.blue_bright, R.color.green_light, R.color.orange_light,
			R.color.red_light);
		mListView = (ListView) findViewById(R.id.lv_list);
		emptyTextView = (TextView) findViewById(R.id.tv_empty);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		// The empty view shows the fetching text for as long as the list has no items.
		emptyTextView.setText(getString(R.string.fetching_node_data));
		mListView.setEmptyView(emptyTextView);
		mListView.setOnScrollListener(new NodeScrollListener(this));
		loadNodes();
	}

	/**
	 * Loads the nodes from the Jenkins service
	 */
	private void loadNodes()
	{
		mRefreshLayout.setRefreshing(true);
		// The request runs on a new thread, and observeOn moves the results to the main thread so
		// the subscriber can touch views.
		JenkinsService.forDefaultAccount().getApi().getNodesObservable()
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new NodeSubscriber(this));
	}

	@Override
	public void onRefresh()
	{
		if (NetworkUtils.isOnline(this))
		{
			loadNodes();
		}
		else
		{
			NetworkUtils.showConnectionDialog(this);
			// No request is started in this branch, so the spinner that the swipe turned on must
			// be stopped here.
			mRefreshLayout.setRefreshing(false);
		}
	}
}
