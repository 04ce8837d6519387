package com.lanneren.jenkins.android.activity;

/**
 * A build parameter's name with the value to send.
 */
class ParameterEntry {

    private final String name;
    /**
     * The value is kept as text, whatever kind of row produced it.
     */
    private final String value;

    ParameterEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
