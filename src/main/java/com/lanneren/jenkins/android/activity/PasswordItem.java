/*
 * Passes the activity, definition and text field unchanged to StringItem, which it inherits
 * everything from; only its type marks the row as a password parameter's.
 */
package com.lanneren.jenkins.android.activity;

import android.widget.EditText;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;

/**
 * Row of a password parameter: the password typed.
 */
class PasswordItem extends StringItem {

    PasswordItem(ParameterSettingsActivity activity, ParameterDefinition parameterDefinition, EditText editText) {
        super(activity, parameterDefinition, editText);
    }
}
