/*
 * Builds and sends Volley HTTP requests for the inbox, survey and approval back ends. Each method
 * follows the same steps: assemble a URL from a UrlEnum template or base, wrap it in an
 * MgovRequest with a Gson target type or a custom parser, tag it, enqueue it on the shared
 * RequestManager queue, and return it. Inbox and survey URLs mostly carry the session token from
 * SharedPreferencesUtils as a ticket parameter. The approval URLs are built only from their
 * arguments. Results reach callers only through the listener pair they pass in, and the class
 * keeps no state between calls. The survey methods all call getSurveyLanguage to turn the language
 * enum into the first path segment.
 */
package com.prilaro.kazakhstan.egov.logic.oneinbox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSectionFragment;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxSurveyListFragment;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.MgovResponseParser;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.SurveyAssessmentBuilder;
import com.prilaro.kazakhstan.egov.model.SurveyQuestionnaireResponseBuilder;
import com.prilaro.kazakhstan.egov.model.approval.MSignInfo;
import com.prilaro.kazakhstan.egov.model.approval.ProcessInfo;
import com.prilaro.kazakhstan.egov.model.approval.ProcessRequest;
import com.prilaro.kazakhstan.egov.model.approval.ReceiveResponse;
import com.prilaro.kazakhstan.egov.model.oneinbox.Attachment;
import com.prilaro.kazakhstan.egov.model.oneinbox.BaseInboxItem;
import com.prilaro.kazakhstan.egov.model.oneinbox.FullNotification;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetailStatus;
import com.prilaro.kazakhstan.egov.model.oneinbox.InboxPage;
import com.prilaro.kazakhstan.egov.model.oneinbox.MessagesResources;
import com.prilaro.kazakhstan.egov.model.oneinbox.Notification;
import com.prilaro.kazakhstan.egov.model.oneinbox.Participant;
import com.prilaro.kazakhstan.egov.model.oneinbox.ParticipantMessages;
import com.prilaro.kazakhstan.egov.model.oneinbox.PaymentDocument;
import com.prilaro.kazakhstan.egov.model.oneinbox.PaymentHistory;
import com.prilaro.kazakhstan.egov.model.oneinbox.PaymentMessage;
import com.prilaro.kazakhstan.egov.model.oneinbox.PaymentNotification;
import com.prilaro.kazakhstan.egov.model.oneinbox.RecordInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyCommentListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyListBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.SurveyPropertyTypesBuilder;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Filter;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.GovAgencies;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Messages;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.NotificationInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentHistoryInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.SourceSystems;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.UnreadCount;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2BaseInboxItem;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2HistoryDetail;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2Notification;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2PaymentHistory;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static request factories with no fields beyond the two tag constants, so calls from
 * different screens share nothing except the RequestManager singleton and the stored token.
 */
public class OneInboxData {

    /**
     * Volley tag set on every request built here except the free-text search, so one cancel-by-tag
     * call on the queue can drop all pending inbox, survey and approval requests at once.
     */
    public static final String VOLLEY_TAG = "oneinbox";
    /**
     * Set only by V2GetMessagesByQuery. Searches can then be cancelled on their own, for example
     * when the query text changes, without touching list or detail loads tagged with VOLLEY_TAG.
     */
    public static final String SEARCH_VOLLEY_TAG = "oneinbox_search";

    /**
     * Loads one page of the first-version inbox restricted to the payment table. The server gets
     * offset and page as given and decides what they mean; nothing is checked here, so negative or
     * zero values are passed straight through.
     */
    public static MgovRequest<InboxPage<PaymentNotification>> getPaymentNotifications(Context context, int offset,
                                                                                      int page,
                                                                                      Response.Listener<InboxPage<PaymentNotification>> responseListener,
                                                                                      Response.ErrorListener errorListener) {
        // The tableTypes value is the only thing that distinguishes this call from the other two
        // first-version list readers below.
        String paymentType = "PAYMENT_HISTORY";
        // Uses Locale.US because %d formats integers with the locale's digits, and a device locale
        // with non-ASCII digits would otherwise corrupt the query. For offset 20 and page 10 this
        // yields the read base followed by
        // "/?offset=20&page=10&tableTypes=PAYMENT_HISTORY&ticket=" and the stored token.
        String url = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=%s&ticket=%s", offset, page, paymentType, SharedPreferencesUtils.getToken(context));
        // An anonymous TypeToken subclass keeps the full generic type
        // InboxPage<PaymentNotification> at runtime, which a plain class literal cannot express,
        // so the response body is deserialized into the parameterized page type.
        Type responseType = new TypeToken<InboxPage<PaymentNotification>>() {
        }.getType();
        // The null argument is the request body, which GET calls here never send; the two
        // listeners are handed over unchanged and are invoked by Volley later.
        MgovRequest<InboxPage<PaymentNotification>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        // The tag must be set before enqueuing so that a cancel-by-tag call issued right after
        // this method returns can already find the request.
        request.setTag(VOLLEY_TAG);
        // Enqueuing starts the request asynchronously, and the method returns without waiting. The
        // returned reference lets the caller cancel this single request.
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same request as getPaymentNotifications but for the notification table; only the tableTypes
     * value and the response element type differ.
     */
    public static MgovRequest<InboxPage<Notification>> getNotificationAll(Context context, int offset, int page,
                                                                          Response.Listener<InboxPage<Notification>> responseListener,
                                                                          Response.ErrorListener errorListener) {
        // Although the local is named paymentType, it holds the notification table selector sent
        // as tableTypes.
        String paymentType = "NOTIFICATION_ALL";
        // Again uses Locale.US so offset and page stay ASCII digits. Example: offset 0, page 20
        // gives "/?offset=0&page=20&tableTypes=NOTIFICATION_ALL&ticket=" plus the token.
        String url = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=%s&ticket=%s", offset, page, paymentType, SharedPreferencesUtils.getToken(context));
        // Captures InboxPage<Notification> so the page's items deserialize as Notification objects
        // rather than generic maps.
        Type responseType = new TypeToken<InboxPage<Notification>>() {
        }.getType();
        MgovRequest<InboxPage<Notification>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Third first-version list reader; it selects the request history table and returns its rows
     * as HistoryDetail items inside an InboxPage.
     */
    public static MgovRequest<InboxPage<HistoryDetail>> getRequestHistoryAll(Context context, int offset, int page,
                                                                             Response.Listener<InboxPage<HistoryDetail>> responseListener,
                                                                             Response.ErrorListener errorListener) {
        String type = "REQUEST_HISTORY_ALL";
        // Same query shape as the two readers above, with REQUEST_HISTORY_ALL as the table
        // selector and offset and page formatted under Locale.US.
        String url = UrlEnum.ONE_INBOX_READ.get() + String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=%s&ticket=%s", offset, page, type, SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<InboxPage<HistoryDetail>>() {
        }.getType();
        MgovRequest<InboxPage<HistoryDetail>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the status timeline of one service request identified by mserviceId. The template
     * from UrlEnum must take exactly two string placeholders, filled with the id and then the
     * token.
     */
    public static MgovRequest<ArrayList<HistoryDetailStatus>> GetRequestStatusHistory(Context context, String mserviceId,
                                                                                      Response.Listener<ArrayList<HistoryDetailStatus>> responseListener,
                                                                                      Response.ErrorListener errorListener) {
        // Locale.getDefault() is harmless here because both arguments are strings; no number goes
        // through locale-aware formatting.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY.get(), mserviceId, SharedPreferencesUtils.getToken(context));
        // The response is a bare JSON array, so the target type is an ArrayList captured with a
        // TypeToken.
        Type responseType = new TypeToken<ArrayList<HistoryDetailStatus>>() {
        }.getType();
        MgovRequest<ArrayList<HistoryDetailStatus>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same pattern as GetRequestStatusHistory, reading the message resources for one request id
     * into a list of MessagesResources.
     */
    public static MgovRequest<ArrayList<MessagesResources>> GetRequestStatusHistoryMessagesResources(Context context, String mserviceId,
                                                                                                     Response.Listener<ArrayList<MessagesResources>> responseListener,
                                                                                                     Response.ErrorListener errorListener) {
        // The resources template is filled in the same order: request id first, token second.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_RESOURCES.get(), mserviceId, SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<MessagesResources>>() {
        }.getType();
        MgovRequest<ArrayList<MessagesResources>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same pattern, returning the attachments recorded for one request id as a list of Attachment
     * objects.
     */
    public static MgovRequest<ArrayList<Attachment>> GetRequestStatusHistoryMessagesAttachements(Context context, String mserviceId,
                                                                                                 Response.Listener<ArrayList<Attachment>> responseListener,
                                                                                                 Response.ErrorListener errorListener) {
        // The attachments template also takes the request id and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_ATTACHEMENTS.get(), mserviceId, SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<Attachment>>() {
        }.getType();
        MgovRequest<ArrayList<Attachment>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same pattern, returning the participants of one request as a list of Participant objects.
     */
    public static MgovRequest<ArrayList<Participant>> GetRequestStatusHistoryParticipants(Context context, String mserviceId,
                                                                                          Response.Listener<ArrayList<Participant>> responseListener,
                                                                                          Response.ErrorListener errorListener) {
        // The participants template takes the request id and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANTS.get(), mserviceId, SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<Participant>>() {
        }.getType();
        MgovRequest<ArrayList<Participant>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same pattern, returning per-participant messages for one request as a list of
     * ParticipantMessages.
     */
    public static MgovRequest<ArrayList<ParticipantMessages>> GetRequestStatusHistoryParticipantMessages(Context context, String mserviceId,
                                                                                                         Response.Listener<ArrayList<ParticipantMessages>> responseListener,
                                                                                                         Response.ErrorListener errorListener) {
        // The participant-messages template takes the request id and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUESTS_STATUS_HISTORY_PARTICIPANT_MESSAGES.get(), mserviceId, SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<ParticipantMessages>>() {
        }.getType();
        MgovRequest<ArrayList<ParticipantMessages>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads a single notification with all of its fields by numeric id. The response is one
     * object, so a plain class literal is enough and no TypeToken is needed.
     */
    public static MgovRequest<FullNotification> GetNotificationByID(Context context, int ID,
                                                                    Response.Listener<FullNotification> responseListener,
                                                                    Response.ErrorListener errorListener) {
        // The int id is turned into a string first, so the template's placeholder is %s and the
        // digits are not affected by the default locale.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_NOTIFICATION_BY_ID.get(), Integer.toString(ID), SharedPreferencesUtils.getToken(context));
        MgovRequest<FullNotification> request = new MgovRequest<>(context, Request.Method.GET, FullNotification.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the payment history record for one numeric id as a single PaymentHistory object.
     */
    public static MgovRequest<PaymentHistory> GetPaymentHistory(Context context, int ID,
                                                                Response.Listener<PaymentHistory> responseListener,
                                                                Response.ErrorListener errorListener) {
        // The id is converted with Integer.toString before formatting, as in GetNotificationByID,
        // and the template takes the id and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_HISTORY.get(), Integer.toString(ID), SharedPreferencesUtils.getToken(context));
        MgovRequest<PaymentHistory> request = new MgovRequest<>(context, Request.Method.GET, PaymentHistory.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Lists the messages attached to one payment id; the body is a JSON array read into
     * PaymentMessage objects.
     */
    public static MgovRequest<ArrayList<PaymentMessage>> GetPaymentMessages(Context context, int ID,
                                                                            Response.Listener<ArrayList<PaymentMessage>> responseListener,
                                                                            Response.ErrorListener errorListener) {
        // The payment-messages template takes the id string and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_MESSAGES.get(), Integer.toString(ID), SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<PaymentMessage>>() {
        }.getType();
        MgovRequest<ArrayList<PaymentMessage>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Lists the documents attached to one payment id as PaymentDocument objects.
     */
    public static MgovRequest<ArrayList<PaymentDocument>> GetPaymentDocuments(Context context, int ID,
                                                                              Response.Listener<ArrayList<PaymentDocument>> responseListener,
                                                                              Response.ErrorListener errorListener) {
        // The payment-documents template takes the id string and then the token.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_PAYMENT_DOCUMENTS.get(), Integer.toString(ID), SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<PaymentDocument>>() {
        }.getType();
        MgovRequest<ArrayList<PaymentDocument>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sets the read and seen flags of a first-version inbox item through a PUT whose data travels
     * entirely in the URL. The body is null and the server's reply is parsed as a Boolean. A null
     * item throws NullPointerException at getType() before anything is queued.
     */
    public static MgovRequest<Boolean> MarkNotifAsRead(Context context, BaseInboxItem Object,
                                                       boolean read, boolean seen,
                                                       Response.Listener<Boolean> responseListener,
                                                       Response.ErrorListener errorListener) {
        // The template must take five values in this order: item type, item id, read flag, seen
        // flag, token. The flags become the literal text "true" or "false".
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_MARK_NOTIF_AS_READ.get(), Object.getType(), Object.getID(), Boolean.toString(read), Boolean.toString(seen), SharedPreferencesUtils.getToken(context));
        // PUT is used instead of GET because this call changes state on the server, even though no
        // request body is sent.
        MgovRequest<Boolean> request = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the filter choices shown for the request history section; only the token goes into
     * the template.
     */
    public static MgovRequest<ArrayList<Filter>> GetFiltersForHistoryDetails(Context context,
                                                                             Response.Listener<ArrayList<Filter>> responseListener,
                                                                             Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_FILTERS_HISTORY_DETAIL.get(), SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<Filter>>() {
        }.getType();
        MgovRequest<ArrayList<Filter>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the filter choices for the notifications section in the same way, as a list of
     * Filter objects.
     */
    public static MgovRequest<ArrayList<Filter>> GetFiltersForNotifications(Context context,
                                                                            Response.Listener<ArrayList<Filter>> responseListener,
                                                                            Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_FILTERS_NOTIFICATIONS.get(), SharedPreferencesUtils.getToken(context));
        Type responseType = new TypeToken<ArrayList<Filter>>() {
        }.getType();
        MgovRequest<ArrayList<Filter>> request =
                new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Asks for the unread counters of the second-version inbox; the reply maps directly onto
     * UnreadCount.
     */
    public static MgovRequest<UnreadCount> V2GetUnreadCount(Context context,
                                                            Response.Listener<UnreadCount> responseListener,
                                                            Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_UNREAD_COUNT.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<UnreadCount> request = new MgovRequest<>(context, Request.Method.GET, UnreadCount.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads one page of a second-version inbox section. The section enum decides both the Gson
     * target type and the table selector. Because of erasure the compiler cannot check T against
     * that choice, so callers must pick T to match the section; otherwise a ClassCastException
     * appears later when list items are read as the wrong subtype.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<Messages<T>> V2GetMessages(Context context,
                                                                                     Filter filter,
                                                                                     int page,
                                                                                     int docs,
                                                                                     OneInboxSectionFragment.OneInboxSectionFragmentType type,
                                                                                     Response.Listener<Messages<T>> responseListener,
                                                                                     Response.ErrorListener errorListener) {
        Type responseType;
        String actualType;
        // REQUEST_HISTORY and NOTIFICATION get their own branches. Any other constant of the
        // section enum falls into default and is treated as the payment section.
        switch (type) {
            case REQUEST_HISTORY:
                responseType = new TypeToken<Messages<V2HistoryDetail>>() {
                }.getType();
                // A null filter means no filter: the whole table is requested instead of one
                // category.
                if (filter == null) {
                    actualType = "REQUEST_HISTORY_ALL";
                } else {
                    // A chosen filter narrows by its id, joined with a colon. For example, a
                    // filter with id 7 gives "REQUEST_HISTORY:7". The search method below uses the
                    // filter's code instead.
                    actualType = "REQUEST_HISTORY:" + filter.getId();
                }
                break;
            case NOTIFICATION:
                responseType = new TypeToken<Messages<V2Notification>>() {
                }.getType();
                if (filter == null) {
                    actualType = "NOTIFICATION_ALL";
                } else {
                    // A filter with id 3 gives "NOTIFICATION:3"; without a filter the selector is
                    // "NOTIFICATION_ALL".
                    actualType = "NOTIFICATION:" + filter.getId();
                }
                break;
            // In the payment branch any filter argument is ignored, and the selector is always the
            // fixed payment table.
            default:
                responseType = new TypeToken<Messages<V2PaymentHistory>>() {
                }.getType();
                actualType = "PAYMENT_HISTORY";
                break;
        }
        // page and docs are converted to strings before formatting, so the default locale cannot
        // change their digits. The template takes page number, page size, table selector and
        // token, in that order.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_MESSAGES.get(), Integer.toString(page), Integer.toString(docs), actualType, SharedPreferencesUtils.getToken(context));
        // Passes the runtime Type chosen in the switch, so Gson builds the concrete V2 item
        // subtype even though the declared result is Messages<T>.
        MgovRequest<Messages<T>> request = new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Requests billing messages for the whole account or for one agency. A null govAgency becomes
     * the literal "ALL"; otherwise the agency's code is used. Only the token and that code reach
     * the URL.
     */
    public static MgovRequest<BillingInfo> V2BillingMessages(Context context,
                                                             long start, long finish,
                                                             int langID,
                                                             Filter govAgency,
                                                             Response.Listener<BillingInfo> responseListener,
                                                             Response.ErrorListener errorListener) {
        // Unlike most templates here, this one takes the token first and the agency code second.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_BILLING_MESSAGES.get(), SharedPreferencesUtils.getToken(context), govAgency == null ? "ALL" : govAgency.getCode());
        MgovRequest<BillingInfo> request = new MgovRequest<>(context, Request.Method.GET, BillingInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the list of source systems offered as a filter; the whole reply is a single
     * SourceSystems object.
     */
    public static MgovRequest<SourceSystems> V2GetSourceSystemsFilter(Context context,
                                                                      Response.Listener<SourceSystems> responseListener,
                                                                      Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_SOURCE_SYSTEMS.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<SourceSystems> request = new MgovRequest<>(context, Request.Method.GET, SourceSystems.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the government category list used as a filter; the reply is a single GovAgencies
     * object.
     */
    public static MgovRequest<GovAgencies> V2GetCategoriesFilter(Context context,
                                                                 Response.Listener<GovAgencies> responseListener,
                                                                 Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GOV_CATEGORIES.get(), SharedPreferencesUtils.getToken(context));
        MgovRequest<GovAgencies> request = new MgovRequest<>(context, Request.Method.GET, GovAgencies.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the full record behind one request-history message id as a RecordInfo. The long id is
     * formatted with Long.toString, so large ids keep all their digits.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<RecordInfo> V2GetHistoryDetailRecord(Context context,
                                                                                               long message,
                                                                                               Response.Listener<RecordInfo> responseListener,
                                                                                               Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_RECORD.get(), Long.toString(message), SharedPreferencesUtils.getToken(context));
        MgovRequest<RecordInfo> request = new MgovRequest<>(context, Request.Method.GET, RecordInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the full record behind one notification message id as a NotificationInfo.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<NotificationInfo> V2GetNotificationRecord(Context context,
                                                                                                    long message,
                                                                                                    Response.Listener<NotificationInfo> responseListener,
                                                                                                    Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_NOTIFICATION_RECORD.get(), Long.toString(message), SharedPreferencesUtils.getToken(context));
        MgovRequest<NotificationInfo> request = new MgovRequest<>(context, Request.Method.GET, NotificationInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads the full record behind one payment message id as a PaymentHistoryInfo.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<PaymentHistoryInfo> V2GetPaymentRecord(Context context,
                                                                                                 long message,
                                                                                                 Response.Listener<PaymentHistoryInfo> responseListener,
                                                                                                 Response.ErrorListener errorListener) {
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_REQUEST_PAYMENT_RECORD.get(), Long.toString(message), SharedPreferencesUtils.getToken(context));
        MgovRequest<PaymentHistoryInfo> request = new MgovRequest<>(context, Request.Method.GET, PaymentHistoryInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Marks one second-version item read or unread. Each section has its own endpoint, chosen by
     * the switch, and the request is a body-less PUT whose reply is a ResponseInfo.
     */
    public static MgovRequest<ResponseInfo> V2MarkNotifAsRead(Context context,
                                                              OneInboxSectionFragment.OneInboxSectionFragmentType sectionType,
                                                              long ID, boolean read,
                                                              Response.Listener<ResponseInfo> responseListener,
                                                              Response.ErrorListener errorListener) {
        String url;
        // Any section constant other than NOTIFICATION and REQUEST_HISTORY uses the payment
        // endpoint. All three templates take the same arguments: id, read flag, token.
        switch (sectionType) {
            case NOTIFICATION:
                // The read flag becomes "true" or "false" in the URL, so the same call can also
                // mark an item unread.
                url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_NOTIFICATION_AS_READ.get(), Long.toString(ID), Boolean.toString(read), SharedPreferencesUtils.getToken(context));
                break;
            case REQUEST_HISTORY:
                url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_HISTORY_DETAIL_AS_READ.get(), Long.toString(ID), Boolean.toString(read), SharedPreferencesUtils.getToken(context));
                break;
            default:
                url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_V2_MARK_PAYMENT_AS_READ.get(), Long.toString(ID), Boolean.toString(read), SharedPreferencesUtils.getToken(context));
                break;
        }
        MgovRequest<ResponseInfo> request = new MgovRequest<>(context, Request.Method.PUT, ResponseInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Full-text search within one second-version section. Type selection works as in
     * V2GetMessages, so T must match the section in the same way. The request carries
     * SEARCH_VOLLEY_TAG so pending searches can be cancelled apart from other loads.
     */
    public static <T extends V2BaseInboxItem> MgovRequest<Messages<T>> V2GetMessagesByQuery(Context context,
                                                                                            Filter filter,
                                                                                            int page,
                                                                                            int docs,
                                                                                            OneInboxSectionFragment.OneInboxSectionFragmentType type,
                                                                                            String query,
                                                                                            Response.Listener<Messages<T>> responseListener,
                                                                                            Response.ErrorListener errorListener) {
        Type responseType;
        String actualType;
        switch (type) {
            case REQUEST_HISTORY:
                responseType = new TypeToken<Messages<V2HistoryDetail>>() {
                }.getType();
                if (filter == null) {
                    actualType = "REQUEST_HISTORY_ALL";
                } else {
                    // Here the filter contributes its code, not its id, after the colon; a filter
                    // with code "X1" yields "REQUEST_HISTORY:X1".
                    actualType = "REQUEST_HISTORY:" + filter.getCode();
                }
                break;
            case NOTIFICATION:
                responseType = new TypeToken<Messages<V2Notification>>() {
                }.getType();
                if (filter == null) {
                    actualType = "NOTIFICATION_ALL";
                } else {
                    // Same rule for notifications: the filter code is appended, and
                    // "NOTIFICATION_ALL" is used when the filter is null.
                    actualType = "NOTIFICATION:" + filter.getCode();
                }
                break;
            default:
                // The payment branch again ignores any filter and always searches the fixed
                // payment table.
                responseType = new TypeToken<Messages<V2PaymentHistory>>() {
                }.getType();
                actualType = "PAYMENT_HISTORY";
                break;
        }
        // Starts from the raw text so that, if encoding throws, the unencoded query is still sent
        // rather than nothing.
        String queryEncoded = query;
        try {
            // Percent-encodes the query in UTF-8 so spaces and reserved characters do not break
            // the URL; "tax refund" becomes "tax+refund". Every Java platform must support UTF-8,
            // so the catch below is not reached in practice.
            queryEncoded = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The search template takes five values: page, page size, table selector, encoded query
        // and token, in that order.
        String url = String.format(Locale.getDefault(), UrlEnum.ONE_INBOX_GET_MESSAGES_BY_QUERY.get(), Integer.toString(page), Integer.toString(docs), actualType, queryEncoded, SharedPreferencesUtils.getToken(context));
        MgovRequest<Messages<T>> request = new MgovRequest<>(context, Request.Method.GET, responseType, url, null, responseListener, errorListener);
        // The search tag is set here in place of VOLLEY_TAG, so this request is not part of the
        // group cancelled by the main inbox tag.
        request.setTag(SEARCH_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    /**
     * Convenience overload that lists surveys with no category, agency or page restriction. Empty
     * strings tell the full version to leave those parameters out.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType status,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionListDetails(context, status, type, "", "", "", responseListener, errorListener);
    }

    /**
     * Overload that adds only a page. A call with one extra String resolves here, never to the
     * category overload, which takes two.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType status,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String page,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionListDetails(context, status, type, "", "", page, responseListener, errorListener);
    }

    /**
     * Overload with category and agency but no page; the empty page string drops the page
     * parameter from the query.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType status,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String category,
                                                                               String govAgencies,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionListDetails(context, status, type, category, govAgencies, "", responseListener, errorListener);
    }

    /**
     * Builds the public survey list query. Each optional value is appended only when it is
     * non-null and non-empty, in the order category, agency, page. Values are inserted as given,
     * without URL encoding, so callers should pass simple codes or numbers.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionListDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentStatusType status,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String category,
                                                                               String govAgencies,
                                                                               String page,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        // Gives the language path segment, such as "ru"; it is always the first segment after the
        // survey base.
        String actualType = getSurveyLanguage(type);
        String actualCategory = "";
        if (category != null && !category.isEmpty()) {
            // Turns a category such as "12" into "&category=12"; it is appended after the fixed
            // query parameters.
            actualCategory = String.format("&category=%s", category);
        }
        String actualGovAgencies = "";
        if (govAgencies != null && !govAgencies.isEmpty()) {
            actualGovAgencies = String.format("&govAgency=%s", govAgencies);
        }
        String actualPage = "";
        if (page != null && !page.isEmpty()) {
            // Page is a string in this API, so a caller passes "2" rather than 2; an empty string
            // means the server's default page.
            actualPage = String.format("&page=%s", page);
        }
        Class<SurveyListBuilder> responseType = SurveyListBuilder.class;
        // For Russian, status S, category "12" and page "2" this yields
        // "/ru/surveys/list?ticket=<token>&status=S&type=MOBILE&category=12&page=2". The status is
        // printed through its toString() text, and type=MOBILE is always sent.
        String url = String.format("/%s/surveys/list?ticket=%s&status=%s&type=MOBILE%s%s%s", actualType, SharedPreferencesUtils.getToken(context), status, actualCategory, actualGovAgencies, actualPage);
        // The relative path is appended to the survey base URL after formatting, so the base never
        // passes through String.format and needs no escaping of percent signs.
        MgovRequest<SurveyListBuilder> request = new MgovRequest<>(context, Request.Method.GET, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Convenience overload listing the user's own surveys with no page, category or agency
     * restriction.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionPersonalDetails(context, type, "", "", "", responseListener, errorListener);
    }

    /**
     * Overload for the user's surveys filtered by category and agency, with no page.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String category,
                                                                               String govAgencies,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionPersonalDetails(context, type, category, govAgencies, "", responseListener, errorListener);
    }

    /**
     * Overload for the user's surveys with only a page. It is chosen when exactly one String
     * follows the language type.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String page,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        return V2GetSurveySectionPersonalDetails(context, type, "", "", page, responseListener, errorListener);
    }

    /**
     * Builds the "my" survey query. Optional parts are added under the same non-null, non-empty
     * rule as the public list, but in the order page, category, agency, and no status parameter is
     * sent.
     */
    public static MgovRequest<SurveyListBuilder> V2GetSurveySectionPersonalDetails(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               String category,
                                                                               String govAgencies,
                                                                               String page,
                                                                               Response.Listener<SurveyListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        String actualCategory = "";
        if (category != null && !category.isEmpty()) {
            actualCategory = String.format("&category=%s", category);
        }
        String actualGovAgencies = "";
        if (govAgencies != null && !govAgencies.isEmpty()) {
            actualGovAgencies = String.format("&govAgency=%s", govAgencies);
        }
        String actualPage = "";
        if (page != null && !page.isEmpty()) {
            actualPage = String.format("&page=%s", page);
        }
        Class<SurveyListBuilder> responseType = SurveyListBuilder.class;
        // For English with page "1" and nothing else this yields
        // "/en/surveys/my?&ticket=<token>&type=MOBILE&page=1".
        String url = String.format("/%s/surveys/my?&ticket=%s&type=MOBILE%s%s%s", actualType, SharedPreferencesUtils.getToken(context), actualPage, actualCategory, actualGovAgencies);
        MgovRequest<SurveyListBuilder> request = new MgovRequest<>(context, Request.Method.GET, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Loads one survey's full details by id. The mode parameter is appended only when non-null and
     * non-empty, and its value is passed through as given.
     */
    public static MgovRequest<SurveyListBuilder.SurveyDetailedInfo> V2GetSurveyDetailedInformation(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               long messageID,
                                                                               String mode,
                                                                               Response.Listener<SurveyListBuilder.SurveyDetailedInfo> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        // An empty or null mode produces no parameter at all, so the server applies its default;
        // mode "view" gives "&mode=view".
        String actualMode = mode != null && !mode.isEmpty() ? "&mode=" +  mode : "";
        Class<SurveyListBuilder.SurveyDetailedInfo> responseType = SurveyListBuilder.SurveyDetailedInfo.class;
        // Example for Kazakh and id 42 with no mode: "/kk/surveys/42?ticket=<token>".
        String url = String.format("/%s/surveys/%s?ticket=%s%s", actualType, Long.toString(messageID), SharedPreferencesUtils.getToken(context), actualMode);
        MgovRequest<SurveyListBuilder.SurveyDetailedInfo> request = new MgovRequest<>(context, Request.Method.GET, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }


    /**
     * Lists the comments of one survey in the chosen language. This path carries no ticket
     * parameter, so only the survey id and language shape the request.
     */
    public static MgovRequest<SurveyCommentListBuilder> V2GetSurveySectionCommentsAvailable(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               long messageID,
                                                                               Response.Listener<SurveyCommentListBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        Class<SurveyCommentListBuilder> responseType = SurveyCommentListBuilder.class;
        String actualType = getSurveyLanguage(type);
        String url = String.format("/%s/surveys/%s/comments", actualType, Long.toString(messageID));
        MgovRequest<SurveyCommentListBuilder> request = new MgovRequest<>(context, Request.Method.GET, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Posts a new comment, or a reply when commentID names a parent, to one survey. The body is
     * JSON built here, and the reply is parsed into a SurveyCommentInfo.
     */
    public static MgovRequest<SurveyCommentListBuilder.SurveyCommentInfo> V2AddSurveySectionCommentsAvailable(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               long messageID, long commentID, String name, String status,
                                                                               Response.Listener<SurveyCommentListBuilder.SurveyCommentInfo> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        // The ticket goes in the query string while the comment data goes in the body, so the URL
        // holds only language, survey id and token.
        String url = String.format("/%s/surveys/%s/comments?ticket=%s", actualType, Long.toString(messageID), SharedPreferencesUtils.getToken(context));
        JSONObject object = new JSONObject();
        try {
            // The author is identified by the IIN stored in SharedPreferencesUtils rather than by
            // a parameter, so the comment always belongs to the signed-in user's stored identity.
            object.put("iin", SharedPreferencesUtils.getIin(context));
            // commentID is sent as parentId, which links this comment to an existing one; the
            // value is passed unchanged, including zero.
            object.put("parentId", commentID);
            object.put("name", name);
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Class<SurveyCommentListBuilder.SurveyCommentInfo> responseType = SurveyCommentListBuilder.SurveyCommentInfo.class;
        // POST sends the JSON text as the request body; object.toString() yields the compact JSON
        // form of the fields set above.
        MgovRequest<SurveyCommentListBuilder.SurveyCommentInfo> request = new MgovRequest<>(context, Request.Method.POST, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, object.toString(), responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the survey category list for a language. Instead of a type, it passes an
     * MgovResponseParser that turns the response text into the list itself.
     */
    public static MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> V2GetSurveySectionCategoryTypesAvailable(Context context,
                                                                                                              OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                                                              Response.Listener<ArrayList<SurveyPropertyTypesBuilder>> responseListener,
                                                                                                              Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        String url = String.format("/%s/categories?ticket=%s", actualType, SharedPreferencesUtils.getToken(context));
        // The anonymous parser goes through the MgovRequest constructor that takes a parser, so
        // deserialization follows this code rather than the request's type-based path.
        MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<SurveyPropertyTypesBuilder>>() {
            @Override
            public ArrayList<SurveyPropertyTypesBuilder> parse(String mgovJson) throws JSONException {
                Type responseType = new TypeToken<ArrayList<SurveyPropertyTypesBuilder>>() {
                }.getType();
                // Builds a new Gson on every parse and reads the whole response string as a JSON
                // array of SurveyPropertyTypesBuilder.
                ArrayList<SurveyPropertyTypesBuilder> responseBuilder = new Gson().fromJson(mgovJson, responseType);
                return responseBuilder;
            }
        }
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches the government agencies available as survey filters. It uses the same parser
     * approach and element type as the category list, only with the gov-agencies path.
     */
    public static MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> V2GetSurveySectionGovernmentAgenciesAvailable(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type,
                                                                               Response.Listener<ArrayList<SurveyPropertyTypesBuilder>> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        String url = String.format("/%s/gov-agencies?ticket=%s", actualType, SharedPreferencesUtils.getToken(context));
        MgovRequest<ArrayList<SurveyPropertyTypesBuilder>> request = new MgovRequest<>(context, Request.Method.GET, new MgovResponseParser<ArrayList<SurveyPropertyTypesBuilder>>() {
            @Override
            public ArrayList<SurveyPropertyTypesBuilder> parse(String mgovJson) throws JSONException {
                Type responseType = new TypeToken<ArrayList<SurveyPropertyTypesBuilder>>() {
                }.getType();
                // Reads the agency list with the same TypeToken and a fresh Gson, so categories
                // and agencies deserialize into one shared model type.
                ArrayList<SurveyPropertyTypesBuilder> responseBuilder = new Gson().fromJson(mgovJson, responseType);
                return responseBuilder;
            }
        }
                , UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Sends a like for one survey as a POST. The body carries the like and dislike counts exactly
     * as the caller passes them, and no counting happens here.
     */
    public static MgovRequest<SurveyAssessmentBuilder> V2PerformSurveyPositiveAssessment(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type, long messageID,
                                                                               long likeCounter,
                                                                               long dislikeCounter,
                                                                               Response.Listener<SurveyAssessmentBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        // The action is chosen by the path segment "like"; the negative variant below differs only
        // there.
        String url = String.format("/%s/surveys/%s/like?ticket=%s", actualType, Long.toString(messageID), SharedPreferencesUtils.getToken(context));
        JSONObject object = new JSONObject();
        try {
            // The body shape is {"likes":n,"dislikes":m}; for 5 and 2 the server receives
            // {"likes":5,"dislikes":2}.
            object.put("likes", likeCounter);
            object.put("dislikes", dislikeCounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Class<SurveyAssessmentBuilder> responseType = SurveyAssessmentBuilder.class;
        MgovRequest<SurveyAssessmentBuilder> request = new MgovRequest<>(context, Request.Method.POST, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, object.toString(), responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Same as the positive assessment but posted to the dislike path, with the same two counters
     * in the body.
     */
    public static MgovRequest<SurveyAssessmentBuilder> V2PerformSurveyNegativeAssessment(Context context,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type, long messageID,
                                                                               long likeCounter,
                                                                               long dislikeCounter,
                                                                               Response.Listener<SurveyAssessmentBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        // The "dislike" segment is the only difference from V2PerformSurveyPositiveAssessment; the
        // body is built identically.
        String url = String.format("/%s/surveys/%s/dislike?ticket=%s", actualType, Long.toString(messageID), SharedPreferencesUtils.getToken(context));
        JSONObject object = new JSONObject();
        try {
            object.put("likes", likeCounter);
            object.put("dislikes", dislikeCounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Class<SurveyAssessmentBuilder> responseType = SurveyAssessmentBuilder.class;
        MgovRequest<SurveyAssessmentBuilder> request = new MgovRequest<>(context, Request.Method.POST, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, object.toString(), responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Submits chosen answers for one survey as a POST. Each answer id becomes its own object in an
     * array, and the survey id sits beside that array in the body.
     */
    public static MgovRequest<SurveyQuestionnaireResponseBuilder> V2PerformSurveyReportResults(Context context,
                                                                               ArrayList<Long> answersID,
                                                                               OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type, long messageID,
                                                                               Response.Listener<SurveyQuestionnaireResponseBuilder> responseListener,
                                                                               Response.ErrorListener errorListener) {
        String actualType = getSurveyLanguage(type);
        // The results path has no survey id; the survey is named only by surveyId in the body.
        String url = String.format("/%s/results?ticket=%s", actualType, SharedPreferencesUtils.getToken(context));
        JSONObject object = new JSONObject();
        try {
            object.put("surveyId", messageID);
            JSONArray array = new JSONArray();
            // Answer ids [4, 9] produce
            // {"surveyId":id,"userAnswers":[{"answerId":4},{"answerId":9}]}. An empty list sends
            // an empty array, and a null list throws NullPointerException here, which the
            // JSONException handler does not catch.
            for (int i = 0; i < answersID.size(); i++) {
                JSONObject tempObject = new JSONObject();
                tempObject.put("answerId", answersID.get(i));
                array.put(tempObject);
            }
            object.put("userAnswers", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Class<SurveyQuestionnaireResponseBuilder> responseType = SurveyQuestionnaireResponseBuilder.class;
        MgovRequest<SurveyQuestionnaireResponseBuilder> request = new MgovRequest<>(context, Request.Method.POST, responseType, UrlEnum.ONE_INBOX_GET_SURVEY_SECTION_INFO.get() + url, object.toString(), responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Executes an approval action by POSTing a Gson-serialized ProcessRequest to an approval URL
     * built from service name, URL parameter and process id. No token is added in this method.
     */
    public static MgovRequest<ReceiveResponse> postActionExecution(Context context, String MServiceName, String UrlParam, String ProcessId,
                                                                   ProcessRequest procRequest,
                                                                   Response.Listener<ReceiveResponse> responseListener,
                                                                   Response.ErrorListener errorListener) {
        // The approval template takes exactly three strings: service name, URL parameter and
        // process id, in that order. No locale is passed, which is fine because all three are
        // strings.
        String url = String.format(UrlEnum.APPROVAL_POST_ACTION.get(), MServiceName, UrlParam, ProcessId);
        Gson gson = new Gson();
        // Gson writes the ProcessRequest's fields as a JSON object, which becomes the POST body
        // unchanged.
        String json = gson.toJson(procRequest).toString();
        MgovRequest<ReceiveResponse> request = new MgovRequest<>(context, Request.Method.POST, ReceiveResponse.class, url, json, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Reads the state of one approval process from the same three path values used by
     * postActionExecution, returning a ProcessInfo.
     */
    public static MgovRequest<ProcessInfo> getProcessInfo(Context context, String MServiceName, String UrlParam, String ProcessId,
                                                          Response.Listener<ProcessInfo> responseListener,
                                                          Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.APPROVAL_GET_PROCESS_INFO.get(), MServiceName, UrlParam, ProcessId);
        MgovRequest<ProcessInfo> request = new MgovRequest<>(context, Request.Method.GET, ProcessInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Fetches signing information, parsed as MSignInfo, for the named service; only the service
     * name is formatted into the template.
     */
    public static MgovRequest<MSignInfo> getUserPhones(Context context, String MServiceName,
                                                       Response.Listener<MSignInfo> responseListener,
                                                       Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.APPROVAL_GET_USER_PHONES.get(), MServiceName);
        MgovRequest<MSignInfo> request = new MgovRequest<>(context, Request.Method.GET, MSignInfo.class, url, null, responseListener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Maps the survey language enum to the path segment every survey URL starts with. English,
     * Russian and Kazakh map to "en", "ru" and "kk", and any other constant maps to "all". A null
     * argument throws NullPointerException because switching on a null enum does.
     */
    private static String getSurveyLanguage(OneInboxSurveyListFragment.OneInboxSurveyListFragmentLanguageType type) {
        // The empty initial value is always replaced, since the switch has a default branch.
        String actualType = "";
        switch (type) {
            case ENGLISH_TYPE:
                actualType = "en";
                break;
            case RUSSIAN_TYPE:
                actualType = "ru";
                break;
            case KASAK_TYPE:
                actualType = "kk";
                break;
            default:
                // Unlisted constants do not fail here. They map to "all", so survey requests for
                // such a value go to the "all" segment.
                actualType = "all";
                break;
        }
        return actualType;
    }
}
