package com.lanneren.jenkins.android.util;

import com.lanneren.jenkins.android.network.response.UserListResponse;

import java.util.Comparator;

/**
 * The user list's sort orders; the index is the one stored in the preferences and shown in the
 * sorting dialog.
 */
public final class UserSortType {
    public static final int ALPHABETIC_SORT = 0;
    public static final int RECENTLY_USED_SORT = 1;

    private UserSortType() {
    }

    /**
     * Returns the comparator of a sort type: by full name ignoring case, or the latest change first.
     */
    public static Comparator<UserListResponse.UserNode> getComparator(int sortType) {
        // Any value but RECENTLY_USED_SORT sorts by full name.
        if (sortType == RECENTLY_USED_SORT) {
            return new RecentlyUsedComparator();
        }
        return new AlphabeticComparator();
    }

    private static class AlphabeticComparator implements Comparator<UserListResponse.UserNode> {
        @Override
        public int compare(UserListResponse.UserNode first, UserListResponse.UserNode second) {
            // Case is ignored, so "anna" sorts before "Bob".
            return first.getUser().getFullName().compareToIgnoreCase(second.getUser().getFullName());
        }
    }

    private static class RecentlyUsedComparator implements Comparator<UserListResponse.UserNode> {
        @Override
        public int compare(UserListResponse.UserNode first, UserListResponse.UserNode second) {
            // The operands are reversed for newest first. Long.compare avoids the overflow that a
            // subtraction cast to int could give.
            return Long.compare(second.getLastChange(), first.getLastChange());
        }
    }
}
