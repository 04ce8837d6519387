package com.lanneren.jenkins.android.fragment;

import android.widget.CompoundButton;

/**
 * The failed, skipped and passed toggles: rebuilds the test list under the new filters.
 */
class TestFilterToggleListener implements CompoundButton.OnCheckedChangeListener {

    final TestResultFragment fragment;

    TestFilterToggleListener(TestResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before a result has loaded there is nothing to rebuild; the toggles are read again on
        // the next display.
        if (fragment.testResult != null) {
            fragment.displayTestResults(fragment.testResult);
        }
    }
}
