/*
 * Turns a build's change items into the two parallel lists a SimpleExpandableListAdapter needs:
 * one map per change for the group row, and one list of path maps per change for its children.
 * Both lists are built from the same items in the same order, so group i matches child list i.
 */
package com.lanneren.jenkins.android.adapter;

import android.view.LayoutInflater;
import android.widget.SimpleExpandableListAdapter;

import com.lanneren.jenkins.android.fragment.BuildOverviewFragment;
import com.lanneren.jenkins.android.network.model.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The changes of a build as groups (message and author), each with the paths it touched as
 * children. A null list shows nothing.
 */
public class ChangeSetAdapter extends SimpleExpandableListAdapter {

    public ChangeSetAdapter(BuildOverviewFragment fragment, List<Item> items, LayoutInflater inflater) {
        super(fragment.getActivity(), groups(items), android.R.layout.simple_expandable_list_item_2,
                new String[]{"msg", "author"}, new int[]{android.R.id.text1, android.R.id.text2},
                children(items), android.R.layout.simple_list_item_1,
                new String[]{"path"}, new int[]{android.R.id.text1});
    }

    private static List<Map<String, String>> groups(List<Item> items) {
        List<Map<String, String>> groups = new ArrayList<>();
        // The null check in the loop condition gives an empty list for a null input instead of
        // throwing.
        for (int i = 0; items != null && i < items.size(); i++) {
            Item item = items.get(i);
            Map<String, String> group = new HashMap<>();
            group.put("msg", item.getMsg());
            // A change without author shows an empty second line.
            group.put("author", item.getAuthor() == null ? "" : item.getAuthor().getFullName());
            groups.add(group);
        }
        return groups;
    }

    private static List<List<Map<String, String>>> children(List<Item> items) {
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            List<Map<String, String>> paths = new ArrayList<>();
            // A change with no affected paths still adds an empty child list, keeping indices
            // aligned with the groups.
            if (items.get(i).getAffectedPaths() != null) {
                for (String path : items.get(i).getAffectedPaths()) {
                    paths.add(Collections.singletonMap("path", path));
                }
            }
            children.add(paths);
        }
        return children;
    }
}
