package com.lanneren.jenkins.android.util;

/**
 * Helpers for showing a build.
 */
public class BuildUtils {

    private BuildUtils() {
    }

    /**
     * Formats a duration given in milliseconds as Jenkins does, leaving out leading zero units:
     * 3723000 gives "1 h 2 min 3 sec", 63000 gives "1 min 3 sec", 500 gives "0 sec".
     */
    public static String formatDuration(long millis) {
        // Integer division drops the rest: 1999 ms gives "1 sec" and 59999 ms gives "59 sec".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(" h ");
        }
        // Minutes stay once hours show, so 3603000 gives "1 h 0 min 3 sec".
        if (hours > 0 || minutes > 0) {
            builder.append(minutes).append(" min ");
        }
        return builder.append(seconds).append(" sec").toString();
    }

    /**
     * The animated status ball of a running build, served by the job's Jenkins server, e.g.
     * http://host:8080/jenkins/images/48x48/blue_anime.gif for the job
     * http://host:8080/jenkins/job/free. Success is shown green instead of blue with green balls.
     */
    public static String getPictureUrl(String jobUrl, boolean greenBalls, Pictures pictures) {
        // The first "/job/" ends the server part, so a job in folders, e.g.
        // .../jenkins/job/f/job/x, still gives .../jenkins. A URL without "/job/" is taken whole
        // as the server URL.
        int jobStart = jobUrl.indexOf("/job/");
        String serverUrl = jobStart < 0 ? jobUrl : jobUrl.substring(0, jobStart);
        return serverUrl + "/images/" + pictures.getSize() + "/" + (greenBalls ? "green" : "blue") + "_anime.gif";
    }
}
