/*
 * Shows one build node, passed as JSON in the "COMPUTER_EXTRA" extra: its name, online or offline
 * status in red or green, its executor count and its monitor data. The monitor data map is walked
 * recursively by showNodeMonitorData. Memory, swap and architecture fields are filled from keys at
 * any depth. Path and size fields are filled only inside nested maps whose key names the
 * temporary-space or disk-space monitor. The Up button goes back through onBackPressed.
 */
package com.lanneren.jenkins.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lanneren.jenkins.android.network.response.NodeResponse;
import com.lanneren.jenkins.app.R;

import java.util.Map;

public class NodeDetailsActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_node_details);
		if(getActionBar()!=null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView nodeName = (TextView) findViewById(R.id.tv_node_name);
		TextView nodeStatus = (TextView) findViewById(R.id.tv_status);
		TextView nodeExecutors = (TextView) findViewById(R.id.tv_number_of_executors);
		Bundle bundle = getIntent().getExtras();
		// With no extras, every field keeps the text it has in the layout.
		if (bundle != null)
		{
			String computerJson = bundle.getString("COMPUTER_EXTRA");
			Gson gson = new Gson();
			NodeResponse.Computer computer = gson.fromJson(computerJson, NodeResponse.Computer.class);
			LinkedTreeMap<String, Object> monitorData = computer.getMonitorData();
			nodeName.setText(computer.getDisplayName());
			nodeStatus.setText(computer.isOffline() ? getString(R.string.offline) : getString(R.string.online));
			nodeStatus.setTextColor(computer.isOffline() ? getResources().getColor(R.color.red) : getResources()
				.getColor(R.color.green));
			nodeExecutors.setText(computer.getNumExecutors() + "");
			// The top-level call passes a null monitor type, so only the memory, swap and
			// architecture keys can match at this level; each nested map is then visited with its
			// own key as the monitor type.
			showNodeMonitorData(null, monitorData);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the monitor data of a node on the listed fields
	 * when a monitor type is provided, the data that contains that specific key
	 * is shown on the listed fields that are designated for that monitor type
	 * @param monitorType key of the monitor the data belongs to, or null
	 * @param data monitor data, nested maps are shown recursively
	 */
	public void showNodeMonitorData(String monitorType, LinkedTreeMap<String, Object> data)
	{
		TextView ramAvailable = (TextView) findViewById(R.id.tv_ram_available);
		TextView ramTotal = (TextView) findViewById(R.id.tv_ram_total);
		TextView swapAvailable = (TextView) findViewById(R.id.tv_swap_available);
		TextView operatingSystems = (TextView) findViewById(R.id.tv_operating_systems);
		TextView tempPath = (TextView) findViewById(R.id.tv_temporary_space_path);
		TextView tempSize = (TextView) findViewById(R.id.tv_temporary_space_size);
		TextView diskPath = (TextView) findViewById(R.id.tv_disk_space_path);
		TextView diskSize = (TextView) findViewById(R.id.tv_disk_space_size);
		for (Map.Entry<String, Object> entry : data.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			// Only the available-memory and architecture keys are matched by substring; the swap
			// and total-memory keys must match exactly.
			if (key.contains("availablePhysicalMemory"))
			{
				// Bytes become megabytes by dividing by 1048576 (1024 × 1024), with two decimals;
				// for example, 2147483648 is shown as "2048.00". String.format uses the default
				// locale, so the decimal separator can be a comma.
				ramAvailable.setText(String.format("%.2f", Double.parseDouble(value.toString()) / 1048576.00) + " "
					+ getString(R.string.megabyte_short));
			}
			else if (key.equals("availableSwapSpace"))
			{
				swapAvailable.setText(String.format("%.2f", Double.parseDouble(value.toString()) / 1048576.00) + " "
					+ getString(R.string.megabyte_short));
			}
			else if (key.equals("totalPhysicalMemory"))
			{
				ramTotal.setText(String.format("%.2f", Double.parseDouble(value.toString()) / 1048576.00) + " "
					+ getString(R.string.megabyte_short));
			}
			else if (key.contains("ArchitectureMonitor"))
			{
				operatingSystems.setText(value.toString());
			}

			// monitorType is the key of the enclosing map, so path and size are read only from
			// entries that sit directly inside a map keyed by one of these monitors.
			if (monitorType != null)
			{

				if (monitorType.contains("TemporarySpaceMonitor"))
				{
					if (key.contains("path"))
						tempPath.setText(value.toString());
					else if (key.contains("size"))
						tempSize.setText(String.format("%.2f", Double.parseDouble(value.toString()) / 1048576.00)
							+ " " + getString(R.string.megabyte_short));
				}
				else if (monitorType.contains("DiskSpaceMonitor"))
				{
					if (key.contains("path"))
						diskPath.setText(value.toString());
					else if (key.contains("size"))
						diskSize.setText(String.format("%.2f", Double.parseDouble(value.toString()) / 1048576.00)
							+ " " + getString(R.string.megabyte_short));
				}

			}
			// Gson turns untyped JSON objects into LinkedTreeMap, so any nested object is walked
			// again with its key passed down.
			if (value instanceof LinkedTreeMap<?, ?>)
			{
				showNodeMonitorData(key, (LinkedTreeMap<String, Object>) value);
			}
		}
	}
}
