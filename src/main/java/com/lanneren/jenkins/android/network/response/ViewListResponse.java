package com.lanneren.jenkins.android.network.response;

import java.util.ArrayList;

/**
 * The views of the server or of a folder, each with the jobs it shows
 * (tree=views[name,url,jobs[name,url,color]]).
 */
public class ViewListResponse {

    /**
     * Gson leaves this null when the JSON has no "views" key.
     */
    private ArrayList<View> views;

    public ArrayList<View> getViews() {
        return views;
    }

    /**
     * One view: its name and its jobs.
     */
    public static class View {
        private String name;
        /**
         * Folders come through as BaseJob like any other job; getIsFolder tells them apart.
         */
        private ArrayList<BaseJob> jobs;

        public String getName() {
            return name;
        }

        public ArrayList<BaseJob> getJobs() {
            return jobs;
        }
    }
}
