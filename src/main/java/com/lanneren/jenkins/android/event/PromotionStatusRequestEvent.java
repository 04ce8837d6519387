package com.lanneren.jenkins.android.event;

/**
 * Asks the job details screen to load the job's promotion status; answered with a
 * {@link PromotionStatusEvent}.
 */
public class PromotionStatusRequestEvent {
}
