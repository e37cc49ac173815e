/*
 * Keeps the app's session, profile, device and settings values as key-value pairs in the default
 * SharedPreferences file of the given Context. Static getter and setter pairs do the work, and the
 * class holds no state of its own. Each read opens the default preferences and returns the stored
 * value, or a fixed or computed fallback when the key is absent. Each write opens an editor, puts
 * one value and commits it synchronously, and most setters return the commit result. A few methods
 * take the key from the caller, derive a fallback from the clock or the locale, or map a section
 * number onto one of the section flags; clearAll wipes the whole file.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.model.BillingHistoryTypeEnum;

import java.util.Calendar;
import java.util.Locale;

// Class which works with SharedPreferences, which are using for saving some variables to app memory
public class SharedPreferencesUtils
{
    /**
     * Key strings for identity and session values. Only the quoted string is written to storage.
     * Renaming a constant does no harm, but changing its string leaves values saved earlier
     * unreachable under the old key.
     */
    private static final String PREFERENCES_IS_REGISTERED = "preferences_is_registered";
    private static final String PREFERENCES_MSISDN = "preferences_msisdn";
    private static final String PREFERENCES_IIN = "preferences_iin";
    private static final String PREFERENCES_PIN = "preferences_pin";
    private static final String PREFERENCES_PHONE_NUMBER = "preferences_phone_number";
    private static final String PREFERENCES_PASSWORD = "preferences_password";
    private static final String PREFERENCES_TOKEN = "preferences_token";
    private static final String PREFERENCES_LEVEL = "preferences_level";

    /**
     * Name and nationality keys. Nationality is kept under two separate keys, each with its own
     * getter and setter.
     */
    private static final String PREFERENCES_FIRSTNAME = "preferences_firstname";
    private static final String PREFERENCES_LASTNAME = "preferences_lastname";
    private static final String PREFERENCES_PATRONYMIC = "preferences_patronymic";
    private static final String PREFERENCES_NATIONALITY_RU = "preferences_nationality_ru";
    private static final String PREFERENCES_NATIONALITY_KZ = "preferences_nationality_kz";
    private static final String PREFERENCES_PD_SHUTDOWN = "preferences_pd_shutdown";

    /**
     * The SSO key holds a boolean, while the rate key holds a String, as its setter shows.
     */
    private static final String PREFERENCES_SERVICE_SSO = "preferences_service_sso";
    private static final String PREFERENCES_SHOULD_SHOW_RATE = "preferences_should_show_rate";

    /**
     * Unlike the other keys, these are public, so code outside this class can name them. Inside
     * this class each holds a boolean flag read by an isPP_ method. A SharedPreferences key holds
     * a single value type. Reading one of these strings with getLong, as the caller-keyed date
     * methods at the end do, throws ClassCastException once a boolean is stored there.
     */
    public static final String PREFERENCES_PP_PROFILE = "preferences_pp_profile";
    public static final String PREFERENCES_PP_ADDRESS = "preferences_pp_address";
    public static final String PREFERENCES_PP_IDENTIFICATION_DOCUMENTS = "preferences_pp_identification_documents";
    public static final String PREFERENCES_PP_LEGAL_PARTICIPANT = "preferences_pp_legal_participant";
    public static final String PREFERENCES_PP_MARRIAGE = "preferences_pp_marriage";
    public static final String PREFERENCES_PP_SOCIAL_STATUS = "preferences_pp_social_status";
    public static final String PREFERENCES_PP_REALTY = "preferences_pp_realty";
    public static final String PREFERENCES_PP_DRIVER_LICENSE = "preferences_pp_driver_license";
    /**
     * The stored strings of this key and the next two differ in wording from the constant names.
     * Existing data is found by the strings, not by the names.
     */
    public static final String PREFERENCES_PP_LICENSE_INFORMATION = "preferences_pp_license";
    public static final String PREFERENCES_PP_TRANSPORT_INFORMATION = "preferences_pp_tech_inspection";
    public static final String PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION = "preferences_pp_transport_penalty";
    public static final String PREFERENCES_PP_DEBTOR_REGISTERS = "preferences_pp_debtor_registers";
    public static final String PREFERENCES_PP_CLINIC_ATTACHMENTS = "preferences_pp_clinic_attachments";

    /**
     * Keys for app state, device data and settings. Several stored strings differ from their
     * constant names, for example "preferences_date" for the installation date. Keep the strings
     * unchanged, or stored values are lost.
     */
    private static final String PREFERENCES_SIGN_IN_PROCESS = "preferences_sign_in_process";
    private static final String PREFERENCES_LOGGED_IN = "preferences_logged_in";
    private static final String PREFERENCES_PUSH_REGISTRATION_ID = "preferences_push_registration_id";
    private static final String PREFERENCES_APP_VERSION = "preferences_app_version";
    private static final String PREFERENCES_IS_ENABLED = "preferences_is_enabled";
    private static final String PREFERENCES_INSTALATION_DATE = "preferences_date";
    private static final String PREFERENCES_APP_ID = "preferences_app_id";
    private static final String PREFERENCES_IMEI = "preferences_imei";
    private static final String PREFERENCES_OS_VERSION = "preferences_os_version";
    private static final String PREFERENCES_SMS_STATUS = "preferences_app_sms_status";
    private static final String PREFERENCES_PUSH_STATUS = "preferences_app_push_status";
    private static final String PREFERENCES_IS_EXISTS = "preferences_is_exists";
    private static final String PREFERENCES_XML_CERTIFICATE = "preferences_xml_certificate";
    private static final String PREFERENCES_IS_CERTIFICATED = "preferences_is_certificated";
    /**
     * The wording of the stored string differs from the constant name. Only the string matters for
     * data already on the device.
     */
    private static final String PREFERENCES_IS_RETURNING_TO_MOBILE_CITIZEN_DB = "preferences_is_new_to_mobile_citizen_db";
    private static final String PREFERENCES_REQUESTED_PLACES_TO_MAP = "preferences_requested_places_to_map";
    private static final String PREFERENCES_WELCOME_SCREEN_SHOWN = "preferences_welcome_screen_shown";
    private static final String PREFERENCES_IS_CONFIRMED = "preferences_is_confirmed";
    /**
     * The stored strings say "is_notification" and "is_history", yet both keys hold ints written
     * by setNotificationId and setHistoryId.
     */
    private static final String PREFERENCES_NOTIFICATION_ID = "preferences_is_notification";
    private static final String PREFERENCES_HISTORY_ID = "preferences_is_history";
    private static final String PREFERENCES_LANGUAGE = "preferences_language";
    private static final String PREFERENCES_USER_CERTIFICATE_PATH = "preferences_user_certificate_path";
    private static final String PREFERENCES_BILLING_HISTORY_FILTER = "preferences_billing_history_filter";
    private static final String PREFERENCES_PHONE_NUMBER_CITIZEN_DB = "preferences_phone_number_citizen_db";
    private static final String PREFERENCES_CODEWORD = "preferences_codeword";
    private static final String PREFERENCES_BILLING_START_DATE = "preferences_billing_start_date";
    private static final String PREFERENCES_BILLING_END_DATE = "preferences_billing_end_date";
    private static final String PREFERENCES_LOCATION_DATE = "preferences_location_date";
    private static final String PREFERENCES_IMAGE = "preferences_image";
    private static final String PREFERENCES_LAST_MAP_UPDATE = "preferences_last_map_update";
    private static final String PREFERENCES_LOGGED_AS_GUEST = "preferences_logged_as_guest";


    /**
     * Flag read and written by getLanguageChosen and setLanguageChosen, separate from the language
     * code itself.
     */
    private static final String PREFERENCES_LANGUAGE_CHOSEN = "preferences_language_chosen";



    /**
     * Removes every key in the default preferences file, including the section flags and any keys
     * written through the caller-keyed methods. Afterwards each getter here returns its fallback:
     * isSmsEnabled reads true again, and getInstalationDate reads the current date from DateUtils.
     */
    public static void clearAll(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The editor applies clear before any puts made through the same editor, whatever order
        // the calls come in.
        editor.clear();
        // commit writes synchronously on the calling thread. Its boolean result is dropped, so the
        // caller cannot tell whether the wipe reached storage.
        editor.commit();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isPD_Shutdown(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PD_SHUTDOWN, false);
    }

    /**
     * Returns the result of commit: true once the value is written to storage, false if the write
     * failed. Every boolean-returning setter below reports the same way.
     */
    public static boolean setPD_IsShutdown(Context context, boolean pd_shutdown)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PD_SHUTDOWN, pd_shutdown).commit();
    }

    /**
     * Defaults to false, so a fresh install or a file emptied by clearAll reads as not registered.
     */
    public static boolean isRegistered(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_REGISTERED, false);
    }

    public static boolean setRegistered(Context context, boolean registered)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_REGISTERED, registered).commit();
    }

    /**
     * Returns the empty string, never null, when nothing is stored. Callers test for emptiness to
     * detect an unset value. The other String getters with an empty-string fallback behave the
     * same way.
     */
    public static String getMsisdn(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_MSISDN, "");
    }

    public static boolean setMsisdn(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_MSISDN, value).commit();
    }

    public static String getIin(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_IIN, "");
    }

    public static boolean setIin(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_IIN, value).commit();
    }

    /**
     * Plain string read with the same empty-string fallback.
     */
    public static String getPin(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PIN, "");
    }

    public static boolean setPin(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PIN, value).commit();
    }

    /**
     * Reads PREFERENCES_PHONE_NUMBER. That key is separate from the one read by getPhoneNumber
     * further down, so the two methods can return different values.
     */
    public static String getMobileNumber(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PHONE_NUMBER, "");
    }

    public static boolean setMobileNumber(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PHONE_NUMBER, value).commit();
    }

    /**
     * The value comes back exactly as setPassword stored it; this class applies no transformation.
     */
    public static String getPassword(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PASSWORD, "");
    }

    public static boolean setPassword(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PASSWORD, value).commit();
    }

    /**
     * Returns the empty string until setToken stores a value, and again after clearAll.
     */
    public static String getToken(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_TOKEN, "");
    }

    public static boolean setToken(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_TOKEN, value).commit();
    }

    /**
     * Stores the level as a String under its own key. The class has no reader method for this key.
     */
    public static boolean setLevel(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_LEVEL, value).commit();
    }

    public static String getFirstName(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_FIRSTNAME, "");
    }

    public static boolean setFirstName(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_FIRSTNAME, value).commit();
    }

    public static String getLastName(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_LASTNAME, "");
    }

    public static boolean setLastName(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_LASTNAME, value).commit();
    }

    /**
     * Reads the same key that setPatronymic writes, so the two form one pair despite their
     * different names.
     */
    public static String getMiddleName(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PATRONYMIC, "");
    }

    public static boolean setPatronymic(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PATRONYMIC, value).commit();
    }

    /**
     * Pairs with setNationalityRu further down, not with setNationalityKz, which follows directly
     * below.
     */
    public static String getNationalityRu(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_NATIONALITY_RU, "");
    }

    /**
     * Writes the Kz key; its reader is getNationalityKz.
     */
    public static boolean setNationalityKz(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_NATIONALITY_KZ, value).commit();
    }

    public static String getNationalityKz(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_NATIONALITY_KZ, "");
    }

    /**
     * Writes the Ru key read by getNationalityRu above.
     */
    public static boolean setNationalityRu(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_NATIONALITY_RU, value).commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isServiceSSORunning(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_SERVICE_SSO, false);
    }

    public static boolean setServiceSSORunning(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_SERVICE_SSO, value).commit();
    }

    /**
     * Stores the value as a String, not a boolean. A boolean reader would throw ClassCastException
     * on this key.
     */
    public static boolean setShouldShowRate(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_SHOULD_SHOW_RATE, value).commit();
    }

    /**
     * The profile flag has no section number in isSectionActive, so only this method reads it.
     */
    public static boolean isPP_PROFILE(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_PROFILE, false);
    }

    /**
     * The value is stored under a public key, so code elsewhere can reach the same entry through
     * that constant.
     */
    public static boolean setPP_PROFILE(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_PROFILE, value).commit();
    }

    /**
     * Section number 0 in isSectionActive resolves to this reader.
     */
    public static boolean isPP_ADDRESS(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_ADDRESS, false);
    }

    public static boolean setPP_ADDRESS(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_ADDRESS, value).commit();
    }

    /**
     * Reached through isSectionActive with section number 1.
     */
    public static boolean isPP_IDENTIFICATION_DOCUMENTS(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_IDENTIFICATION_DOCUMENTS, false);
    }

    public static boolean setPP_IDENTIFICATION_DOCUMENTS(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_IDENTIFICATION_DOCUMENTS, value).commit();
    }

    public static boolean isPP_LEGAL_PARTICIPANT(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_LEGAL_PARTICIPANT, false);
    }

    public static boolean setPP_LEGAL_PARTICIPANT(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_LEGAL_PARTICIPANT, value).commit();
    }

    /**
     * Reached through isSectionActive with section number 3.
     */
    public static boolean isPP_MARRIAGE(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_MARRIAGE, false);
    }

    public static boolean setPP_MARRIAGE(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_MARRIAGE, value).commit();
    }

    public static boolean isPP_SOCIAL_STATUS(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_SOCIAL_STATUS, false);
    }

    public static boolean setPP_SOCIAL_STATUS(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_SOCIAL_STATUS, value).commit();
    }

    public static boolean isPP_REALTY(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_REALTY, false);
    }

    public static boolean setPP_REALTY(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_REALTY, value).commit();
    }

    /**
     * Reached through isSectionActive with section number 6.
     */
    public static boolean isPP_DRIVER_LICENSE(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_DRIVER_LICENSE, false);
    }

    public static boolean setPP_DRIVER_LICENSE(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_DRIVER_LICENSE, value).commit();
    }

    public static boolean isPP_LICENSE_INFORMATION(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_LICENSE_INFORMATION, false);
    }

    public static boolean setPP_LICENSE_INFORMATION(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_LICENSE_INFORMATION, value).commit();
    }

    /**
     * Its key string says tech_inspection; section number 8 in isSectionActive resolves here.
     */
    public static boolean isPP_TRANSPORT_INFORMATION(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_TRANSPORT_INFORMATION, false);
    }

    public static boolean setPP_TRANSPORT_INFORMATION(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_TRANSPORT_INFORMATION, value).commit();
    }

    public static boolean isPP_TRANSPORT_PENALTIES_INFORMATION(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION, false);
    }

    public static boolean setPP_TRANSPORT_PENALTIES_INFORMATION(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_TRANSPORT_PENALTIES_INFORMATION, value).commit();
    }

    public static boolean isPP_DEBTOR_REGISTERS(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_DEBTOR_REGISTERS, false);
    }

    public static boolean setPP_DEBTOR_REGISTERS(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_DEBTOR_REGISTERS, value).commit();
    }

    /**
     * Highest mapped section: number 11 in isSectionActive resolves here.
     */
    public static boolean isPP_CLINIC_ATTACHMENTS(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PP_CLINIC_ATTACHMENTS, false);
    }

    public static boolean setPP_CLINIC_ATTACHMENTS(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PP_CLINIC_ATTACHMENTS, value).commit();
    }

    /**
     * Defaults to false. The guest state is kept under a separate key, read by getLoggedAsGuest.
     */
    public static boolean isLoggedIn(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_LOGGED_IN, false);
    }

    public static boolean setLoggedIn(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_LOGGED_IN, value).commit();
    }

    /**
     * Empty string when no registration id has been stored.
     */
    public static String getPushRegistrationId(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PUSH_REGISTRATION_ID, "");
    }

    public static boolean setPushRegistrationId(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PUSH_REGISTRATION_ID, value).commit();
    }

    /**
     * Returns 0 when no version was ever stored, so any positive stored version compares as
     * different from a fresh install.
     */
    public static int getAppVersion(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PREFERENCES_APP_VERSION, 0);
    }

    /**
     * Stored with putInt. Reading this key with a different typed getter would throw
     * ClassCastException.
     */
    public static boolean setAppVersion(Context context, int value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putInt(PREFERENCES_APP_VERSION, value).commit();
    }

    public static boolean isEnabled(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_ENABLED, false);
    }

    public static boolean setEnabled(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_ENABLED, value).commit();
    }

    /**
     * The fallback is not written back to storage. Until setInstalationDate runs, each call gets
     * whatever DateUtils.getCurrentUnformattedDate returns at that moment.
     */
    public static long getInstalationDate(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long instalationDate = preferences.getLong(PREFERENCES_INSTALATION_DATE, 0);
        // A missing key reads as 0, and 0 or a negative value both take the DateUtils branch. A
        // stored positive value such as 1500 comes back unchanged.
        return instalationDate <= 0 ? DateUtils.getCurrentUnformattedDate() : instalationDate;
    }

    public static boolean setInstalationDate(Context context, long value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The same rule applies on write: passing 0 or -5 stores the DateUtils value instead, so
        // the key never holds a value of 0 or less.
        long date = value <= 0 ? DateUtils.getCurrentUnformattedDate() : value;
        return preferences.edit().putLong(PREFERENCES_INSTALATION_DATE, date).commit();
    }

    /**
     * Empty string until setAppId runs.
     */
    public static String getAppId(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_APP_ID, "");
    }

    public static boolean setAppId(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_APP_ID, value).commit();
    }

    /**
     * Returns whatever string was stored, or the empty string when nothing is stored.
     */
    public static String getImei(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_IMEI, "");
    }

    public static boolean setImei(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_IMEI, value).commit();
    }

    /**
     * Empty string until setOsVersion stores a value.
     */
    public static String getOsVersion(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_OS_VERSION, "");
    }

    public static boolean setOsVersion(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_OS_VERSION, value).commit();
    }

    /**
     * Unlike most flags here, this one defaults to true: SMS counts as enabled until false is
     * stored explicitly.
     */
    public static boolean isSmsEnabled(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_SMS_STATUS, true);
    }

    public static boolean setSmsEnabled(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_SMS_STATUS, value).commit();
    }

    /**
     * Also defaults to true, matching isSmsEnabled.
     */
    public static boolean isPushEnabled(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_PUSH_STATUS, true);
    }

    public static boolean setPushEnabled(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_PUSH_STATUS, value).commit();
    }

    /**
     * Defaults to false when absent.
     */
    public static boolean getIsExists(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_EXISTS, false);
    }

    public static boolean setIsExists(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_EXISTS, value).commit();
    }

    /**
     * Returns the certificate text as stored, or the empty string.
     */
    public static String getXmlCertificate(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_XML_CERTIFICATE, "");
    }

    public static boolean setXmlCertificate(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_XML_CERTIFICATE, value).commit();
    }

    /**
     * Defaults to false; independent of whether getXmlCertificate holds any text.
     */
    public static boolean getIsCertificated(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_CERTIFICATED, false);
    }

    public static boolean setIsCertificated(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_CERTIFICATED, value).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean getIsReturningToMobileCitizenDB(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_RETURNING_TO_MOBILE_CITIZEN_DB, false);
    }

    public static boolean setIsReturningToMobileCitizenDB(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_RETURNING_TO_MOBILE_CITIZEN_DB, value).commit();
    }

    /**
     * Defaults to false until setRequestedPlacesToMap stores true.
     */
    public static boolean isRequestedPlacesToMap(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_REQUESTED_PLACES_TO_MAP, false);
    }

    public static boolean setRequestedPlacesToMap(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_REQUESTED_PLACES_TO_MAP, value).commit();
    }

    /**
     * Defaults to false, so after clearAll the welcome flag reads as not shown.
     */
    public static boolean isWelcomeScreenShown(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_WELCOME_SCREEN_SHOWN, false);
    }

    public static boolean setWelcomeScreenShown(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_WELCOME_SCREEN_SHOWN, value).commit();
    }

    /**
     * Defaults to false. The setter's name starts with a lowercase "is", as it stands.
     */
    public static boolean isConfirmed(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_IS_CONFIRMED, false);
    }

    public static boolean setisConfirmed(Context context, boolean confirmed)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_IS_CONFIRMED, confirmed).commit();
    }

    /**
     * Returns 0 until a value is stored. The getter reads without changing the number, so two
     * calls with no set between them return the same id.
     */
    public static int getNotificationId(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PREFERENCES_NOTIFICATION_ID, 0);
    }

    public static boolean setNotificationId(Context context, int value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putInt(PREFERENCES_NOTIFICATION_ID, value).commit();
    }

    /**
     * Same pattern as getNotificationId, with its own key and a fallback of 0.
     */
    public static int getHistoryId(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PREFERENCES_HISTORY_ID, 0);
    }

    public static boolean setHistoryId(Context context, int value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putInt(PREFERENCES_HISTORY_ID, value).commit();
    }

    /**
     * Maps a section number to one of the section flags and returns that flag's value. For
     * example, 3 reads the marriage flag and 10 the debtor-registers flag. Any number outside 0 to
     * 11, such as -1 or 12, returns false without touching storage. The profile flag has no number
     * here.
     */
    public static boolean isSectionActive(int sectionType, Context context)
    {
        switch (sectionType)
        {
            case 0:
                return isPP_ADDRESS(context);
            case 1:
                return isPP_IDENTIFICATION_DOCUMENTS(context);
            case 2:
                return isPP_LEGAL_PARTICIPANT(context);
            case 3:
                return isPP_MARRIAGE(context);
            case 4:
                return isPP_SOCIAL_STATUS(context);
            case 5:
                return isPP_REALTY(context);
            case 6:
                return isPP_DRIVER_LICENSE(context);
            case 7:
                return isPP_LICENSE_INFORMATION(context);
            case 8:
                return isPP_TRANSPORT_INFORMATION(context);
            case 9:
                return isPP_TRANSPORT_PENALTIES_INFORMATION(context);
            case 10:
                return isPP_DEBTOR_REGISTERS(context);
            case 11:
                return isPP_CLINIC_ATTACHMENTS(context);
            default:
                return false;
        }
    }

    /**
     * Writes a boolean under a key chosen by the caller, in the same file as every key above. A
     * name equal to one of those key strings overwrites that entry.
     */
    public static boolean setServiceInfoShowned(Context context, String name, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(name, value).commit();
    }

    /**
     * Returns false for a name never written. If the name holds a non-boolean value,
     * SharedPreferences throws ClassCastException.
     */
    public static boolean serviceShowned(Context context, String name)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(name, false);
    }

    /**
     * The result of commit is dropped, so a failed write is not reported to the caller.
     */
    public static void setLanguage(Context context, String languageCode)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(PREFERENCES_LANGUAGE, languageCode).commit();
    }

    /**
     * Returns the stored code. When none is stored, it returns the device's current default
     * language, for example "ru" on a device set to Russian. That fallback can change between
     * calls until a code is saved.
     */
    public static String getLanguage(Context context)
    {
        // The fallback is computed on every call, before the lookup, even when a stored code will
        // be returned.
        String languageCode = Locale.getDefault().getLanguage();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getString(PREFERENCES_LANGUAGE, languageCode);
    }

    /**
     * Empty string when no path is stored.
     */
    public static String getCertificatePath(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_USER_CERTIFICATE_PATH, "");
    }

    /**
     * Like setLanguage, this ignores the commit result.
     */
    public static void setCertificatePath(Context context, String path)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(PREFERENCES_USER_CERTIFICATE_PATH, path).commit();
    }

    /**
     * Stores the filter's toString text. A null filter throws NullPointerException before anything
     * is written.
     */
    public static void setBillingHistoryFilter(Context context, BillingHistoryTypeEnum filter)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(PREFERENCES_BILLING_HISTORY_FILTER, filter.toString()).commit();
    }

    /**
     * Returns the text, not the enum. With nothing stored, the text of BillingHistoryTypeEnum.ALL
     * comes back, so callers compare against toString output.
     */
    public static String getBillingHistoryFilter(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_BILLING_HISTORY_FILTER, BillingHistoryTypeEnum.ALL.toString());
    }

    /**
     * Reads the citizen-database phone key, which is distinct from the key behind getMobileNumber.
     */
    public static String getPhoneNumber(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_PHONE_NUMBER_CITIZEN_DB, "");
    }

    public static boolean setPhoneNumber(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_PHONE_NUMBER_CITIZEN_DB, value).commit();
    }

    /**
     * Empty string until setCodeword stores a value.
     */
    public static String getCodeword(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_CODEWORD, "");
    }

    public static boolean setCodeword(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_CODEWORD, value).commit();
    }

    /**
     * Milliseconds, as the reader's Calendar arithmetic shows. The commit result is dropped.
     */
    public static void setBillingStartDate(Context context, long value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(PREFERENCES_BILLING_START_DATE, value).commit();
    }

    /**
     * With no stored start, returns endDate shifted back one calendar year in the default time
     * zone and locale calendar. The fallback is not saved.
     */
    public static long getBillingStartDate(Context context, long endDate)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endDate);
        // Calendar adjusts day overflow. An end date on a leap day falls back to the last day of
        // February in the previous year, not an invalid day.
        cal.add(Calendar.YEAR, -1);
        // The computed fallback is used only when the key is absent. A stored start is returned
        // even if it lies after endDate.
        return preferences.getLong(PREFERENCES_BILLING_START_DATE, cal.getTimeInMillis());
    }

    public static void setBillingEndDate(Context context, long value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(PREFERENCES_BILLING_END_DATE, value).commit();
    }

    /**
     * Falls back to the current time in milliseconds, read fresh on each call and not stored.
     * Passing this result to getBillingStartDate gives a default window of one year ending now.
     */
    public static long getBillingEndDate(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREFERENCES_BILLING_END_DATE, System.currentTimeMillis());
    }

    /**
     * Kept as a String, unlike the long-based date keys.
     */
    public static String getLocationDate(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_LOCATION_DATE, "");
    }

    public static boolean setLocationDate(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_LOCATION_DATE, value).commit();
    }



    /**
     * Stores the avatar value as a String under the image key.
     */
    public static boolean setNewAvatar(Context context, String value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_IMAGE, value).commit();
    }

    /**
     * Empty string when no avatar is stored.
     */
    public static String getNewAvatar(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCES_IMAGE, "");
    }

    public static boolean setLastMapUpdateDate(Context context, long value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putLong(PREFERENCES_LAST_MAP_UPDATE, value).commit();
    }

    /**
     * Returns 0 until a date is set, so any stored positive timestamp compares as later than
     * "never updated".
     */
    public static long getLastMapUpdateDate(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREFERENCES_LAST_MAP_UPDATE, 0);
    }

    public static boolean setLoggedAsGuest(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_LOGGED_AS_GUEST, value).commit();
    }

    /**
     * Defaults to false, independent of isLoggedIn.
     */
    public static boolean getLoggedAsGuest(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_LOGGED_AS_GUEST, false);
    }


    /**
     * Defaults to false until setLanguageChosen stores true.
     */
    public static boolean getLanguageChosen(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCES_LANGUAGE_CHOSEN, false);
    }

    public static boolean setLanguageChosen(Context context, boolean value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(PREFERENCES_LANGUAGE_CHOSEN, value).commit();
    }


    /**
     * Stores the enum's toString text. A null option throws NullPointerException before the write.
     */
    public static boolean setSignInProcess(Context context, ChooseSignInFragment.SignInProcess option)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putString(PREFERENCES_SIGN_IN_PROCESS, option.toString()).commit();
    }

    /**
     * Rebuilds the enum with valueOf, which accepts only a constant's exact name. The round trip
     * works when toString returns that name. Stored text that matches no constant throws
     * IllegalArgumentException. When nothing is stored, SIGN_WITH_LOGIN is returned.
     */
    public static ChooseSignInFragment.SignInProcess getChoosedSignIn(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return ChooseSignInFragment.SignInProcess.valueOf(preferences.getString(PREFERENCES_SIGN_IN_PROCESS, ChooseSignInFragment.SignInProcess.SIGN_WITH_LOGIN.toString()));
    }

    /**
     * Reads a long under a caller-supplied key, returning 0 when absent. The key must not also
     * hold the boolean flag read by isPersonalDossierSectionDateUpdated; a key holding a boolean
     * makes getLong throw ClassCastException.
     */
    public static long getPersonalDossierSectionUpdateDate(Context context, String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, 0);
    }

    /**
     * The key comes last in the parameter list here, after the value. Writing a long under a key
     * that held a boolean replaces the boolean.
     */
    public static boolean setPersonalDossierSectionUpdateDate(Context context, long value, String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putLong(key, value).commit();
    }

    /**
     * Reads a boolean under a caller-supplied key, returning false when absent. The same type rule
     * applies as for the date getter: a long stored under the key makes getBoolean throw
     * ClassCastException.
     */
    public static boolean isPersonalDossierSectionDateUpdated(Context context, String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, false);
    }

    /**
     * Writes the flag under the caller's key. If that key matches the one used for the section
     * date, it replaces the stored date.
     */
    public static boolean setPersonalDossierSectionUpdateDateFlag(Context context, boolean value, String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit().putBoolean(key, value).commit();
    }


}
