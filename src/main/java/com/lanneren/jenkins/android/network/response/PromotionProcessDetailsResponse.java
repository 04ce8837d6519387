package com.lanneren.jenkins.android.network.response;

import java.util.ArrayList;

/**
 * One promotion process as Jenkins gives it under job/NAME/promotion/process/PROCESS/api/json.
 * builds lists its promotion runs by number; detailedBuilds is filled by the app with each run's
 * own data (and so the promoted build).
 */
public class PromotionProcessDetailsResponse {

    private String name;
    /**
     * Only each entry's number and url come from this JSON; description and color stay null.
     */
    private JobDetailsResponse.Build[] builds;
    /**
     * Starts empty because Gson builds this class through its default constructor. A
     * "detailedBuilds" key in the JSON would replace the list.
     */
    private ArrayList<PromotedBuildResponse> detailedBuilds = new ArrayList<>();

    public String getName() {
        return name;
    }

    public JobDetailsResponse.Build[] getBuilds() {
        return builds;
    }

    public ArrayList<PromotedBuildResponse> getDetailedBuilds() {
        return detailedBuilds;
    }
}
