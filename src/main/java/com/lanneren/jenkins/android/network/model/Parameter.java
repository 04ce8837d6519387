package com.lanneren.jenkins.android.network.model;

/**
 * A parameter value of a build. A run parameter names another job's build with jobName and
 * number instead of a plain value.
 */
public class Parameter {

    private String name;

    private String value;

    /**
     * jobName and number are set only for run parameters.
     */
    private String jobName;

    /**
     * Kept as a string, as it comes in the JSON; parse it before comparing build numbers.
     */
    private String number;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getJobName() {
        return jobName;
    }

    public String getNumber() {
        return number;
    }
}
