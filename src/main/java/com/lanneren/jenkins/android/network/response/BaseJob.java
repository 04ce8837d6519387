package com.lanneren.jenkins.android.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A job (or folder) as Jenkins lists it: name, url and status color. The timestamp is not sent by
 * Jenkins; the job list sets it to the time the job was last opened, for sorting.
 */
public class BaseJob {

    /**
     * The "_class" Jenkins gives a folder.
     */
    private static final String FOLDER_CLASS = "com.cloudbees.hudson.plugins.folder.Folder";

    protected String name;
    protected String url;
    protected String color;
    /**
     * Gson leaves this null because the JSON has no such key; it stays null until the job list
     * sets it.
     */
    private Date timestamp;
    /**
     * Gson sets this only from a JSON key named "isFolder"; otherwise it stays false until
     * setIsFolder is called.
     */
    private boolean isFolder;
    @SerializedName("_class")
    private String jobClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * True when the job was marked as a folder or Jenkins names it a folder by its class.
     */
    public boolean getIsFolder() {
        // jobClass is null when the JSON has no "_class", and equals on the constant then gives
        // false rather than throwing.
        return isFolder || FOLDER_CLASS.equals(jobClass);
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }
}
