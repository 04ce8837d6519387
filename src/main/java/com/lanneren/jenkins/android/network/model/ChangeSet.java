package com.lanneren.jenkins.android.network.model;

import java.util.List;

/**
 * The changes of one SCM checkout of a build.
 */
public class ChangeSet {

    /**
     * One Item per change, in the order Jenkins lists them.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
