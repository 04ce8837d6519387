/*
 * Presents a job's promotion status as an expandable list: process details are the groups and each
 * process's detailed builds are its children. All lookups go through the held status, which
 * setPromotionStatus can replace. Positions serve as ids and are reported unstable. Children are
 * displayed but cannot be selected.
 */
package com.lanneren.jenkins.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.response.PromotedBuildResponse;
import com.lanneren.jenkins.android.network.response.PromotionProcessDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.app.R;

/**
 * The promotion processes of a job as groups, each with its promotion runs as children: the
 * promoted build and the run's number and result. A null status shows nothing.
 */
public class PromotionStatusAdapter extends BaseExpandableListAdapter {

    /**
     * Not final because setPromotionStatus replaces it when newer data arrives; null means nothing
     * is loaded yet.
     */
    private PromotionStatusResponse promotionStatus;
    private final LayoutInflater inflater;
    private final Context context;

    public PromotionStatusAdapter(PromotionStatusResponse promotionStatus, LayoutInflater inflater, Context context) {
        this.promotionStatus = promotionStatus;
        this.inflater = inflater;
        this.context = context;
    }

    /**
     * Shows a newer status; the caller notifies the change.
     */
    public void setPromotionStatus(PromotionStatusResponse promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    @Override
    public int getGroupCount() {
        // Only this count checks for null; the other lookups assume a status is set, which holds
        // because the list asks for groups only while this count is above zero.
        return promotionStatus == null ? 0 : promotionStatus.getProcessDetails().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A process whose detailed builds list is empty shows as a group without children.
        return getGroup(groupPosition).getDetailedBuilds().size();
    }

    @Override
    public PromotionProcessDetailsResponse getGroup(int groupPosition) {
        return promotionStatus.getProcessDetails().get(groupPosition);
    }

    @Override
    public PromotedBuildResponse getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getDetailedBuilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which can point at different entries once a new status is set, so
        // they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        // The first line formats the promoted build's number with promoted_build; the second
        // formats the run's number and result with promotion_run.
        PromotedBuildResponse promotion = getChild(groupPosition, childPosition);
        // A run without result puts an empty string into the run text.
        String result = promotion.getResult() != null ? promotion.getResult() : "";
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.promoted_build,
                promotion.getTarget().getNumber()));
        ((TextView) view.findViewById(android.R.id.text2)).setText(context.getString(R.string.promotion_run,
                promotion.getNumber(), result));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
