package com.lanneren.jenkins.android.activity;

/**
 * Remembers the id of the drawer item last chosen, -1 for none.
 */
public final class DrawerSelection {
    private static int selected = -1;

    private DrawerSelection() {
    }

    public static int getSelected() {
        return selected;
    }

    public static void setSelected(int itemId) {
        selected = itemId;
    }
}
