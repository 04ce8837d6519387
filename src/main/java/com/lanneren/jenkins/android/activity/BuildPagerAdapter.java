package com.lanneren.jenkins.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanneren.jenkins.android.fragment.BuildConsoleOutputFragment;
import com.lanneren.jenkins.android.fragment.BuildOverviewFragment;
import com.lanneren.jenkins.android.fragment.BuildPromotionsFragment;
import com.lanneren.jenkins.android.fragment.TestResultFragment;
import com.lanneren.jenkins.app.R;

/**
 * The pages of the build screen: overview, console output, test results and promotions.
 */
class BuildPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.page_overview, R.string.page_console_output,
            R.string.page_test_results, R.string.page_promotions};

    private final BuildDetailsActivity activity;

    BuildPagerAdapter(BuildDetailsActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BuildOverviewFragment();
            case 1:
                return new BuildConsoleOutputFragment();
            case 2:
                return new TestResultFragment();
            default:
                return new BuildPromotionsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(TITLES[position]);
    }

    /**
     * The added pages have now reached the activity's state: their views exist and they have
     * registered for the build.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        activity.onPagesReady();
    }
}
