/*
 * Holds the gateway endpoint URLs as enum constants whose full strings are fixed once at class
 * load. Each constant is either a root host, read from the egov.gateway system property with a
 * built-in default, or a parent constant's full string plus a path suffix. A change to a root or a
 * mid-level prefix therefore carries down to every constant built on it. Many strings are
 * String.format templates whose %s and %d holes callers fill in order through get. Two static
 * checks report whether a code names a known service and whether the gateway is the default host.
 */
package com.prilaro.kazakhstan.egov.utils.constants;

public enum UrlEnum {
    //GOOGLE
    GOOGLE_PATH_GEO_LOCATION_API(System.getProperty("egov.gateway", "https://maps.googleapis.com") + "/maps/api/directions/xml"),
    //GW
    HTTP_GW_BASE_PATH(System.getProperty("egov.gateway", "https://m.egov.kz")),
    /**
     * GEO_HOST_KZ and GEO_HOST_RU end with an empty ticket parameter and have no placeholder, so
     * the caller appends the ticket itself instead of passing it to get.
     */
    GEO_HOST_KZ(HTTP_GW_BASE_PATH, "/geo/place/kz?ticket="),
    GEO_HOST_RU(HTTP_GW_BASE_PATH, "/geo/place/ru?ticket="),

    /**
     * Every template under SERVICES_BASE_PATH begins with a %s, so the first get argument fills
     * the segment right after /e-services; for example, YEARS_LIST_PATH.get("x") yields the host
     * plus /e-services/x/rest/dictionary/past-years.
     */
    SERVICES_BASE_PATH(HTTP_GW_BASE_PATH, "/e-services"),
    MOBILE_SSO(HTTP_GW_BASE_PATH, "/mobilev2sso"),
    GET_LOGIN_XML(MOBILE_SSO, "/login/xmlgen"),
    GENERATE_TOKEN_BY_EDS(MOBILE_SSO, "/login/eds"),
    GEO(HTTP_GW_BASE_PATH, "/geo"),
    GENERATE_TOKEN(MOBILE_SSO, "/login/password"),

    LOGIN_STATISTICS(HTTP_GW_BASE_PATH, "/login-statistic?ticket=%s"),

    PRIVATE_CABINET_BASE_PATH(HTTP_GW_BASE_PATH, "/pc-adapter"),
    PRIVATE_CABINET_SETTINGS(HTTP_GW_BASE_PATH, "/pc-settings"),
    PRIVATE_CABINET_SETTINGS_V2(HTTP_GW_BASE_PATH, "/pc-v2-settings"),
    PRIVATE_CABINET_BILLING(HTTP_GW_BASE_PATH, "/pc-v2-billing"),
    PRIVATE_CABINET_SUBSCRIBE(HTTP_GW_BASE_PATH, "/pc-v2-subscription"),
    SECURITY_BASE_PATH(HTTP_GW_BASE_PATH, "/security"),
    CDB_BASE_PATH(HTTP_GW_BASE_PATH, "/cdb-adapter"),
    PRIVATE_CABINET_BASE_PATH_V2(HTTP_GW_BASE_PATH, "/pc-v2-adapter"),
    /**
     * This resolves to the same template as PERSON_PROFILE, and both take only the ticket.
     */
    PRIVATE_CABINET_GET_PROFILE(PRIVATE_CABINET_BASE_PATH_V2, "?ticket=%s"),
    PRIVATE_CABINET_SECTIONS_INFO(PRIVATE_CABINET_BASE_PATH_V2, "/subscriptions-info?ticket=%s"),
    PRIVATE_CABINET_GET_USER_EMAIL(PRIVATE_CABINET_SETTINGS_V2, "/contact/mail?ticket=%s"),
    GET_AVATAR(PRIVATE_CABINET_BASE_PATH_V2, "/avatar?ticket=%s"),
    PERSON_PROFILE(PRIVATE_CABINET_BASE_PATH_V2, "?ticket=%s"),
    /**
     * It takes two arguments in order: the section segment first, then the ticket.
     */
    SYNCHRONIZE_PERSONAL_PROFILE_SECTION(PRIVATE_CABINET_BASE_PATH_V2, "/synchronize-section/%s?ticket=%s"),
    GET_INFO_BY_IIN(CDB_BASE_PATH, "/mobilecitizen/getinfobyiin/%s?ticket=%s"),

    REGISTER_NEW_USER_BASE_PATH(HTTP_GW_BASE_PATH, "/forgot-password"),

    SERVICE_AGREEMENT_PATH(HTTP_GW_BASE_PATH, "/esb-core/pc/agreementrepository"),
    SERVER_VERSION(HTTP_GW_BASE_PATH, "/esb-core/mobileversion"),
    SERVICE_CATALOG_BASE_PATH(HTTP_GW_BASE_PATH, "/esb/service"),
    SERVICE_CATALOG(SERVICE_CATALOG_BASE_PATH, "/mobileappservices"),

    SEND_CITIZEN_LOCATION(HTTP_GW_BASE_PATH, "/geo/citizenlocation"),
    GET_CITIZEN_LOCATION(HTTP_GW_BASE_PATH, "/geo/spatialmapper/city/point"),
    HEALTH_PROFILE(SERVICES_BASE_PATH, "/%s/rest/mz/health-profiles/%s"),

    PATIENT_ADDRESS(SERVICES_BASE_PATH, "/%s/rest/mz/patient-address/%s"),
    MEDICAL_ORGANIZATION_ADDRESS(SERVICES_BASE_PATH, "/%s/rest/mz/health-profiles/%s"),
    /**
     * It takes four arguments: service segment, mo_id, start_date and end_date. String.format
     * inserts them as given, with no URL encoding.
     */
    MEDICAL_SERVICE_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/medical-service?mo_id=%s&start_date=%s&end_date=%s"),
    DOCTOR_SERVICE_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/doctors?mo_id=%s&start_date=%s&end_date=%s&service_id=%s"),
    /**
     * It takes six arguments, in the order the holes appear: service segment, mo_id, start_date,
     * end_date, service_id and doctor_id.
     */
    TIME_INTERVALS_IDENTIFICATION(SERVICES_BASE_PATH, "/%s/rest/mz/reception-intervals?mo_id=%s&start_date=%s&end_date=%s&service_id=%s&doctor_id=%s"),

    YEARS_LIST_PATH(SERVICES_BASE_PATH, "/%s/rest/dictionary/past-years"),
    REQUEST_STATES_PATH(SERVICES_BASE_PATH, "/%s/rest/request-states/%s"),
    PERSONS(SERVICES_BASE_PATH, "/%s/rest/gbdfl/persons/"),
    /**
     * It chains two templates: PERSONS ends with a slash and this suffix adds one more %s, so
     * get(service, id) produces the host plus
     * /e-services/service/rest/gbdfl/persons/id?infotype=short.
     */
    PERSONS_INFOTYPE_SHORT(PERSONS, "%s?infotype=short"),

    PAYMENT_HOST(SERVICES_BASE_PATH, "/%s/rest/app/send"),
    PAYMENT_SEND_HOST(SERVICES_BASE_PATH, "/%s/rest/app/pay-send"),

    /**
     * %d needs an integral argument such as Integer or Long; passing a String here makes
     * String.format throw IllegalFormatConversionException.
     */
    KNP_HIERARCH(SERVICES_BASE_PATH, "/%s/rest/dictionary-knp/hierarchical/%d"),
    REQUEST_CADASTRAL(SERVICES_BASE_PATH, "/%s/rest/ais-gzk/cadastral"),

    GET_ARTA_SINERGY_TYPES(SERVICES_BASE_PATH, "/%s/rest/arta-synergy/dictionary/%s"),
    GET_ARTA_SINERGY_DATES(SERVICES_BASE_PATH, "/%s/rest/arta-synergy/kaztest/assessment-date"),
    /**
     * This keeps the parent's leading %s, so it still needs one argument, the service segment,
     * before /approval.
     */
    GET_ARTA_SINERGY_DATES_APPROVAL(GET_ARTA_SINERGY_DATES, "/approval"),
    GET_ARTA_SINERGY_PAY(SERVICES_BASE_PATH, "/%s/rest/app/pay"),

    REQUEST_XML(SERVICES_BASE_PATH, "/%s/rest/app/xml"),
    SEND_SIGNED_XML(SERVICES_BASE_PATH, "/%s/rest/app/send-eds"),
    SEND_EDS_ESC(SERVICES_BASE_PATH, "/%s/rest/app/send-eds-esc"),
    GET_APP_DETAILS(SERVICES_BASE_PATH, "/%s/rest/app/app-details"),
    GET_PHONE_NUMBERS(SERVICES_BASE_PATH, "/%s/rest/app/current-user-phones"),
    SEND_M_SIGN(SERVICES_BASE_PATH, "/%s/rest/app/send-msign"),

    GEN_OTP(SERVICES_BASE_PATH, "/%s/rest/app/gen-otp"),
    SEND_OTP(SERVICES_BASE_PATH, "/%s/rest/app/send-otp?code=%s"),

    VEHICLE_INSPECTIONS(SERVICES_BASE_PATH, "/%s/rest/app/vehicle-inspections"),

    //ONE INBOX
    ONE_INBOX(HTTP_GW_BASE_PATH, "/oinbox"),
    /**
     * Suffixes starting with a hyphen join /oinbox without a slash, giving sibling paths such as
     * /oinbox-payments rather than subpaths.
     */
    ONE_INBOX_PAYMENTS(ONE_INBOX, "-payments"),
    ONE_INBOX_AGENCIES(ONE_INBOX, "-gov-agencies"),
    ONE_INBOX_READ(ONE_INBOX, "-read"),
    ONE_INBOX_REQUESTS(ONE_INBOX, "-requests"),
    ONE_INBOX_NOTIFICATIONS(ONE_INBOX, "-notifications"),
    /**
     * The first argument fills the segment after /oinbox-requests/ and the second is the ticket.
     */
    ONE_INBOX_REQUESTS_STATUS_HISTORY(ONE_INBOX_REQUESTS, "/%s/messages/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_RESOURCES(ONE_INBOX_REQUESTS, "/%s/resources/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_ATTACHEMENTS(ONE_INBOX_REQUESTS, "/%s/attachment/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANTS(ONE_INBOX_REQUESTS, "/%s/participants/?ticket=%s"),
    ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANT_MESSAGES(ONE_INBOX_REQUESTS, "/%s/participantMessages/?ticket=%s"),
    ONE_INBOX_NOTIFICATION_BY_ID(ONE_INBOX_NOTIFICATIONS, "/%s?ticket=%s"),
    ONE_INBOX_PAYMENT_HISTORY(ONE_INBOX_PAYMENTS, "/%s/paymentHistory?ticket=%s"),
    ONE_INBOX_PAYMENT_MESSAGES(ONE_INBOX_PAYMENTS, "/%s/paymentMessageHistory?ticket=%s"),
    ONE_INBOX_PAYMENT_DOCUMENTS(ONE_INBOX_PAYMENTS, "/%s/documents?ticket=%s"),

    /**
     * The first argument completes the hyphenated service name after /oinbox-. Four more fill the
     * record segment, read, seen and ticket, five in all.
     */
    ONE_INBOX_MARK_NOTIF_AS_READ(ONE_INBOX, "-%s/%s?read=%s&seen=%s&ticket=%s"),
    ONE_INBOX_FILTERS_HISTORY_DETAIL(ONE_INBOX, "-source-systems/?ticket=%s"),
    ONE_INBOX_FILTERS_NOTIFICATIONS(ONE_INBOX, "-gov-agencies/?ticket=%s"),
    /**
     * start, end and page are %d and need integral values, while type and ticket are %s, so
     * argument order and types both matter.
     */
    BILLING_NOTIFICATIONS(HTTP_GW_BASE_PATH, "/pc-billing-history/?start=%d&end=%d&page=%d&type=%s&ticket=%s"),

    //ONE INBOX v2
    ONE_INBOX_V2(HTTP_GW_BASE_PATH, "/oinbox-v2"),
    ONE_INBOX_V2_READ(ONE_INBOX_V2, "-read"),
    ONE_INBOX_V2_REQUESTS(ONE_INBOX_V2, "-requests"),
    ONE_INBOX_V2_NOTIFICATIONS(ONE_INBOX_V2, "-notification"),
    ONE_INBOX_V2_PAYMENTS(ONE_INBOX_V2, "-payments"),

    ONE_INBOX_UNREAD_COUNT(ONE_INBOX_V2_READ, "/unread-count?ticket=%s"),
    /**
     * It takes four arguments in order: offset, page, tableTypes and ticket; the BY_QUERY variant
     * below inserts queryText before the ticket.
     */
    ONE_INBOX_GET_MESSAGES(ONE_INBOX_V2_READ, "/inbox?offset=%s&page=%s&tableTypes=%s&ticket=%s"),
    ONE_INBOX_GET_MESSAGES_BY_QUERY(ONE_INBOX_V2_READ, "/inbox?offset=%s&page=%s&tableTypes=%s&queryText=%s&ticket=%s"),

    /**
     * The ticket comes first, then type, and the template ends with an empty queryText parameter.
     */
    ONE_INBOX_GET_BILLING_MESSAGES(HTTP_GW_BASE_PATH, "/pc-v2-billing/billing-history?ticket=%s&type=%s&queryText="),
    ONE_INBOX_GET_SURVEY_SECTION_INFO(HTTP_GW_BASE_PATH, "/poll/v1"),
    ONE_INBOX_SOURCE_SYSTEMS(ONE_INBOX_V2_READ, "/source-systems?ticket=%s"),
    ONE_INBOX_GOV_CATEGORIES(ONE_INBOX_V2_READ, "/categories?ticket=%s"),

    ONE_INBOX_REQUEST_RECORD(ONE_INBOX_V2_REQUESTS, "/%s?ticket=%s"),
    ONE_INBOX_REQUEST_PAYMENT_RECORD(ONE_INBOX_V2_PAYMENTS, "/%s?ticket=%s"),
    ONE_INBOX_REQUEST_NOTIFICATION_RECORD(ONE_INBOX_V2_NOTIFICATIONS, "/%s?ticket=%s"),

    ONE_INBOX_V2_MARK_HISTORY_DETAIL_AS_READ(ONE_INBOX_V2_REQUESTS, "/%s?read=%s&ticket=%s"),
    ONE_INBOX_V2_MARK_NOTIFICATION_AS_READ(ONE_INBOX_V2_NOTIFICATIONS, "/%s?read=%s&ticket=%s"),
    ONE_INBOX_V2_MARK_PAYMENT_AS_READ(ONE_INBOX_V2_PAYMENTS, "/%s?read=%s&ticket=%s"),

REQUEST_DOC_INFO(HTTP_GW_BASE_PATH, "/esb-core/qrcode/info"),
    /**
     * Unlike PERSON_PROFILE_SET_AVATAR, this one hangs off the v1 adapter and has no placeholder,
     * so the caller appends the ticket.
     */
    PERSON_PROFILE_AVATAR(PRIVATE_CABINET_BASE_PATH, "/avatar?ticket="),
    PERSONAL_DOSSIER_DISABLE(HTTP_GW_BASE_PATH, "/pc-v2-adapter/disable-person-profile"),
    PERSON_PROFILE_SET_AVATAR(PRIVATE_CABINET_BASE_PATH_V2, "/avatar?ticket=%s"),
    ELECTRONIC_STORAGE(HTTP_GW_BASE_PATH, "/store-docs"),
    ELECTRONIC_STORAGE_DOCUMENT_TYPES(ELECTRONIC_STORAGE, "/document-types?ticket=%s&type=%s"),
    ELECTRONIC_STORAGE_INFO(ELECTRONIC_STORAGE, "/storage?ticket=%s"),
    /**
     * This shares its template with ELECTRONIC_STORAGE_DOCUMENT_DELETE: ticket, documentId and
     * version, in that order.
     */
    ELECTRONIC_STORAGE_DOCUMENT_PREVIEW(ELECTRONIC_STORAGE, "/document?ticket=%s&documentId=%s&version=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_UPLOAD(ELECTRONIC_STORAGE, "/upload-file?ticket=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_UPLOAD_TYPE(ELECTRONIC_STORAGE, "/upload-document-types?ticket=%s&type=%s"),
    ELECTRONIC_STORAGE_DOCUMENT_DELETE(ELECTRONIC_STORAGE, "/document?ticket=%s&documentId=%s&version=%s"),
    ELECTRONIC_STORAGE_DOCUMENTS_SEARCH(ELECTRONIC_STORAGE, "/document-search?ticket=%s&page=%s"),
    PROFILE_TIMELINE(PRIVATE_CABINET_BASE_PATH_V2, "/timeline?ticket=%s"),

    //APPROVAL
    APPROVAL_GET_PROCESS_INFO(SERVICES_BASE_PATH, "/%s/rest/process/info/%s/%s/MOBILE"),
    /**
     * It takes three arguments: the service segment and then the two process segments.
     */
    APPROVAL_POST_ACTION(SERVICES_BASE_PATH, "/%s/rest/process/send/%s/%s"),
    APPROVAL_GET_USER_PHONES(SERVICES_BASE_PATH, "/%s/rest/process/user-phones"),

    CMS_SERVICE_INFO(HTTP_GW_BASE_PATH, "/service-info/%s/%s"),
    USER_AGREEMENT(HTTP_GW_BASE_PATH, "/mobilizer/agreement/%s"),

    TBT_043(PRIVATE_CABINET_BASE_PATH_V2, "/recommender-info?serviceType=mgov&ticket=%s"),

    /**
     * It appends to REQUEST_STATES_PATH's template, so it takes that template's two arguments
     * before /application.
     */
    P2_30_SERIALIZED_APPLICATION(REQUEST_STATES_PATH, "/application"),
    P2_30_MARRIAGE_DATES(HTTP_GW_BASE_PATH, "/marriage-dates"),
    P2_30_STATIC_COST(SERVICES_BASE_PATH, "/%s/rest/dictionary/static-cost-data");

    private final String value;

    // The URL is the parent's URL with the given path appended
    UrlEnum(UrlEnum start, String value) {
        // Constants are built in declaration order, so start has to be declared above this
        // constant and its value is already complete here. Placeholders from both parts add up;
        // for example, ONE_INBOX_NOTIFICATION_BY_ID takes two.
        this.value = start.get() + value;
    }

    UrlEnum(String value) {
        this.value = value;
    }

    /**
     * String.format fills the template only when at least one argument is given. With none, or
     * with a null array, the raw template comes back with its placeholders left in. Too few
     * arguments make String.format throw MissingFormatArgumentException, while extra ones are
     * ignored.
     */
    public final String get(Object... args) {
        String value;
        if (args != null && args.length > 0) {
            value = String.format(this.value, args);
        } else {
            value = this.value;
        }

        return value;
    }

    /**
     * This is a linear, case-insensitive scan of the ServicePrefixEnum codes. For a non-null code
     * it matches ServicePrefixEnum.isServiceImplemented, but for null it returns false because
     * equalsIgnoreCase(null) is false, where that method would throw.
     */
    public static boolean isServiceImplemented(String prefix) {
        boolean isImplemented = false;

        for (ServicePrefixEnum item : ServicePrefixEnum.values()) {
            if (item.get().equalsIgnoreCase(prefix)) {
                isImplemented = true;
                break;
            }
        }
        return isImplemented;
    }

    public static boolean isInProduction() {
        // This is true only while the gateway root equals the built-in default host, that is, when
        // egov.gateway is unset or set to exactly that string. A trailing slash or any other
        // difference counts as not production.
        return HTTP_GW_BASE_PATH.value.equals("https://m.egov.kz");
    }
}
