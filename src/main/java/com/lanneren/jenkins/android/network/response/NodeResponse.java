package com.lanneren.jenkins.android.network.response;

import com.google.gson.internal.LinkedTreeMap;

/**
 * The server's node list, as /computer/api/json gives it.
 */
public class NodeResponse {

    /**
     * Jenkins names the node array "computer".
     */
    private Computer[] computer;

    public Computer[] getComputer() {
        return computer;
    }

    /**
     * One node (the master or an agent).
     */
    public static class Computer {
        private String displayName;
        private boolean offline;
        /**
         * 0 when the JSON omits the key.
         */
        private int numExecutors;
        /**
         * Monitor name to its value; most values are nested maps (memory, disk, temporary space).
         */
        private LinkedTreeMap<String, Object> monitorData;

        public String getDisplayName() {
            return displayName;
        }

        public boolean isOffline() {
            return offline;
        }

        public int getNumExecutors() {
            return numExecutors;
        }

        /**
         * Gson fills Object values with its own types: nested objects as LinkedTreeMap, numbers as
         * Double, plus String, Boolean or null. Readers must cast each value accordingly.
         */
        public LinkedTreeMap<String, Object> getMonitorData() {
            return monitorData;
        }
    }
}
