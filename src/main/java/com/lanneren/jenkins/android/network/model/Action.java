package com.lanneren.jenkins.android.network.model;

import java.util.List;

/**
 * One entry of a build's "actions" array. Jenkins fills only the fields of its own action type:
 * a cause action has causes, a parameters action has parameters, and most others are empty.
 */
public class Action {

    /**
     * Stays null when Jenkins sends no causes for this action; check it before iterating.
     */
    private List<Cause> causes;

    private List<Parameter> parameters;

    public List<Cause> getCauses() {
        return causes;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }
}
