package com.lanneren.jenkins.android.network.model;

import java.util.List;

/**
 * One change (commit) of a change set: its message, author and the paths it touched.
 */
public class Item {

    private String msg;

    private Author author;

    /**
     * The paths Jenkins lists as touched by this change.
     */
    private List<String> affectedPaths;

    public String getMsg() {
        return msg;
    }

    public Author getAuthor() {
        return author;
    }

    public List<String> getAffectedPaths() {
        return affectedPaths;
    }

    /**
     * The Jenkins user who made the change.
     */
    public static class Author {

        /**
         * The user's display name from Jenkins, not a login ID.
         */
        private String fullName;

        public String getFullName() {
            return fullName;
        }
    }
}
