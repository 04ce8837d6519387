package com.lanneren.jenkins.android.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.BaseJob;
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
        row.setOnClickListener(clickListener);
        return new JobViewHolder(row);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        BaseJob job = jobs.get(position);
        holder.itemView.setTag(job);
        holder.name.setText(job.getName());
        holder.icon.setImageResource(job.getIsFolder() ? R.drawable.ic_folder : getBall(job.getColor()));
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Maps a Jenkins job color (running ones end in "_anime") to its ball: blue (green with the
     * green balls preference), red, yellow, else the grey ball (notbuilt, disabled, aborted).
     */
    int getBall(String color) {
        if (color == null) {
            return R.drawable.ic_disabled;
        } else if (color.startsWith("blue")) {
            boolean greenBalls = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(context.getString(R.string.pref_green_balls), false);
            return greenBalls ? R.drawable.ic_green : R.drawable.ic_blue;
        } else if (color.startsWith("red")) {
            return R.drawable.ic_red;
        } else if (color.startsWith("yellow")) {
            return R.drawable.ic_yellow;
        }
        return R.drawable.ic_disabled;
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
