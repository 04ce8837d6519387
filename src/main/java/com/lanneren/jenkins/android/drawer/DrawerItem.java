package com.lanneren.jenkins.android.drawer;

import android.app.Activity;

/**
 * One entry of the navigation drawer: its id, its title and the screen it opens (none for the way
 * back to account selection).
 */
public class DrawerItem {
    private final int id;
    private final String title;
    /**
     * Null only for the item that leads back to account selection. Callers must check it before
     * starting a screen.
     */
    private final Class<? extends Activity> target;

    public DrawerItem(int id, String title, Class<? extends Activity> target) {
        this.id = id;
        this.title = title;
        this.target = target;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The screen this item opens, or null for the logout item.
     */
    public Class<? extends Activity> getTarget() {
        return target;
    }
}
