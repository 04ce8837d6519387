/*
 * Fills the build overview screen from each BuildEvent that carries both a build and a job URL. It
 * shows a result icon, title, date, duration, causes with parameters, description and change
 * items. The icon comes from resultDrawable, or from a job picture loaded with Picasso while the
 * build has no result. Change items go into a ChangeSetAdapter on the first such event only; later
 * events just ask it to redraw.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.lanneren.jenkins.android.adapter.ChangeSetAdapter;
import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.fragment.BuildOverviewFragment;
import com.lanneren.jenkins.android.util.BuildUtils;
import com.lanneren.jenkins.android.util.DateFormats;
import com.lanneren.jenkins.android.util.Pictures;
import com.lanneren.jenkins.app.R;
import com.lanneren.jenkins.android.network.model.Action;
import com.lanneren.jenkins.android.network.model.Cause;
import com.lanneren.jenkins.android.network.model.ChangeSet;
import com.lanneren.jenkins.android.network.model.Item;
import com.lanneren.jenkins.android.network.model.Parameter;
import com.lanneren.jenkins.android.network.response.BuildResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BuildOverviewFragmentPresenter {

    private EventBus eventBus = EventBus.getDefault();

    private BuildOverviewFragment fragment;

    private ChangeSetAdapter adapter;

    /**
     * Items handed to the adapter; set only on the event that creates it.
     */
    private List<Item> changeItems;


    public BuildOverviewFragmentPresenter(BuildOverviewFragment fragment) {
        this.fragment = fragment;
        eventBus.register(this);
    }

    @Subscribe public void onEvent(BuildEvent event) {
        BuildResponse buildResponse = event.getResponse();
        String jobUrl = event.getJobUrl();
        if (buildResponse != null && jobUrl != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            // greenBalls chooses green over blue for successful builds and is also passed into the
            // picture URL.
            boolean greenBalls = preferences.getBoolean(fragment.getString(R.string.pref_green_balls), false);

            // A null result shows the job picture in HUGE size instead of a result icon.
            if (buildResponse.getResult() != null) {
                Drawable d = resultDrawable(buildResponse.getResult());
                fragment.statusImage.setImageDrawable(d);
            } else
                Picasso.with(fragment.getActivity()).load(Uri.parse(BuildUtils.getPictureUrl(jobUrl, greenBalls, Pictures.HUGE))).into(fragment.statusImage);

            fragment.titleText.setText(buildResponse.getFullDisplayName());

            // Date takes the timestamp as milliseconds since the epoch.
            Date buildDate = new Date(buildResponse.getTimestamp());

            fragment.dateText.setText(DateFormats.dateFormat.format(buildDate));

            fragment.durationText.setText(Html.fromHtml("<b>Duration:</b> " + BuildUtils.formatDuration(buildResponse.getDuration())));

            // Collects HTML for the causes view: for each action, the first cause that has a
            // description, then any parameters.
            StringBuilder causesBuilder = new StringBuilder("");
            List<Action> actions = buildResponse.getActions();
            // The causes view is filled and made visible only when the build has at least one
            // action.
            if (actions.size() > 0) {
                for (Action action : actions) {
                    List<Cause> causes = action.getCauses();
                    if (causes != null && causes.size() > 0) {
                        // only the first cause with a description is shown
                        for (Cause cause : causes) {
                            String causeString = cause.getShortDescription();
                            if (causeString != null) {
                                causesBuilder.append(causeString).append("<br>");
                                break;
                            }
                        }
                    }
                    List<Parameter> parameters = action.getParameters();
                    if (parameters != null && parameters.size() > 0) {
                        causesBuilder.append("<b>Parameters:</b>");
                        for (Parameter parameter : parameters) {
                            causesBuilder.append("<br>").append(parameter.getName()).append(" = ");
                            // The value is printed when present and not the text "null", or when
                            // there is no job name; a job name follows, then a number as "#n".
                            // Value "null", job "deploy", number 12 give "NAME = deploy#12".
                            if ((parameter.getValue() != null && !parameter.getValue().equals("null")) || parameter.getJobName() == null) {
                                causesBuilder.append(parameter.getValue());
                            }
                            if (parameter.getJobName() != null) {
                                causesBuilder.append(parameter.getJobName());
                            }
                            if (parameter.getNumber() != null) {
                                causesBuilder.append("#").append(parameter.getNumber());
                            }
                        }
                        causesBuilder.append("<br><br>");
                    }
                }
                fragment.causesText.setText(Html.fromHtml(causesBuilder.toString()));
                fragment.causesText.setVisibility(View.VISIBLE);
            }

            // A missing description hides the view; HTML in it is rendered.
            if(buildResponse.getDescription() != null) fragment.descriptionText.setText(Html.fromHtml(buildResponse.getDescription()));
            else fragment.descriptionText.setVisibility(View.GONE);

            // Change items are computed only on the first event; later events reuse the adapter
            // without recomputing them.
            if (adapter == null) {
                ChangeSet mChangeSet = buildResponse.getSingleChangeSet();
                List<ChangeSet> mChangeSets = buildResponse.getMultiChangeSet();

                if (mChangeSet != null || mChangeSets != null){
                    // A single change set takes precedence, and its items are used as they are.
                    if (mChangeSet != null) {
                        changeItems = mChangeSet.getItems();
                    }
                    else
                    {
                        changeItems = new ArrayList<>();
                        // From several change sets only the first item of each non-empty set is
                        // kept: sets with 3 and 2 items give 2 items.
                        for (int i = 0; i < mChangeSets.size(); i++) {
                            ChangeSet changeSet = mChangeSets.get(i);
                            if (changeSet != null) {
                                if (changeSet.getItems() != null && changeSet.getItems().size() > 0) {
                                    changeItems.add(changeSet.getItems().get(0));
                                }
                            }
                        }
                    }

                    // The header is hidden when no item was found; with neither change-set form
                    // present it is left as it is.
                    if (changeItems == null || changeItems.size() == 0) {
                        fragment.changesHeader.setVisibility(View.GONE);
                    }

                }

                // The adapter is created even when changeItems is null or empty.
                adapter = new ChangeSetAdapter(fragment, changeItems, fragment.inflater);
                fragment.changesList.setAdapter(adapter);
                fragment.changesList.setGroupIndicator(null);
                // Only the first group is expanded, and only if there is one.
                if(adapter.getGroupCount()>0) fragment.changesList.expandGroup(0);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    /**
     * Maps FAILURE to red, SUCCESS to green or blue by the green-balls preference, UNSTABLE to
     * yellow and ABORTED to the disabled icon. Any other result, or null, gives null.
     */
    private Drawable resultDrawable(String result) {
        Drawable d = null;
        if (result != null) {
            if (result.equals("FAILURE")) {
                d = fragment.getResources().getDrawable(R.drawable.ic_red);
            } else if (result.equals("SUCCESS")) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                boolean greenBalls = preferences.getBoolean(fragment.getString(R.string.pref_green_balls), false);

                if (greenBalls) {
                    d = fragment.getResources().getDrawable(R.drawable.ic_green);
                } else {
                    d = fragment.getResources().getDrawable(R.drawable.ic_blue);
                }
            } else if (result.equals("UNSTABLE")) {
                d = fragment.getResources().getDrawable(R.drawable.ic_yellow);
            } else if (result.equals("ABORTED")) {
                d = fragment.getResources().getDrawable(R.drawable.ic_disabled);
            }
        }
        return d;
    }
}
