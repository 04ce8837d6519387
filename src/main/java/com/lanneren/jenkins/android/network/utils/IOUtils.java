/*
 * Reads, writes and lists text files in the app's private files directory, reached through the
 * application instance. Read and write failures are swallowed, so callers get an empty string or
 * no file instead of an exception.
 */
package com.lanneren.jenkins.android.network.utils;

import android.content.Context;

import com.lanneren.jenkins.android.JenkinsApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Contains helper methods to write to and read from files
 */
public class IOUtils {

    @SuppressWarnings("unused")
    private static final String TAG = "IOUtils";

    /**
     * The file goes into the app's private files directory. I/O errors are swallowed; the writer
     * is closed even if write throws.
     */
    public static void writeStringAsFile(final String fileContents, final String fileName) {
        Context context = JenkinsApp.getInstance();

        try {
            FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName));
            try {
                out.write(fileContents);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Each line gets a newline appended, so a non-empty result always ends with one; a missing or
     * unreadable file yields an empty string, or whatever was read before the error.
     */
    public static String readFileAsString(String filePath) {
        Context context = JenkinsApp.getInstance();
        StringBuilder fileContents = new StringBuilder();
        try {
            FileReader in = new FileReader(new File(context.getFilesDir(), filePath));
            BufferedReader fileReader = new BufferedReader(in);
            String line = null;
            while ((line = fileReader.readLine()) != null) {
                fileContents.append(line).append("\n");
            }
            fileReader.close();
        } catch (IOException e) {
        }
        return fileContents.toString();
    }

    public static List<File> getListFiles(String fileEnding) {
        Context context = JenkinsApp.getInstance();
        File directory = context.getFilesDir();
        // Matches by name suffix only, for example ".json" accepts "a.json"; subdirectories are
        // not searched.
        File[] files = directory.listFiles(new EndingFileFilter(fileEnding));

        return Arrays.asList(files);
    }

    public static boolean deleteFile(String filePath) {
        // Unlike the other methods, the path is used as given and not resolved against the files
        // directory; the result is false when nothing was deleted.
        File storedFile = new File(filePath);
        return storedFile.delete();
    }

}
