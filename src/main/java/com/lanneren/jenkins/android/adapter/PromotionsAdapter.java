/*
 * Converts a build's promotion references into the parallel group and child lists a
 * SimpleExpandableListAdapter needs: one name map per process, and per process one list of
 * formatted run texts. Both lists follow the references' order, so group i matches child list i.
 */
package com.lanneren.jenkins.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SimpleExpandableListAdapter;

import com.lanneren.jenkins.android.network.response.PromotedBuildResponse;
import com.lanneren.jenkins.android.network.response.PromotionReference;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The promotion processes of a build as groups, each with the runs that promoted the build as
 * children: the run's number and, when known, its result.
 */
public class PromotionsAdapter extends SimpleExpandableListAdapter {

    public PromotionsAdapter(ArrayList<PromotionReference> promotions, LayoutInflater inflater, Context context) {
        super(context, groups(promotions), android.R.layout.simple_expandable_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1},
                children(promotions, context), android.R.layout.simple_list_item_1,
                new String[]{"run"}, new int[]{android.R.id.text1});
    }

    private static List<Map<String, String>> groups(List<PromotionReference> promotions) {
        List<Map<String, String>> groups = new ArrayList<>();
        // The promotions list and each reference's promoted builds are iterated without null
        // checks, so both must be non-null.
        for (PromotionReference promotion : promotions) {
            groups.add(Collections.singletonMap("name", promotion.getPromotionName()));
        }
        return groups;
    }

    private static List<List<Map<String, String>>> children(List<PromotionReference> promotions, Context context) {
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (PromotionReference promotion : promotions) {
            List<Map<String, String>> runs = new ArrayList<>();
            for (PromotedBuildResponse run : promotion.getPromotedBuilds()) {
                // The build's own JSON may list a run without its result.
                String result = run.getResult() != null ? " " + run.getResult() : "";
                // For example, run 3 with result SUCCESS gives the build_promotion_run text for 3
                // followed by " SUCCESS"; without a result only the formatted number remains.
                runs.add(Collections.singletonMap("run", context.getString(R.string.build_promotion_run, run.getNumber()) + result));
            }
            // Added even when empty, keeping child lists aligned with the groups.
            children.add(runs);
        }
        return children;
    }
}
