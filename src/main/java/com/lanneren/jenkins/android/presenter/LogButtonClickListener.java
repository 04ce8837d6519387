package com.lanneren.jenkins.android.presenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The log button of a console output too long to show: opens the output in the browser.
 */
class LogButtonClickListener implements View.OnClickListener {

    final BuildConsoleOutputFragmentPresenter presenter;
    final String logUrl;

    LogButtonClickListener(BuildConsoleOutputFragmentPresenter presenter, String logUrl) {
        this.presenter = presenter;
        this.logUrl = logUrl;
    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW on the plain-text URL hands it to whatever app opens links.
        presenter.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(logUrl)));
    }
}
