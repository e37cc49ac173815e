/*
 * Serializable nationality with a name, a code, and a boxed changeDate that stays null when no
 * date is given.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;

public class Nationality implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long changeDate;
    public String name;
    public String code;

    public Nationality() {
    }
}
