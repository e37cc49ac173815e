/*
 * Holds parsed certificate details: subject and issuer fields as maps keyed by attribute names
 * such as CN, SERIALNUMBER, SURNAME and O, plus the serial number, validity dates and key usage
 * flags. Every field is filled through setters, and each getter reads its map or field directly,
 * so it fails with a NullPointerException if the matching setter was not called first.
 * isValid509Certificate reports whether both maps are present.
 */
package com.prilaro.kazakhstan.egov.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Certificate implements Serializable {

	private static final long serialVersionUID = 1L;

    private static final String GIVENNAME = "GIVENNAME";

    private static final String COMMON_NAME = "CN";

	private static final String SERIALNUMBER = "SERIALNUMBER";

	private static final String SURNAME = "SURNAME";

    private static final String E = "E";

    private static final String C = "C";

    private static final String ST = "ST";

    private static final String L = "L";
	// мапа данных владельца сертификата
	private HashMap<String, String> mSubjectData = null;

    private static final String O = "O";

    private static final String OU = "OU";

    // мапа данных издателя сертификата
	private HashMap<String, String> mIssuerData = null;

	private boolean[] mKeyUsage;
	/**
	 * Номер сертификата
	 */
	private BigInteger mSerialNumber;

	/**
	 * Дата окончания действия сертификата
	 */
	private Date mExpirationDate;

	private Date mNotBeforeDate;

	public Certificate() {

	}

	public void setSubjectData(HashMap<String, String> subjectData) {
		mSubjectData = subjectData;
	}

	public void setIssuerData(HashMap<String, String> issuerData) {
		mIssuerData = issuerData;
	}

	// Владелец сертификата
	public String getSubjectCN() {
		// Splits the subject CN on single spaces and returns the second word. A CN without a space
		// throws ArrayIndexOutOfBoundsException; for the CN "A B" it returns "B".
		return mSubjectData.get(COMMON_NAME).split(" ")[1];
	}

	public String getSubjectFirstName() {
        String[] cnPart = mSubjectData.get(COMMON_NAME).split(" ");
        return cnPart[1];
    }
    /**
     * Returns the first word of the subject CN, the word that getSubjectCN and getSubjectFirstName
     * skip.
     */
    public String getSubjectMiddleName() {
        String[] cnPart = mSubjectData.get(COMMON_NAME).split(" ");
        return cnPart[0];
    }

	/**
	 * Removes every occurrence of IIN from the subject serial number, so IIN123456789012 becomes
	 * 123456789012.
	 */
	public String getSubjectIIN() {
		return mSubjectData.get(Certificate.SERIALNUMBER).replace("IIN", "");
	}

	public String getSubjectSurname() {
		return mSubjectData.get(SURNAME);
	}

	public String getSubjectFatherName() {
		return mSubjectData.get(GIVENNAME);
	}

    public String getSubjectEmail() {
        return mSubjectData.get(E);
    }

    public String getSubjectCountry() {
        return mSubjectData.get(C);
    }

    public String getSubjectState() {
        return mSubjectData.get(ST);
    }

    public String geSubjecttL() {
        return mSubjectData.get(L);
    }

    public String getIssuerC() {
        return mIssuerData.get(C);
    }

    public String getIssuerCommonName() {
        return mIssuerData.get(COMMON_NAME);
    }

    public String getIssuerOU() {
        return mIssuerData.get(OU);
    }

    public String getIssuerO() {
        return mIssuerData.get(O);
    }

    public String getIssuerST() {
        return mIssuerData.get(ST);
    }

    public String geIssuerL() {
        return mIssuerData.get(L);
    }

	// Дата окончания действия сертификата
	public void setCertificateExpirationDate(Date expirationDate) {
		this.mExpirationDate = expirationDate;
	}

    /**
     * Formats as day.month.year in the default locale, building a new formatter on each call. The
     * expiration date must have been set first.
     */
    public String getExpirationDateAsString() {
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return  df.format(mExpirationDate);
    }

    /**
     * Accepts the IIN with or without the IIN prefix: for the subject serial IIN123456789012, both
     * IIN123456789012 and 123456789012 match.
     */
    public boolean checkIIN(String iin) {
        return ("IIN" + getSubjectIIN()).equals(iin) || getSubjectIIN().equals(iin);
    }


	public void setSerialNumber(BigInteger serialNumber) {
		this.mSerialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return mSerialNumber.toString();
	}

	public void setKeyUsage(boolean[] keyUsage) {
		this.mKeyUsage = keyUsage;
	}

	/**
	 * Needs at least two key usage flags, with both the first and the second set. A shorter array
	 * gives false instead of an index error.
	 */
	public boolean isValidForSigning() {
        return !(mKeyUsage.length < 2) && mKeyUsage[0] == true && mKeyUsage[1] == true;
	}

    /**
     * Needs only the first key usage flag set; an empty array gives false.
     */
    public boolean isValidForAuthenticating() {
        return mKeyUsage.length >= 1 && mKeyUsage[0] == true;
    }

    public boolean isValid509Certificate() {
        return !(mSubjectData == null || mIssuerData == null);
    }

	public Date getNoBeforeDate() {
		return mNotBeforeDate;
	}

	public void setNotBeforeDate(Date date) {
		mNotBeforeDate = date;
	}


	public String getNotBeforeDateAsString() {
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		return  df.format(getNoBeforeDate());
	}
	
}
