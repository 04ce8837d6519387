/*
 * Masks or unmasks the login screen's password field as the show-password box is toggled.
 */
package com.lanneren.jenkins.android.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * The show-password box: shows the typed password as plain text while checked.
 */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {

    private final LoginActivity activity;

    ShowPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null transformation shows the raw characters, and the password transformation masks
        // them again once the box is unchecked.
        activity.passwordField.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
        // Puts the caret after the last character once the display has changed.
        activity.passwordField.setSelection(activity.passwordField.getText().length());
    }
}
