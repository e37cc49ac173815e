/*
 * Wraps a list of GovEmployee records; the list is null until assigned.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.ArrayList;

public class GovEmployees {

    public ArrayList<GovEmployee> govEmployeeList;

}
