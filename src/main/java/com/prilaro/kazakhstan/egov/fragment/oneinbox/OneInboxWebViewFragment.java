/*
 * Turns a One Inbox item (a notification, a service-history message, a payment or a billing
 * record) into a small styled HTML page and shows it in a WebView. Each static factory fills a
 * format string with localized labels from the given Context, field values and dates from
 * getDateFromLong, then stores the page in the arguments Bundle under HTML. onCreate copies that
 * string into mHTML, and onCreateView loads it into a new WebView. The page text is therefore
 * fixed when the factory runs, not when the view is drawn.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.oneinbox.HistoryDetail;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.BillingRecord;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.HistoryMessage;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.NotificationInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentHistory;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentMessage;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OneInboxWebViewFragment extends BaseFragment {

    /**
     * Argument keys. HTML holds the rendered page that onCreate reads back; NOTIFICATION and
     * MARK_AS_SEEN are written only by the notification factory.
     */
    private static final String NOTIFICATION = "NOTIFICATION";
    private static final String MARK_AS_SEEN = "MARK_AS_SEEN";
    private static final String HTML = "HTML";

    /**
     * Besides the HTML, this factory stores the notification object and a mark-as-seen flag set to
     * true.
     */
    public static OneInboxWebViewFragment newInstance(Context context, NotificationInfo notification) {
        OneInboxWebViewFragment frag = new OneInboxWebViewFragment();

        Bundle b = new Bundle();
        b.putBoolean(MARK_AS_SEEN, true);
        b.putSerializable(NOTIFICATION, notification);
        // The six slots take the title, the content, the event label and date, and the sent label
        // and date. The content string goes in unescaped, so any markup it holds is rendered as
        // HTML.
        b.putString(HTML, String.format("<style>*{font-family:\"PTSans-Caption\";font-size:14px}" +
                        " h3,strong,a,b{color:#2D9364;font-height:bold}" +
                        " strong{font-size:16px;font-height:bold}</style>" +
                        "<strong>%s</strong></br></br>%s</br></br>%s: %s</br>%s: %s</br></br></br>",
                notification.notification.title.getCurrentLanguageName(context),
                notification.notification.content,
                context.getString(R.string.title_event),
                getDateFromLong(notification.notification.eventDate),
                context.getString(R.string.title_sent),
                getDateFromLong(notification.notification.sentDate)));

        frag.setArguments(b);
        return frag;
    }

    /**
     * Lays out three sections from one service record and one history message: request details
     * with a processed flag, number, status, status detail and date; the applicant's IIN/BIN and
     * name; and the source system's name in the current language.
     */
    public static OneInboxWebViewFragment newInstance(Record details,
                                                      HistoryMessage content, Context context) {
        OneInboxWebViewFragment frag = new OneInboxWebViewFragment();
        Bundle b = new Bundle();
        // The 19 arguments fill the 19 %s slots in order, so adding or moving a row means changing
        // both lists together. "Processed" shows yes only when unifiedStatus is FINISHED.
        b.putString(HTML, String.format(
                "<style>*{font-family:\"PTSans-Caption\";font-size:14px} " +
                        "h3,strong,a,b{color:#2D9364;font-height:bold} " +
                        "strong{font-size:16px;font-height:bold}</style>" +
                        "<strong>%s</strong></br></br>" +
                        "<b>%s</b>: %s</br>" +
                        "<b>%s</b>: %s</br>" +
                        "<b>%s</b>: %s</br>" +
                        "<b>%s</b>: %s</br>" +
                        "<b>%s</b>: %s</br></br></br>" +
                        "<strong>%s</strong></br></br>" +
                        "<b>%s</b>: %s</br>" +
                        "<b>%s</b>: %s</br></br></br>" +
                        "<strong>%s</strong></br></br>" +
                        "<b>%s</b>: %s",
                details.serviceName.getCurrentLanguageName(context),
                context.getString(R.string.title_processed), content.unifiedStatus.equals(HistoryDetail.StatusCode.FINISHED) ? context.getString(R.string.btn_yes) : context.getString(R.string.btn_no),
                context.getString(R.string.title_number), details.number,
                context.getString(R.string.title_status), content.status.getCurrentLanguageName(context),
                context.getString(R.string.title_status_detail), content.statusDetail.getCurrentLanguageName(context),
                context.getString(R.string.title_date), getDateFromLong(content.createdDate),
                context.getString(R.string.title_user_info),
                context.getString(R.string.title_iin), details.applicantIinbin,
                context.getString(R.string.title_applicant_name), details.applicantFullname,
                context.getString(R.string.title_source),
                context.getString(R.string.title_source), details.sourceSystem.name.getCurrentLanguageName(context)));

        frag.setArguments(b);
        return frag;
    }

    /**
     * Builds the payment page from the order and one payment message. There are fourteen arguments
     * for fourteen slots, and price and currency share one row separated by a space. getText
     * returns a CharSequence, and %s formats it through toString, so any styling in those
     * resources is dropped.
     */
    public static OneInboxWebViewFragment newInstance(PaymentHistory paymentHistory, PaymentMessage paymentMessage, Context context) {
        OneInboxWebViewFragment frag = new OneInboxWebViewFragment();


        Bundle b = new Bundle();
        b.putString(HTML, String.format(
                "<style>*{font-family:\"PTSans-Caption\";font-size:14px} " +
                        "h3,strong,a,b{color:#2D9364;font-height:bold} " +
                        "strong{font-size:16px;font-height:bold}</style>" +
                        "<strong>%s</strong></br></br>" +
                        "%s: %s</br>" +
                        "%s: %s</br>" +
                        "%s: %s</br>" +
                        "%s: %s</br>" +
                        "%s: %s %s</br>" +
                        "%s: %s",
                paymentHistory.serviceName.getCurrentLanguageName(context),
                context.getText(R.string.title_number), paymentHistory.orderNumber,
                context.getText(R.string.title_processed), paymentMessage.unifiedStatus == HistoryDetail.StatusCode.FINISHED ? context.getText(R.string.btn_yes) : context.getText(R.string.btn_no),
                context.getText(R.string.title_status), paymentMessage.status.getCurrentLanguageName(context),
                context.getText(R.string.title_beneficiary_name), paymentHistory.beneficiaryName.getCurrentLanguageName(context),
                context.getText(R.string.title_cost), paymentHistory.price, paymentHistory.currency,
                context.getText(R.string.title_date), getDateFromLong(paymentMessage.date)));

        frag.setArguments(b);
        return frag;
    }


    /**
     * The status text comes from record.getStatusAsString. A service type equal to "OTP", in any
     * letter case, is replaced by the localized OTP label; any other type is shown as stored.
     */
    public static OneInboxWebViewFragment newInstance(BillingRecord record, Context context) {
        OneInboxWebViewFragment frag = new OneInboxWebViewFragment();

        Bundle b = new Bundle();
        b.putString(HTML, String.format("<style>*{font-family:\"PTSans-Caption\";font-size:14px}" +
                " h3,strong,a,b{color:#2D9364;font-height:bold}" +
                " strong{font-size:16px;font-height:bold}</style>" +
                "<strong>%s</strong></br></br>%s: %s</br>%s: %s</br>%s: %s</br>%s: %s</br>%s: %s",
                record.serviceDescription.serviceName.getCurrentLanguageName(context),
                context.getString(R.string.title_phone), record.phoneNumber,
                context.getString(R.string.title_operator), record.mno,
                context.getString(R.string.title_status),
                record.getStatusAsString(context),
                context.getString(R.string.title_service), record.serviceDescription.serviceType.equalsIgnoreCase("OTP") ?
                        context.getString(R.string.title_OTP) : record.serviceDescription.serviceType,
                context.getString(R.string.title_date), getDateFromLong(record.dateTime)));
        frag.setArguments(b);
        return frag;
    }

    /**
     * Set in onCreate and read in onCreateView. The fragment must be built through a factory,
     * because without arguments getArguments() returns null and onCreate throws a
     * NullPointerException.
     */
    private String mHTML;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHTML = getArguments().getString(HTML);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The WebView is created in code rather than inflated, so it is the fragment's whole view.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL, relative links in the page have nothing to resolve against. The
        // utf-8 encoding keeps non-ASCII labels and names readable.
        webView.loadDataWithBaseURL(null, mHTML, "text/html", "utf-8", null);

        return webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Formats epoch milliseconds as day.month.year using the device's default locale and time
     * zone; for example, 0 gives "01.01.1970" in a UTC zone. A new SimpleDateFormat is created on
     * each call, so no formatter instance is shared between calls.
     */
    public static String getDateFromLong(long date) {
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return formatter.format(new Date(date)).toString();
    }
}
