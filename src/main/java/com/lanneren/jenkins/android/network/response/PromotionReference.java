/*
 * Pairs a promotion name with its list of promoted builds as a mutable bean, and treats two
 * references as equal when their names match.
 */
package com.lanneren.jenkins.android.network.response;

import java.util.ArrayList;

public class PromotionReference {

    private String promotionName;

    private ArrayList<PromotedBuildResponse> promotedBuilds;

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public ArrayList<PromotedBuildResponse> getPromotedBuilds() {
        return promotedBuilds;
    }

    public void setPromotedBuilds(ArrayList<PromotedBuildResponse> promotedBuilds) {
        this.promotedBuilds = promotedBuilds;
    }

    @Override
    public boolean equals(Object obj) {
        // Only promotion names are compared, so two references with different build lists are
        // still equal.
        return obj != null && obj instanceof PromotionReference && ((PromotionReference) obj).getPromotionName().equals(promotionName);
    }
}
