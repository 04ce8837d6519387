/*
 * Rebuilds URLs returned by the server onto the configured server address, keeping only the path
 * from the "/job/" segments onward, and cuts folder job URLs back to their parent folder.
 */
package com.lanneren.jenkins.android.network.utils;

public class UrlFixer {

    /**
     * Length of "/job/", used to strip a trailing "/job/" from built strings.
     */
    public static int lengthOfJobString = 5;

    public static String fixBuildUrl(String url, String server) {
        return server + url.substring(url.indexOf("/job/"));
    }

    public static String fixJobUrl(String url, String server) {
        String[] parts = url.split("/job/");
        return server + "/job/" + parts[parts.length - 1];
    }

    public static String fixFolderJobUrl(String url, String server) {

        String[] parts = url.split("/job/");
        String jobName = parts[parts.length - 1];
        String folderName = parts[parts.length - 2];

        return server + "/job/" + folderName + "/job/" + jobName;

    }

    public static String cutFolderJobUrl(String folderJobUrl) {

        String[] parts = folderJobUrl.split("/job/");
        int numParts = parts.length;

        StringBuilder lastBuilder = new StringBuilder();
        StringBuilder mainBuilder = new StringBuilder();

        mainBuilder.append(parts[0] + "/job/");

        int i = 1;

        while (i < numParts - 1) {
            mainBuilder.append(parts[i] + "/job/");
            lastBuilder.append(parts[i] + "/job/");
            i++;
        }

        mainBuilder.delete(mainBuilder.length() - lengthOfJobString, mainBuilder.length());

        if (lastBuilder.length() > lengthOfJobString) {

            lastBuilder.delete(lastBuilder.length() - lengthOfJobString, lastBuilder.length());
        }

        return mainBuilder.toString();

    }

    public static String fixTestResultUrl(String url, String server) {

        String[] parts = url.split("/");
        int i = 0;

        while (i < parts.length) {

            // After the first "job" segment, the remaining segments are joined onto server +
            // "/job", each after its own "/". If there is no "job" segment, the result is null.
            if (parts[i].equals("job") && parts.length > i) {

                StringBuilder builder = new StringBuilder(server);
                builder.append("/job");

                i++;
                while (i < parts.length) {

                    builder.append("/").append(parts[i]);
                    i++;
                }

                return builder.toString();
            }

            i++;
        }

        return null;
    }

}
