package com.lanneren.jenkins.android.activity;

import android.widget.CheckBox;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a boolean parameter: "true" or "false" as the box is checked.
 */
class BooleanItem implements ParameterHolder {

    final ParameterDefinition parameterDefinition;
    final CheckBox checkBox;

    BooleanItem(ParameterSettingsActivity activity, ParameterDefinition parameterDefinition, CheckBox checkBox) {
        this.parameterDefinition = parameterDefinition;
        this.checkBox = checkBox;
    }

    @Override
    public ParameterEntry getEntry() {
        return new ParameterEntry(parameterDefinition.getName(), Boolean.toString(checkBox.isChecked()));
    }
}
