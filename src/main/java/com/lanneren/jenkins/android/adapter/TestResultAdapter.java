package com.lanneren.jenkins.android.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneren.jenkins.android.fragment.TestResultFragment;
import com.lanneren.jenkins.android.network.response.TestResultResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The test list of a build: each suite's name as a bold header, followed by its cases with their
 * status and class. The fragment fills it with the cases that pass its filters.
 */
public class TestResultAdapter extends BaseAdapter {

    private final TestResultFragment fragment;

    /**
     * Suite names (String) and cases (TestResultResponse.Case) in list order.
     */
    private final List<Object> items = new ArrayList<>();

    public TestResultAdapter(TestResultFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Changes only the items. The list redraws once the adapter is notified.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Call order decides list order: a suite name first, then its cases.
     */
    public void addSuite(String name) {
        items.add(name);
    }

    public void addCase(TestResultResponse.Case testCase) {
        items.add(testCase);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, since suites and cases share one list.
        return position;
    }

    /**
     * Only cases can be clicked, not suite headers.
     */
    @Override
    public boolean isEnabled(int position) {
        return items.get(position) instanceof TestResultResponse.Case;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both kinds use one layout, so a recycled row may carry the other kind's typeface and
        // visibility. Both are reset on every call.
        View view = convertView != null ? convertView : LayoutInflater.from(fragment.getActivity())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView nameView = (TextView) view.findViewById(android.R.id.text1);
        TextView detailView = (TextView) view.findViewById(android.R.id.text2);
        Object item = items.get(position);
        boolean isCase = item instanceof TestResultResponse.Case;
        nameView.setTypeface(isCase ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        // A suite header hides the second line, leaving only its bold name.
        detailView.setVisibility(isCase ? View.VISIBLE : View.GONE);
        if (isCase) {
            TestResultResponse.Case testCase = (TestResultResponse.Case) item;
            nameView.setText(testCase.getName());
            // Example: a case with status PASSED in class FooTest shows "PASSED  FooTest", with
            // two spaces between.
            detailView.setText(testCase.getStatus() + "  " + testCase.getClassName());
        } else {
            nameView.setText((String) item);
        }
        return view;
    }
}
