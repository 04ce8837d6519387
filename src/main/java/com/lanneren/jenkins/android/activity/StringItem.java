/*
 * Supplies one text-typed parameter to the parameter settings screen: the definition's name paired
 * with whatever is in its field when asked.
 */
package com.lanneren.jenkins.android.activity;

import android.widget.EditText;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a string, text or file parameter: the text typed.
 */
class StringItem implements ParameterHolder {

    final ParameterDefinition parameterDefinition;
    final EditText editText;

    StringItem(ParameterSettingsActivity activity, ParameterDefinition parameterDefinition, EditText editText) {
        this.parameterDefinition = parameterDefinition;
        this.editText = editText;
    }

    @Override
    public ParameterEntry getEntry() {
        // Reads the field when called, so the entry holds the text as it is then; an empty field
        // gives an empty string.
        return new ParameterEntry(parameterDefinition.getName(), editText.getText().toString());
    }
}
