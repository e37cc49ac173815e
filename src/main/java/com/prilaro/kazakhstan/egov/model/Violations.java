/*
 * Serializable, Gson-mapped wrapper around a list of Violation objects.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Violations implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("violations")
    public ArrayList<Violation> violations;

    /**
     * Keeps the given list itself, not a copy, so later changes to it show through; null is
     * accepted.
     */
    public Violations(ArrayList<Violation> violations) {
        this.violations = violations;
    }
}
