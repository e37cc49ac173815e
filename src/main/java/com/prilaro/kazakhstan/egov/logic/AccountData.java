/*
 * Builds and sends the HTTP calls behind a citizen's personal cabinet, with one static method per
 * server endpoint. Each method builds a URL from a UrlEnum base path plus an endpoint path, in
 * most cases adding the stored token as a ticket query value read from SharedPreferencesUtils. It
 * then creates an MgovRequest from the HTTP method, a target model type or parser, an optional
 * JSON body and the caller's Volley listeners, tags it, queues it through the RequestManager
 * singleton and returns it. Results arrive only asynchronously through the listener or the
 * errorListener. The class keeps no state of its own; what the methods share is read from shared
 * preferences at call time (token, IIN, last stored location), so that data must be saved before
 * the matching calls. A nested holder turns organization-search criteria into the JSON body used
 * by findOrganizations.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.AccommodationQueue;
import com.prilaro.kazakhstan.egov.model.AddTransportStatus;
import com.prilaro.kazakhstan.egov.model.AddressSet;
import com.prilaro.kazakhstan.egov.model.AdministrativePenaltyBuilder;
import com.prilaro.kazakhstan.egov.model.Auto;
import com.prilaro.kazakhstan.egov.model.BillingHistory;
import com.prilaro.kazakhstan.egov.model.BillingHistoryTypeEnum;
import com.prilaro.kazakhstan.egov.model.ChildrenListBuilder;
import com.prilaro.kazakhstan.egov.model.ChildrenSingularBuilder;
import com.prilaro.kazakhstan.egov.model.CivilServiceResponse;
import com.prilaro.kazakhstan.egov.model.ClinicAttachments;
import com.prilaro.kazakhstan.egov.model.CurrentServiceUser;
import com.prilaro.kazakhstan.egov.model.DebtorRegister;
import com.prilaro.kazakhstan.egov.model.DocumentSet;
import com.prilaro.kazakhstan.egov.model.DriverLicenseInfo;
import com.prilaro.kazakhstan.egov.model.IndividualEntrepreneur;
import com.prilaro.kazakhstan.egov.model.LegalEntityParticipant;
import com.prilaro.kazakhstan.egov.model.LicensesInfo;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.Marital;
import com.prilaro.kazakhstan.egov.model.MsignListInformation;
import com.prilaro.kazakhstan.egov.model.PaymentCardsBuilder;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.PreschoolListBuilder;
import com.prilaro.kazakhstan.egov.model.RealEstatesInfo;
import com.prilaro.kazakhstan.egov.model.RegionBuilder;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.SearchedOrganization;
import com.prilaro.kazakhstan.egov.model.SocialStatusesInfo;
import com.prilaro.kazakhstan.egov.model.TransportInfo;
import com.prilaro.kazakhstan.egov.model.TransportPenaltiesInfo;
import com.prilaro.kazakhstan.egov.model.UserLocation;
import com.prilaro.kazakhstan.egov.model.UserPersonalDetails;
import com.prilaro.kazakhstan.egov.model.personal_dossie.RetirementSavingsModel;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of static request builders with no instance state; the tag constant is the only
 * class-level member. The builders do not depend on each other, so they can be called in any
 * order. Each one that reads the token or IIN sends whatever value preferences hold at the moment
 * it is called, not the value held when the caller was created.
 */
public class AccountData {

    /**
     * Tag set on every request built here except those from getUserServiceDetails, which use their
     * section string. Volley can cancel every queued request carrying a given tag, so this value
     * groups the cabinet requests together, and renaming it changes which requests such a
     * cancellation reaches.
     */
    public static final String VOLLEY_TAG = "pc";

    /**
     * Пользовательские соглашения
     * @param context  рабочий Context
     * @param lang     параметр языка
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<String>
     */
    public static MgovRequest<String> requestUserAgreement(Context context,
                                                           String lang,
                                                           Response.Listener<String> listener,
                                                           Response.ErrorListener errorListener) {
        // This URL does not read the token at all; only the language code is appended, without
        // escaping, as a path segment. For lang "ru" the URL ends in /lang/ru under the original
        // cabinet base path.
        String urlPath = "/lang/" + lang;

        // The anonymous parser returns the body unchanged, so the listener gets the raw response
        // text instead of a model object. requestSectionCheckSubscription uses the same
        // pass-through parser.
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String string) {
                        return string;
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        // The tag is set before queueing so that the request already carries it once it is in the
        // queue and is reachable by tag-based cancellation.
        request.setTag(VOLLEY_TAG);
        // The request is passed to the RequestManager singleton for this context and also
        // returned. The return value is only a handle: the outcome reaches the caller solely
        // through listener or errorListener, never through this return.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос профиля/данных пользователя
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<PersonProfile>, хранящий ответ в виде модели PersonProfile
     */
    public static MgovRequest<PersonProfile> requestPersonProfile(Context context,
                                                                  Response.Listener<PersonProfile> listener,
                                                                  Response.ErrorListener errorListener) {
        // The token is read from preferences on each call and concatenated into the query without
        // URL encoding, so a token saved after a fresh login is used from the next request onward.
        String urlPath = "/main-page?ticket=" + SharedPreferencesUtils.getToken(context);

        // Passing PersonProfile.class picks the MgovRequest constructor that converts the response
        // body into that model. The listener then receives the converted instance, and a
        // conversion failure goes to errorListener or elsewhere, as MgovRequest decides.
        MgovRequest<PersonProfile> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PersonProfile.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Недвижимое имущество
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<RealEstatesInfo>, хранящий ответ в виде модели RealEstatesInfo
     */
    public static MgovRequest<RealEstatesInfo> requestRealEstates(Context context,
                                                                  Response.Listener<RealEstatesInfo> listener,
                                                                  Response.ErrorListener errorListener) {
        // This goes to the V2 base path, like most read-only dossier sections below. The profile,
        // agreement, vehicle add and remove, subscribe, unsubscribe and refresh calls use the
        // original base path instead.
        String urlPath = "/realties?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest request = new MgovRequest<RealEstatesInfo>(
                context,
                Request.Method.GET,
                RealEstatesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Семейное положение
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<Marital>, хранящий ответ в виде модели Marital
     */
    public static MgovRequest<Marital> requestMaritalStatus(Context context,
                                                            Response.Listener<Marital> listener,
                                                            Response.ErrorListener errorListener) {
        // Same shape as requestRealEstates: a GET with no body under the V2 path. Only the
        // endpoint segment and the target model differ.
        String urlPath = "/marriage?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest request = new MgovRequest<Marital>(
                context,
                Request.Method.GET,
                Marital.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Водительские удостоверения
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<DriverLicenseInfo>, хранящий ответ в виде модели DriverLicenseInfo
     */
    public static MgovRequest<DriverLicenseInfo> requestDriverLicenceInfo(Context context,
                                                                          Response.Listener<DriverLicenseInfo> listener,
                                                                          Response.ErrorListener errorListener) {
        // The licence endpoint segment goes under the V2 path, and the response is converted into
        // DriverLicenseInfo.
        String urlPath = "/driver-licenses?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest request = new MgovRequest<DriverLicenseInfo>(
                context,
                Request.Method.GET,
                DriverLicenseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос профиля пользователя для проверки личных данных
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<PersonProfile>, хранящий ответ в виде модели PersonProfile
     */
    public static MgovRequest<PersonProfile> requestCheckAgreementAcceptance(Context context,
                                                                             Response.Listener<PersonProfile> listener,
                                                                             Response.ErrorListener errorListener) {
        // Same URL, base path and model as requestPersonProfile, so the two methods send an
        // identical request. If one of them is ever pointed at a different endpoint, check whether
        // the other must follow.
        String urlPath = "/main-page?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PersonProfile> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PersonProfile.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Социальный статус
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<SocialStatusesInfo>, хранящий ответ в виде модели SocialStatusesInfo
     */
    public static MgovRequest<SocialStatusesInfo> requestSocialStatuses(Context context,
                                                                        Response.Listener<SocialStatusesInfo> listener,
                                                                        Response.ErrorListener errorListener) {
        // The social status section is read with a GET on the V2 path, with the ticket as the only
        // query value.
        String urlPath = "/social-statuses?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<SocialStatusesInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                SocialStatusesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * ЮЛ Участник
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener  Response.ErrorListener
     * @return MgovRequest<LegalEntityParticipant>, хранящий ответ в виде модели LegalEntityParticipant
     */
    public static MgovRequest<LegalEntityParticipant> requestLegalEntityParticipant(Context context,
                                                                                    Response.Listener<LegalEntityParticipant> listener,
                                                                                    Response.ErrorListener errorListener) {
        String urlPath = "/legal-entity-participants?ticket=" + SharedPreferencesUtils.getToken(context);

        // Here the target is given as a java.lang.reflect.Type from a Gson TypeToken instead of a
        // Class. For a model with no type parameters, such as LegalEntityParticipant, both forms
        // describe the same type, so the only change is which constructor overload is used.
        MgovRequest<LegalEntityParticipant> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<LegalEntityParticipant>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Реестр должников
     * @param context  рабочий Context
     * @param listener  Response.Listener
     * @param errorListener Response.ErrorListener
     * @return MgovRequest<DebtorRegister>, хранящий ответ в виде модели DebtorRegister
     */
    public static MgovRequest<DebtorRegister> requestDebtorRegisters(Context context,
                                                                     Response.Listener<DebtorRegister> listener,
                                                                     Response.ErrorListener errorListener) {
        // The debtor register uses the same TypeToken form. A new anonymous TypeToken subclass
        // instance is created on each call to capture the type.
        String urlPath = "/debtor-register?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<DebtorRegister> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<DebtorRegister>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Прикрепление к поликлинике
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<ClinicAttachments>, хранящий ответ в виде модели ClinicAttachments
     */
    public static MgovRequest<ClinicAttachments> requestClinicAttachments(Context context,
                                                                          Response.Listener<ClinicAttachments> listener,
                                                                          Response.ErrorListener errorListener) {
        // Clinic attachment is read the same way: a GET under the V2 path whose body is converted
        // through a TypeToken type.
        String urlPath = "/clinic-attachment?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ClinicAttachments> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<ClinicAttachments>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Gets the user's document set with a GET on the V2 path and converts the body into
     * DocumentSet through a TypeToken type.
     */
    public static MgovRequest<DocumentSet> requestDocuments(Context context,
                                                            Response.Listener<DocumentSet> listener,
                                                            Response.ErrorListener errorListener) {
        String urlPath = "/documents?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<DocumentSet> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<DocumentSet>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same pattern for registered addresses, whose response becomes an AddressSet.
     */
    public static MgovRequest<AddressSet> requestAddresses(Context context,
                                                           Response.Listener<AddressSet> listener,
                                                           Response.ErrorListener errorListener) {
        String urlPath = "/addresses?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<AddressSet> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<AddressSet>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Госслужба
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<CivilServiceResponse>, хранящий ответ в виде модели CivilServiceResponse
     */
    public static MgovRequest<CivilServiceResponse> requestCivilService(Context context,
                                                                        Response.Listener<CivilServiceResponse> listener,
                                                                        Response.ErrorListener errorListener) {
        // The civil-service section passes a Class rather than the TypeToken used by the methods
        // around it. For this plain model the two forms give the same result.
        String urlPath = "/government-employee?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<CivilServiceResponse> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                CivilServiceResponse.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * ИП
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<IndividualEntrepreneur>
     */
    public static MgovRequest<IndividualEntrepreneur> requestIndividualEntrepreneur(Context context,
                                                                                    Response.Listener<IndividualEntrepreneur> listener,
                                                                                    Response.ErrorListener errorListener) {
        // The individual-entrepreneur section is read as a GET on the V2 path into
        // IndividualEntrepreneur, using the TypeToken form.
        String urlPath = "/individual-entrepreneur?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<IndividualEntrepreneur> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new TypeToken<IndividualEntrepreneur>() {}.getType(),
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Проверка подписки на уведомления
     * @param context  рабочий Context
     * @param section  обозначение пункта
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<String>, хранящий в себе ответ в виде строки
     */
    public static MgovRequest<String> requestSectionCheckSubscription(Context context,
                                                                      String section,
                                                                      Response.Listener<String> listener,
                                                                      Response.ErrorListener errorListener) {
        // The section string follows the base path directly with no separator added, so it must
        // bring its own leading slash. For example, section "/licenses" gives base +
        // "/licenses?ticket=…". No Locale is passed, which does not matter here because there are
        // only %s conversions.
        String urlPath = String.format("%s?ticket=%s",
                section,
                SharedPreferencesUtils.getToken(context));

        // The reply is handed over as raw text through the pass-through parser; interpreting it is
        // left to the listener.
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<String>() {
                    @Override
                    public String parse(String string) {
                        return string;
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Лицензии пользователя
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<LicensesInfo>, хранящий в себе ответ в виде модели LicensesInfo
     */
    public static MgovRequest<LicensesInfo> requestLicenses(Context context,
                                                            Response.Listener<LicensesInfo> listener,
                                                            Response.ErrorListener errorListener) {
        // Licences are read with a GET on the V2 path into LicensesInfo.
        String urlPath = "/licenses?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<LicensesInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                LicensesInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Список машин пользователя
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<TransportInfo>, хранящий в себе ответ в виде модели TransportInfo
     */
    public static MgovRequest<TransportInfo> requestTransports(Context context,
                                                               Response.Listener<TransportInfo> listener,
                                                               Response.ErrorListener errorListener) {
        // Lists the user's vehicles. requestAuto sends the same URL but converts the body into
        // Auto instead.
        String urlPart = "/transports?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<TransportInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                TransportInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPart,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос информации об автомобиле
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<Auto>, хранящий в себе ответ в виде модели Auto
     */
    public static MgovRequest<Auto> requestAuto(Context context,
                                                Response.Listener<Auto> listener,
                                                Response.ErrorListener errorListener) {
        // Same URL and method as requestTransports; only the model the shared JSON reply is mapped
        // onto differs (Auto here, TransportInfo there).
        String urlPart = "/transports?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<Auto> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                Auto.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPart,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Добавление авто
     * @param context  рабочий Context
     * @param carNumber номер автомобиля
     * @param techPassportNumber номер техпаспорта
     * @param listener  Response.Listener
     * @param errorListener    Response.ErrorListener
     * @return MgovRequest<AddTransportStatus>, хранящий в себе ответ в виде модели AddTransportStatus
     */
    public static MgovRequest<AddTransportStatus> addTransport(Context context,
                                                               String carNumber,
                                                               String techPassportNumber,
                                                               Response.Listener<AddTransportStatus> listener,
                                                               Response.ErrorListener errorListener) {
        // String.format only inserts the token. The path carries no vehicle id, because the new
        // vehicle is described in the body.
        String urlPart = String.format("/transports?ticket=%s",
                SharedPreferencesUtils.getToken(context));
        // The body has two keys. With org.json, putting a null value removes the key rather than
        // writing JSON null, so a null carNumber leaves "number" out of the body. If put threw,
        // the exception would be printed and the request would still be sent.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("number", carNumber);
            jObject.put("techPassportNumber", techPassportNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to the original base path with the serialized object as the body; the server's
        // reply is converted into AddTransportStatus.
        MgovRequest<AddTransportStatus> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                AddTransportStatus.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPart,
                jObject.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Удаление авто
     * @param context  рабочий Context
     * @param carId    идентификатор удаляемой записи
     * @param listener Response.Listener
     * @param errorListener    Response.ErrorListener
     * @return MgovRequest<Boolean>, хранящий в себе информацию об удалении автомобиля
     */
    public static MgovRequest<Boolean> removeTransport(Context context,
                                                       long carId,
                                                       Response.Listener<Boolean> listener,
                                                       Response.ErrorListener errorListener) {
        // Locale.US makes %d produce ASCII digits; under some default locales %d prints localized
        // digits, which would end up in the path. For carId 42 the path is
        // /transports/42?ticket=….
        String urlPart = String.format(Locale.US, "/transports/%d?ticket=%s",
                carId,
                SharedPreferencesUtils.getToken(context));

        // DELETE with no body. The reply becomes a Boolean through the class-based constructor,
        // not through the lower-casing text parser that the subscription calls use.
        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                Boolean.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPart,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос штрафов по транспорту
     * @param context  рабочий Context
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<TransportPenaltiesInfo>, хранящий ответ в виде модели TransportPenaltiesInfo
     */
    public static MgovRequest<TransportPenaltiesInfo> requestTransportPenalties(Context context,
                                                                                Response.Listener<TransportPenaltiesInfo> listener,
                                                                                Response.ErrorListener errorListener) {
        // The transport penalty path goes under the V2 base with the ticket query value.
        String urlPart = "/penalties?ticket=" + SharedPreferencesUtils.getToken(context);

        // This overload takes an extra boolean before the HTTP method, here false, and
        // requestAdministrativePenalties passes the same value; what it changes is decided inside
        // MgovRequest. The body is decoded by an explicit Gson parser instead of a model class.
        MgovRequest<TransportPenaltiesInfo> request = new MgovRequest<>(
                context,
                false,
                Request.Method.GET,
                new MgovResponseParser<TransportPenaltiesInfo>() {
                    @Override
                    public TransportPenaltiesInfo parse(String string) {
                        // A new Gson instance is built for each response to map the body onto
                        // TransportPenaltiesInfo. Malformed JSON makes fromJson throw from inside
                        // parse.
                        return new Gson().fromJson(string, TransportPenaltiesInfo.class);
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPart,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Administrative penalties take the same extra false argument as requestTransportPenalties,
     * but the class-based form converts the body into AdministrativePenaltyBuilder.
     */
    public static MgovRequest<AdministrativePenaltyBuilder> requestAdministrativePenalties(Context context, Response.Listener<AdministrativePenaltyBuilder> listener, Response.ErrorListener errorListener) {
        String urlPart = "/administrative-penalty?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<AdministrativePenaltyBuilder> request = new MgovRequest<>(
                context,
                false,
                Request.Method.GET,
                AdministrativePenaltyBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPart,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос на отмену подписки на оповещения
     * @param context  рабочий Context
     * @param section  обозначение пункта
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<Boolean>
     */
    public static MgovRequest<Boolean> requestSectionUnsubscribe(Context context,
                                                                 String section,
                                                                 Response.Listener<Boolean> listener,
                                                                 Response.ErrorListener errorListener) {
        // Unsubscribe puts the section after /unsubscribe/, so here section is a bare name without
        // a leading slash, unlike in requestSectionCheckSubscription. For example, section
        // "marriage" gives /unsubscribe/marriage?ticket=… on the original base path.
        String urlPath = String.format("/unsubscribe/%s?ticket=%s",
                section,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String string) {
                        // Boolean.valueOf gives true only for the text true in any letter case. A
                        // body of "TRUE" gives true, and any other body, such as "ok" or an empty
                        // one, gives false; the lower-casing does not change either result.
                        return Boolean.valueOf(string.toLowerCase());
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Запрос на включение подписки на оповещения
     * @param context  рабочий Context
     * @param section  обозначение пункта
     * @param listener Response.Listener
     * @param errorListener   Response.ErrorListener
     * @return MgovRequest<Boolean>
     */
    public static MgovRequest<Boolean> requestSectionSubscribe(Context context,
                                                               String section,
                                                               Response.Listener<Boolean> listener,
                                                               Response.ErrorListener errorListener) {
        // Subscribe has the same path shape as unsubscribe but is sent as a POST with no body,
        // against the original base path.
        String urlPath = String.format("/subscribe/%s?ticket=%s", section, SharedPreferencesUtils.getToken(context));

        MgovRequest<Boolean> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                new MgovResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(String string) {
                        // Same parsing as the unsubscribe reply: only a body reading true,
                        // ignoring case, becomes Boolean.TRUE.
                        return Boolean.valueOf(string.toLowerCase());
                    }
                },
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * История платежей
     * @param context     рабочий Context
     * @param startDate   время начала диапазона в миллисекундах
     * @param endDate     время конца диапазона в миллисекундах
     * @param currentPage текущая страница
     * @param type        тип фильтра
     * @param listener    Response.Listener
     * @param errorListener      Response.ErrorListener
     * @return MgovRequest<BillingHistory>, хранящий в себе ответ в виде модели BillingHistory
     */
    public static MgovRequest<BillingHistory> getBillingHistory(Context context,
                                                                long startDate,
                                                                long endDate,
                                                                int currentPage,
                                                                BillingHistoryTypeEnum type,
                                                                Response.Listener<BillingHistory> listener,
                                                                Response.ErrorListener errorListener) {
        // The current time is captured once, before the range is adjusted. It is used both for the
        // is-today check and as the end value when the range ends today.
        Calendar currentCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Both bounds are read in the device's default time zone, so the day boundaries computed
        // below are local days, not UTC days.
        startCalendar.setTimeInMillis(startDate);
        endCalendar.setTimeInMillis(endDate);
        //начало дня
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        // With the hour line above, a start of 14:30:27 becomes 00:00:00 of the same local day.
        // The millisecond field is cleared as well.
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        //окончание дня, либо текущее время, если конец диапазона сегодня
        if (endCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && endCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && endCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
            // When the end falls on today's date, the range stops at the moment captured above
            // instead of at 23:59:59. A request made at 14:05 therefore ends at 14:05 and never
            // later than the current moment.
            endCalendar = currentCalendar;
        } else {
            // Otherwise the end moves to the last second of its own day. The millisecond field is
            // not touched, so an end of 10:00:00.250 on an earlier day becomes 23:59:59.250 of
            // that day.
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 59);
        }

        // Both bounds are sent as epoch milliseconds and the page as a decimal number; Locale.US
        // keeps all of these digits ASCII. The type goes out as its toString form. Example: a
        // start at 14:30 on one day and an end at 09:00 on a later, past day are sent as
        // 00:00:00.000 of the first day and 23:59:59 of the last day, both converted to
        // milliseconds.
        String urlPath = String.format(Locale.US,
                "/pc-billing-history?start=%d&end=%d&page=%d&type=%s&ticket=%s",
                startCalendar.getTimeInMillis(),
                endCalendar.getTimeInMillis(),
                currentPage,
                type.toString(),
                SharedPreferencesUtils.getToken(context));

        // Billing history is the only call here sent to HTTP_GW_BASE_PATH; the reply is converted
        // into BillingHistory.
        MgovRequest<BillingHistory> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                BillingHistory.class,
                UrlEnum.HTTP_GW_BASE_PATH.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Searches for organizations. The criteria object is serialized into the JSON POST body, and
     * the reply is read as an array of SearchedOrganization.
     */
    public static MgovRequest<SearchedOrganization[]> findOrganizations(Context context,
                                                                        String servicePrefix,
                                                                        SearchOrganizationParameters organizationParameters,
                                                                        Response.Listener<SearchedOrganization[]> listener,
                                                                        Response.ErrorListener errorListener) {
        // servicePrefix becomes the first path segment under the services base, so it must not
        // contain its own slashes; prefix "abc" gives /abc/rest/gbdul/organizations. No ticket is
        // added to this URL.
        String urlPath = String.format("/%s/rest/gbdul/organizations", servicePrefix);

        // Using the array class as the target makes the converted result a SearchedOrganization[].
        // getParameters runs once, here, when the request is built, so later changes to the
        // caller's data are not seen.
        MgovRequest<SearchedOrganization[]> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                SearchedOrganization[].class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPath,
                organizationParameters.getParameters(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<String> refreshSection(Context context,
                                                     String section,
                                                     Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {
        // The section name is sent unescaped as the tableType query value, next to the ticket.
        String urlPath = String.format("/update-service?tableType=%s&ticket=%s",
                section,
                SharedPreferencesUtils.getToken(context));

        // This passes an empty string instead of null as the body, as getUserAddress and
        // getUserServiceDetails also do. The reply is taken as a String through the class-based
        // constructor, not the pass-through parser.
        MgovRequest<String> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                String.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + urlPath,
                "",
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<UserPersonalDetails> getUserAddress(Context context,
                                                                  String section,
                                                                  Response.Listener<UserPersonalDetails> listener,
                                                                  Response.ErrorListener errorListener) {
        // Same URL as getUserServiceDetails for a given section; this variant reads the reply into
        // UserPersonalDetails.
        String urlPath = String.format("/%s/rest/current-user", section);

        MgovRequest<UserPersonalDetails> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                UserPersonalDetails.class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPath,
                "",
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<CurrentServiceUser> getUserServiceDetails(Context context,
                                                                        String section,
                                                                        Response.Listener<CurrentServiceUser> listener,
                                                                        Response.ErrorListener errorListener) {
        // The same current-user URL, read into CurrentServiceUser.
        String urlPath = String.format("/%s/rest/current-user", section);

        MgovRequest<CurrentServiceUser> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                CurrentServiceUser.class,
                UrlEnum.SERVICES_BASE_PATH.get() + urlPath,
                "",
                listener,
                errorListener
        );
        // This request is tagged with the section string instead of VOLLEY_TAG, so requests are
        // grouped per section and a tag-based cancellation aimed at VOLLEY_TAG does not reach
        // them.
        request.setTag(section);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<Void> sendUserPosition(Context context,
                                                     double latitude,
                                                     double longitude,
                                                     Response.Listener<Void> listener,
                                                     Response.ErrorListener errorListener) {
        JSONObject postParams = new JSONObject();

        try {
            // The IIN is read from shared preferences at call time and sent in the body with the
            // coordinates.
            postParams.put("iin", SharedPreferencesUtils.getIin(context));
            // put with a double throws JSONException for NaN or infinite values. In that case the
            // exception is printed and the body is sent with only the keys added before it, for
            // example iin without latitude or longitude.
            postParams.put("latitude", latitude);
            postParams.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The parser ignores the reply and returns null, so the listener is called with null on
        // success. The only information the caller gets is whether listener or errorListener
        // fires.
        MgovRequest<Void> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                new MgovResponseParser<Void>() {
                    @Override
                    public Void parse(String string) {
                        return null;
                    }
                },
                UrlEnum.SEND_CITIZEN_LOCATION.get(),
                postParams.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<UserLocation> getUserLocation(Context context,
                                                            Response.Listener<UserLocation> listener,
                                                            Response.ErrorListener errorListener) {
        // Stays null when no location is stored. In that case nothing is queued, the method
        // returns null and neither listener is ever called, so callers must check the return
        // value.
        MgovRequest<UserLocation> request = null;


        // The stored location is kept as a JSON string and rebuilt here with Gson. Gson returns
        // null for a null input, which leads to the branch where no request is sent.
        LocationDate date = new Gson().fromJson(SharedPreferencesUtils.getLocationDate(context), LocationDate.class);
        if (date != null) {
            // The body is built from the coordinates saved earlier in preferences, not from a live
            // location fix.
            JSONObject postParams = new JSONObject();
            try {
                postParams.put("latitude", date.getLatitude());
                postParams.put("longitude", date.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // POST to the URL taken from UrlEnum, with the coordinate body and a parser built for
            // this call.
            request = new MgovRequest<>(
                    context,
                    Request.Method.POST,
                    new MgovResponseParser<UserLocation>() {
                        @Override
                        public UserLocation parse(String string) {
                            // The reply is mapped onto UserLocation by a new Gson instance;
                            // invalid JSON makes fromJson throw inside parse.
                            return new Gson().fromJson(string, UserLocation.class);
                        }
                    },
                    UrlEnum.GET_CITIZEN_LOCATION.get(),
                    postParams.toString(),
                    listener,
                    errorListener
            );
            request.setTag(VOLLEY_TAG);
            RequestManager.getInstance(context).addToRequestQueue(request);
        }

        return request;
    }

    public static MgovRequest<ResponseInfo> subscribeAllSections(Context context,
                                                     Response.Listener<ResponseInfo> listener,
                                                     Response.ErrorListener errorListener) {
        // Synchronizes all sections with one GET on the V2 path, with only the ticket as query;
        // the result comes back as a ResponseInfo.
        String urlPath = String.format("/synchronize-all?ticket=%s",
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<RetirementSavingsModel> requestRetirementSavings(Context context,
                                                                               Response.Listener<RetirementSavingsModel> listener,
                                                                               Response.ErrorListener errorListener) {
        // Retirement savings are read with a GET on the V2 path into RetirementSavingsModel.
        String urlPath = "/retirement-savings?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<RetirementSavingsModel> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                RetirementSavingsModel.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
    /**
     * Asks for the region list of the accommodation queue. The service and region codes go in a
     * POST body, the ticket in the query, and the reply is converted into RegionBuilder.
     */
    public static MgovRequest<RegionBuilder> requestAccommodationQueueRegionList(Context context,
                                                                                 String serviceCode, String regionCode,
                                                                                 Response.Listener<RegionBuilder> listener,
                                                                                 Response.ErrorListener errorListener) {
        // A null code removes its key from the object rather than being sent as JSON null, so the
        // server may receive fewer than two keys.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("serviceCode", serviceCode);
            requestBody.put("regionCode", regionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPath = "/region-code?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<RegionBuilder> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                RegionBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<AccommodationQueue> requestAccommodationQueue(Context context,
                                                                         Response.Listener<AccommodationQueue> listener,
                                                                         Response.ErrorListener errorListener) {
        // Same path as addAccommodationQueue. Here a GET reads the current queue entries, while
        // the POST there adds one, so the HTTP method alone selects the operation.
        String urlPath = "/accommodation-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<AccommodationQueue> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                AccommodationQueue.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> addAccommodationQueue(Context context,
                                                                  String regionCode,
                                                                  String regionNameKk,
                                                                  String regionNameRu,
                                                                  Response.Listener<ResponseInfo> listener,
                                                                  Response.ErrorListener errorListener) {
        JSONObject requestBody = new JSONObject();
        try {
            // Region code plus its names in two languages, as the caller passed them. A null value
            // leaves that key out of the body.
            requestBody.put("regionCode", regionCode);
            requestBody.put("regionNameKk", regionNameKk);
            requestBody.put("regionNameRu", regionNameRu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPath = "/accommodation-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> deleteAccommodationQueue(Context context,
                                                                     String id,
                                                                     Response.Listener<ResponseInfo> listener,
                                                                     Response.ErrorListener errorListener) {
        // The entry id becomes a path segment and is copied unchanged by %s; id "17" gives
        // /accommodation-queue/17?ticket=….
        String urlPath = String.format("/accommodation-queue/%s?ticket=%s",
                id,
                SharedPreferencesUtils.getToken(context));

        // DELETE with no body; the result is reported as ResponseInfo.
        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Short child list from /children. getFullChildrenList reads /children-info into the same
     * ChildrenListBuilder model.
     */
    public static MgovRequest<ChildrenListBuilder> getChildrenList(Context context,
                                                                   Response.Listener<ChildrenListBuilder> listener,
                                                                   Response.ErrorListener errorListener) {
        String urlPath = "/children?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ChildrenListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ChildrenListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ChildrenListBuilder> getFullChildrenList(Context context,
                                                                       Response.Listener<ChildrenListBuilder> listener,
                                                                       Response.ErrorListener errorListener) {
        // The fuller /children-info endpoint, converted into the same model class as
        // getChildrenList.
        String urlPath = "/children-info?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ChildrenListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ChildrenListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ChildrenSingularBuilder> checkChildrenInfo(Context context,
                                                                         String iin,
                                                                         Response.Listener<ChildrenSingularBuilder> listener,
                                                                         Response.ErrorListener errorListener) {
        // The child's IIN goes into the path of a PUT with no body, and the reply is converted
        // into a single-child ChildrenSingularBuilder.
        String urlPath = String.format("/children/%s?ticket=%s",
                iin,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ChildrenSingularBuilder> request = new MgovRequest<>(
                context,
                Request.Method.PUT,
                ChildrenSingularBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Unlike the other write calls, the caller supplies the body already serialized and it is sent
     * as is, so its JSON shape is entirely up to the caller.
     */
    public static MgovRequest<ResponseInfo> addChildrenToList(Context context,
                                                              String requestBody,
                                                              Response.Listener<ResponseInfo> listener,
                                                              Response.ErrorListener errorListener) {
        String urlPath = String.format("/children?ticket=%s",
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> deleteChildrenFromList(Context context,
                                                                   String id,
                                                                   Response.Listener<ResponseInfo> listener,
                                                                   Response.ErrorListener errorListener) {
        // /children/{id} with DELETE removes an entry; checkChildrenInfo uses the same path shape
        // with PUT and an IIN in place of an id.
        String urlPath = String.format("/children/%s?ticket=%s",
                id,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PreschoolListBuilder> getPreschoolList(Context context,
                                                                     Response.Listener<PreschoolListBuilder> listener,
                                                                     Response.ErrorListener errorListener) {
        // The preschool queue is read with a GET on the V2 path into PreschoolListBuilder.
        String urlPath = "/preschool-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PreschoolListBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PreschoolListBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> deletePreschoolFromList(Context context,
                                                                    String id,
                                                                    Response.Listener<ResponseInfo> listener,
                                                                    Response.ErrorListener errorListener) {
        // The preschool queue entry id goes in the path of a DELETE, which mirrors
        // deleteAccommodationQueue.
        String urlPath = String.format("/preschool-queue/%s?ticket=%s",
                id,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.DELETE,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> addPreschoolToList(Context context,
                                                               String regionCode,
                                                               String regionNameKk,
                                                               String regionNameRu,
                                                               String childIin,
                                                               Response.Listener<ResponseInfo> listener,
                                                               Response.ErrorListener errorListener) {
        // Same region fields as addAccommodationQueue plus the child's IIN. They are posted to the
        // preschool queue path, which getPreschoolList reads with a GET.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("regionCode", regionCode);
            requestBody.put("regionNameKk", regionNameKk);
            requestBody.put("regionNameRu", regionNameRu);
            requestBody.put("childIin", childIin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPath = "/preschool-queue?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<PaymentCardsBuilder> getUserProcessingCards(Context context,
                                                                          Response.Listener<PaymentCardsBuilder> listener,
                                                                          Response.ErrorListener errorListener) {
        // The user's processing cards are read with a GET on the V2 path into PaymentCardsBuilder.
        String urlPath = "/processing-user-cards?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<PaymentCardsBuilder> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                PaymentCardsBuilder.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<MsignListInformation> requestMsignList(Context context,
                                                            Response.Listener<MsignListInformation> listener,
                                                            Response.ErrorListener errorListener) {
        // The msign list is read with a GET on the V2 path and converted into
        // MsignListInformation.
        String urlPath = "/msign?ticket=" + SharedPreferencesUtils.getToken(context);
        MgovRequest<MsignListInformation> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                MsignListInformation.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> UnlockPinCode(Context context,
                                                          String certificate,
                                                          Response.Listener<ResponseInfo> listener,
                                                          Response.ErrorListener errorListener) {
        // The certificate is the only field in the body of this POST to /msign-pin; the reply is a
        // ResponseInfo.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPath = "/msign-pin?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> ChangeAlias(Context context,
                                                        String certificate,
                                                        String alias,
                                                        Response.Listener<ResponseInfo> listener,
                                                        Response.ErrorListener errorListener) {
        // Certificate and alias both go into the body of a POST to /msign-alias. As elsewhere, a
        // null value removes its key rather than sending JSON null.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("certificate", certificate);
            requestBody.put("alias", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPath = "/msign-alias?ticket=" + SharedPreferencesUtils.getToken(context);

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.POST,
                ResponseInfo.class,
                UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + urlPath,
                requestBody.toString(),
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    public static MgovRequest<ResponseInfo> synchronizeSectionPP(Context context,
                                                                 SectionsEnum section,
                                                                 Response.Listener<ResponseInfo> listener,
                                                                 Response.ErrorListener errorListener) {
        // The whole URL comes from UrlEnum.get, given the section's toString and the token,
        // instead of a base path plus a local path. The enclosing String.format gets no further
        // arguments.
        String url = String.format(UrlEnum.SYNCHRONIZE_PERSONAL_PROFILE_SECTION.get(
                section.toString(), SharedPreferencesUtils.getToken(context)));

        MgovRequest<ResponseInfo> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                ResponseInfo.class,
                url,
                null,
                listener,
                errorListener
        );
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Holds the organization-search criteria used by findOrganizations. The fields are set only in
     * the constructor and there are no setters, so a given instance always serializes to the same
     * body.
     */
    public static class SearchOrganizationParameters {
        private String organizationName;
        private String formOfOrganizationId;
        private String formOfIncorporationId;
        private String headFirstName;
        private String headMiddleName;
        private String headLastName;
        private String founderLastName;
        private String founderFirstName;
        private String founderMiddleName;
        private String founderBin;
        private String founderOrganizationName;

        /**
         * Takes eleven strings in a fixed order. Because they are all Strings, swapping two
         * arguments still compiles, so callers must match this order exactly.
         */
        public SearchOrganizationParameters(String organizationName,
                                            String formOfOrganizationId,
                                            String formOfIncorporationId,
                                            String headFirstName,
                                            String headMiddleName,
                                            String headLastName,
                                            String founderLastName,
                                            String founderFirstName,
                                            String founderMiddleName,
                                            String founderBin,
                                            String founderOrganizationName) {
            this.organizationName = organizationName;
            this.formOfOrganizationId = formOfOrganizationId;
            this.formOfIncorporationId = formOfIncorporationId;
            this.headFirstName = headFirstName;
            this.headMiddleName = headMiddleName;
            this.headLastName = headLastName;
            // The founder name parameters arrive in last, first, middle order, while the head name
            // parameters above arrive in first, middle, last order.
            this.founderLastName = founderLastName;
            this.founderFirstName = founderFirstName;
            this.founderMiddleName = founderMiddleName;
            this.founderBin = founderBin;
            this.founderOrganizationName = founderOrganizationName;
        }

        /**
         * Builds a new JSONObject on each call and returns its text. A null field is not written
         * as JSON null: put with a null value removes the key, so only the criteria actually
         * supplied reach the server, and with every field null the result is {}.
         */
        public String getParameters() {
            JSONObject postParams = new JSONObject();

            try {
                postParams.put("organizationName", organizationName);
                postParams.put("formOfOrganizationId", formOfOrganizationId);
                postParams.put("formOfIncorporationId", formOfIncorporationId);
                postParams.put("headFirstName", headFirstName);
                postParams.put("headMiddleName", headMiddleName);
                postParams.put("headLastName", headLastName);
                postParams.put("founderLastName", founderLastName);
                postParams.put("founderFirstName", founderFirstName);
                postParams.put("founderMiddleName", founderMiddleName);
                postParams.put("founderBin", founderBin);
                postParams.put("founderOrganizationName", founderOrganizationName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The text is produced at call time; findOrganizations calls this once while building
            // its request.
            return postParams.toString();
        }
    }
}
