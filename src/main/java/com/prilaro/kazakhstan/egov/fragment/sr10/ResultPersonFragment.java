/*
 * Shows the state of a submitted legal-entity request and lets the user download its result
 * documents, rate the service, refresh or start over. The arguments carry an optional
 * RequestState, the request number and the service prefix. onCreate reads them, and onCreateView
 * either renders the given state or fetches it with requestState, whose success path renders it
 * and then asks for the vote status. Download clicks go through downloadPdf, which opens a file
 * already saved in mPdfLocations or starts a DownloadPdfAsyncTask that saves the result into the
 * app's private files and records its name. onDestroy cancels a running download and deletes the
 * saved files.
 */
package com.prilaro.kazakhstan.egov.fragment.sr10;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResultPersonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Local file names of downloaded results, one slot per entry of getResultsForDownload; a null
     * or empty slot means that result has not been saved yet.
     */
    private String[] mPdfLocations;
    /**
     * May be null until requestState returns, and is replaced on every successful refresh.
     */
    private RequestState mRequestState;
    private String mRequestNumber;
    private String mServicePrefix;

    private TextView mTextViewServiceName;
    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private TextView mRequestUpdateDate;
    private TextView mRequestDateTextView;
    private TextView mdeclaranteNameTextView;
    private TextView mLegalPerson;
    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private TextView mTextViewDownloadPDF;
    private LoadingIcon mLoadingPDFIcon;

    private Button mAssessmentButton;
    /**
     * Progress dialog shown while the state loads; it is created in onCreateView and dismissed by
     * both the state and vote-status callbacks.
     */
    private ProgressDialog mDialog;

    /**
     * Holds the last started download so that onDestroy can cancel it.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

    /**
     * Packs the three values into arguments so onCreate can restore them; result may be null, in
     * which case the screen loads the state itself.
     */
    public static ResultPersonFragment newInstance(RequestState result,
                                             String requestNumber, String servicePrefix) {
        ResultPersonFragment fragment = new ResultPersonFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, result);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_p_3010_result, container, false);
        mAssessmentButton = (Button) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);

        mTextViewServiceName = (TextView) view.findViewById(R.id.textViewServiceName);


        mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
        mdeclaranteNameTextView = (TextView) view.findViewById(R.id.declarant_name_textView);
        mRequestStatusTextView = (TextView) view.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);
        mRequestUpdateDate = (TextView) view.findViewById(R.id.request_update_date);
        mLegalPerson = (TextView) view.findViewById(R.id.legal_person);

        mNewRequestButton = (RelativeLayout) view.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) view.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mTextViewServiceName.setText(getActionBarTitle());

        // Must be created before requestState runs below, because requestState shows it
        // immediately.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getString(R.string.loading_popup));

        // The download button is enabled only when the state lists at least one result; the slot
        // array is sized to that count (two results give two null slots) and is kept if it already
        // exists.
        if (mRequestState != null && mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0) {
            setEnablePdfButton(true);
            mDownloadButton.setVisibility(View.VISIBLE);
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState
                        .getResultsForDownload().length];
            }
        } else {
            setEnablePdfButton(false);

        }

        // A passed-in state is shown at once and only the vote status is fetched; without one, the
        // state is loaded first and the vote status follows from its callback.
        if (mRequestState != null) {
            updateRequestState();
            getLikeStatus();
        } else {
            requestState();
        }

        return view;
    }

    /**
     * Enabling also switches the label between the normal and disabled text colours; the callers
     * handle visibility.
     */
    private void setEnablePdfButton(boolean isEnabled){
        mDownloadButton.setEnabled(isEnabled);
        mTextViewDownloadPDF.setTextColor(isEnabled? getResources().getColor(R.color.text_color):
                                    getResources().getColor(R.color.text_color_disabled));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onCreateView, so the state is available when the
        // view is built.
        mRequestState = (RequestState) getArguments().getSerializable(
                ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(
                ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(
                ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // Needed so that onCreateOptionsMenu is called and the refresh action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        // The host must be a BaseServiceActivity; the header is hidden on this screen.
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(false);
    }

    @Override
    public String getActionBarTitle() {
        // Looks up the display name of the P30_10 service, whatever mServicePrefix holds.
        return ServiceListManager.getInstance(getActivity())
                .getServiceById(ServicePrefixEnum.P30_10.get()).getName()
                .toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh reloads the state from the server and, on success, the vote status as
                // well.
                requestState();
                break;
        }
        return true;
    }

    private void updateRequestState() {
        if (mRequestState != null &  mRequestState.getStatus() != null) {

            // The status enum's name is lowercased and used as a string resource name in the
            // application package, so IN_PROCESSING looks up R.string.in_processing.
            int statusResId = getResources().getIdentifier(
                    mRequestState.getStatus().toString()
                            .toLowerCase(Locale.getDefault()), "string",
                    MGovApplication.PACKAGE_NAME);
            mRequestStatusTextView.setText(getResources().getString(
                    statusResId));
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        mRequestNumberTextView.setText(mRequestNumber);

        // getUpdatedDate is read as milliseconds since the epoch; both the request date and the
        // update date views show this same value, formatted as day.month.year | hours:minutes.
        Date date = new Date(mRequestState.getUpdatedDate());
        mRequestDateTextView.setText(dateFormatter.format(date));
        mdeclaranteNameTextView.setText(mRequestState.getDeclarantName());

        if (mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0) {
            // A fresh array of empty slots is made each time a state with results is rendered, so
            // the results of a refreshed state are downloaded again.
            mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            mDownloadButton.setVisibility(View.VISIBLE);
            setEnablePdfButton(true);
        }

        if(mRequestState.getStatusGo() != null) {
            Log.e("not null", "code: " + mRequestState.getStatusGo().getCode());
            // When the state carries a getStatusGo value, its code text fills the legal person
            // field.
            mLegalPerson.setText(mRequestState.getStatusGo().getCodeAsString(getActivity()));
        }
        mRequestUpdateDate.setText(dateFormatter.format(new Date(mRequestState.getUpdatedDate())));
    }

    private void getLikeStatus() {

        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null response leaves the assessment button as it is; the button
                        // appears only when voting is AVAILABLE and the request is no longer
                        // IN_PROCESSING.
                        if (response != null) {
                            if (response == VoteStatus.AVAILABLE
                                    && mRequestState != null
                                    && mRequestState.getStatus() != RequestStatus.IN_PROCESSING) {
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            } else {
                                mAssessmentButton.setVisibility(View.GONE);
                            }
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // Any failure hides the assessment button without showing an error.
                        mAssessmentButton.setVisibility(View.GONE);
                    }
                });
    }

    private void requestState() {

        // The state callbacks dismiss this dialog. The vote status is asked for only once the
        // state has arrived, so the vote check sees the new mRequestState.
        mDialog.show();
        ServiceRequestData.getState(getActivity(), mServicePrefix,
                mRequestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {

                        // The response replaces the whole state before rendering, and the vote
                        // check then runs against it.
                        mRequestState = response;
                        updateRequestState();
                        mDialog.dismiss();
                        getLikeStatus();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        mDialog.dismiss();
                        // On failure the previous state stays on screen and GlobalUtils reports
                        // the error.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_request_button: {
                // Relaunches the host activity with its own starting intent so the user gets a
                // fresh form; finish closes the current instance first.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            }
            case R.id.assessment_button: {
                // The assessment screen is keyed by the service prefix (under EXTRA_SERVICE_ID)
                // and the request number, and it replaces this screen on the back stack.
                Bundle bundle = new Bundle();
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_ID,
                        mServicePrefix);
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER,
                        mRequestNumber);
                AssessmentFragment fragment = AssessmentFragment
                        .newInstance(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null).commit();
                break;
            }
            case R.id.download_button: {
                // Nothing happens when the state has no results.
                if (mRequestState.getResultsForDownload() != null
                        && mRequestState.getResultsForDownload().length > 0) {
                    // a static result opens the bundled dummy pdf
                    if (mRequestState.getResultsForDownload()[0].url.equals(STATIC_PDF_FILE)) {
                        GlobalUtils.openDummyPDF(getActivity(), getResources(),
                                mRequestNumber);
                    } else {
                        // With several results the user picks one by name from a list dialog; the
                        // clicked list position is the result index, because the items are built
                        // in the same order. A single result downloads index 0 directly.
                        if (mRequestState.getResultsForDownload().length > 1) {
                            String[] items = new String[mRequestState
                                    .getResultsForDownload().length];
                            for (int i = 0; i < mRequestState.getResultsForDownload().length; i++) {
                                items[i] = mRequestState
                                        .getResultsForDownload()[i].getName(getActivity());
                            }
                            final CustomDialog chooseLanguageDialog = new CustomDialog(
                                    getActivity(),
                                    CustomDialog.DIALOG_TYPE_CLOSE);
                            chooseLanguageDialog
                                    .setTitle(R.string.title_documents);
                            chooseLanguageDialog.setItems(items,
                                    new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {
                                            downloadPdf(position);
                                            // downloadPdf only starts the asynchronous task or
                                            // opens a saved file, so the dialog closes right
                                            // after.
                                            chooseLanguageDialog.dismiss();
                                        }
                                    });
                            chooseLanguageDialog.show();
                        } else {
                            int position = 0;
                            downloadPdf(position);
                        }
                    }
                }
                break;
            }
        }
    }

    private void downloadPdf(int position) {
        Log.v("download pdf index",
                Integer.toString(position));
        // Each slot is fetched once; later clicks open the saved copy from the files directory.
        if (mPdfLocations[position] == null
                || mPdfLocations[position].isEmpty()) {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(),
                    position);
            // Each space in the chosen result's url becomes %20, so "a b.pdf" becomes "a%20b.pdf";
            // the position is valid for mPdfLocations because that array is sized from the same
            // results list.
            mDownloadPdfAsyncTask.execute(mRequestState
                    .getResultsForDownload()[position].url
                    .replace(" ", "%20"));// escape whitespaces in url
        } else {
            Log.v("open saved pdf", mPdfLocations[position]);
            GlobalUtils.openPdf(
                    getActivity(),
                    getActivity().getFilesDir() + File.separator
                            + mPdfLocations[position]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so no file name is recorded and no viewer opens after the fragment is gone.
        if (mDownloadPdfAsyncTask != null) {
            mDownloadPdfAsyncTask.cancel(true);
        }
        // Any failure while deleting, including an array that was never created, is only logged.
        try {
            for (String path : mPdfLocations) {
                if (path != null) {
                    getActivity().deleteFile(path);
                }
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }
    }

    /**
     * An inner class, so it can drive this fragment's download button and write into
     * mPdfLocations; each instance downloads one result, identified by mPdfIndex.
     */
    public class DownloadPdfAsyncTask extends
            AsyncTask<String, Void, String> {

        private Context mContext;
        private int mPdfIndex;

        public DownloadPdfAsyncTask(Context context, int pdfIndex) {
            mContext = context;
            mPdfIndex = pdfIndex;
        }

        /**
         * While loading, the button is disabled and the label is swapped for the loading icon,
         * which keeps a second download from starting.
         */
        private void loadingPDF(boolean loading) {
            mDownloadButton.setEnabled(!loading);
            if (loading) {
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

            // An empty string signals failure: it is returned whenever anything throws, and
            // onPostExecute shows an error for it.
            String resultFileName = "";
            URLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                conection = url.openConnection();
                conection.connect();

                // Reads through an 8192-byte buffered stream and copies it in 1024-byte chunks
                // until read returns -1.
                input = new BufferedInputStream(conection.getInputStream(),
                        8192);

                // The name depends on the request number and the result index, for example
                // result 0 of request 123 gives document_123_0.pdf.
                resultFileName = String.format(Locale.getDefault(),
                        "document_%s_%s.pdf", mRequestNumber, mPdfIndex);
                String path = resultFileName;
                // MODE_PRIVATE writes into the app's own files directory and overwrites any file
                // with the same name; the callers rebuild the full path from getFilesDir.
                output = mContext.openFileOutput(path,
                        Context.MODE_PRIVATE);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();

                // The streams are closed here on success, and the finally block closes them again
                // quietly, which also covers the failure path.
                output.close();
                input.close();

            } catch (Exception e) {
                resultFileName = "";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                // Only HTTP connections are disconnected, since the base URLConnection has no
                // disconnect.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }
            return resultFileName;
        }

        /**
         * Swallows close errors so that cleanup in finally can never replace the returned name.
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
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can update views and show dialogs.
            super.onPostExecute(result);
            loadingPDF(false);
            if (!result.isEmpty()) {
                // An earlier file recorded for this index is deleted before the new name is
                // stored.
                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }
                mPdfLocations[mPdfIndex] = result;
                Log.v("", mPdfLocations[mPdfIndex]);
                // The saved file is opened right after the download, by its path in the files
                // directory.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir()
                        + File.separator + mPdfLocations[mPdfIndex]);
            } else {
                // Every download failure shows the same generic technical-error dialog.
                CustomDialog customDialog = new CustomDialog(getActivity(),
                        CustomDialog.DIALOG_TYPE_CLOSE);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }
    }

    /**
     * Marker url meaning the result has no real download; only the first result's url is compared
     * against it.
     */
    public static final String STATIC_PDF_FILE = "file:static";

}
