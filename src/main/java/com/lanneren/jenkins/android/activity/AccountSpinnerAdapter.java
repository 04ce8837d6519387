package com.lanneren.jenkins.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.app.R;

import java.util.List;

/**
 * Spinner adapter of the widget configuration: one row per stored account, showing its base URL.
 */
class AccountSpinnerAdapter extends ArrayAdapter<Account> {

    private final WidgetConfigurationActivity activity;
    private final int layoutId;

    AccountSpinnerAdapter(Context context, WidgetConfigurationActivity activity, int layoutId, List<Account> accounts) {
        super(context, layoutId, accounts);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        ((TextView) row.findViewById(R.id.tv_account_name)).setText(getItem(position).getBaseUrl());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
