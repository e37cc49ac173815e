package com.prilaro.kazakhstan.egov.utils;

import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

/**
 * The Class Constants.
 */
public class Constants {

    /**
     * The Production URL
     */
    public static final String URL_PRODUCTION = "http://m.egov.kz";

    /**
     * Client configuration.
     */
    static {
        // This branch alone sets the four response codes for the whole run: either the 90x set
        // (900-903) or the plain HTTP 400-403. Compare responses against these fields rather than
        // against literal numbers.
        if (UrlEnum.HTTP_GW_BASE_PATH.equals(URL_PRODUCTION)) {
            // Responses filter
            BAD_REQUEST = 900;
            // Each 90x code keeps the last digit of its HTTP counterpart, e.g. 901 pairs with 401.
            UNAUTHORIZED = 901;
            PAYMENT_REQUIRED = 902;
            FORBIDDEN = 903;
        } else {
            BAD_REQUEST = 400;
            UNAUTHORIZED = 401;
            PAYMENT_REQUIRED = 402;
            FORBIDDEN = 403;
        }
    }

    /**
     * Left non-final and without an initializer on purpose. The static block above runs first in
     * textual order, so an initializer here would run after it and overwrite the code it chose.
     * The same holds for the three fields below.
     */
    public static int BAD_REQUEST;

    /**
     * The Constant UNAUTHORIZED.
     */
    public static int UNAUTHORIZED;

    /**
     * The Constant PAYMENT_REQUIRED.
     */
    public static int PAYMENT_REQUIRED;

    /**
     * The Constant FORBIDDEN.
     */
    public static int FORBIDDEN;

    /**
     * The Constant DEVELOPMENT MODE TO SHOW ALL SERVICES.
     */
    public static final boolean ONLY_APPROVED_SERVICES = true;

    /**
     * The Constant DEVELOPMENT MODE TO LOG RAW JSON RESPONSE.
     */
    public static final boolean LOG_RAW_JSON = true;

    /**
     * The Constant SIMPLE_DATE_FORMAT.
     */
    public static final String SIMPLE_DATE_FORMAT = "d MMM yyyy";


    /**
     * The Constant DATE_FORMAT.
     */
    public static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * The Constant DATE_FORMAT_PAY_DETAILS.
     */
    public static final String DATE_FORMAT_PAY_DETAILS = "dd.MM.yyyy | HH:mm";

    /**
     * The Constant DATE_FORMAT_SERVER_FULL.
     */
    public static final String DATE_FORMAT_SERVER_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * The Constant DATE_FORMAT_SERVER_DATE.
     */
    public static final String DATE_FORMAT_SERVER_DATE = "yyyy-MM-dd";

    /**
     * The Constant DATE_FORMAT_SERVER_ALMOST_FULL.
     */
    public static final String DATE_FORMAT_SERVER_ALMOST_FULL = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";


    /**
     * The Constant DATE_FORMAT_TIME_INFORMATION.
     */
    public static final String DATE_FORMAT_TIME_INFORMATION = "HH:mm";

    /**
     * The Constant Default Error Messages
     */
    public static final String DEFAULT_UNSPECIFIED_ERROR_MESSAGE = "An unspecified error has occurred.";

    /**
     * Application Host
     */
    public static final String HOST = UrlEnum.HTTP_GW_BASE_PATH.get() + "/";

    /**
     * Same base as VIOLATIONS_HOST, but ending in a slash, so paths appended to it go without a
     * leading one.
     */
    public static final String SERVICES_HOST = UrlEnum.SERVICES_BASE_PATH.get() + "/";

    /**
     * Years List Host
     */
    public static final String YEARS_LIST_HOST = UrlEnum.YEARS_LIST_PATH.get();

    /**
     * Fines Host
     */
    public static final String VIOLATIONS_HOST = UrlEnum.SERVICES_BASE_PATH.get() + "/P21.01/rest/violations/";

    /**
     * Request Status Host
     */
    public static final String REQUEST_STATUS_HOST = UrlEnum.REQUEST_STATES_PATH.get();

    /**
     * Payment Host
     */
    public static final String PAYMENT_HOST = UrlEnum.PAYMENT_HOST.get();

    /**
     * The Constant Ok Service Response
     */
    public static final String ERROR_CODE = "0";

    /**
     * The Constant for the new crypto provider
     */
    public static final boolean CRYPTOPROVIDER_NEW = true;

    /**
     * The Constant SSO_SESSION
     */
    public static final String SSO_HEADER_NAME = "X-Egov-Mobile-Sso";

    /**
     * The Constant SECURITY_CODE
     */
    public static final String SECURITY_HEADER_NAME = "code";

    /**
     * The Constant Socket TimedOut Code
     */
    public static final int SOCKET_TIMED_OUT_CODE = 1000;

    /**
     * The Constant Connection TimedOut Code
     */
    public static final int CONNECTION_TIMED_OUT_CODE = 2000;

    /**
     * The Constant Connection Time Out
     */
    public static final int CONNECTION_TIME_OUT = 60000;

    /**
     * The Constant Socket Time Out
     */
    public static final int SOCKET_TIME_OUT = 60000;

    /**
     * The Constant Country Calling Code
     */
    public static final String COUNTRY_CALLING_CODE = "7";

    /**
     * The Constant Indicative of the Country Calling Code
     */
    public static final String COUNTRY_CALLING_CODE_INDICATIVE = "+" + COUNTRY_CALLING_CODE;

    /**
     * The Constant GUEST IIN
     */
    public static final String GUEST_DEFAULT_IIN = "999999999999";

    /**
     * The Constant Default Minimum Password length defined server side
     */
    public static final int DEFAULT_MINIMUM_PASSWORD_LENGTH = 8;

    /**
     * The Constant indicative for Target Id in Services
     */
    public static final String ID_TAB = "idTab";

    public static final String SERVICE_INFO_SUFIX = "_info_showned";

    /**
     * The Constant icn ids for Navigation Drawer Menu Items
     */
    public static final int ICN_AVAILABLE_SERVICES_ID = 0;
    public static final int ICN_ONLINE_SERVICES_ID = 1;
    public static final int ICN_SERVICES_ID = 14;
    public static final int ICN_DEV_ID = 13;
    /**
     * These positions equal the matching ids (1 and 13) but are separate constants, so change each
     * on its own.
     */
    public static final int ICN_ONLINE_SERVICES_POS = 1;
    public static final int ICN_DEV_POS = 13;

    /**
     * The Constant movil phone number format to call notification
     */
    public static final String MOBILE_PHONE_NUMBER_REGEX = "^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$";


    /**
     * The Constant google maps directions url
     */
    public static final String GOOGLE_MAPS_DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false";

    /**
     * The Constant PHONE NUMBER REGEX
     */
    public static final String PHONE_NUMBER_REGEX = "^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$";
    // Possible valid phone number format (343)435-45-45 or (0343)34-34-34
    public static final String PHONE_NUMBER_INVERSE_REGEX = "[^0-9]";

    /**
     * There is no closing $. String.matches still needs exactly 11 digits, but Matcher.find
     * accepts any text that starts with 11 digits. A 7 followed by ten digits, such as
     * 77011234567, is one match.
     */
    public static final String MSISDN_VALID_SIZE_REGEX = "^[0-9]{11}";

    /**
     * The Constant URL REGISTER
     */
    public static final String WEB_REGISTER_URL = "http://www.egov.kz";

    /**
     * The Constant phone number URI
     */
    public static final String URI_NUMBER = "tel:1414";


    /**
     * The Constant SENDER_ID included as a parameter of registration request
     */
    public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The time in ms between permission updates, this limit is used by the service
     */
    public static final int PERSONAL_PROFILE_TIME_BETWEEN_UPDATES = 5000; // 5 seg

    /**
     * The Server response for the differents updating section status
     */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_SKIPPED = "SKIPPED";
    /**
     * The failure status is "ERROR", not "FAILURE". Keep these strings in the exact spelling and
     * case the server sends.
     */
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_SUCCESS = "SUCCESS";
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_FAILURE = "ERROR";
    public static final String PERSONAL_DOSSIER_UPDATE_DATA_IN_PROGRESS = "IN_PROGRESS";

    /**
     * The Service response code for Personal Profile update services
     */
    public static final int PROFILE_SUCCESS_SECTION_CODE = 100;
    public static final int PROFILE_UNAVAILABLE_DATA_SECTION_CODE = 101;
    public static final int PROFILE_DISABLED_SECTION_CODE = 102;
    public static final int PROFILE_NO_PERMISSIONS_CODE = 103;

    public static final int PROFILE_IIN_BIN_INVALID_CODE = 104;
    public static final int PROFILE_IIN_BIN_UNAVAILABLE_CODE = 105;
    public static final int PROFILE_UNSUBSCRIBED_SECTION_CODE = 106;

    public static final int PROFILE_UNAVAILABLE_CODE = 107;
    public static final int PROFILE_UNDELETED_DATA_CODE = 108;
    public static final int PROFILE_FILE_UNAVAILABLE_CODE = 109;
    public static final int PROFILE_EXCEPTION_CODE = 110;
    public static final int PROFILE_UNACCEPTABLE_AVATAR_SIZE_CODE = 111;
    /**
     * 131 stands apart from the consecutive 100-111 block, so a range check over 100-111 will not
     * cover it.
     */
    public static final int PROFILE_DUPLICATED_LINE = 131;

    /**
     * The Default Iin Length
     */
    public static final int DEFAULT_IIN_SIZE = 12;

    /**
     * The Iin Regex to validate the correct format
     */
    public static final String IIN_REGEX = "^[0-9]{12}";

    /**
     * The Iin Custom Regex to validate the correct custom format in the person's authorization
     */
    public static final String IIN_CUSTOM_REGEX = "^[0-9]{4} [0-9]{4} [0-9]{4}$";

    /**
     * The Pin Service Request Id
     */
    public static final String PIN_SERVICE_REQUEST_ID = "12345678";

    /**
     * The Operative System Name
     */
    public static final String OPERATIVE_SYSTEM_NAME = "ANDROID";

    /**
     * Up to ten digits before the point, possibly none, then exactly one decimal. "12.5" and ".5"
     * match; "12" and "12.50" do not.
     */
    public static final String AMOUNT_REGEX1 = "(^([0-9]{0,10}))(\\.[0-9]{1})$";

    /**
     * Same as AMOUNT_REGEX1 but with exactly two decimals: "12.50" and ".05" match, "12.5" does
     * not.
     */
    public static final String AMOUNT_REGEX2 = "(^([0-9]{0,10}))(\\.[0-9]{2})$";

    /**
     * Any 6 to 17 ASCII letters or digits in either case; "ABC123" is the shortest accepted
     * length.
     */
    public static final String VIN_REGEX = "^[a-zA-Z0-9]{6,17}$";

    /**
     * Groups of 2-3-3-3 digits joined by hyphens, 14 characters in all, e.g. "01-234-567-890".
     */
    public static final String CADASTRAL_REGEX = "^[0-9]{2}-[0-9]{3}-[0-9]{3}-[0-9]{3}$";

    /**
     * The Application Version
     */
    public static final float APP_VERSION = 2f;

    /**
     * The Button Loader
     */
    public static final String BUTTON_LOADER = "http://schemas.android.com/apk/res/android";

    /**
     * The intent action to finish
     */
    public static final String INTENT_ACTION_FINISH = "finish";

    /**
     * Debug Stuff
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * Like the other final boolean and int constants here, this is a compile-time constant and is
     * inlined into every class that reads it. Changing it takes a rebuild of those classes; the
     * four response codes above are not inlined.
     */
    public static final boolean LOGS_AND_DEV_SECTION = false;

    public static final boolean DEVELOPMENT_2016_DEBUG = false;

    public static final String DEBUG_TAG = "MGOV";

    public static final String LOGIN_STATISTICS_DEBUG_TAG = "Statistics event";


}
