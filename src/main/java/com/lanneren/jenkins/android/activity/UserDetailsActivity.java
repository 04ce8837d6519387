/*
 * Shows one user's id, description, full name, last-activity time and last project. All of it is
 * decoded with Gson from the JSON string in the "UserNodeExtra" extra. A missing description or
 * project is shown as the null_ string. The extras, the user and the full name must be present,
 * since each is dereferenced without a check.
 */
package com.lanneren.jenkins.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.util.DateFormats;
import com.lanneren.jenkins.android.network.response.UserListResponse;
import com.lanneren.jenkins.app.R;

import java.util.Date;

public class UserDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes an action bar exists; a null one throws here.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_user_details);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        UserListResponse.UserNode userNode = gson.fromJson(extras.getString("UserNodeExtra"), UserListResponse.UserNode.class);

        ((TextView) findViewById(R.id.tv_user_id)).setText(userNode.getUser().getId());
        ((TextView) findViewById(R.id.tv_user_description)).setText((userNode.getUser().getDescription() != null) ? userNode.getUser().getDescription() : getString(R.string.null_));
        ((TextView) findViewById(R.id.tv_user_fullname)).setText(userNode.getUser().getFullName().trim());

        TextView tvLastActivity = (TextView) findViewById(R.id.tv_last_activity);
        // lastChange is taken as milliseconds since the epoch. The time is shown only when the
        // node has a project, even if lastChange is set.
        Date date = new Date(userNode.getLastChange());
        tvLastActivity.setText((userNode.getProject() != null) ? DateFormats.dateFormat.format(date) : getString(R.string.null_));

        ((TextView) findViewById(R.id.tv_last_job)).setText((userNode.getProject() != null) ? userNode.getProject().getName() : getString(R.string.null_));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Home triggers onBackPressed and is still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(menuItem);
    }
}
