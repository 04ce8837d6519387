/*
 * Drives Build now on a parameterised job through two Robolectric activities. The job details
 * screen starts the parameter form for a result, and the test builds that form from the recorded
 * intent, reads and edits its rows, and clicks its trigger button. It then hands the form's result
 * code and intent back to the details screen with receiveResult. After that hand-back, the stub
 * server's first recorded request is split into its endpoint and its decoded query pairs.
 */
package com.lanneren.jenkins.android.jobdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.ParameterSettingsActivity;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Build now on a job with parameters: the parameter screen shows a row per parameter with its
 * default and names the unsupported type; its button sends buildWithParameters with the values set.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildWithParametersTest extends JenkinsTestSupport {

    @Test
    public void buildWithParameters() throws Exception {
        // An empty job URL makes the job path rest on the name alone, so the screen loads
        // job/param-job.
        JobHolder.setJobUrl("");
        JobHolder.setJobName("param-job");
        ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        final JobDetailsActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "param-job".equals(String.valueOf(activity.getTitle()));
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_build_now);
        // Robolectric records the launch without starting the form. This one intent builds the
        // form and is later passed to receiveResult, so the details screen can match the result to
        // its request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<ParameterSettingsActivity> params = Robolectric.buildActivity(ParameterSettingsActivity.class, started.intent).setup();
        ParameterSettingsActivity form = params.get();

        // The rows container is the first child of the trigger button's parent. In each row, child
        // 0 is the label and child 2 the input, so moving views in the form layout breaks these
        // indexes.
        ViewGroup rows = (ViewGroup) ((ViewGroup) form.findViewById(R.id.btn_trigger_build).getParent()).getChildAt(0);
        String shown = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            View input = field(rows, i, 2);
            // Each input is read by widget type: a checkbox as true or false, a spinner as its
            // selected item, anything else as TextView text. An empty text field therefore gives
            // "TOKEN=" followed by the separating space.
            shown += ((TextView) field(rows, i, 0)).getText() + "=" + (input instanceof CheckBox ? ((CheckBox) input).isChecked()
                    : input instanceof Spinner ? ((Spinner) input).getSelectedItem() : ((TextView) input).getText()) + " ";
        }
        assertEquals("BRANCH=main CLEAN=true FLAVOR=debug TOKEN= ", shown);
        TextView unsupported = (TextView) form.findViewById(R.id.tv_unsupported_params);
        // The unsupported types are listed in a separate view, which must be visible and end with
        // the credentials type on its own bulleted line.
        assertTrue(unsupported.isShown() && unsupported.getText().toString().endsWith("\n - CredentialsParameterDefinition"));

        ((EditText) field(rows, 0, 2)).setText("Fixes #12 & the C++ 100%");
        ((CheckBox) field(rows, 1, 2)).setChecked(false);
        ((Spinner) field(rows, 2, 2)).setSelection(1);
        form.findViewById(R.id.btn_trigger_build).performClick();
        // Robolectric does not pass results between activities by itself, so the form's result
        // reaches the details screen only through this call.
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        params.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !jenkins.received().isEmpty();
            }
        });
        controller.pause().stop().destroy();
        // Splitting on "?" leaves the endpoint in path[0] and the encoded pairs in path[1]. Each
        // pair is decoded only after splitting on "&", so "BRANCH=Fixes #12 & the C++ 100%"
        // matches only if the client encoded the &, #, + and % in the value.
        String[] path = jenkins.received().get(0).getPath().split("\\?");
        assertEquals("/job/param-job/buildWithParameters", path[0]);
        List<String> received = new ArrayList<String>();
        for (String pair : path[1].split("&")) {
            received.add(URLDecoder.decode(pair, "UTF-8"));
        }
        // containsAll ignores order and extra pairs. The untouched text field arrives as the
        // literal text "null".
        assertTrue(received.containsAll(Arrays.asList("BRANCH=Fixes #12 & the C++ 100%", "CLEAN=false", "FLAVOR=release", "TOKEN=null")));
    }

    /**
     * A wrong row or child index gives null or a ClassCastException at the caller's cast.
     */
    private static View field(ViewGroup rows, int row, int child) {
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(child);
    }
}
