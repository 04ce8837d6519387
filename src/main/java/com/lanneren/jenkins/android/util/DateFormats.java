package com.lanneren.jenkins.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the app. DEFAULT writes and reads back the stored "last selected" times of jobs;
 * dateFormat shows dates to the user. Both are used on the main thread only.
 */
public final class DateFormats {

    /**
     * Locale.US keeps the stored text the same under any device locale. SimpleDateFormat keeps
     * state while it formats or parses, which is why both are kept to one thread.
     */
    public static final SimpleDateFormat DEFAULT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private DateFormats() {
    }
}
