package com.lanneren.jenkins.android.network.response;

/**
 * Details of one job as Jenkins gives them under job/NAME/api/json: name, description, health,
 * the special builds, all builds and the build parameter definitions.
 */
public class JobDetailsResponse {

    private String name;
    private String displayName;
    private String description;
    private String url;
    private String color;
    /**
     * Like the build fields below, this is null when the JSON omits it or gives null, e.g.
     * lastFailedBuild for a job that never failed.
     */
    private HealthReport[] healthReport;
    private Build lastBuild;
    private Build lastStableBuild;
    private Build lastSuccessfulBuild;
    private Build lastFailedBuild;
    private Build lastUnsuccessfulBuild;
    private Build lastCompletedBuild;
    private Build[] builds;
    /**
     * Jenkins lists the ParametersDefinitionProperty among the job's properties, and older
     * servers among its actions as well.
     */
    private ParameterProperty[] property;
    /**
     * Both arrays use ParameterProperty, so Gson reads only "parameterDefinitions" from each entry
     * and drops its other fields. Entries of other kinds keep a null array.
     */
    private ParameterProperty[] actions;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getColor() {
        return color;
    }

    public HealthReport[] getHealthReport() {
        return healthReport;
    }

    public Build getLastBuild() {
        return lastBuild;
    }

    public Build getLastStableBuild() {
        return lastStableBuild;
    }

    public Build getLastSuccessfulBuild() {
        return lastSuccessfulBuild;
    }

    public Build getLastFailedBuild() {
        return lastFailedBuild;
    }

    public Build getLastUnsuccessfulBuild() {
        return lastUnsuccessfulBuild;
    }

    public Build getLastCompletedBuild() {
        return lastCompletedBuild;
    }

    public Build[] getBuilds() {
        return builds;
    }

    /**
     * The job's build parameter definitions, taken from the first property or action that holds
     * any; an empty array when the job takes no parameters.
     */
    public ParameterDefinition[] getParameterDefinitions() {
        // Properties are searched before actions, so when both list definitions, the property's
        // list wins.
        for (ParameterProperty[] list : new ParameterProperty[][]{property, actions}) {
            if (list != null) {
                for (ParameterProperty item : list) {
                    // Null entries and empty lists are passed over, so an empty list in the
                    // properties does not hide a filled one among the actions.
                    if (item != null && item.parameterDefinitions != null && item.parameterDefinitions.length > 0) {
                        return item.parameterDefinitions;
                    }
                }
            }
        }
        // A new array on each call, so callers can loop over the result without a null check.
        return new ParameterDefinition[0];
    }

    /**
     * A build as the job lists it (number and url). The overview sets a label as description
     * and the build's result as color before it shows the build.
     */
    public static class Build {
        private int number;
        private String url;
        private String description;
        private String color;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /**
     * One health report; score runs from 0 (worst) to 100 (best).
     */
    public static class HealthReport {
        private String description;
        private int score;

        public String getDescription() {
            return description;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * A job property or action; only the parameter definitions property fills it.
     */
    static class ParameterProperty {
        /**
         * Package-private so getParameterDefinitions reads it directly; null for every property or
         * action that is not the parameter definitions one.
         */
        ParameterDefinition[] parameterDefinitions;
    }

    /**
     * One build parameter definition. type is Jenkins's short type name, such as
     * "StringParameterDefinition"; projectName belongs to run parameters, process and jobName to
     * promoted build parameters.
     */
    public static class ParameterDefinition {
        private String type;
        private String name;
        private String description;
        /**
         * Null for any parameter type that has no choices.
         */
        private String[] choices;
        private DefaultParameterValue defaultParameterValue;
        private String projectName;
        private String process;
        private String jobName;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String[] getChoices() {
            return choices;
        }

        public DefaultParameterValue getDefaultParameterValue() {
            return defaultParameterValue;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getProcess() {
            return process;
        }

        public String getJobName() {
            return jobName;
        }
    }

    /**
     * The default value of a parameter: value for plain parameters, number (the build number)
     * for run and promoted build parameters.
     */
    public static class DefaultParameterValue {
        private String value;
        /**
         * A String: Gson reads a JSON number into it as its text, e.g. 12 becomes "12", so callers
         * parse it when they need the number.
         */
        private String number;

        public String getValue() {
            return value;
        }

        public String getNumber() {
            return number;
        }
    }
}
