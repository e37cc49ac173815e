/*
 * Builds and queues authenticated HTTP requests for a unified inbox covering notifications,
 * payment history and service-request history. Each static method appends the session token from
 * shared preferences as a ticket query parameter to a base URL from UrlEnum. It wraps the URL in
 * an MgovRequest with either a target type or a custom parser, tags it, adds it to the queue held
 * by the RequestManager singleton, and returns the queued request to the caller. Results and
 * errors arrive later, asynchronously, through the Volley listeners the caller passes in. The
 * class holds no state of its own, so the methods can be called in any order.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.GovAgency;
import com.prilaro.kazakhstan.egov.model.HistoryDetail;
import com.prilaro.kazakhstan.egov.model.HistoryDocuments;
import com.prilaro.kazakhstan.egov.model.HistoryResources;
import com.prilaro.kazakhstan.egov.model.InboxPage;
import com.prilaro.kazakhstan.egov.model.Notification;
import com.prilaro.kazakhstan.egov.model.ParticipantsList;
import com.prilaro.kazakhstan.egov.model.PaymentNotification;
import com.prilaro.kazakhstan.egov.model.PaymentNotificationDetail;
import com.prilaro.kazakhstan.egov.model.ServiceResultDocument;
import com.prilaro.kazakhstan.egov.model.SourceSys;
import com.prilaro.kazakhstan.egov.model.StatusHistory;

import java.lang.reflect.Type;
import java.util.Locale;

import static com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils.getToken;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX_AGENCIES;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX_NOTIFICATIONS;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX_PAYMENTS;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX_READ;
import static com.prilaro.kazakhstan.egov.utils.constants.UrlEnum.ONE_INBOX_REQUESTS;

/**
 * Static-only holder; every method follows the same build, tag, enqueue and return sequence and
 * differs only in URL, HTTP method, result type and tag.
 */
public class InboxData {
    /**
     * Tag used by the list, count and mark-as-read calls, plus getPaymentDocuments and
     * getHistoryDocuments; requests sharing a tag can be handled together through the queue.
     */
    public static final String VOLLEY_TAG = "oneinbox";
    /**
     * Set only on the unread-count request, so that request can be told apart from the other inbox
     * traffic.
     */
    public static final String VOLLEY_TAG_MY_CABINET = "oneinbox_my_cabinet";
    /**
     * Set on the single-item fetches: notification, payment and request detail, status history,
     * both participant lists and history resources.
     */
    public static final String GCM_VOLLEY_TAG = "gcmoneinbox";

    /**
     * Fetches the agencies list.
     */
    public static MgovRequest<GovAgency[]> getNotificationTypes(final Context context,
                                                                Listener<GovAgency[]> listener, ErrorListener errorListener) {
        // The token is read on every call rather than cached, so a token stored after login
        // applies to the next request.
        String params = "/?ticket=" + getToken(context);
        String url = ONE_INBOX_AGENCIES.get() + params;

        // Passing GovAgency[].class lets MgovRequest map a top-level JSON array straight onto an
        // array; the body is null because this is a plain GET.
        MgovRequest<GovAgency[]> govAgenciesReq = new MgovRequest<>(context, Request.Method.GET, GovAgency[].class, url, null, listener, errorListener);
        govAgenciesReq.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(govAgenciesReq);
        return govAgenciesReq;
    }

    /**
     * The only method here that supplies its own parser: the reply is a JSON object, and just one
     * integer field of it is handed to the listener.
     */
    public static MgovRequest<Integer> getAllUnreadCount(final Context context, Listener<Integer> listener, ErrorListener errorListener) {
        String params = "/?read=false&ticket=" + getToken(context);
        String url = ONE_INBOX_READ.get() + params;

        MgovResponseParser<Integer> responseParser = new MgovResponseParser<Integer>() {
            @Override
            public Integer parse(String response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject json = jsonParser.parse(response).getAsJsonObject();
                // JsonObject.get returns null when the key is absent, so a reply without
                // unreadItemCount makes this line throw instead of yielding zero.
                int unreadCount = json.get("unreadItemCount").getAsInt();
                return unreadCount;
            }
        };

        // This MgovRequest constructor takes the parser in place of a class or Type, so raw
        // response text goes through parse above.
        MgovRequest<Integer> reqCount = new MgovRequest<>(context, Request.Method.GET, responseParser, url, null, listener, errorListener);
        reqCount.setTag(VOLLEY_TAG_MY_CABINET);
        RequestManager.getInstance(context).addToRequestQueue(reqCount);
        return reqCount;
    }

    public static MgovRequest<InboxPage<Notification>> getNotificationAll(final Context context, int offset,
                                                                           int page, Listener<InboxPage<Notification>> listener, ErrorListener errorListener) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is; for offset 20
        // and page 2 the query is "/?offset=20&page=2&tableTypes=NOTIFICATION_ALL&ticket="
        // followed by the token.
        String params = String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=NOTIFICATION_ALL&ticket=%s",
                offset, page, getToken(context));

        String url = ONE_INBOX_READ.get() + params;

        // The anonymous TypeToken subclass keeps the full generic type InboxPage<Notification>,
        // which a class literal cannot express because of erasure, so the page's items deserialize
        // as Notification.
        Type type = new TypeToken<InboxPage<Notification>>() {
        }.getType();

        MgovRequest<InboxPage<Notification>> req = new MgovRequest<>(context, Request.Method.GET, type, url, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<InboxPage<PaymentNotification>> getPaymentNotifications(final Context context, int offset,
                                                                                      int page, Listener<InboxPage<PaymentNotification>> listener, ErrorListener errorListener) {
        // Same paging contract as getNotificationAll, but tableTypes is PAYMENT_HISTORY and items
        // deserialize as PaymentNotification.
        String params = String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=PAYMENT_HISTORY&ticket=%s",
                offset, page, getToken(context));

        String url = ONE_INBOX_READ.get();
        url += params;

        Type type = new TypeToken<InboxPage<PaymentNotification>>() {
        }.getType();

        MgovRequest<InboxPage<PaymentNotification>> req = new MgovRequest<>(context, Request.Method.GET, type, url, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<InboxPage<Notification>> getNotificationsByType(final Context context,
                                                                              int offset, int page,
                                                                              int typeFilter,
                                                                              Listener<InboxPage<Notification>> listener,
                                                                              ErrorListener errorListener) {
        // The "-read/" suffix attaches directly to the ONE_INBOX base with no slash, extending its
        // last path segment; the type number follows a colon, so typeFilter 7 gives
        // tableTypes=NOTIFICATION:7.
        String params = String.format(Locale.US, "-read/?offset=%d&page=%d&tableTypes=NOTIFICATION:%d&ticket=%s",
                offset, page, typeFilter, getToken(context));

        String url = ONE_INBOX.get();
        url += params;

        Type type = new TypeToken<InboxPage<Notification>>() {
        }.getType();

        MgovRequest<InboxPage<Notification>> req = new MgovRequest<>(context, Request.Method.GET, type, url, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<Notification> getNotificationDetail(final Context context, int notificationId,
                                                                  Listener<Notification> listener, ErrorListener errorListener) {
        // The id becomes a path segment, so id 42 yields "/42?ticket=" plus the token after the
        // notifications base.
        String arg = String.format(Locale.US, "/%d?ticket=%s", notificationId, getToken(context));
        String url = ONE_INBOX_NOTIFICATIONS.get() + arg;

        MgovRequest<Notification> req = new MgovRequest<>(context, Request.Method.GET, Notification.class, url, null,
                listener, errorListener);

        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<Boolean> markNotificationAsSeen(final Context context, int notificationId,
                                                              Listener<Boolean> listener, ErrorListener errorListener) {
        // A PUT with a null body; the read and seen flags travel only in the query string, and the
        // server's reply is mapped to a Boolean.
        String arg = String.format(Locale.US, "/%d?read=true&seen=true&ticket=%s", notificationId, getToken(context));
        String url = ONE_INBOX_NOTIFICATIONS.get() + arg;

        // Request.Method.PUT is the only write verb used in this class; each of the three mark
        // methods uses it.
        MgovRequest<Boolean> req = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, url, null, listener,
                errorListener);

        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<Integer> getPaymentHistoryCount(final Context context, Listener<Integer> listener,
                                                              ErrorListener errorListener) {
        // Locale.getDefault() is used here while the other methods use Locale.US; the only
        // placeholder is %s, so the choice does not change the output.
        String arg = String.format(Locale.getDefault(), "-payment-history-count?read=false&ticket=%s", getToken(context));
        String url = ONE_INBOX.get() + arg;

        // The reply body is mapped straight to Integer, unlike getAllUnreadCount, which pulls the
        // value out of a JSON object.
        MgovRequest<Integer> req = new MgovRequest<>(context, Request.Method.GET, Integer.class, url, null, listener,
                errorListener);

        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<PaymentNotificationDetail> getPaymentHistoryDetail(final Context context, int requestId,
                                                                                 Listener<PaymentNotificationDetail> listener, ErrorListener errorListener) {
        // Payment detail sits under the payment's id, as "/{requestId}/paymentHistory".
        String arg = String.format(Locale.US, "/%d/paymentHistory?ticket=%s", requestId, getToken(context));

        String url = ONE_INBOX_PAYMENTS.get() + arg;

        MgovRequest<PaymentNotificationDetail> req = new MgovRequest<>(context, Request.Method.GET, PaymentNotificationDetail.class,
                url, null, listener, errorListener);

        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<ServiceResultDocument[]> getPaymentDocuments(final Context context, int paymentId,
                                                                           Listener<ServiceResultDocument[]> listener, ErrorListener errorListener) {
        // Lists the result documents attached to one payment; the reply is a JSON array mapped to
        // ServiceResultDocument[].
        String arg = String.format(Locale.US, "/%d/documents?ticket=%s", paymentId, getToken(context));

        String url = ONE_INBOX_PAYMENTS.get() + arg;

        MgovRequest<ServiceResultDocument[]> req = new MgovRequest<>(context, Request.Method.GET, ServiceResultDocument[].class,
                url, null, listener, errorListener);

        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<Boolean> markPaymentAsRead(final Context context, int paymentId,
                                                         Listener<Boolean> listener, ErrorListener errorListener) {
        // The path ends in "/{id}/" before the query, unlike the notification version above, which
        // has no trailing slash after the id.
        String arg = String.format(Locale.US, "/%d/?read=true&seen=true&ticket=%s", paymentId, getToken(context));

        String url = ONE_INBOX_PAYMENTS.get() + arg;

        MgovRequest<Boolean> req = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, url, null,
                listener, errorListener);

        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<SourceSys[]> getSourceSystems(final Context context, Listener<SourceSys[]> listener,
                                                            ErrorListener errorListener) {
        // Like the -read and -payment-history-count endpoints, this suffix attaches to the
        // ONE_INBOX base without a slash.
        String params = "-source-systems?ticket=" + getToken(context);
        String url = ONE_INBOX.get() + params;

        MgovRequest<SourceSys[]> sourceSysReq = new MgovRequest<>(context, Request.Method.GET, SourceSys[].class, url, null,
                listener, errorListener);

        sourceSysReq.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(sourceSysReq);
        return sourceSysReq;
    }

    public static MgovRequest<InboxPage<HistoryDetail>> getRequestHistoryAll(final Context context, int offset,
                                                                             int page, Listener<InboxPage<HistoryDetail>> listener, ErrorListener errorListener) {
        // Unfiltered request history; the paging works the same as the notification lists, with
        // tableTypes REQUEST_HISTORY_ALL.
        String params = String.format(Locale.US, "/?offset=%d&page=%d&tableTypes=REQUEST_HISTORY_ALL&ticket=%s",
                offset, page, getToken(context));

        String url = ONE_INBOX_READ.get();
        url += params;

        Type type = new TypeToken<InboxPage<HistoryDetail>>() {
        }.getType();

        MgovRequest<InboxPage<HistoryDetail>> req = new MgovRequest<>(context, Request.Method.GET, type, url, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<InboxPage<HistoryDetail>> getFilteredRequests(final Context context, int offset, int page, int sourceSysId,
                                                                            Listener<InboxPage<HistoryDetail>> listener, ErrorListener errorListener) {
        // This query starts straight after the base with no leading slash; for offset 0, page 1
        // and sourceSysId 3 the base gets "?offset=0&page=1&tableTypes=REQUEST_HISTORY:3&ticket="
        // and the token.
        String params = String.format(Locale.US, "?offset=%d&page=%d&tableTypes=REQUEST_HISTORY:%d&ticket=%s",
                offset, page, sourceSysId, getToken(context));

        String url = ONE_INBOX_READ.get();
        url += params;

        // The same TypeToken pattern as the other pages, here so the list items deserialize as
        // HistoryDetail.
        Type type = new TypeToken<InboxPage<HistoryDetail>>() {
        }.getType();

        MgovRequest<InboxPage<HistoryDetail>> req = new MgovRequest<>(context, Request.Method.GET, type, url, null, listener, errorListener);
        req.setTag(VOLLEY_TAG);

        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<HistoryDetail> getRequestHistoryDetail(final Context context, int issueId,
                                                                     Listener<HistoryDetail> listener, ErrorListener errorListener) {
        // Every per-issue call from here on builds its URL as ONE_INBOX_REQUESTS followed by
        // "/{issueId}" and a sub-path.
        String arg = String.format(Locale.US, "/%d/?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<HistoryDetail> req = new MgovRequest<>(context, Request.Method.GET, HistoryDetail.class, url, null,
                listener, errorListener);

        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<Boolean> markRequestHistoryAsSeen(final Context context,
                                                                int issueId, Listener<Boolean> listener, ErrorListener errorListener) {
        // The same query-flag PUT as the notification and payment mark methods, aimed at one
        // request-history entry.
        String arg = String.format(Locale.US, "/%d/?read=true&seen=true&ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<Boolean> req = new MgovRequest<>(context, Request.Method.PUT, Boolean.class, url, null,
                listener, errorListener);

        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<HistoryDocuments[]> getHistoryDocuments(final Context context,
                                                                      int issueId, Listener<HistoryDocuments[]> listener,
                                                                      ErrorListener errorListener) {
        // The "attachment" sub-path returns an array mapped to HistoryDocuments[].
        String arg = String.format(Locale.US, "/%d/attachment?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<HistoryDocuments[]> req = new MgovRequest<>(context, Request.Method.GET, HistoryDocuments[].class, url, null,
                listener, errorListener);
        // Unlike its sibling per-issue fetches below, this one carries VOLLEY_TAG, so it belongs
        // to the general inbox group.
        req.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<StatusHistory[]> getStatusHistory(final Context context,
                                                                int issueId, Listener<StatusHistory[]> listener,
                                                                ErrorListener errorListener) {
        // The "messages" sub-path is mapped to StatusHistory[], one element per JSON array entry.
        String arg = String.format(Locale.US, "/%d/messages?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<StatusHistory[]> req = new MgovRequest<>(context, Request.Method.GET, StatusHistory[].class, url, null,
                listener, errorListener);
        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<ParticipantsList[]> getParticipantsList(final Context context,
                                                                      int issueId, Listener<ParticipantsList[]> listener,
                                                                      ErrorListener errorListener) {
        // Maps the "participants" reply to ParticipantsList[].
        String arg = String.format(Locale.US, "/%d/participants?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<ParticipantsList[]> req = new MgovRequest<>(context, Request.Method.GET, ParticipantsList[].class, url, null,
                listener, errorListener);
        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<ParticipantsList[]> getParticipantsStatusList(final Context context,
                                                                            int issueId, Listener<ParticipantsList[]> listener,
                                                                            ErrorListener errorListener) {
        // Shares ParticipantsList[] as its result type with getParticipantsList but reads the
        // "participantMessages" sub-path, so both replies must fit the same model.
        String arg = String.format(Locale.US, "/%d/participantMessages?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<ParticipantsList[]> req = new MgovRequest<>(context, Request.Method.GET, ParticipantsList[].class, url, null,
                listener, errorListener);
        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }

    public static MgovRequest<HistoryResources[]> getHistoryResources(final Context context,
                                                                      int issueId, Listener<HistoryResources[]> listener,
                                                                      ErrorListener errorListener) {
        // The "resources" sub-path is mapped to HistoryResources[]; like the other detail fetches
        // it is tagged GCM_VOLLEY_TAG.
        String arg = String.format(Locale.US, "/%d/resources?ticket=%s", issueId, getToken(context));
        String url = ONE_INBOX_REQUESTS.get() + arg;

        MgovRequest<HistoryResources[]> req = new MgovRequest<>(context, Request.Method.GET, HistoryResources[].class, url, null,
                listener, errorListener);
        req.setTag(GCM_VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(req);
        return req;
    }
}
