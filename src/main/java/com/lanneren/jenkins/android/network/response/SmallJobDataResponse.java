package com.lanneren.jenkins.android.network.response;

/**
 * The small job data the sync and the quick start fetch: the job's name, its ball color and its
 * last build (number and result; the result is null while the build runs).
 */
public class SmallJobDataResponse {

    /**
     * Null when the JSON gives no last build, such as for a job that has never run.
     */
    private Build lastBuild;
    private String color;
    private String name;

    public Build getLastBuild() {
        return lastBuild;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    /**
     * The last build of the job.
     */
    public static class Build {

        /**
         * 0 when the key is missing, which cannot be told apart from a real build number of 0.
         */
        private int number;
        private String result;

        public int getNumber() {
            return number;
        }

        public String getResult() {
            return result;
        }
    }
}
