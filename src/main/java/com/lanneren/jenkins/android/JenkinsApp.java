package com.lanneren.jenkins.android;

import android.app.Application;

/**
 * The application. It keeps itself in a static field so that code without a context at hand
 * (account model, file helpers, download loaders, widget) can reach the app's resources and
 * storage.
 */
public class JenkinsApp extends Application {

    private static JenkinsApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * @return the running application, set when the app starts
     */
    public static JenkinsApp getInstance() {
        return instance;
    }
}
