package com.lanneren.jenkins.android.activity;

import android.widget.Spinner;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a choice parameter: the choice selected.
 */
class ChoiceItem implements ParameterHolder {

    final ParameterDefinition parameterDefinition;
    final Spinner spinner;

    ChoiceItem(ParameterSettingsActivity activity, ParameterDefinition parameterDefinition, Spinner spinner) {
        this.parameterDefinition = parameterDefinition;
        this.spinner = spinner;
    }

    @Override
    public ParameterEntry getEntry() {
        return new ParameterEntry(parameterDefinition.getName(), (String) spinner.getSelectedItem());
    }
}
