/*
 * Binds a list of jobs and folders to recycler rows. Every created row gets the shared click
 * listener, and each bind stores the row's current job as its tag, so the listener can tell which
 * job was tapped even after the row is recycled for another position.
 */
package com.lanneren.jenkins.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.widget.JobListViewFactory;
import com.lanneren.jenkins.app.R;

import java.util.List;

/**
 * Rows of the job list: a job's name with its status ball, or a folder's name with a folder icon.
 * Each row carries its job as tag for the click listener.
 */
public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {

    private final List<BaseJob> jobs;
    private final Context context;
    private final View.OnClickListener clickListener;

    public JobListAdapter(List<BaseJob> jobs, Context context, View.OnClickListener clickListener) {
        this.jobs = jobs;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.job_list_row, parent, false);
        // The listener is attached once per created row; the job it acts on comes from the tag set
        // in onBindViewHolder.
        row.setOnClickListener(clickListener);
        return new JobViewHolder(row);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        BaseJob job = jobs.get(position);
        // Set on every bind because a recycled holder may have shown another job.
        holder.itemView.setTag(job);
        holder.name.setText(job.getName());
        // Folders always get the folder icon; other jobs get the ball drawable that
        // JobListViewFactory picks for their color.
        holder.icon.setImageResource(job.getIsFolder() ? R.drawable.ic_folder : JobListViewFactory.getBallForColor(context, job.getColor()));
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Holds the views of one row.
     */
    public static class JobViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        JobViewHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.iv_job_ball);
            name = (TextView) row.findViewById(R.id.tv_job_name);
        }
    }
}
