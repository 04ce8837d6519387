package com.lanneren.jenkins.android.activity;

import android.widget.CompoundButton;

import com.lanneren.jenkins.app.R;

/**
 * Follows the login screen's protocol choice: shows the protocol before the URL field, allows
 * trusting all certificates only for HTTPS, and swaps the protocol's default port (443 or 80)
 * when the port field still holds the other default.
 */
class ProtocolCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final LoginActivity activity;

    ProtocolCheckedListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isHttps) {
        activity.urlPrefixView.setText(isHttps ? R.string.https : R.string.http);
        activity.trustCertificatesBox.setEnabled(isHttps);
        String port = activity.portField.getText().toString();
        // Only the other protocol's default port is swapped. On a switch to HTTPS, 80 becomes 443,
        // while a typed port such as 8443 stays as it is.
        if (port.equals(isHttps ? "80" : "443")) {
            activity.portField.setText(isHttps ? "443" : "80");
        }
    }
}
