package com.lanneren.jenkins.android.network.response;

/**
 * The server's users with their last activity, as /asynchPeople/api/json gives them.
 */
public class UserListResponse {

    private UserNode[] users;

    public UserNode[] getUsers() {
        return users;
    }

    /**
     * One user entry: the user, the time of the last change and the project it was made in.
     */
    public static class UserNode {
        private User user;
        /**
         * Milliseconds since the epoch; 0 when the user never changed anything.
         */
        private long lastChange;
        /**
         * Gson leaves this null when the entry has no "project" key.
         */
        private Project project;

        public User getUser() {
            return user;
        }

        public long getLastChange() {
            return lastChange;
        }

        public Project getProject() {
            return project;
        }
    }

    /**
     * A Jenkins user.
     */
    public static class User {
        /**
         * The id is the account name; fullName is only for display and may differ from it.
         */
        private String id;
        private String fullName;
        private String description;
        private String absoluteUrl;

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The job of a user's last change.
     */
    public static class Project {
        private String name;
        private String url;

        public String getName() {
            return name;
        }
    }
}
