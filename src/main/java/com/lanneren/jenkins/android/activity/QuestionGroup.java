package com.lanneren.jenkins.android.activity;

import android.content.Context;

/**
 * A help question with its answer as numbered steps, and whether the answer is shown.
 */
class QuestionGroup {
    private final String title;
    private final InstructionRow[] instructions;
    /**
     * A new group starts collapsed.
     */
    private boolean expanded;

    /**
     * @param context the screen showing the group
     * @param title the question
     * @param descriptions the answer's steps, in order
     */
    QuestionGroup(Context context, String title, String[] descriptions) {
        this.title = title;
        // One row per step, in the order given.
        instructions = new InstructionRow[descriptions.length];
        for (int i = 0; i < descriptions.length; i++) {
            instructions[i] = new InstructionRow(descriptions[i]);
        }
    }

    /**
     * Adds an image to a step, counted from 1.
     */
    void addImage(int step, int drawableResId) {
        // Steps count from 1, so step 1 is instructions[0]. Step 0, or one past the last step,
        // throws ArrayIndexOutOfBoundsException.
        instructions[step - 1].setImageResId(drawableResId);
    }

    String getTitle() {
        return title;
    }

    InstructionRow[] getInstructions() {
        return instructions;
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
