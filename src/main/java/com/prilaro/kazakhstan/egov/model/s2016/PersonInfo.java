/*
 * Serializable contact details of a person: three name parts, a telephone number and an email
 * address.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.io.Serializable;

public class PersonInfo implements Serializable {

    public String surname;

    public String name;

    public String patronymic;

    public String telephone;

    public String email;
}
