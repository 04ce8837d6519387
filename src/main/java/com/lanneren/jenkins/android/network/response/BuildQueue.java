package com.lanneren.jenkins.android.network.response;

/**
 * The server's build queue as Jenkins gives it under queue/api/json: the waiting items, each with
 * its id and the job (task) it will build.
 */
public class BuildQueue {

    /**
     * Gson leaves this null when the JSON has no "items" key.
     */
    private QueueItem[] items;

    public QueueItem[] getItems() {
        return items;
    }

    /**
     * One waiting build; its id is what queue/cancelItem takes.
     */
    public static class QueueItem {
        /**
         * A queue id, not a build number.
         */
        private int id;
        private Task task;

        public int getId() {
            return id;
        }

        public Task getTask() {
            return task;
        }
    }

    /**
     * The job a queue item belongs to.
     */
    public static class Task {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
