package com.lanneren.jenkins.android.network.response;

/**
 * One run of a promotion process as Jenkins gives it under
 * job/NAME/promotion/process/PROCESS/NUMBER/api/json; target is the job's build it promoted.
 */
public class PromotedBuildResponse {

    private int number;
    private String result;
    private Target target;

    public int getNumber() {
        return number;
    }

    public String getResult() {
        return result;
    }

    public Target getTarget() {
        return target;
    }

    /**
     * The promoted build of the job.
     */
    public static class Target {
        /**
         * A long, unlike the int build numbers elsewhere. Compare it by value, because a boxed
         * Long never equals a boxed Integer.
         */
        private long number;

        public long getNumber() {
            return number;
        }
    }
}
