/*
 * Shows the details of one licence picked from a search result, and offers three actions: start a
 * new request, rate the service, or download the licence PDF. The arguments built by newInstance
 * are read in onCreate, so onCreateView can fill the labelled rows and hide any row that has no
 * value. Each onResume asks the server whether this request can still be rated, and shows or hides
 * the rating button from the answer. The download runs in an inner AsyncTask that writes the PDF
 * to app-private storage and then opens it from there, so the fragment's views stay shared between
 * the click handler and the task.
 */
package com.prilaro.kazakhstan.egov.fragment.sr03;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragmentDefault;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.model.Licenses;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResultFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Read from the arguments in onCreate; onCreateView dereferences it and its licenseeInfo and
     * status without a null check, so it must be present in the bundle.
     */
    private Licenses mLicense;

    private TextView mRequestUpdateDate;
    private TextView mLicenseNumber;
    private TextView mDocumentNumber;
    private TextView mApplicationNumber;
    private TextView mNicadNumber;
    private TextView mNicadDocNumber;
    private TextView mExpireStartDate;
    private TextView mExpireEndDate;
    private TextView mIssueDate;
    private TextView mLicenseInfoName;
    private TextView mLicenseStatusName;
    private TextView mLicenseNumberLabel;
    private TextView mDocumentNumberLabel;
    private TextView mApplicationNumberLabel;
    private TextView mNicadNumberLabel;
    private TextView mNicadDocNumberLabel;
    private TextView mExpireStartDateLabel;
    private TextView mExpireEndDateLabel;
    private TextView mIssueDateLabel;
    private TextView mLicenseInfoNameLabel;
    private TextView mLicenseStatusNameLabel;
    private Button mAssessment;
    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;

    /**
     * Request number and service prefix are stored only to be passed to the vote-status query in
     * getLikeStatus.
     */
    private String mRequestNumber;
    private String mServicePrefix;
    /**
     * The number shown in the licence row, and also the part that makes the downloaded PDF's file
     * name, so both use the same fallback chain.
     */
    private String mLicenseCode;
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * The licence travels through the Bundle as a Serializable, so a recreated fragment gets it
     * back from its arguments rather than from a field.
     */
    public static ResultFragment newInstance (Licenses licenses, final String requestNumber,
                                              final String servicePrefix) {
        ResultFragment resultFragment = new ResultFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_LICENSE_ITEM, licenses);
        args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        resultFragment.setArguments(args);
        return resultFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLicense = (Licenses) getArguments().getSerializable(ExtrasUtils.EXTRA_LICENSE_ITEM);
            mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
            mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_03_result, container, false);
        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);
        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mRequestUpdateDate = (TextView) view.findViewById(R.id.request_update_date);
        mLicenseNumber = (TextView) view.findViewById(R.id.license_number_textview);
        mDocumentNumber = (TextView) view.findViewById(R.id.document_number_textview);
        mApplicationNumber = (TextView) view.findViewById(R.id.application_number_textview);
        mNicadNumber = (TextView) view.findViewById(R.id.nicad_number_textview);
        mNicadDocNumber = (TextView) view.findViewById(R.id.nicad_document_number_textview);
        mExpireStartDate = (TextView) view.findViewById(R.id.expire_start_date_textview);
        mExpireEndDate = (TextView) view.findViewById(R.id.expire_end_date_textview);
        mIssueDate = (TextView) view.findViewById(R.id.issue_date_textview);
        mLicenseInfoName = (TextView) view.findViewById(R.id.license_info_name_textview);
        mLicenseStatusName = (TextView) view.findViewById(R.id.license_status_name_textview);
        mLicenseNumberLabel = (TextView) view.findViewById(R.id.license_number_label_textview);
        mDocumentNumberLabel = (TextView) view.findViewById(R.id.document_number_label_textview);
        mApplicationNumberLabel = (TextView) view.findViewById(R.id.application_number_label_textview);
        mNicadNumberLabel = (TextView) view.findViewById(R.id.nicad_number_label_textview);
        mNicadDocNumberLabel = (TextView) view.findViewById(R.id.nicad_document_number_label_textview);
        mExpireStartDateLabel = (TextView) view.findViewById(R.id.expire_start_date_label_textview);
        mExpireEndDateLabel = (TextView) view.findViewById(R.id.expire_end_date_label_textview);
        mIssueDateLabel = (TextView) view.findViewById(R.id.issue_date_label_textview);
        mLicenseInfoNameLabel = (TextView) view.findViewById(R.id.license_info_name_label_textview);
        mLicenseStatusNameLabel = (TextView) view.findViewById(R.id.license_status_name_label_textview);
        mAssessment = (Button) view.findViewById(R.id.assessment_button);
        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);

        mDownloadButton.setOnClickListener(this);
        mAssessment.setOnClickListener(this);
        mNewRequestButton.setOnClickListener(this);

        // One date pattern is shared by the header and the three licence dates below, for example
        // "05.03.2024".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Date date = new Date();
        mRequestUpdateDate.setText(simpleDateFormat.format(date));

        // Must run before the rows are filled; if the licence has no number, the row still shows
        // the NICAD number or a timestamp.
        mLicenseCode = setLicenceNumber(mLicense.licenceNumber);

        // hideNullValues hides a row only when its value is null; an empty string keeps the label
        // visible with blank text.
        hideNullValues(mLicenseCode, mLicenseNumberLabel, mLicenseNumber);
        hideNullValues(mLicense.documentNumber, mDocumentNumberLabel, mDocumentNumber);
        hideNullValues(mLicense.applicationNumber, mApplicationNumberLabel, mApplicationNumber);
        hideNullValues(mLicense.nicadNumber, mNicadNumberLabel, mNicadNumber);
        hideNullValues(mLicense.nicadDocumentNumber, mNicadDocNumberLabel, mNicadDocNumber);

        // Dates are numeric time values where 0 means unset; they are checked here because the
        // formatted string would never be null, so hideNullValues would never hide them.
        if(mLicense.validityStartDate == 0) {
            mExpireStartDateLabel.setVisibility(View.GONE);
            mExpireStartDate.setVisibility(View.GONE);
        } else {
            hideNullValues(simpleDateFormat.format(mLicense.validityStartDate), mExpireStartDateLabel, mExpireStartDate);
        }

        if(mLicense.validityEndDate == 0) {
            mExpireEndDateLabel.setVisibility(View.GONE);
            mExpireEndDate.setVisibility(View.GONE);
        } else {
            hideNullValues(simpleDateFormat.format(mLicense.validityEndDate), mExpireEndDateLabel, mExpireEndDate);
        }

        if(mLicense.issueDate == 0) {
            mIssueDateLabel.setVisibility(View.GONE);
            mIssueDate.setVisibility(View.GONE);
        } else {
            hideNullValues(simpleDateFormat.format(mLicense.issueDate), mIssueDateLabel, mIssueDate);
        }

        // Both names are resolved through the activity, so the fragment must be attached when the
        // view is created.
        hideNullValues(mLicense.licenseeInfo.getLicenseInfoName(getActivity()), mLicenseInfoNameLabel, mLicenseInfoName);
        hideNullValues(mLicense.status.getLicenseStatusName(getActivity()), mLicenseStatusNameLabel, mLicenseStatusName);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs on every resume, not just once, so the button state is refreshed when the
        // user comes back, for example from the rating screen through the back stack.
        getLikeStatus();
    }

    @Override
    public void onClick(final View view) {
        // The soft keyboard is closed before any action, because each action leaves this screen or
        // opens a dialog.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.new_request_button:
                // The activity is finished and then relaunched with the intent it was started
                // with, which restarts the service flow from its first screen.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            case R.id.assessment_button:
                // The rating screen replaces this one and is added to the back stack, so Back
                // returns here and onResume checks the vote status again.
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.SR_03.get());
                AssessmentFragmentDefault assessmentFragmentDefault = AssessmentFragmentDefault.newInstance(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, assessmentFragmentDefault)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.download_button:
                // A null or empty URL shows the "not available" dialog and starts no task.
                if(mLicense.url == null || mLicense.url.equals("")) {
                    GlobalUtils.showErrorDialog(getString(R.string.pdf_not_available),
                            getActivity());
                } else {
                    mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                    // Spaces are encoded by hand because the string is passed to new URL
                    // unchanged; for example "a b.pdf" becomes "a%20b.pdf".
                    mDownloadPdfAsyncTask.execute(mLicense.url.replace(" ", "%20"), mLicenseCode);
                }
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_03.get())
                .getName().toString();
    }

    /**
     * A null response leaves the button as it is; any network error hides it, so rating is offered
     * only after an explicit AVAILABLE answer.
     */
    private void getLikeStatus() {
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(final VoteStatus response) {
                        if(response!=null) {
                            if(response == VoteStatus.AVAILABLE) {
                                mAssessment.setVisibility(View.VISIBLE);
                            } else {
                                mAssessment.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mAssessment.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Метод для выпадения полей на которых может быть пустые значения
     * */
    private void hideNullValues(String s, TextView sLabel, TextView sText) {

        // Only null counts as missing; the label is hidden together with the value so that no
        // empty caption is left.
        if(s==null) {
            sLabel.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
        } else {
            sText.setText(s);
        }
    }

    /**
     * The fallback order is: the licence number, then the NICAD number, then the current time
     * value from DateUtils. Null and empty strings are both skipped, so the result is never empty.
     */
    private String setLicenceNumber(String licenseCode) {
        String licenseNumber = licenseCode;
        if(licenseNumber == null || licenseNumber.isEmpty()) {
            licenseNumber = mLicense.nicadNumber;
        }
        if(licenseNumber == null || licenseNumber.isEmpty()) {
            licenseNumber = Long.toString(DateUtils.getCurrentUnformattedDate());
        }
        return licenseNumber;
    }

    /**
     * An inner class, so it uses the fragment's views and isAdded directly; the Context it is
     * given is used only to open the output file.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, Void, String>{

        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            mContext = context;
        }

        /**
         * Disabling the button while loading blocks a second tap from starting a parallel download
         * that would write the same file.
         */
        private void loadingPDF(boolean status) {
            mDownloadButton.setEnabled(!status);
            if(status) {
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
            OutputStream output = null;
            BufferedInputStream input = null;
            URLConnection conection = null;
            // An empty string means failure; onPostExecute tests for it with isEmpty, so null is
            // never returned.
            String resultado = "";
            int retryCounter = 0;
            // Only an EOFException is retried, up to three attempts in total
            while (retryCounter < 3) {
                try {
                    final String fileName;
                    URL url = new URL(params[0]);
                    conection = url.openConnection();
                    conection.connect();
                    input = new BufferedInputStream(conection.getInputStream(), 8192);
                    byte data[] = new byte[1024];

                    int len = -1;

                    // openFileOutput rejects names that contain a path separator, so slashes
                    // become underscores; for example "KZ/123" gives "document_KZ_123.pdf".
                    fileName = String.format(Locale.getDefault(),
                            "document_%s.pdf", params[1].replace("/", "_"));
                    // MODE_PRIVATE replaces any earlier file of the same name, so downloading the
                    // same licence again overwrites it.
                    output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    while ((len = input.read(data)) != -1) {
                        output.write(data, 0, len);
                    }
                    // Setting the counter to 3 is how a successful pass leaves the retry loop.
                    retryCounter = 3;
                    resultado = fileName;
                } catch (EOFException e) {
                    Log.e("Error: ", e.toString());
                    retryCounter++;
                    if(retryCounter == 3) {
                        resultado = "";
                    }
                } catch (IOException e) {
                    // Any other I/O error ends the loop at once with an empty result.
                    Log.e("Error: ", e.toString());
                    retryCounter = 3;
                    resultado = "";
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    retryCounter = 3;
                    resultado = "";
                } finally {
                    // A failure while flushing or closing also counts as a failed download, even
                    // if every byte was read.
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        Log.e("Error: ", e.toString());
                        retryCounter = 3;
                        resultado = "";
                    }
                    // Only HTTP connections have disconnect; it runs on each attempt, so a retry
                    // opens a fresh connection.
                    if (conection instanceof HttpURLConnection) {
                        ((HttpURLConnection) conection).disconnect();
                    }
                }
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading state is reset even when the fragment is detached; only the steps that
            // need getActivity are guarded.
            loadingPDF(false);
            if (isAdded()) {
                if (!result.isEmpty()) {
                    // The path is rebuilt from getFilesDir, which is where openFileOutput wrote
                    // the file, so the opener reads the bytes that were just saved.
                    String path = getActivity().getFilesDir() + File.separator + result;
                    GlobalUtils.openPdf(getActivity(), path);
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                    customDialog.setTitle(R.string.dialog_title_error);
                    customDialog.setMessage(R.string.dialog_technical_error);
                    customDialog.show();
                }
            }
        }
    }

}
