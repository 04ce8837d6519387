package com.lanneren.jenkins.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanneren.jenkins.android.fragment.JobListFragment;

import java.util.List;

/**
 * One job list page per view name, titled by it. Pages keep their index; they show their view's
 * jobs anew on each refresh event, so only pages past the end are dropped on a change.
 */
class JobListPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> viewNames;

    JobListPagerAdapter(FragmentManager fragmentManager, List<String> viewNames) {
        super(fragmentManager);
        // The list is shared with its owner. getCount follows its changes once
        // notifyDataSetChanged is called.
        this.viewNames = viewNames;
    }

    @Override
    public Fragment getItem(int position) {
        return JobListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return viewNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return viewNames.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page keeps its place while its view index still exists, and it reloads its own jobs.
        // With 3 views left, the page for index 3 is dropped. A page without the argument counts
        // as index 0.
        int viewIndex = ((Fragment) object).getArguments().getInt("view_index", 0);
        return viewIndex < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
