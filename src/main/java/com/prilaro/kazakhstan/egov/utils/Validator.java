/*
 * Checks form input against Android's built-in patterns.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.util.Patterns;

/**
 * Input checks for forms.
 */
public class Validator {

    /**
     * True only when the entire string matches, not just a part of it.
     */
    public static boolean isvalidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
