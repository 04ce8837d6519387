package com.lanneren.jenkins.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.app.R;

import java.util.List;

/**
 * Rows of builds: the build's label (its description), its number and result, and a ball in the
 * colour of its result (the build's color holds the result, e.g. "SUCCESS").
 */
public class BuildListAdapter extends ArrayAdapter<JobDetailsResponse.Build> {

    private final LayoutInflater inflater;

    public BuildListAdapter(Context context, List<JobDetailsResponse.Build> builds) {
        super(context, R.layout.build_row, builds);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; every view in the row is set again below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.build_row, parent, false);
        JobDetailsResponse.Build build = getItem(position);
        // Example: build 12 with SUCCESS shows "#12 SUCCESS" and a blue ball. A null result shows
        // just "#12" and a grey ball.
        String result = build.getColor();

        ((TextView) row.findViewById(R.id.tv_build_title)).setText(build.getDescription());
        ((TextView) row.findViewById(R.id.tv_build_info)).setText("#" + build.getNumber() + (result != null ? " " + result : ""));
        ((ImageView) row.findViewById(R.id.iv_result)).setImageResource(resultBall(result));
        return row;
    }

    /**
     * Blue for SUCCESS, red for FAILURE, yellow for UNSTABLE, grey for ABORTED, NOT_BUILT and a
     * running build (no result yet).
     */
    static int resultBall(String result) {
        // Calling equals on the constant accepts a null result, which falls through to grey.
        if ("SUCCESS".equals(result)) {
            return R.drawable.ic_blue;
        } else if ("FAILURE".equals(result)) {
            return R.drawable.ic_red;
        } else if ("UNSTABLE".equals(result)) {
            return R.drawable.ic_yellow;
        }
        // ABORTED, NOT_BUILT, null and any unknown text all end here.
        return R.drawable.ic_disabled;
    }
}
