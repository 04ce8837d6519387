package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * The login button: checks the input and, if valid, logs in with it.
 */
class QuestionsClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    QuestionsClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isInputValid()) {
            activity.submitLogin();
        }
    }
}
