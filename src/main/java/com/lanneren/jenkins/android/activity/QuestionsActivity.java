/*
 * Shows a help screen of expandable questions. addQuestions builds three QuestionGroup objects
 * from string-array resources and attaches drawable images to some steps by index. addQuestionRow
 * then inflates a title row for each group, with a QuestionToggleListener on its top bar.
 * expandGroup fills a group's answer layout with one numbered row per instruction, shows images at
 * double size, marks the group expanded and posts a scroll to the title. collapseGroup clears that
 * layout and marks the group collapsed, so each expand rebuilds the rows.
 */
package com.lanneren.jenkins.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanneren.jenkins.app.R;

public class QuestionsActivity extends Activity {
    private LinearLayout contentLayout;
    private LayoutInflater layoutInflater;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        // Assumes this activity has an action bar; a null one would throw here.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.sv_main);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        layoutInflater = getLayoutInflater();

        addQuestions();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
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

    private void addQuestions() {
        String[] artifactsInstructions = getResources().getStringArray(R.array.artifact_download_configuration_instructions);
        QuestionGroup artifactsGroup = new QuestionGroup(this, getString(R.string.artifacts_download_configuration_question), artifactsInstructions);
        artifactsGroup.addImage(1, R.drawable.add_artifacts_archive_post_build_action);
        artifactsGroup.addImage(2, R.drawable.specify_artifacts_path);

        String[] widgetInstructions = getResources().getStringArray(R.array.widget_configuration_instructions);
        QuestionGroup widgetGroup = new QuestionGroup(this, getString(R.string.widget_configuration_question), widgetInstructions);
        widgetGroup.addImage(2, R.drawable.activate_monitoring);
        widgetGroup.addImage(4, R.drawable.refresh_widget);
        widgetGroup.addImage(5, R.drawable.widget_resize);

        String[] reinstallInstructions = getResources().getStringArray(R.array.widget_reinstall_instructions);
        QuestionGroup reinstallGroup = new QuestionGroup(this, getString(R.string.widget_reinstall_question), reinstallInstructions);

        addQuestionRow(artifactsGroup);
        addQuestionRow(widgetGroup);
        addQuestionRow(reinstallGroup);
    }

    private void addQuestionRow(QuestionGroup group) {
        // With a null root the row is not attached until addView below.
        View rowView = layoutInflater.inflate(R.layout.question_row, null);
        RelativeLayout topLayout = (RelativeLayout) rowView.findViewById(R.id.rl_top_bar);
        TextView title = (TextView) rowView.findViewById(R.id.tv_title);
        if (group.getTitle() != null) {
            title.setText(group.getTitle());
        }
        ImageView arrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
        // Every row starts with the expand icon.
        arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_expand));

        final LinearLayout answerPointsLayout = (LinearLayout) rowView.findViewById(R.id.ll_answer_points);

        QuestionToggleListener clickListener = new QuestionToggleListener(this, group, answerPointsLayout, arrow, rowView);
        topLayout.setOnClickListener(clickListener);
        contentLayout.addView(rowView);
    }

    final void collapseGroup(QuestionGroup group, LinearLayout layout) {
        group.setExpanded(false);
        // Removes the instruction rows; expandGroup creates them again from the group each time.
        layout.removeAllViews();
    }

    final void expandGroup(QuestionGroup group, LinearLayout layout, View titleView) {
        group.setExpanded(true);
        for (int i = 0; i < group.getInstructions().length; i++) {
            InstructionRow instruction = group.getInstructions()[i];

            View rowView = layoutInflater.inflate(R.layout.instruction_row, null);
            TextView text = (TextView) rowView.findViewById(R.id.tv_text);
            ImageView image = (ImageView) rowView.findViewById(R.id.iv_image);

            if (instruction.getText() != null) {
                // Steps are numbered from 1, so index 0 shows as "1.) " in bold. The instruction
                // text goes through Html.fromHtml too, so any markup in it is rendered.
                String formattedText = "<b>" + (i + 1) + ".) </b>" + instruction.getText();
                text.setText(Html.fromHtml(formattedText));
            } else {
                text.setVisibility(View.GONE);
            }

            // A resource id of 0 means the step has no image.
            if (instruction.getImageResId() != 0) {
                Bitmap orig = BitmapFactory.decodeResource(getResources(), instruction.getImageResId());
                // The image is doubled in both dimensions without filtering, so a 100x80 bitmap
                // becomes 200x160.
                Bitmap bMapScaled = Bitmap.createScaledBitmap(orig, orig.getWidth() * 2, orig.getHeight() * 2, false);
                image.setImageDrawable(new BitmapDrawable(getResources(), bMapScaled));
            } else {
                image.setVisibility(View.GONE);
            }

            layout.addView(rowView);
        }

        scrollToView(titleView);
    }

    private void scrollToView(View v) {
        // The scroll is posted to the main looper, so it runs after expandGroup returns rather
        // than during it.
        new Handler().post(new ScrollToViewTask(this, v));
    }

}
