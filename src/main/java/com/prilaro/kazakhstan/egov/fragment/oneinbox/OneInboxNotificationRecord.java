/*
 * Shows one inbox notification record as a small HTML summary and lets the user continue to the
 * service it refers to. newInstance puts the Record into the arguments bundle, and onCreate reads
 * it back into mRecord. onCreateView builds the HTML from that record and localized labels and
 * loads it into the WebView. onClick then uses the same record's service code to start the
 * matching service screen.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Record;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OneInboxNotificationRecord extends BaseFragment implements View.OnClickListener {

    /**
     * The bundle key is prefixed with the class's simple name, so newInstance and onCreate agree
     * on one key.
     */
    public static final String DATA_RECORD = OneInboxNotificationRecord.class.getSimpleName() + ":DATA_RECORD";

    private WebView mWebView;
    private Button mContinue;
    private Record mRecord;

    public OneInboxNotificationRecord() {
    }

    public static OneInboxNotificationRecord newInstance(Record record) {
        OneInboxNotificationRecord fragment = new OneInboxNotificationRecord();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_RECORD, record);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecord = (Record) getArguments().getSerializable(DATA_RECORD);
        // A missing record is replaced with a blank one, so mRecord itself is never null in
        // onCreateView or onClick.
        if (mRecord == null) mRecord = new Record();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.one_inbox_notification_record, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.notification_webview);
        mContinue = (Button) rootView.findViewById(R.id.notification_continue);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The service name is written twice: once as the bold heading and once after the second
        // label. Each of the other values follows its own string resource label, and both
        // timestamps pass through getDateFromLong.
        String html =
                String.format(
                        "<style>*{font-family:\"PTSans-Caption\";font-size:14px} h3,strong,a,b{color:#2D9364;font-height:bold} strong{font-size:16px;font-height:bold}</style><strong>%s</strong></br></br>" +
                                "%s: <b style=\"color:black\">%s</b> %s: %s</br>%s: %s</br>%s: %s</br>",
                        mRecord.serviceName.getCurrentLanguageName(getActivity()),

                        getString(R.string.confirmation_rejection_text_1),
                        mRecord.applicantFullname,

                        getString(R.string.confirmation_rejection_text_2),
                        mRecord.serviceName.getCurrentLanguageName(getActivity()),

                        getString(R.string.confirmation_rejection_text_3),
                        getDateFromLong(mRecord.date),

                        getString(R.string.confirmation_rejection_text_4),
                        getDateFromLong(mRecord.createdDate)
                );
        // The HTML is loaded with no base URL and with UTF-8 declared in both the MIME type and
        // the encoding argument, matching the WebView's default text encoding set above.
        mWebView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

        mContinue.setOnClickListener(this);

        return rootView;
    }

    /**
     * The long is read as epoch milliseconds and printed as zero-padded day and month plus a
     * four-digit year, separated by dots. The device's default locale is used, and each call
     * builds its own formatter.
     */
    private static String getDateFromLong(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return sdf.format(new Date(date)).toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mContinue.getId()) {
            // The intent is resolved from the record's serviceCode, so a blank fallback record
            // carries whatever default that field has.
            Intent i = ServiceListManager.getServiceIntentInternal(getActivity(), mRecord.serviceCode);
            startActivity(i);
        }
    }
}
