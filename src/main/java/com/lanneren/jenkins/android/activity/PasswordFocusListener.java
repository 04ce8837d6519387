package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * When the password field first gets the focus, clears the stored password it shows and enables
 * the show-password box, so only a newly typed password can be shown.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {

    private final LoginActivity activity;

    PasswordFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This runs once only. The flag stays set, so later focus changes keep what the user
        // typed.
        if (hasFocus && !activity.showPasswordEnabled) {
            activity.passwordField.setText("");
            activity.showPasswordEnabled = true;
            activity.showPasswordBox.setEnabled(true);
        }
    }
}
