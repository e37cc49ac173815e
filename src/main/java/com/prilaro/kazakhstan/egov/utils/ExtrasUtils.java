/*
 * Defines the string keys under which extras are stored and looked up. Apart from the first two
 * plain keys, each key is MGovApplication.PACKAGE_NAME followed by ".extra." and a suffix. The
 * keys carry no logic: a writer and a reader stay in step only by using the same constant, because
 * a key matches only as an exact, case-sensitive string. Every prefixed key is computed once, when
 * this class is first initialized, from the value PACKAGE_NAME holds at that moment. Two constants
 * with equal suffixes would collide, so a new key needs a suffix not already in use.
 */
package com.prilaro.kazakhstan.egov.utils;

import com.prilaro.kazakhstan.egov.application.MGovApplication;

/**
 * The Class ExtrasUtils.
 */
public class ExtrasUtils {

    /**
     * The Constant EXTRA_FILE_PATH.
     */
    public static final String EXTRA_FILE_PATH = "FilePath";

    /**
     * The Constant EXTRA_PHONE_PAYMENT_INFO.
     */
    public static final String EXTRA_PHONE_PAYMENT_INFO = "PhonePaymentInfo";

    /**
     * The Constant EXTRA_IS_SESSION_EXPIRED.
     */
    public static final String EXTRA_IS_SESSION_EXPIRED = MGovApplication.PACKAGE_NAME + ".extra.IS_SESSION_EXPIRED";

    /**
     * The Constant EXTRA_FIRST_TIME.
     */
    public static final String EXTRA_FIRST_TIME = MGovApplication.PACKAGE_NAME + ".extra.FIRST_TIME";

    /**
     * The Constant EXTRA_ACTIVITY_BUNDLE. bundle
     */
    public static final String EXTRA_ACTIVITY_BUNDLE = MGovApplication.PACKAGE_NAME + ".extra.ACTIVITY_BUNDLE" ;
  /**
     * The Constant EXTRA_ACTIONBAR_TITLE.
     */
    public static final String EXTRA_ACTIONBAR_TITLE = MGovApplication.PACKAGE_NAME + ".extra.ACTIONBAR_TITLE" ;

    /**
     * The Constant EXTRA_PERSON_PROFILE.
     */
    public static final String EXTRA_PERSON_PROFILE = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE";

    /**
     * The Constant EXTRA_CURRENT_USER.
     */
    public static final String EXTRA_CURRENT_USER = MGovApplication.PACKAGE_NAME + ".extra.CURRENT_USER";

    /**
     * The Constant EXTRA_DATA_ACTION_CODE. cod action
     */
    public static final String DATA_ACTION_CODE = MGovApplication.PACKAGE_NAME + ".extra.DATA_ACTION_CODE";

    /**
     * The Constant EXTRA_PERSON_PROFILE_AVATAR.
     */
    public static final String EXTRA_PERSON_PROFILE_AVATAR = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE_AVATAR";

    /**
     * The Constant EXTRA_STYLE.
     */
    public static final String EXTRA_STYLE = MGovApplication.PACKAGE_NAME + ".extra.STYLE";

    /**
     * The Constant EXTRA_GCM_MESSAGE.
     */
    public static final String EXTRA_GCM_MESSAGE = MGovApplication.PACKAGE_NAME + ".extra.GCM_MESSAGE";

    /**
     * The Constant EXTRA_GCM_NOTIFICATION_ID.
     */
    public static final String EXTRA_GCM_NOTIFICATION_ID = MGovApplication.PACKAGE_NAME + ".extra.GCM_NOTIFICATION_ID";

    /**
     * The Constant EXTRA_GCM_NOTIFICATION_TYPE.
     */
    public static final String EXTRA_GCM_NOTIFICATION_TYPE = MGovApplication.PACKAGE_NAME + ".extra.GCM_NOTIFICATION_TYPE";

    /**
     * The Constant EXTRA_NOTIFICATION_ID.
     */
    public static final String EXTRA_NOTIFICATION_ID = MGovApplication.PACKAGE_NAME + ".extra.NOTIFICATION_ID";

    /**
     * The Constant EXTRA_NOTIFICATION_TYPE.
     */
    public static final String EXTRA_NOTIFICATION_TYPE = MGovApplication.PACKAGE_NAME + ".extra.NOTIFICATION_TYPE";

    /**
     * The Constant EXTRA_RECEIPTS.
     */
    public static final String EXTRA_RECEIPTS = MGovApplication.PACKAGE_NAME + ".extra.RECEIPTS";
    /**
     * The Constant EXTRA_TRANSACTION_VIOLATIONS.
     */
    public static final String EXTRA_TRANSACTION_VIOLATIONS = MGovApplication.PACKAGE_NAME + ".extra.VIOLATIONS";

    /**
     * The Constant EXTRA_IIN.
     */
    public static final String EXTRA_IIN = MGovApplication.PACKAGE_NAME + ".extra.IIN";

    /**
     * The Constant EXTRA_RESERVATION.
     */
    public static final String EXTRA_RESERVATION = MGovApplication.PACKAGE_NAME + ".extra.RESERVATION";

    /**
     * The Constant EXTRA_TRANSACTION_ENTITIES.
     */
    public static final String EXTRA_TRANSACTION_ENTITIES = MGovApplication.PACKAGE_NAME + ".extra.ENTITIES";

    /**
     * The Constant EXTRA_BIN.
     */
    public static final String EXTRA_BIN = MGovApplication.PACKAGE_NAME + ".extra.BIN";

    /**
     * The Constant EXTRA_TRANSACTION_VIOLATION.
     */
    public static final String EXTRA_TRANSACTION_VIOLATION = MGovApplication.PACKAGE_NAME + ".extra.VIOLATION";

    /**
     * The Constant EXTRA_SERVICE_ID.
     */
    public static final String EXTRA_SERVICE_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_ID";
    /**
     * This key shares the SERVICE_ start of the key above but ends in SERVICE_PREFIX, so the two
     * never match. For a package name P, it is P + ".extra.SERVICE_PREFIX".
     */
    public static final String EXTRA_SERVICE_PREFIX = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_PREFIX";

    /**
     * The Constant EXTRA_GROUPTYPE.
     */
    public static final String EXTRA_GROUP_TYPE = MGovApplication.PACKAGE_NAME + ".extra.GROUP_TYPE";

    /**
     * The Constant EXTRA_GROUPNAME.
     */
    public static final String EXTRA_GROUP_NAME = MGovApplication.PACKAGE_NAME + ".extra.GROUP_NAME";

    /**
     * The Constant EXTRA_TRANSACTION.
     */
    public static final String EXTRA_TRANSACTION = MGovApplication.PACKAGE_NAME + ".extra.TRANSACTION";

    /**
     * The Constant EXTRA_COMPLETED.
     */
    public static final String EXTRA_COMPLETED = MGovApplication.PACKAGE_NAME + ".extra.COMPELETED";

    /**
     * The Constant EXTRA_REQUEST_STATE.
     */
    public static final String EXTRA_REQUEST_STATE = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_STATE";

    /**
     * The Constant EXTRA_REQUEST_NUMBER.
     */
    public static final String EXTRA_REQUEST_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_NUMBER";

    /* Identifier of the main process */
    public static final String DATA_PROCESS_ID = MGovApplication.PACKAGE_NAME + ".extra.DATA_PROCESS_ID";

    /**
     * The Constant EXTRA_HAS_KNP.
     */
    public static final String EXTRA_HAS_KNP = MGovApplication.PACKAGE_NAME + ".extra.HAS_KNP";

    /**
     * The Constant EXTRA_GET_PATH.
     */
    public static final String EXTRA_GET_PATH = MGovApplication.PACKAGE_NAME + ".extra.GET_PATH";

    /**
     * The Constant EXTRA_GET_FILE_NAME.
     */
    public static final String EXTRA_GET_FILE_NAME = MGovApplication.PACKAGE_NAME + ".extra.GET_FILE_NAME";

    /**
     * The Constant EXTRA_PLACE.
     */
    public static final String EXTRA_PLACE = MGovApplication.PACKAGE_NAME + ".extra.PLACE";

    /**
     * The Constant EXTRA_ONE_INBOX_DETAIL.
     */
    public static final String EXTRA_ONE_INBOX_DETAIL = MGovApplication.PACKAGE_NAME + ".extra.ONE_INBOX_DETAIL";

    /**
     * The Constant EXTRA_SERVICE_CATEGORY_SEGMENT.
     */
    public static final String EXTRA_SERVICE_CATEGORY_SEGMENT = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CATEGORY_SEGMENT";

    /**
     * The Constant EXTRA_SERVICE_GROUP_ID.
     */
    public static final String EXTRA_SERVICE_GROUP_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_GROUP_ID";

    /**
     * The Constant EXTRA_SERVICE_SECTION_ID.
     */
    public static final String EXTRA_SERVICE_SECTION_ID = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_SECTION_ID";

    /**
     * The Constant EXTRA_SERVICE_LIST_NUMBER.
     */
    public static final String EXTRA_SERVICE_LIST_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_LIST_NUMBER";


    /**
     * The Constant EXTRA_CERTIFICATE.
     */
    public static final String EXTRA_CERTIFICATE = MGovApplication.PACKAGE_NAME + ".extra.CERTIFICATE";

    /**
     * The Constant EXTRA_STATUS_REQUEST.
     */
    public static final String EXTRA_STATUS_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.STATUS_REQUEST";

    /* SCANNER READER */
    public static final String EXTRA_CODE_READER = MGovApplication.PACKAGE_NAME + ".extra.CODE_READER";
    /**
     * It is grouped under the scanner heading with EXTRA_CODE_READER but is an independent key.
     * Its suffix ALL_FILES is not shared with the file path or file name keys.
     */
    public static final String EXTRA_ALL_FILES = MGovApplication.PACKAGE_NAME + ".extra.ALL_FILES";

    /**
     * The Constant EXTRA_SERVICE_CENTER_ADDRESS.
     */
    public static final String EXTRA_SERVICE_CENTER_ADDRESS = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CENTER_ADDRESS";

    /**
     * The Constant EXTRA_SERVICE_CENTER_CODE.
     */
    public static final String EXTRA_SERVICE_CENTER_CODE = MGovApplication.PACKAGE_NAME + ".extra.SERVICE_CENTER_CODE";


    /**
     * The Constant EXTRA_DETAILS.
     */
    public static final String EXTRA_DETAILS = MGovApplication.PACKAGE_NAME + ".extra.details";

    /**
     * The Constant EXTRA_COORDINATES.
     */
    public static final String EXTRA_COORDINATES = MGovApplication.PACKAGE_NAME + ".extra.COORDINATES";

    /**
     * The Constant EXTRA_USER_MARKER_LAT_LNG.
     */
    public static final String EXTRA_USER_MARKER_LAT_LNG = MGovApplication.PACKAGE_NAME + ".extra.USER_MARKER_LAT_LNG";

    /**
     * The Constant EXTRA_MARKER_TYPE.
     */
    public static final String EXTRA_MARKER_TYPE = MGovApplication.PACKAGE_NAME + ".extra.MARKER_TYPE";

    /**
     * The Constant EXTRA_MARKER_LAT_LNG.
     */
    public static final String EXTRA_MARKER_LAT_LNG = MGovApplication.PACKAGE_NAME + ".extra.MARKER_LAT_LNG";

    /**
     * The Constant EXTRA_MARKER_ADDRESS.
     */
    public static final String EXTRA_MARKER_ADDRESS = MGovApplication.PACKAGE_NAME + ".extra.MARKER_ADDRESS";

    /**
     * The Constant EXTRA_LICENSES_LIST.
     */
    public static final String EXTRA_LICENSES_LIST = MGovApplication.PACKAGE_NAME + ".extra.LICENSES_LIST";

    /**
     * The Constant EXTRA_LICENSE_ITEM.
     */
    public static final String EXTRA_LICENSE_ITEM = MGovApplication.PACKAGE_NAME + ".extra.LICENSE_ITEM";

    /**
     * The Constant EXTRA_VEHICLE_INSPECTION.
     */
    public static final String EXTRA_VEHICLE_INSPECTION = MGovApplication.PACKAGE_NAME + ".extra.VEHICLE_INSPECTION";
    /**
     * The Constant EXTRA_DEPARTURE_REQUEST.
     */
    public static final String EXTRA_DEPARTURE_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.DEPARTURE_REQUEST";
    /**
     * The Constant EXTRA_TAX_PAYER_INFORMATION.
     */
    public static final String EXTRA_TAX_PAYER_INFO = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_TAX_PAYER_INFO";

    /* Field with section code to merge with other */
    public static final String PAIR_SECTION_CODE = MGovApplication.PACKAGE_NAME + ".extra.PAIR_SECTION_CODE";

    //Hiden Sections flag
    public static final String HIDEN_SECTIONS = MGovApplication.PACKAGE_NAME + ".extra.HIDEN_SECTIONS";

    // AVATAR EXTRA
    public static final String AVATAR = MGovApplication.PACKAGE_NAME + ".extra.AVATAR";

    /**
     * This is distinct from EXTRA_PERSON_PROFILE: this suffix is PERSONAL_PROFILE, while that one
     * ends in PERSON_PROFILE. A value stored under one is not found under the other.
     */
    public static final String PERSONAL_PROFILE = MGovApplication.PACKAGE_NAME + ".extra.PERSONAL_PROFILE";

    /* DOCUMENT ITEM FOR RECEIPTS */
    public static final String EXTRA_DOC_ITEM = MGovApplication.PACKAGE_NAME + ".extra.DOC_ITEM";

    /**
     * Like its neighbours, the suffix is upper case, and a lookup must use this exact casing to
     * find the value.
     */
    public static final String EXTRA_ADVANCED_SEARCH = MGovApplication.PACKAGE_NAME + ".extra.ADVANCED_SEARCH";

    /**
     * The name reads like a flag, but the constant fixes no type for the stored value; that is
     * left to the code that writes and reads it.
     */
    public static final String EXTRA_IS_PAYABLE = MGovApplication.PACKAGE_NAME + ".extra.IS_PAYABLE";

    /**
     * This is separate from EXTRA_TAX_PAYER_INFO, whose suffix is EXTRA_TAX_PAYER_INFO rather than
     * TAX_STRUCTURE.
     */
    public static final String EXTRA_TAX_STRUCTURE = MGovApplication.PACKAGE_NAME + ".extra.TAX_STRUCTURE";

    /**
     * The key ends in KNP, while EXTRA_HAS_KNP ends in HAS_KNP, so the two name separate entries
     * even though they share a word.
     */
    public static final String EXTRA_KNP = MGovApplication.PACKAGE_NAME + ".extra.KNP";

    /**
     * It resolves to the package name plus ".extra.COST"; nothing here ties the value to a number
     * or currency format.
     */
    public static final String EXTRA_COST = MGovApplication.PACKAGE_NAME + ".extra.COST";

    /**
     * The field name says PLACE, but the stored suffix is SELECTED_MARKER_TYPE. It still differs
     * from EXTRA_MARKER_TYPE, which ends in MARKER_TYPE alone, so both can be set at once.
     */
    public static final String EXTRA_SELECTED_PLACE_TYPE = MGovApplication.PACKAGE_NAME + ".extra.SELECTED_MARKER_TYPE";

    /**
     * It only names the entry; the constant does no checking of the address stored under it.
     */
    public static final String EXTRA_EMAIL = MGovApplication.PACKAGE_NAME + ".extra.EMAIL";

    /**
     * The suffix is STEP; any step numbering is decided by the code that writes and reads the
     * value.
     */
    public static final String EXTRA_STEP = MGovApplication.PACKAGE_NAME + ".extra.STEP";

    /**
     * It differs from EXTRA_RECEIPTS (suffix RECEIPTS) and EXTRA_DOC_ITEM (suffix DOC_ITEM), so
     * these receipt-related values use three separate keys.
     */
    public static final String EXTRA_RECEIPT_CHECK = MGovApplication.PACKAGE_NAME + ".extra.RECEIPT_CHECK";

    /**
     * This prefixed key is separate from the unprefixed EXTRA_FILE_PATH, whose whole key is the
     * bare word FilePath.
     */
    public static final String EXTRA_PDF_FILE_PATH = MGovApplication.PACKAGE_NAME + ".extra.PDF_FILE_PATH";

    /**
     * This is separate from EXTRA_GET_FILE_NAME, which ends in GET_FILE_NAME.
     */
    public static final String EXTRA_PDF_SAVED_FILE_NAME = MGovApplication.PACKAGE_NAME + ".extra.PDF_SAVED_FILE_NAME";

    /**
     * It differs from EXTRA_IIN (suffix IIN). Constants defines a 12-digit IIN pattern, but this
     * key applies no check to what is stored.
     */
    public static final String EXTRA_USER_IIN = MGovApplication.PACKAGE_NAME + ".extra.USER_IIN";

    /**
     * The plural MARKERS_ suffix keeps this key apart from the singular MARKER_ keys above.
     */
    public static final String EXTRA_MARKERS_PHARMACIES = MGovApplication.PACKAGE_NAME + ".extra.MARKERS_PHARMACIES";

    /**
     * The upper-case suffix IS_PHONE_NUMBER makes this a different key from EXTRA_PHONE_NUMBER
     * below.
     */
    public static final String EXTRA_IS_PHONE_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.IS_PHONE_NUMBER";

    /**
     * This suffix is lower case, phone_number. Because keys compare exactly, P +
     * ".extra.PHONE_NUMBER" would not find a value stored under it.
     */
    public static final String EXTRA_PHONE_NUMBER = MGovApplication.PACKAGE_NAME + ".extra.phone_number";

    /**
     * This suffix is also lower case, operator_name, and a lookup must match that casing.
     */
    public static final String EXTRA_OPERATOR_NAME = MGovApplication.PACKAGE_NAME + ".extra.operator_name";

    /**
     * The lower-case suffix detail_item is distinct from EXTRA_DETAILS, whose suffix is the
     * lower-case word details.
     */
    public static final String EXTRA_DETAIL_ITEM = MGovApplication.PACKAGE_NAME + ".extra.detail_item";

    /**
     * This differs from EXTRA_MEDICINES below, whose suffix lacks the TOTAL_ part.
     */
    public static final String EXTRA_TOTAL_MEDICINES = MGovApplication.PACKAGE_NAME + ".extra.TOTAL_MEDICINES";

    /**
     * The suffix is MEDICINES alone, separate from TOTAL_MEDICINES above.
     */
    public static final String EXTRA_MEDICINES = MGovApplication.PACKAGE_NAME + ".extra.MEDICINES";

    /**
     * The field name mentions the personal dossier, but the key ends only in SECTION_DATA.
     * PAIR_SECTION_CODE and HIDEN_SECTIONS are separate keys.
     */
    public static final String EXTRA_PERSONAL_DOSSIER_SECTION_DATA = MGovApplication.PACKAGE_NAME + ".extra.SECTION_DATA";

    /**
     * The field says DATE_INFORMATION, yet the suffix is just DATE, so the key is P +
     * ".extra.DATE".
     */
    public static final String EXTRA_DATE_INFORMATION = MGovApplication.PACKAGE_NAME + ".extra.DATE" ;

    /**
     * The suffix REGION_NAME is used by no other key here.
     */
    public static final String EXTRA_REGION_NAME = MGovApplication.PACKAGE_NAME + ".extra.REGION_NAME";

    /**
     * The suffix PERSON_NAME differs from PERSON_PROFILE and PERSONAL_PROFILE, so all three stay
     * separate entries.
     */
    public static final String EXTRA_PERSON_NAME = MGovApplication.PACKAGE_NAME + ".extra.PERSON_NAME";

    /**
     * The suffix repeats the EXTRA_ prefix, giving P + ".extra.EXTRA_PHONENUMBER_CERTIFICATES".
     * Readers must use this constant, not a rebuilt string without the second EXTRA_.
     */
    public static final String EXTRA_PHONENUMBER_CERTIFICATES = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_PHONENUMBER_CERTIFICATES";


    /**
     * This key has the same doubled form and ends in .extra.EXTRA_ACTION, which does not match
     * DATA_ACTION_CODE.
     */
    public static final String EXTRA_ACTION = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_ACTION";
    /**
     * This key is also doubled: the full key ends in .extra.EXTRA_BUILDING_REQUEST.
     */
    public static final String EXTRA_BUILDING_REQUEST = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_BUILDING_REQUEST";


    /**
     * This key is doubled like the ones above it, ending in .extra.EXTRA_FORM_IDENTIFIERS.
     */
    public static final String EXTRA_FORM_IDENTIFIERS = MGovApplication.PACKAGE_NAME + ".extra.EXTRA_FORM_IDENTIFIERS";

}
