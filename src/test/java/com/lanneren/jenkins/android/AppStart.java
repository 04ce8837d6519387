/*
 * Starts a Jenkins stub on a loopback port, taken from the system property stub.port (0 when it is
 * unset), then builds the launcher activity through its full Robolectric setup and prints its
 * title and what it shows. The try/finally shuts the server down even when setting up the activity
 * fails.
 */
package com.lanneren.jenkins.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneren.jenkins.android.activity.AccountSelectionActivity;
import com.lanneren.jenkins.stub.JenkinsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start (README): starts the Jenkins stand-in on loopback, launches the launcher activity
 * under Robolectric and prints what its first screen shows. Run with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        JenkinsStub jenkins = new JenkinsStub(new File("stubs/data"), JenkinsTestSupport.USER, JenkinsTestSupport.PASSWORD);
        jenkins.start(Integer.getInteger("stub.port", 0));
        try {
            // The printed credentials are the user and password that JenkinsTestSupport gives the
            // stub.
            System.out.println("Jenkins stand-in at http://" + jenkins.getHostAndPort() + " (user alice, password secret)");
            AccountSelectionActivity activity = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            jenkins.shutdown();
        }
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with text are printed; empty labels are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            System.out.println(indent + "list with " + ((ListView) view).getCount() + " rows");
        }
        // Children are visited depth first with the same indent, so the output is a flat list in
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
