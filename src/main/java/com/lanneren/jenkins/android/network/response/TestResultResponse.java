package com.lanneren.jenkins.android.network.response;

/**
 * The test report of a build (NUMBER/testReport/api/json): its suites with their cases, the
 * reports of child modules, and the counts.
 */
public class TestResultResponse {

    /**
     * Gson leaves this or childReports null when its key is missing, so both need a null check
     * before they are read.
     */
    private Suite[] suites;

    private ChildReport[] childReports;

    private int failCount;

    private int passCount;

    private int skipCount;

    private int totalCount;

    public Suite[] getSuites() {
        return suites;
    }

    public ChildReport[] getChildReports() {
        return childReports;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** The report of one child build, e.g. a module of a multi-module job. */
    public static class ChildReport {

        private Child child;

        /**
         * Holds the child build's own suites, read the same way as the top-level ones.
         */
        private Result result;

        public Child getChild() {
            return child;
        }

        public Result getResult() {
            return result;
        }
    }

    public static class Child {

        /**
         * The child build's URL; it can serve as the report URL of the cases found under it.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Result {

        private Suite[] suites;

        public Suite[] getSuites() {
            return suites;
        }
    }

    public static class Suite {

        private String name;

        private Case[] cases;

        public String getName() {
            return name;
        }

        public Case[] getCases() {
            return cases;
        }
    }

    /** A test case; its status is PASSED, SKIPPED, FAILED, FIXED or REGRESSION. */
    public static class Case {

        private String className;

        private String name;

        private String status;

        /** The URL of the build whose report holds the case; set by the app. */
        private transient String reportUrl;

        public String getClassName() {
            return className;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Null after parsing, because the field is transient and Gson skips it; it holds a value
         * only after setReportUrl.
         */
        public String getReportUrl() {
            return reportUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }
    }
}
