package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;

/**
 * Carries a freshly loaded promotion status of the chosen job.
 */
public class PromotionStatusEvent {

    /**
     * The answer to a PromotionStatusRequestEvent, stored as the reference it was given.
     */
    private final PromotionStatusResponse promotionStatus;

    public PromotionStatusEvent(PromotionStatusResponse promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    public PromotionStatusResponse getPromotionStatus() {
        return promotionStatus;
    }
}
