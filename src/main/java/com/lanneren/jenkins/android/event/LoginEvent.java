package com.lanneren.jenkins.android.event;

/**
 * Posted by {@link com.lanneren.jenkins.android.session.LoginManager} when a login attempt ends.
 */
public class LoginEvent {

    /**
     * False for any failed attempt; the event carries no reason for the failure.
     */
    private final boolean successful;

    public LoginEvent(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
