package com.lanneren.jenkins.android.util;

import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.network.utils.AlphaNumComparator;

import java.util.Comparator;

/**
 * The job list's sort orders; the index is the one stored in the preferences and shown in the
 * sorting dialog.
 */
public final class JobSortOrder {
    public static final int ALPHABETIC_SORT = 0;
    public static final int RECENTLY_USED_SORT = 1;

    private JobSortOrder() {
    }

    /**
     * Returns the comparator of a sort order: natural order of the names, or the job opened last
     * first (jobs never opened follow, by name).
     */
    public static Comparator<BaseJob> getComparator(int sortOrder) {
        // Any value but RECENTLY_USED_SORT sorts by name, including a stored index this class does
        // not know.
        if (sortOrder == RECENTLY_USED_SORT) {
            return new RecentlyUsedComparator();
        }
        return new AlphabeticComparator();
    }

    private static class AlphabeticComparator implements Comparator<BaseJob> {
        private final AlphaNumComparator names = new AlphaNumComparator();

        @Override
        public int compare(BaseJob first, BaseJob second) {
            return names.compare(first.getName(), second.getName());
        }
    }

    private static class RecentlyUsedComparator extends AlphabeticComparator {
        @Override
        public int compare(BaseJob first, BaseJob second) {
            // Jobs without a timestamp go after those with one; two without fall back to their
            // names.
            if (first.getTimestamp() == null || second.getTimestamp() == null) {
                // Comparing references is enough here: with at least one null, they differ only
                // when exactly one is null.
                if (first.getTimestamp() != second.getTimestamp()) {
                    return first.getTimestamp() == null ? 1 : -1;
                }
                return super.compare(first, second);
            }
            // The operands are reversed to put the newest first.
            int result = second.getTimestamp().compareTo(first.getTimestamp());
            return result != 0 ? result : super.compare(first, second);
        }
    }
}
