/*
 * Sends the build picked in the spinner as the parameter's value.
 */
package com.lanneren.jenkins.android.activity;

import android.widget.Spinner;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a run parameter: the build selected, as Jenkins takes it ("project#42").
 */
class RunParameterItem implements ParameterHolder {

    final String[] builds;
    final Spinner spinner;
    final ParameterDefinition parameterDefinition;

    RunParameterItem(ParameterSettingsActivity activity, String[] builds, Spinner spinner, ParameterDefinition parameterDefinition) {
        this.builds = builds;
        this.spinner = spinner;
        this.parameterDefinition = parameterDefinition;
    }

    @Override
    public ParameterEntry getEntry() {
        // The spinner's position indexes builds directly, so the spinner must list the builds in
        // the array's order; position 2 sends builds[2] under the parameter's name.
        return new ParameterEntry(parameterDefinition.getName(), builds[spinner.getSelectedItemPosition()]);
    }
}
