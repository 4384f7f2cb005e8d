/*
 * A plain mutable pair of a text value and an enabled flag; they start as null and false.
 */
package com.belvivik.belvivik.util.state;

/**
 * A value with an enabled flag
 */
public class StateHolder {
    private String value;
    private boolean enabled;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
