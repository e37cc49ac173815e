/*
 * Holds shared string constants that name JSON object keys. Blank lines group them into sets:
 * punishment, payment receipt, contribution, violation, tax, phone, and identity and vehicle
 * fields. The class has no state or behaviour; each member is a compile-time string constant.
 */
package com.prilaro.kazakhstan.egov.utils;

/**
 * All fields are static final String literals, so javac copies their values into the classes that
 * use them. After a value changes, those classes must be recompiled too, not just this one.
 */
public class JsonUtils {

	/**
	 * org.json matches keys exactly and is case-sensitive, so each value must equal the field name
	 * character for character. Only the value appears in the JSON; the Java constant name never
	 * does.
	 */
	public final static String PUNISHMENT_MAIN = "punishmentMain";
	public final static String PUNISHMENT_ADDITIONAL = "punishmentAdditional";

	public final static String PAYMENT_PURPOSE_ID = "paymentPurposeId";
	public final static String PAYMENT_RECEIPT_LIST = "paymentReceiptList";
	public final static String KBK = "kbk";
	public final static String KBK_NAME = "kbkName";
	public final static String KNP = "knp";
	public final static String KNP_NAME = "knpName";
	public final static String BENEFICIARY = "beneficiary";
	public final static String BANK_BENEFICIARY = "bankBeneficiary";
	public final static String AMOUNT = "amount";
	public final static String CUSTOMER_ID = "customerId";
	public final static String ID = "id";
	public final static String CUSTOMER_FIO = "customerFio";

	public final static String BIN = "bin";
	public final static String CONTRIBUTION_TYPE_ID = "contributionTypeId";
	public final static String PENALTY_AMOUNT = "penaltyAmount";
	public final static String KNO = "kno";
	public final static String PERSONAL_ACCOUNT_NUMBER = "personalAccountNumber";
	public final static String DEPARTMENT_NAME = "departmentName";

	public final static String VIOLATION_PLACE = "violationPlace";
	public final static String VIOLATION_DATE = "violationDate";
	public final static String VIOLATION_NAME = "violationName";

	public final static String TAX_TYPE_ID = "taxTypeId";
	public final static String TAX_DEPARTMENT_ID = "taxDepartmentId";
	public final static String DECLARANT_UIN = "declarantUin";
	public final static String TAX_PERIOD = "taxPeriod";

	public static final String MOBILE_OPERATOR_ID = "mobileOperatorId";
	public final static String PHONE_NUMBER = "phoneNumber";

	public final static String IIN = "iin";
	public final static String DRIVER_LICENSE_NUMBER = "driverLicenseNumber";
	public final static String DRIVER_LICENSE = "driverLicense";
	public final static String TRANSPORT_NUMBER = "transportNumber";
	public final static String TECHNICAL_PASSPORT_NUMBER = "technicalPassportNumber";
	public final static String TRANSPORT_TYPE_ID = "transportTypeId";
	public final static String PAYMENT_CENTER_TYPE = "paymentCenterType";
	public final static String OFFENCE_DATE = "offenceDate";
	public final static String ACCOUNT_NUMBER = "accountNumber";
	public static final String BLANK_TYPE = "blankType";
	public static final String BLANK_SERIES = "blankSeries";
	public static final String BLANK_NUMBER = "blankNumber";
	public static final String BLANK_ID = "blankId";
	public static final String BLANK_SERIAL = "blankSerial";
	public static final String DEBTOR_IIN = "debtorIin";
	public static final String VIN = "vin";

}
