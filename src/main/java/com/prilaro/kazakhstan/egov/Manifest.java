/*
 * Holds the custom permission string used for cloud-to-device messages.
 */
package com.prilaro.kazakhstan.egov;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prilaro.kazakhstan.egov.permission.C2D_MESSAGE";
    }
}
