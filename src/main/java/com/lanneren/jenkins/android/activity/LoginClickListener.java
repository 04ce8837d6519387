package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * The login button: checks the input and, if valid, logs in with it.
 */
class LoginClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is submitted unless isInputValid passes.
        if (activity.isInputValid()) {
            activity.submitLogin();
        }
    }
}
