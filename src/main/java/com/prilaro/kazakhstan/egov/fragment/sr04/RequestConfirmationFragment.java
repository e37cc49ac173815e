/*
 * Shows the result of a completed SR_04 payment request from a ReceiptCheck passed in the fragment
 * arguments, and lets the user start a new request or download the receipt PDF. newInstance stores
 * the receipt in the arguments, onCreate reads it back, and onCreateView fills the labels from it,
 * so the receipt must be present before the view is built. Pressing the download button starts
 * DownloadPdfAsyncTask, which fetches the PDF over HTTPS into app-private storage on a background
 * thread and then opens it or shows an error dialog. The running task is kept in a field so onStop
 * and onDestroy can cancel it.
 */
package com.prilaro.kazakhstan.egov.fragment.sr04;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragmentDefault;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.ReceiptCheck;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class RequestConfirmationFragment extends BaseFragment implements View.OnClickListener {

    private TextView mAmount;
    private TextView mAuthorizationCode;
    private TextView mBankName;
    private TextView mBankPhoneNumber;
    private TextView mKBK;
    private TextView mKNO;
    private TextView mPayerName;
    private TextView mTextViewDownloadPDF;
    private TextView mTransactionDate;
    private TextView mTransactionNumber;
    private TextView mTitleKbkTextView;
    private TextView mTitleKnoTextView;
    private TextView mUpdateDateTextView;
    /**
     * Receipt being shown; set only in onCreate from the arguments and read by onCreateView,
     * onClick and the download task.
     */
    private ReceiptCheck mReceiptCheck;
    private View mRootView;
    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private LoadingIcon mLoadingPDFIcon;

    public final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");

    /**
     * Last started download, kept so onStop and onDestroy can cancel it; each press of the
     * download button replaces it with a new task.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * Wraps the receipt in a Bundle under EXTRA_RECEIPT_CHECK, which survives fragment
     * re-creation, so onCreate can read it back; putSerializable requires ReceiptCheck to be
     * Serializable.
     */
    public static RequestConfirmationFragment newInstance(ReceiptCheck paramCheck) {
        RequestConfirmationFragment f = new RequestConfirmationFragment();
        Bundle b = new Bundle();
        b.putSerializable(ExtrasUtils.EXTRA_RECEIPT_CHECK, paramCheck);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mReceiptCheck stays null, and onCreateView dereferences it, so the
        // fragment must be built through newInstance.
        if (args != null) {
            mReceiptCheck = (ReceiptCheck) getArguments().getSerializable(ExtrasUtils.EXTRA_RECEIPT_CHECK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_service_sr_04_result, container, false);

        mUpdateDateTextView = (TextView) mRootView.findViewById(R.id.request_update_date);

        mTextViewDownloadPDF = (TextView) mRootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) mRootView.findViewById(R.id.loadingPDFIcon);
        mDownloadButton = (RelativeLayout) mRootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mTitleKbkTextView = (TextView) mRootView.findViewById(R.id.title_kbk_textview);
        mTitleKnoTextView = (TextView) mRootView.findViewById(R.id.title_kno_textview);

        mPayerName = (TextView) mRootView.findViewById(R.id.payer_name_textView);
        mPayerName.setText(mReceiptCheck.payerName);
        mBankName = (TextView) mRootView.findViewById(R.id.bank_name_textView);
        mTransactionDate = (TextView) mRootView.findViewById(R.id.transaction_date_textView);
        mBankPhoneNumber = (TextView) mRootView.findViewById(R.id.bank_telephone_textView);
        mTransactionNumber = (TextView) mRootView.findViewById(R.id.transaction_number_textView);

        mAuthorizationCode = (TextView) mRootView.findViewById(R.id.code_authorization_textView);
        mAuthorizationCode.setText(mReceiptCheck.authorizationCode);
        mKBK = (TextView) mRootView.findViewById(R.id.kbk_textView);

        // A null name hides both the value and its title label, so no empty row is shown; the KNO
        // block below follows the same rule.
        String kbk = mReceiptCheck.kbk.getName(getActivity());
        if (kbk != null) {
            mKBK.setText(kbk);
        }else{
            mKBK.setVisibility(View.GONE);
            mTitleKbkTextView.setVisibility(View.GONE);
        }

        mKNO = (TextView) mRootView.findViewById(R.id.kno_textView);

        String kno = mReceiptCheck.kno.getName(getActivity());
        if (kno != null) {
            mKNO.setText(kno);
        }else{
            mKNO.setVisibility(View.GONE);
            mTitleKnoTextView.setVisibility(View.GONE);
        }

        mAmount = (TextView) mRootView.findViewById(R.id.amount_edittext);

        // Bank name, support phone and transaction number are set only when non-empty; otherwise
        // the text from the layout stays.
        if (mReceiptCheck.bankName != null && !mReceiptCheck.bankName.equals("")) {
            mBankName.setText(mReceiptCheck.bankName);
        }

        if (mReceiptCheck.supportPhoneNumber != null && !mReceiptCheck.supportPhoneNumber.equals("")) {
            mBankPhoneNumber.setText(mReceiptCheck.supportPhoneNumber);
        }

        // Pattern gives day.month.year, a bar, then 24-hour time; the same formatter is reused
        // below for the update time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        mTransactionDate.setText(dateFormat.format(mReceiptCheck.payDate));

        if (mReceiptCheck.transactionId != null && !mReceiptCheck.transactionId.equals("")) {
            mTransactionNumber.setText(mReceiptCheck.transactionId);
        }

        // Locale.ENGLISH fixes the decimal point whatever the device language; an amount of 1500.5
        // shows as 1500.50 and 12 as 12.00.
        mAmount.setText(String.format(Locale.ENGLISH, "%.2f", Float.valueOf(mReceiptCheck.amount)));

        mNewRequestButton = (RelativeLayout) mRootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);
        // The update time is the moment the view was built, not a value taken from the receipt.
        Date date = new Date();
        mUpdateDateTextView.setText(dateFormat.format(date));

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the task whatever its state, while onStop only cancels one that is running.
        if (mDownloadPdfAsyncTask != null) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    // Checks the host name against the certificate with the platform's default verifier
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any button action runs.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {

            case R.id.new_request_button:
                // Restarts the screen from scratch: the current intent is kept, the activity
                // finishes, and the same intent starts a fresh copy.
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
                break;
            case R.id.assessment_button:
                // Opens the rating screen for service SR_04 in R.id.container; addToBackStack lets
                // Back return to this receipt.
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_04.get());
                AssessmentFragmentDefault fragment = AssessmentFragmentDefault.newInstance(b);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.download_button:

                // A null or empty link shows the not-available dialog instead of starting a
                // download.
                if (mReceiptCheck.downloadUrl != null && !mReceiptCheck.downloadUrl.equals("")) {
                    mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                    // Spaces are encoded so the URL is valid, e.g. "a b.pdf" becomes "a%20b.pdf";
                    // other characters pass unchanged.
                    mDownloadPdfAsyncTask.execute(mReceiptCheck.downloadUrl.replace(" ","%20"));
                }
                else {
                    GlobalUtils.showErrorDialog(getString(R.string.pdf_not_available), getActivity());
                }
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_04.get()).getName()
                .toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRootView != null) {
            // Making the root focusable and giving it focus takes focus away from any input field,
            // after which the keyboard is hidden.
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = mRootView.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    @Override
    public void onStop() {
        // Only a running task is cancelled here; cancel(true) may interrupt the background thread,
        // and AsyncTask then calls onCancelled instead of onPostExecute.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Downloads the receipt PDF into private storage and returns its file name. An empty string is
     * returned when the download failed.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            this.mContext = context;
        }

        /**
         * Runs on the UI thread from the task callbacks. Disabling the button while loading blocks
         * a second download, and the label and spinner swap places.
         */
        private void loadingPDF(boolean isLoading) {
            mDownloadButton.setEnabled(!isLoading);

            if (isLoading) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String fileName = "";
            HttpsURLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                // params[0] is the space-encoded download URL passed from onClick.
                URL url = new URL(params[0]);

                // Sets the process-wide default factory before the connection is opened, so this
                // connection is created with it.
                RequestConfirmationFragment.installDefaultSslSocketFactory();
                // The cast needs an https URL; any other scheme throws ClassCastException, which
                // the catch turns into an empty name.
                conection = (HttpsURLConnection)url.openConnection();

                conection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                conection.connect();

                input = new BufferedInputStream(conection.getInputStream(),8192);

                // The name depends only on the transaction id, e.g. id 123 gives document_123.pdf
                // and a null id gives document_null.pdf; MODE_PRIVATE replaces any earlier file of
                // that name.
                fileName =  String.format(Locale.getDefault(), "document_%s.pdf", mReceiptCheck.transactionId);

                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                byte data[] = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();

                // Streams are closed here on success and again in finally, where closeQuietly
                // ignores any error from the second close.
                output.close();
                input.close();

                return fileName;
            } catch (Exception e) {
                // Any failure is logged here and returns an empty name, so no partial file is
                // opened.
                Log.e("erro", String.valueOf(e.getMessage()));
                fileName = "";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                // Disconnect runs on every path, including failures after the connection was
                // opened.
                if (conection != null) {
                    conection.disconnect();
                }
            }
            return fileName;
        }

        /**
         * Closes a stream if present and swallows any exception, so cleanup in finally never
         * replaces the method's result.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onCancelled(String fileName) {
            super.onCancelled(fileName);
            loadingPDF(false);
        }

        @Override
        protected void onPostExecute(String filneName) {
            super.onPostExecute(filneName);
            loadingPDF(false);

            // The task can finish after the fragment is detached, when getActivity would return
            // null; then only the loading state is reset.
            if (isAdded()) {
                // An empty name means the task failed.
                if (!filneName.isEmpty()) {
                    // Builds the same path openFileOutput wrote to: the app's files directory, a
                    // separator, then the name.
                    GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + filneName);

                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.dialog_technical_error);
                    customDialog.show();
                }
            }
        }
    }

    // Installs a default SSL socket factory that validates certificate chains with the platform's trust store
    private static void installDefaultSslSocketFactory() {
        // SSLContext.init with null key and trust managers uses the platform defaults; a failure
        // is only printed, leaving the previous default factory in place.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
