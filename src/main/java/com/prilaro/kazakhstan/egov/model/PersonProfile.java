/*
 * Wraps a profile lookup: a ResponseInfo plus a ProfileInfo with identity, birth data, coded
 * attributes paired with LanguageName labels, and address, contact and document lists. isFilled,
 * getFullName and getName all read the nested profileInfo, so each needs it to be non-null.
 */
package com.prilaro.kazakhstan.egov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonProfile implements Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("responseInfo")
	public ResponseInfo responseInfo;
	@SerializedName("profile")
	public ProfileInfo profileInfo;

	public class ProfileInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("iin")
		public String iin;
		@SerializedName("firstname")
		public String firstname;
		@SerializedName("patronymic")
		public String patronymic;
		@SerializedName("lastname")
		public String lastname;
		@SerializedName("birthDate")
		public long birthDate;
		@SerializedName("birthDateStr")
		public String birthDateStr;
		@SerializedName("currentDate")
		public String currentDate;
		@SerializedName("genderCode")
		public String genderCode;
		@SerializedName("genderName")
		public LanguageName genderName;
		@SerializedName("nationalityCode")
		public String nationalityCode;
		@SerializedName("nationalityName")
		public LanguageName nationalityName;
		@SerializedName("citizenshipCode")
		public String citizenshipCode;
		@SerializedName("citizenshipName")
		public LanguageName citizenshipName;
		@SerializedName("personStatusCode")
		public String personStatusCode;
		@SerializedName("personStatusName")
		public LanguageName personStatusName;
		/**
		 * Filled from the JSON key addressList; the Java field name differs from that key.
		 */
		@SerializedName("addressList")
		public Address[] adressList;
		@SerializedName("contactList")
		public ArrayList<Contact> contactList;
		@SerializedName("documentList")
		public Document[] documentList;
		@SerializedName("profileType")
		public String profileType;
	}

	/**
	 * True only when firstname, lastname, iin and nationalityName are all non-null; patronymic,
	 * birthDate and the lists are not checked.
	 */
	public boolean isFilled() {
		return profileInfo.firstname != null && profileInfo.lastname != null
				&& profileInfo.iin != null && profileInfo.nationalityName != null;
	}

	/**
	 * Joins firstname, patronymic and lastname with single spaces; string concatenation renders a
	 * null part as the text null, so parts A, null, B give "A null B".
	 */
	public String getFullName() {
		return profileInfo.firstname + " " + profileInfo.patronymic + " " + profileInfo.lastname;
	}

	/**
	 * Same as getFullName without the patronymic: firstname, one space, lastname.
	 */
	public String getName() {
		return profileInfo.firstname + " " + profileInfo.lastname;
	}

}
