package com.lanneren.jenkins.android.activity;

/**
 * One numbered step of a help answer: its text and an optional image (0 for none).
 */
class InstructionRow {
    private final String text;
    private int imageResId;

    InstructionRow(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    int getImageResId() {
        return imageResId;
    }

    void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
