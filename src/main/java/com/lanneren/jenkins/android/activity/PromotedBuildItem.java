package com.lanneren.jenkins.android.activity;

import android.widget.Spinner;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a promoted build parameter: the promoted build selected, as Jenkins takes it
 * ("job#42").
 */
class PromotedBuildItem extends RunParameterItem {

    PromotedBuildItem(ParameterSettingsActivity activity, String[] builds, Spinner spinner, ParameterDefinition parameterDefinition) {
        // The value is taken exactly as for a run parameter, from the build selected in the
        // spinner.
        super(activity, builds, spinner, parameterDefinition);
    }
}
