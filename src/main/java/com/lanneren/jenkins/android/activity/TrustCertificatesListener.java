package com.lanneren.jenkins.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * The login screen's trust-certificates box: shows the warning icon beside the box while it is
 * checked.
 */
class TrustCertificatesListener implements CompoundButton.OnCheckedChangeListener {

    private final Drawable warningImg;

    TrustCertificatesListener(Drawable warningImg) {
        this.warningImg = warningImg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the right slot is set; the other slots are cleared. setCompoundDrawables needs the
        // drawable's bounds set beforehand, or nothing is drawn.
        buttonView.setCompoundDrawables(null, null, isChecked ? warningImg : null, null);
    }
}
