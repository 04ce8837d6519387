/*
 * Builds a form of input rows from job parameter definitions passed in as JSON extras, and returns
 * the user's values as one encoded query string. onCreate decodes the extras with Gson and hands
 * them to addParameterViews. That method sends each definition, by its type string, to an add
 * method that inflates a row into contentFrame and appends a holder to parameterHolders; types it
 * cannot handle are listed in a text view. finishWithParameters reads every holder's entry in that
 * same order and returns the string with RESULT_FIRST_USER. Rows reuse the same layouts, so each
 * found view gets a fresh id from setUnusedId.
 */
package com.lanneren.jenkins.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse.ParameterDefinition;
import com.lanneren.jenkins.android.network.response.PromotedBuildResponse;
import com.lanneren.jenkins.android.network.response.PromotionProcessDetailsResponse;
import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;

public class ParameterSettingsActivity extends Activity {
    public static String PARAMETER_EXTRA = "parameter_extra";
    public static String BUILD_EXTRA = "build_extra";
    public static String PROMOTION_EXTRA = "promotion_extra";

    private LinearLayout contentFrame;
    private TextView unsupportedParamsView;

    /**
     * One holder per shown row, in row order; finishWithParameters turns this list into the result
     * string.
     */
    private ArrayList<ParameterHolder> parameterHolders = new ArrayList<>();
    /**
     * Last id given out by nextUnusedId; it only grows for the life of the activity.
     */
    private int idCounter = 0;

    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parameter_settings);

        contentFrame = (LinearLayout) findViewById(R.id.ll_content_frame);
        unsupportedParamsView = (TextView) findViewById(R.id.tv_unsupported_params);
        unsupportedParamsView.setVisibility(View.GONE);

        layoutInflater = getLayoutInflater();

        Button triggerBuildButton = (Button) findViewById(R.id.btn_trigger_build);
        triggerBuildButton.setOnClickListener(new TriggerBuildClickListener(this));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }

        // Keeps the keyboard closed when the form opens, even if the first row is a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String parameterDefinitionJson = extras.getString(PARAMETER_EXTRA);
            String buildsJson = extras.getString(BUILD_EXTRA);
            String promotionJson = extras.getString(PROMOTION_EXTRA);

            Gson gson = new Gson();
            ParameterDefinition[] parameterDefinitions = (parameterDefinitionJson != null) ? gson.fromJson(parameterDefinitionJson, ParameterDefinition[].class) : null;
            // The builds and promotion status are decoded under the same check on the parameter
            // JSON, so when that extra is absent all three stay null.
            JobDetailsResponse.Build[] builds = (parameterDefinitionJson != null) ? gson.fromJson(buildsJson, JobDetailsResponse.Build[].class) : null;

            PromotionStatusResponse promotionStatus = null;
            if (parameterDefinitionJson != null) {
                try {
                    // A promotion extra that fails to parse leaves promotionStatus null after the
                    // toast, so any promoted-build parameter is then listed as unsupported and
                    // gets no row.
                    promotionStatus = gson.fromJson(promotionJson, PromotionStatusResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.PromotionParseError, Toast.LENGTH_SHORT).show();
                }
            }

            addParameterViews(parameterDefinitions, builds, promotionStatus);
        }
    }

    /**
     * Result format is "&name=value" per entry, e.g. two entries give "&A=1&B=null"; names and
     * values are each URL-encoded (UTF-8).
     */
    final void finishWithParameters() {
        ArrayList<ParameterEntry> parameterEntries = new ArrayList<>();
        for (ParameterHolder parameterHolder : parameterHolders) {
            parameterEntries.add(parameterHolder.getEntry());
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < parameterEntries.size(); i++) {
            builder.append("&").append(Uri.encode(parameterEntries.get(i).getName())).append("=");

            // An empty value is sent as the text "null". getValue must not return null, because
            // equals is called on it.
            String value = (parameterEntries.get(i).getValue().equals("")) ? "null" : parameterEntries.get(i).getValue();
            builder.append(Uri.encode(value));
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(PARAMETER_EXTRA, builder.toString());
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so a caller must test for that code
        // to receive the parameters.
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean retValue = true;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Leaving through the home button finishes without setResult, so the caller gets
                // RESULT_CANCELED and no parameters.
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retValue;
    }

    private void addParameterViews(final ParameterDefinition[] parameterDefinitions, final JobDetailsResponse.Build[] builds, final PromotionStatusResponse promotionStatus) {
        // Definition order fixes both the row order and the order of entries in the result. File
        // and text types reuse the string row. A promoted-build type is handled only when a
        // promotion status was decoded; otherwise it falls through to the unsupported list.
        for (int i = 0; i < parameterDefinitions.length; i++) {
            ParameterDefinition parameterDefinition = parameterDefinitions[i];

            if (parameterDefinition.getType().equals("StringParameterDefinition")) {
                addStringParameter(parameterDefinition);
            } else if (parameterDefinition.getType().equals("BooleanParameterDefinition")) {
                addBooleanParameter(parameterDefinition);
            } else if (parameterDefinition.getType().equals("FileParameterDefinition")) {
                addStringParameter(parameterDefinition);
            } else if (parameterDefinition.getType().equals("ChoiceParameterDefinition")) {
                addChoiceParameter(parameterDefinition);
            } else if (parameterDefinition.getType().equals("PasswordParameterDefinition")) {
                addPasswordParameter(parameterDefinition);
            } else if (promotionStatus != null && parameterDefinition.getType().equals("PromotedBuildParameterDefinition")) {
                addPromotedBuildParameter(parameterDefinition, promotionStatus);
            } else if (parameterDefinition.getType().equals("RunParameterDefinition")) {
                addRunParameter(parameterDefinition, builds);
            } else if (parameterDefinition.getType().equals("TextParameterDefinition")) {
                addStringParameter(parameterDefinition);
            } else {
                showUnsupportedParameter(parameterDefinition);
            }
        }
    }

    private void showUnsupportedParameter(final ParameterDefinition parameterDefinition) {
        unsupportedParamsView.setVisibility(View.VISIBLE);
        // Each call adds one more line to the existing text, so several unsupported types build up
        // a list such as "\n - X\n - Y".
        unsupportedParamsView.setText(unsupportedParamsView.getText() + "\n - " + parameterDefinition.getType());
    }

    private View inflateParameterRow(int layoutId, final ParameterDefinition parameterDefinition) {
        // Because a root is passed, inflate attaches the row and returns contentFrame itself, not
        // the row. The lookups below therefore find the first view still carrying each layout id.
        // That is the new row's view only because earlier rows' views were already renamed by
        // setUnusedId.
        View rowView = layoutInflater.inflate(layoutId, contentFrame);

        // rowView is contentFrame here, so the frame itself gets a new id on every row.
        setUnusedId(rowView);

        TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
        setUnusedId(tvName);
        tvName.setText(parameterDefinition.getName());

        TextView tvDescription = (TextView) rowView.findViewById(R.id.tv_description);
        setUnusedId(tvDescription);
        tvDescription.setText(parameterDefinition.getDescription());

        return rowView;
    }

    private void addRunParameter(final ParameterDefinition parameterDefinition, final JobDetailsResponse.Build[] builds) {
        // One spinner entry per build, shown as "project#number". For example, project "app" with
        // builds 12 and 11 gives "app#12" and "app#11"; a default number of "11" then selects
        // index 1. Integer.valueOf throws if the default number is not numeric.
        final String[] array = new String[builds.length];
        int defaultIndex = -1;
        for (int i = 0; i < builds.length; i++) {
            array[i] = parameterDefinition.getProjectName() + "#" + Integer.toString(builds[i].getNumber());
            if (parameterDefinition.getDefaultParameterValue() != null && builds[i].getNumber() == Integer.valueOf(parameterDefinition.getDefaultParameterValue().getNumber())) {
                defaultIndex = i;
            }
        }

        View rowView = inflateParameterRow(R.layout.parameter_choice_form, parameterDefinition);
        Spinner spinner = (Spinner) rowView.findViewById(R.id.spinner);
        setUnusedId(spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // With no matching build the spinner keeps its own first entry.
        if (defaultIndex != -1) {
            spinner.setSelection(defaultIndex);
        }

        parameterHolders.add(new RunParameterItem(this, array, spinner, parameterDefinition));
    }

    private void addPromotedBuildParameter(final ParameterDefinition parameterDefinition, final PromotionStatusResponse promotionStatus) {
        PromotionProcessDetailsResponse processDetail = null;
        // If several processes share the definition's process name, the last one in the list wins.
        ArrayList<PromotionProcessDetailsResponse> processDetails = promotionStatus.getProcessDetails();
        for (PromotionProcessDetailsResponse process : processDetails) {
            if (process.getName().equals(parameterDefinition.getProcess())) {
                processDetail = process;
            }
        }

        // When no matching process or no promoted builds exist, no row and no holder are added, so
        // the parameter is left out of both the form and the result.
        if (processDetail != null && processDetail.getDetailedBuilds() != null && processDetail.getDetailedBuilds().size() > 0) {
            ArrayList<PromotedBuildResponse> detailedBuilds = processDetail.getDetailedBuilds();
            final String[] array = new String[detailedBuilds.size()];
            int defaultIndex = -1;

            for (int i = 0; i < detailedBuilds.size(); i++) {
                array[i] = parameterDefinition.getJobName() + "#" + Long.toString(detailedBuilds.get(i).getTarget().getNumber());
                // The long build number is compared with the unboxed int default, which is widened
                // to long.
                if (parameterDefinition.getDefaultParameterValue() != null && detailedBuilds.get(i).getTarget().getNumber() == Integer.valueOf(parameterDefinition.getDefaultParameterValue().getNumber())) {
                    defaultIndex = i;
                }
            }

            View rowView = inflateParameterRow(R.layout.parameter_choice_form, parameterDefinition);
            Spinner spinner = (Spinner) rowView.findViewById(R.id.spinner);
            setUnusedId(spinner);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            if (defaultIndex != -1) {
                spinner.setSelection(defaultIndex);
            }

            parameterHolders.add(new PromotedBuildItem(this, array, spinner, parameterDefinition));
        }
    }

    private void addPasswordParameter(final ParameterDefinition parameterDefinition) {
        View rowView = inflateParameterRow(R.layout.parameter_password_form, parameterDefinition);
        EditText editText = (EditText) rowView.findViewById(R.id.txt_input);
        setUnusedId(editText);
        if (parameterDefinition.getDefaultParameterValue() != null && parameterDefinition.getDefaultParameterValue().getValue() != null) {
            editText.setText(parameterDefinition.getDefaultParameterValue().getValue());
        }

        parameterHolders.add(new PasswordItem(this, parameterDefinition, editText));
    }

    private void addBooleanParameter(final ParameterDefinition parameterDefinition) {
        View rowView = inflateParameterRow(R.layout.parameter_boolean_form, parameterDefinition);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cb_boolean);
        setUnusedId(checkBox);
        // The checkbox label repeats the parameter name beside the tv_name text.
        checkBox.setText(parameterDefinition.getName());

        if (parameterDefinition.getDefaultParameterValue() != null && parameterDefinition.getDefaultParameterValue().getValue() != null) {
            // Boolean.valueOf is true only for "true", ignoring case; any other default leaves the
            // box unchecked.
            checkBox.setChecked(Boolean.valueOf(parameterDefinition.getDefaultParameterValue().getValue()));
        }

        parameterHolders.add(new BooleanItem(this, parameterDefinition, checkBox));
    }

    private void addStringParameter(final ParameterDefinition parameterDefinition) {
        View rowView = inflateParameterRow(R.layout.parameter_string_form, parameterDefinition);
        EditText editText = (EditText) rowView.findViewById(R.id.txt_input);
        setUnusedId(editText);
        if (parameterDefinition.getDefaultParameterValue() != null && parameterDefinition.getDefaultParameterValue().getValue() != null) {
            editText.setText(parameterDefinition.getDefaultParameterValue().getValue());
        }

        parameterHolders.add(new StringItem(this, parameterDefinition, editText));
    }

    private void addChoiceParameter(final ParameterDefinition parameterDefinition) {
        View rowView = inflateParameterRow(R.layout.parameter_choice_form, parameterDefinition);
        Spinner spinner = (Spinner) rowView.findViewById(R.id.spinner);
        setUnusedId(spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, parameterDefinition.getChoices());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (parameterDefinition.getDefaultParameterValue() != null && parameterDefinition.getDefaultParameterValue().getValue() != null) {
            // If several choices equal the default, the last one is selected. If none does, the
            // spinner stays on the first choice.
            for (int i = 0; i < parameterDefinition.getChoices().length; i++) {
                if (parameterDefinition.getChoices()[i].equals(parameterDefinition.getDefaultParameterValue().getValue())) {
                    spinner.setSelection(i);
                }
            }
        }

        parameterHolders.add(new ChoiceItem(this, parameterDefinition, spinner));
    }

    /**
     * Gives the view an id no view in this activity uses yet, which keeps repeated row layouts
     * apart.
     */
    public void setUnusedId(View v) {
        v.setId(nextUnusedId());
    }

    /**
     * Skips every id already present in this activity's views. For example, if ids 1 and 2 are in
     * use, the next call returns 3.
     */
    public int nextUnusedId() {
        while (findViewById(++idCounter) != null) ;
        return idCounter;
    }
}
