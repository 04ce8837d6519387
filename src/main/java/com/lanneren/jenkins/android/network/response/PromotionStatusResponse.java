package com.lanneren.jenkins.android.network.response;

import java.util.ArrayList;

/**
 * A job's promotion status. processes comes from job/NAME/promotion/api/json (name and url of
 * each promotion process); processDetails is filled by the app with each process's details.
 */
public class PromotionStatusResponse {

    /**
     * Null when the JSON has no "processes" key. Each entry holds only what the listing gives, not
     * the process's own details.
     */
    private ArrayList<PromotionProcessDetailsResponse> processes;
    /**
     * Starts empty, not null, since Gson builds this class through its default constructor.
     */
    private ArrayList<PromotionProcessDetailsResponse> processDetails = new ArrayList<>();

    public ArrayList<PromotionProcessDetailsResponse> getProcesses() {
        return processes;
    }

    public ArrayList<PromotionProcessDetailsResponse> getProcessDetails() {
        return processDetails;
    }
}
