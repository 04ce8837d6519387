package com.lanneren.jenkins.android.util;

/**
 * The sizes in which Jenkins serves its status pictures, by the name of their folder under
 * /images.
 */
public enum Pictures {
    SMALL("16x16"),
    MEDIUM("24x24"),
    LARGE("32x32"),
    HUGE("48x48");

    private final String size;

    Pictures(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
