package com.lanneren.jenkins.android.network.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters for files, that end with a certain extension/ending
 */
final class EndingFileFilter implements FileFilter {

    EndingFileFilter(String ending) {
        this.ending = ending;
    }

    final String ending;

    @Override
    public boolean accept(File pathname) {
        // Plain suffix match on the name. An empty ending accepts every file.
        return pathname.getName().endsWith(ending);
    }
}
