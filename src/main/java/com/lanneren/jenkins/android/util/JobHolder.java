package com.lanneren.jenkins.android.util;

import java.util.ArrayList;

/**
 * Where the job list stands and which job was chosen last.
 * currentPath is the folder the list shows, as the API's folder suffix: "" at the top,
 * "job/a/job/b" two folders down; folderDepth counts the folders entered.
 * jobName is the chosen job's name and jobUrl the folder that holds it, as a URL or a path
 * ("" or the server's URL for the top).
 */
public final class JobHolder {

    public static String currentPath = "";
    public static int folderDepth;
    public static String jobName;
    public static String jobUrl = "";

    /**
     * The tab shown at each depth, kept while a folder below it is open.
     */
    private static final ArrayList<Integer> viewIndices = new ArrayList<Integer>();

    private JobHolder() {
    }

    /**
     * Remembers the tab shown at the current depth, to return to when the folder entered next is
     * left again.
     */
    public static void setCurrentViewIndex(int viewIndex) {
        // Pads the missing depths with tab 0 so that set() below never falls outside the list.
        while (viewIndices.size() <= folderDepth) {
            viewIndices.add(0);
        }
        viewIndices.set(folderDepth, viewIndex);
    }

    /**
     * Goes one folder deeper, into the folder of the given name.
     */
    public static void openFolder(String folderName) {
        // "" becomes "job/a"; "job/a" becomes "job/a/job/b".
        currentPath = (currentPath.isEmpty() ? "" : currentPath + "/") + "job/" + folderName;
        folderDepth++;
    }

    /**
     * Goes up one folder and returns the tab that was shown there. Only called inside a folder.
     */
    public static int closeFolder() {
        folderDepth--;
        // Cuts at the last "/job/": "job/a/job/b" gives "job/a". With none left, lastIndexOf gives
        // -1 and max(0, ...) yields "".
        currentPath = currentPath.substring(0, Math.max(0, currentPath.lastIndexOf("/job/")));
        // A depth whose tab was never remembered falls back to the first tab.
        return folderDepth < viewIndices.size() ? viewIndices.get(folderDepth) : 0;
    }

    /**
     * Goes back to the top of the server.
     */
    public static void closeAllFolders() {
        currentPath = "";
        folderDepth = 0;
        viewIndices.clear();
    }

    public static void setJobName(String name) {
        jobName = name;
    }

    public static void setJobUrl(String url) {
        jobUrl = url;
    }

    /**
     * The chosen job's path as the API wants it, e.g. "job/free" or "job/folder/job/free".
     */
    public static String getJobPath() {
        String folder = "/" + jobUrl;
        int start = folder.indexOf("/job/");
        String folderPath = start < 0 ? "" : folder.substring(start + 1);
        if (folderPath.endsWith("/")) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        return (folderPath.isEmpty() ? "" : folderPath + "/") + "job/" + jobName;
    }
}
