/*
 * Short person record with IIN, structured name, gender, birth date, status and two flags.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonShort implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("iin")
	public String iin;
	@SerializedName("name")
	public Name name;
	@SerializedName("gender")
	public String gender;
	@SerializedName("dateOfBirth")
	public long dateOfBirth;
	@SerializedName("status")
	public String status;
	@SerializedName("capable")
	public boolean capable;
	@SerializedName("hasActualDocuments")
	public boolean hasActualDocuments;

	/**
	 * Formats as lastName firstName middleName, a newline, then iin; name must be non-null.
	 */
	@Override
	public String toString() {
		return String.format("%s %s %s\n%s", name.lastName, name.firstName, name.middleName, iin);
	}

	/**
	 * Exact, case-sensitive match against ALIVE; a null status throws NullPointerException.
	 */
	public boolean isAlive() {
		return status.equals("ALIVE");
	}
}
