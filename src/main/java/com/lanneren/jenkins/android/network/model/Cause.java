package com.lanneren.jenkins.android.network.model;

/**
 * Why a build started, e.g. "Started by user admin".
 */
public class Cause {

    /**
     * Text as Jenkins sends it, ready to show to the user.
     */
    private String shortDescription;

    public String getShortDescription() {
        return shortDescription;
    }
}
