package com.lanneren.jenkins.android.activity;

/**
 * One input row of the parameter screen; gives the parameter's name and the value entered.
 */
interface ParameterHolder {

    /**
     * Gives the parameter's name with the row's input as it stands at the call.
     */
    ParameterEntry getEntry();
}
