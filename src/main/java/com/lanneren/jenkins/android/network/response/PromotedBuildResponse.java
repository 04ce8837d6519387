package com.lanneren.jenkins.android.network.response;

/**
 * One run of a promotion process as Jenkins gives it under
 * job/NAME/promotion/process/PROCESS/NUMBER/api/json; target is the job's build it promoted.
 */
public class PromotedBuildResponse {

    private int number;
    private String url;
    private String result;
    private long timestamp;
    private Target target;

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    public String getResult() {
        return result;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Target getTarget() {
        return target;
    }

    /**
     * The promoted build of the job.
     */
    public static class Target {
        private long number;
        private String url;

        public long getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }
    }
}
