/*
 * Opens or closes one help answer on each click, choosing the direction from the group's expanded
 * flag and leaving the layout change to the owner.
 */
package com.lanneren.jenkins.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Expands a help question's answer on a click of its title bar, or collapses it, turning the
 * arrow to match.
 */
class QuestionToggleListener implements View.OnClickListener {
    private final QuestionsActivity owner;
    private final QuestionGroup group;
    private final LinearLayout answerLayout;
    private final ImageView arrow;
    private final View rowView;

    QuestionToggleListener(QuestionsActivity owner, QuestionGroup group, LinearLayout answerLayout,
                           ImageView arrow, View rowView) {
        this.owner = owner;
        this.group = group;
        this.answerLayout = answerLayout;
        this.arrow = arrow;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v) {
        // The group's flag decides which way to go, so the listener itself keeps no open or closed
        // state.
        if (group.isExpanded()) {
            owner.collapseGroup(group, answerLayout);
            // The arrow is set to 0 degrees when closed and 180 degrees when open, pointing it the
            // other way.
            arrow.setRotation(0);
        } else {
            // Only expanding needs the whole row view, which is passed along to the owner.
            owner.expandGroup(group, answerLayout, rowView);
            arrow.setRotation(180);
        }
    }
}
