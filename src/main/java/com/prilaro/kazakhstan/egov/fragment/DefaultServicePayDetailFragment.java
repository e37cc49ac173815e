/*
 * Shows the detail screen for one service request: its number, status, last update time and
 * service name, with actions to start a new request, copy the number, open the rating screen and
 * download result PDFs. The request state comes from the fragment arguments or, when absent, from
 * ServiceRequestData.getState. The like-status query then decides whether the rating button is
 * shown, and it also closes the progress dialog that requestState opened. PDFs are downloaded by
 * the inner AsyncTask into app-private storage, and their file names are cached per result index
 * in mPdfLocations so a second tap reopens the saved file. Pending work is cancelled in onStop and
 * onDestroy.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.PaymentStatus;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DefaultServicePayDetailFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mNewRequestButton;
    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private TextView mRequestDateTextView;
    private RelativeLayout mDownloadButton;
    private String mRequestNumber;
    private String mServicePrefix;
    private RequestState mRequestState;
    private String mServiceName;
    private TextView mServiceNameTextView;
    private Button mAssessmentButton;
    private ProgressDialog mDialog;
    private MgovRequest<?> request;
    private LinearLayout copyRequestNumber;
    private MenuItem refreshItem;
    /**
     * Holds only the most recently started download so onStop can cancel it; starting another
     * download replaces the reference.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    private LoadingIcon mLoadingPDFIcon;
    private TextView mTextViewDownloadPDF;

    public static final String STATIC_PDF_FILE = "file:static";

    /**
     * Parallel to mRequestState.getResultsForDownload(): slot i holds the private file name of the
     * PDF already downloaded for result i, or null if it has not been downloaded yet. It stays
     * null when there are no downloadable results.
     */
    private String[] mPdfLocations;

    /**
     * Passes a null service name, so getServiceName later falls back to a catalog lookup by
     * prefix.
     */
    public static DefaultServicePayDetailFragment newInstance(RequestState requestResult, String requestNumber, String servicePrefix) {
        return newInstance(requestResult, requestNumber, servicePrefix, null);
    }

    public static DefaultServicePayDetailFragment newInstance(RequestState requestResult, String requestNumber, String servicePrefix,
            String serviceName) {
        DefaultServicePayDetailFragment fragment = new DefaultServicePayDetailFragment();
        Bundle bundle = getBundle(requestResult, requestNumber, servicePrefix, serviceName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the same four keys that getBundle writes, so a bundle built by getBundle (or activity
     * extras using those keys) round-trips into an equivalent fragment.
     */
    public static DefaultServicePayDetailFragment newInstance(Bundle bundle) {
        RequestState requestResult = (RequestState) bundle.getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        String requestNumber = bundle.getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        String servicePrefix = bundle.getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        String serviceName = bundle.getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        return newInstance(requestResult, requestNumber, servicePrefix, serviceName);
    }

    /**
     * The action bar title key carries the service name; onCreate reads all four keys back from
     * the fragment arguments.
     */
    public static Bundle getBundle(RequestState requestResult, String requestNumber, String servicePrefix, String serviceName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, requestResult);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through one of
        // the newInstance methods.
        mRequestState = (RequestState) getArguments().getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mServiceName = getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

        // Required for onCreateOptionsMenu to be called, which creates the refresh item the
        // download task later enables and disables.
        setHasOptionsMenu(true);

        Log.v("DefaultServicePayDetailFragment:ServicePrefix", mServicePrefix);

    }

    /**
     * Inflates the layout, wires the click listeners to onClick and starts the like-status query;
     * the status text and date are filled later in onViewCreated or in the requestState response.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_default_detail, container, false);
        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);
        ((BaseServiceActivity) getActivity()).showHeader(false);

        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mRequestStatusTextView = (TextView) view.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);

        mServiceNameTextView = (TextView) view.findViewById(R.id.textViewServiceName);
        mServiceNameTextView.setText(getServiceName());

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        copyRequestNumber = (LinearLayout) view.findViewById(R.id.linearLayoutCopyRequestNumber);
        copyRequestNumber.setOnClickListener(this);

        // Starts disabled; onStart, a PAID state in onViewCreated, or a requestState response with
        // results enables it.
        setEnablePdfButton(false);
        if (mRequestState != null
                && mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0) {
            mDownloadButton.setVisibility(View.VISIBLE);
            // The array is kept when the view is rebuilt (for example after returning from
            // AssessmentFragment through the back stack), so already downloaded files stay mapped
            // to their indexes.
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            }
        }

        // Shown by requestState and dismissed by either getLikeStatus callback or by the
        // requestState error listener.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        // Runs on every view creation. If the state is still being fetched, mRequestState is null
        // and the rating button is hidden; the requestState response calls getLikeStatus again
        // once the state is known.
        getLikeStatus();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so this decides the enabled state shown at start: enabled only
        // when the state has at least one result for download.
        setEnablePdfButton(mRequestState != null
                && mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0);

    }

    /**
     * Keeps the button's enabled flag and its label colour in step: text_color when enabled,
     * text_color_disabled otherwise.
     */
    private void setEnablePdfButton(boolean enabled) {
        mDownloadButton.setEnabled(enabled);
        mTextViewDownloadPDF.setTextColor(enabled ? getResources().getColor(R.color.text_color) : getResources().getColor(
                R.color.text_color_disabled));
    }

    /**
     * onCreateView hides the header; this shows it again once the host activity exists, but only
     * when the host is a BaseServiceActivity.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseServiceActivity) {
            ((BaseServiceActivity) getActivity()).showHeader(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The number is known from the arguments, so it is shown even while the state is still
        // being fetched.
        mRequestNumberTextView.setText(mRequestNumber);

        if (mRequestState != null) {

            if (mRequestState.getStatus() != null) {
                // Maps the status enum to a string resource by its lowercased name, e.g. PAID
                // looks up the string named "paid". getIdentifier returns 0 when no such resource
                // exists and getString(0) then throws, so each status name needs a matching
                // string.
                int statusResId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()), "string",
                        MGovApplication.PACKAGE_NAME);
                mRequestStatusTextView.setText(getResources().getString(statusResId));

                // A waiting-for-payment request whose payment status is PAY_ORDER_INQUIRED gets
                // its own label instead of the generic one.
                if (isPayOrderInquired()) {
                    mRequestStatusTextView.setText(R.string.pay_order_inquired);
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
            // getUpdatedDate() is treated as epoch milliseconds by the Date(long) constructor.
            Date updatedDate = new Date(mRequestState.getUpdatedDate());
            mRequestDateTextView.setText(dateFormat.format(updatedDate).replace("-", "."));

            // PAID overrides the status label and forces the download button visible; onStart then
            // recomputes whether it is enabled.
            if (mRequestState.getStatus() == RequestStatus.PAID) {
                mRequestStatusTextView.setText(getActivity().getString(R.string.status_paid));
                setEnablePdfButton(true);
                mDownloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With no state in the arguments, it is fetched from the server and the views are
            // filled in the response.
            requestState();
        }
    }

    /**
     * True only for a WAITING_FOR_PAYMENT request whose payment information exists and has status
     * PAY_ORDER_INQUIRED. It selects the special status label and sends the download button to the
     * payment PDF instead of the listed results.
     */
    private boolean isPayOrderInquired() {
        return mRequestState != null
                && mRequestState.getStatus() == RequestStatus.WAITING_FOR_PAYMENT
                && mRequestState.getPaymentInformation() != null
                && mRequestState.getPaymentInformation().status != null
                && mRequestState.getPaymentInformation().status == PaymentStatus.PAY_ORDER_INQUIRED;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deletes every downloaded file still recorded in mPdfLocations from private storage. The
        // catch also absorbs the case where mPdfLocations was never created because there were no
        // downloadable results.
        try {
            for (String mPdfLocation : mPdfLocations) {
                if (mPdfLocation != null) {
                    getActivity().deleteFile(mPdfLocation);
                }
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }
        // Cancels every queued Volley request whose tag equals the service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel(true) interrupts the background download; AsyncTask then calls onCancelled
        // instead of onPostExecute, so controls are restored and no PDF is opened.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }

        if (request != null) {
            request.cancel();
        }

    }

    public void onClick(View v) {
        // Hides the soft keyboard for any click before acting on it.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.new_request_button:
                // Prefers the activity's own restart; other hosts are relaunched by finishing and
                // restarting with the same intent.
                Activity activity = getActivity();
                if (activity instanceof BaseServiceActivity) {
                    ((BaseServiceActivity) activity).restart();
                } else {
                    Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                }
                break;

            case R.id.assessment_button:
                // The rating screen receives the prefix as the service id plus the request number.
                // It replaces this fragment on the back stack, so Back returns here with a rebuilt
                // view and the fragment's fields intact.
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);
                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.linearLayoutCopyRequestNumber:

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Copies the number as currently displayed, trimmed, rather than the
                // mRequestNumber field.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString()
                        .trim());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
                break;

            case R.id.download_button:
                // Only a notice; the checks below still run, so listed results are still offered.
                if (mRequestState.getStatus() == RequestStatus.IN_PROCESSING) {
                    Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
                }
                // The pay-order PDF takes priority over the listed results; it is never cached and
                // is downloaded again on each tap.
                if (isPayOrderInquired()) {
                    downloadPayOrderInquiredPdf();
                } else if (mRequestState.getResultsForDownload() != null &&
                        mRequestState.getResultsForDownload().length > 0) {
                    // With several results the user picks one from a dialog; the chosen position
                    // indexes both getResultsForDownload() and mPdfLocations. A single result is
                    // downloaded directly at index 0.
                    if (mRequestState.getResultsForDownload().length > 1) {
                        String[] names = new String[mRequestState.getResultsForDownload().length];
                        for (int i = 0; i < mRequestState.getResultsForDownload().length; i++) {
                            names[i] = mRequestState.getResultsForDownload()[i].getName(getActivity());
                        }
                        final CustomDialog chooseLanguageDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        chooseLanguageDialog.setTitle(R.string.title_documents);
                        chooseLanguageDialog.setItems(names, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                downloadPdf(position);
                                chooseLanguageDialog.dismiss();
                            }
                        });
                        chooseLanguageDialog.show();
                    } else {
                        downloadPdf(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the name passed in the arguments; otherwise the service is looked up in the catalog
     * by prefix, which must find it, because a null service would throw on getName().
     */
    private String getServiceName() {
        String serviceName;
        if (mServiceName != null) {
            serviceName = mServiceName;
        } else {
            CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix);
            serviceName = service.getName().toString();
        }
        return serviceName;
    }

    @Override
    public String getActionBarTitle() {
        return getServiceName();
    }

    /**
     * Shows the progress dialog and fetches the state. On success the views are refreshed and
     * getLikeStatus is called, whose callbacks close the dialog, so it stays up until the like
     * status also returns. On failure the dialog is closed here and the error is handled by
     * GlobalUtils.
     */
    private void requestState() {
        mDialog.show();

        ServiceRequestData.getState(getActivity(), mServicePrefix, mRequestNumber, new Response.Listener<RequestState>() {

            public void onResponse(RequestState response) {

                // Replaces the state wholesale, so later clicks and isPayOrderInquired see the
                // server's latest values.
                mRequestState = response;

                // Same resource lookup as in onViewCreated, except that PAID here shows
                // R.string.approved instead of status_paid.
                if ((mRequestState != null) & (mRequestState.getStatus() != null)) {
                    int statusResId = getResources().getIdentifier(mRequestState.getStatus().toString().toLowerCase(Locale.getDefault()),
                            "string",
                            MGovApplication.PACKAGE_NAME);
                    mRequestStatusTextView.setText(getResources().getString(statusResId));

                    if (isPayOrderInquired())
                        mRequestStatusTextView.setText(R.string.pay_order_inquired);

                    if (mRequestState.getStatus() == RequestStatus.PAID) {
                        mRequestStatusTextView.setText(R.string.approved);
                    }
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
                mRequestNumberTextView.setText(mRequestNumber);
                Date date = new Date(mRequestState.getUpdatedDate());
                mRequestDateTextView.setText(dateFormat.format(date).replace("-", "."));
                if (mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {
                    // A new array is made on every successful response, sized to the new result
                    // count, so earlier index-to-file mappings are dropped.
                    mPdfLocations = new String[mRequestState.getResultsForDownload().length];
                    mDownloadButton.setVisibility(View.VISIBLE);
                    setEnablePdfButton(true);
                }

                getLikeStatus();
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

    }

    /**
     * Asks for the vote status of this request for the user's IIN from shared preferences. The
     * rating button is shown only for AVAILABLE when the state is known and not IN_PROCESSING; a
     * null response leaves the visibility unchanged. Both callbacks dismiss the dialog.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber, SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE &&
                                    mRequestState != null && mRequestState.getStatus() != RequestStatus.IN_PROCESSING) {
                                Log.d("AssesmentData", "visible");
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                Log.d("AssesmentData", "invisible");
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }

                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null)
                            mDialog.dismiss();
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Keeps a reference to the refresh item so the download task can disable it while loading.
     */
    @SuppressWarnings("deprecation")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.refresh_menu, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh repeats the state request; true is returned for every item, so all selections are
     * consumed here.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() ) {
            case R.id.action_refresh:
                requestState();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A non-empty cached name opens the saved file from getFilesDir(). Otherwise a download starts
     * for that index; only spaces in the URL are encoded as %20, and other characters are passed
     * unchanged.
     */
    private void downloadPdf(int index) {
        Log.v("download pdf index", Integer.toString(index));

        if (mPdfLocations[index] != null && !mPdfLocations[index].isEmpty()) {
            Log.v("open saved pdf", mPdfLocations[index]);
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[index]);
        } else {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), index);
            mDownloadPdfAsyncTask.execute(mRequestState.getResultsForDownload()[index].url.replace(" ", "%20"));
        }
    }

    private void downloadPayOrderInquiredPdf() {
        String url = getPayOrderInquiredPdfUrl();
        // Index -1 tells the task not to record the file in mPdfLocations.
        mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), -1);
        mDownloadPdfAsyncTask.execute(url);
    }

    /**
     * Returns the payment URL under the same conditions as isPayOrderInquired except the
     * payment-status check, else null. A null URL makes new URL fail inside the task, which then
     * shows the error dialog.
     */
    private String getPayOrderInquiredPdfUrl() {
        String payOrderInquiredUrl = null;

        if (mRequestState != null &&
                mRequestState.getStatus() != null &&
                mRequestState.getStatus() == RequestStatus.WAITING_FOR_PAYMENT &&
                mRequestState.getPaymentInformation() != null) {
            payOrderInquiredUrl = mRequestState.getPaymentInformation().paymentUrl;
        }

        return payOrderInquiredUrl;
    }

    private static SSLSocketFactory trustAllHttpsCertificates() throws Exception {
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new DefaultServicePayDetailFragment.miTM();
        trustAllCerts[0] = tm;
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, null);
        return sc.getSocketFactory();
    }
    public static class miTM implements TrustManager,X509TrustManager {
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public boolean isServerTrusted(
                java.security.cert.X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(
                java.security.cert.X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(
                java.security.cert.X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {
            return;
        }

        public void checkClientTrusted(
                java.security.cert.X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {
            return;
        }
    }

    HostnameVerifier hv=new HostnameVerifier() {
        public boolean verify(String urlHostName, SSLSession session) {
            System.out.println("Warning: URL Host: " + urlHostName + " vs. "
                    + session.getPeerHost());
            return true;
        }
    };
    /**
     * Background async task to download file
     * */
    public class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The activity passed in; the file is written and deleted through it.
         */
        private Context mContext;
        /**
         * Slot in mPdfLocations to fill on success, or -1 for the pay-order PDF.
         */
        private int mPdfIndex;

        public DownloadPdfAsyncTask(Context context, int pdfIndex) {
            mContext = context;
            mPdfIndex = pdfIndex;
        }

        /**
         * While loading, download, rating, new request and refresh are all disabled so no second
         * download or state reload can start. refreshItem must already exist, which holds once the
         * options menu has been created.
         */
        private void loadingPDF(boolean isLoading) {
            mDownloadButton.setEnabled(!isLoading);
            if (isLoading) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
                mAssessmentButton.setEnabled(false);
                mNewRequestButton.setEnabled(false);
                refreshItem.setEnabled(false);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
                mAssessmentButton.setEnabled(true);
                mNewRequestButton.setEnabled(true);
                refreshItem.setEnabled(true);
            }
        }

        /**
         * Before starting background thread show the loading state
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);

        }

        /**
         * Downloading file in background thread
         * */
        @Override protected String doInBackground(String... f_url) {
            // Returns the saved file name on success and an empty string on any failure;
            // onPostExecute uses the empty string to choose the error dialog.
            int count;
            String fileName = "";
            HttpURLConnection c = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the first argument is used as the download URL.
                URL url = new URL(f_url[0]);

                // For https, accept any certificate and host name on this connection only
                if("https".equals(url.getProtocol())) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    https.setSSLSocketFactory(trustAllHttpsCertificates());
                    https.setHostnameVerifier(hv);
                    c = https;
                    c.connect();
                }
                else{
                    c = (HttpURLConnection) url.openConnection();
                    c.connect();
                }

                // download the file
                input = new BufferedInputStream(c.getInputStream(),
                        8192);

                /**Save to local file*/
                fileName = String.format(Locale.getDefault(), "document_%s_%s.pdf",mRequestNumber, Long.toString(new Date().getTime()));

                // The file goes to app-private internal storage. Its name combines the request
                // number and the current time in milliseconds, so repeated downloads of one
                // request do not overwrite each other.
                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                // Copies in 1024-byte chunks from the 8192-byte buffered stream until read returns
                // -1 at end of stream.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // A file name is set only once output was about to open, so a partial file is
                // deleted only when one may exist; the name is then cleared to signal failure.
                Log.e("erro", String.valueOf(e.getMessage()));
                if (!fileName.isEmpty()) {
                    mContext.deleteFile(fileName);
                }
                fileName = "";
            } finally {
                // Closes the streams again and disconnects on every path; the second close after
                // success and any close errors are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ignored) {
                }
                if (c != null) {
                    c.disconnect();
                }
            }

            return fileName;
        }

        @Override
        protected void onCancelled(String fileName) {
            super.onCancelled(fileName);
            loadingPDF(false);
        }

        /**
         * After completing background task open the downloaded PDF or show an error
         * **/
        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            loadingPDF(false);
            // On success with an index, any earlier file for that slot is deleted before the new
            // name is stored, so each result keeps at most one saved file. The file is then opened
            // from getFilesDir(); the -1 case opens it without recording it.
            if (!fileName.isEmpty()) {
                if (mPdfIndex != -1) {
                    if (mPdfLocations[mPdfIndex] != null) {
                        Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                        mContext.deleteFile(mPdfLocations[mPdfIndex]);
                    }
                    mPdfLocations[mPdfIndex] = fileName;
                    Log.v("", mPdfLocations[mPdfIndex]);
                    GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
                } else {
                    GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + fileName);
                }
            } else {
                // An empty name means the download failed, so a generic technical error dialog is
                // shown instead.
                CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                dialog.setTitle(R.string.dialog_title_error);
                dialog.setMessage(R.string.dialog_technical_error);
                dialog.show();
            }
        }

    }
}
