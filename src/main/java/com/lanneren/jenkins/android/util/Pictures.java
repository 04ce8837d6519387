package com.lanneren.jenkins.android.util;

/**
 * The size in which the app loads Jenkins's status pictures, by the name of its folder under
 * /images.
 */
public enum Pictures {
    /**
     * The folder name goes straight into the URL, e.g. /images/48x48/blue_anime.gif.
     */
    HUGE("48x48");

    private final String size;

    Pictures(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
