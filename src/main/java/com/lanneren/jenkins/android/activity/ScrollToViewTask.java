package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Scrolls the help screen so that a view's top is shown.
 */
class ScrollToViewTask implements Runnable {
    private final QuestionsActivity owner;
    private final View view;

    ScrollToViewTask(QuestionsActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // The view's top is read when the task runs, not when it is made. Only the vertical
        // position follows the view; x stays 0.
        owner.scrollView.smoothScrollTo(0, view.getTop());
    }
}
