/*
 * Shows the result screen for a submitted service request: its number, status text, last update
 * time and service name, plus buttons to start a new request, download result documents, open the
 * assessment screen and cancel the approval. The state arrives through the fragment arguments and
 * is reloaded by requestState, which fetches the latest RequestState, redraws the status and
 * buttons, and then asks for vote availability before swapping the loading view for the content
 * view. Downloaded PDFs are written to app-private storage by an AsyncTask. Their file names are
 * kept in mPdfLocations by result index, so a second tap opens the saved copy, and the files are
 * deleted when a new state replaces the old one or the fragment is destroyed. Cancellation posts a
 * reject action and then reloads the state. A nested trust manager hands each certificate check to
 * the platform's default X509 trust manager.
 */
package com.prilaro.kazakhstan.egov.fragment.s2501;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.RegistrationStateBuilder;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.model.approval.ConfirmTypeCode;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all five interactive views itself, dispatching on view id in onClick.
 */
public class ResultFragment extends BaseFragment implements View.OnClickListener {
    private LoadingIcon mLoadingPDFIcon;
    private TextView mTextViewDownloadPDF;
    private ViewSwitcher mViewSwitcher;

    private LinearLayout mCopyRequestNumber;

    /**
     * Latest known request state, first taken from the arguments and then replaced by each
     * non-null server response.
     */
    private RequestState mRequestState;
    private String mRequestNumber;
    /**
     * Service id used to look up the service name, to address the state, vote and cancel requests,
     * and as the Volley tag cancelled in onDestroy.
     */
    private String mServicePrefix;
    /**
     * File names of downloaded PDFs, indexed like getResultsForDownload(). A null or empty entry
     * means that document has not been saved yet. The names are relative to the app's files
     * directory.
     */
    private String[] mPdfLocations;

    /**
     * Kept so that onDestroy can cancel a download that is still running.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    /**
     * Set once the options menu is inflated. The download task disables it while a PDF is loading.
     */
    private MenuItem mRefreshItem;

    private TextView mRequestNumberTextView;
    private TextView mRequestStatusTextView;
    private TextView mRequestDateTextView;
    private TextView mServiceNameTextView;
    /**
     * Container for the assessment and cancel buttons. It is hidden only when both of those
     * buttons are gone.
     */
    private LinearLayout mButtonLinearLayout;

    private RelativeLayout mNewRequestButton;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mAssessmentButton;
    private RelativeLayout mCancelButton;
    private TextView assessment_textview;
    private ProgressDialog progressDialog;

    /**
     * One OK/Cancel dialog is reused for every cancellation prompt. Its OK listener is set again
     * on each prompt, replacing the previous one.
     */
    private CustomDialog cancellationDialog;

    /**
     * The state must be Serializable because it travels through the argument bundle. onCreate
     * reads all three values back under the same keys.
     */
    public static ResultFragment newInstance(RequestState response,
                                             String requestNumber,
                                             String servicePrefix) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtrasUtils.EXTRA_REQUEST_STATE, response);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment should be created through
        // newInstance.
        mRequestState = (RequestState) getArguments().getSerializable(ExtrasUtils.EXTRA_REQUEST_STATE);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);

        // Without this, onCreateOptionsMenu is never called and the refresh action does not
        // appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_25_01_result, container, false);

        ((BaseServiceActivity) getActivity()).showHeader(false);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mTextViewDownloadPDF = (TextView) rootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) rootView.findViewById(R.id.loadingPDFIcon);
        mRequestNumberTextView = (TextView) rootView.findViewById(R.id.request_number_textview);
        mRequestStatusTextView = (TextView) rootView.findViewById(R.id.request_status_textview);
        mRequestDateTextView = (TextView) rootView.findViewById(R.id.request_date);
        mServiceNameTextView = (TextView) rootView.findViewById(R.id.textViewServiceName);
        // Looks up the name by mServicePrefix. The action bar title instead always uses the fixed
        // P25_01 id.
        mServiceNameTextView.setText(getServiceName());

        mNewRequestButton = (RelativeLayout) rootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);
        mDownloadButton = (RelativeLayout) rootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);
        mAssessmentButton = (RelativeLayout) rootView.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(this);
        assessment_textview = (TextView) rootView.findViewById(R.id.assessment_textview);
        mCancelButton = (RelativeLayout) rootView.findViewById(R.id.cancel_register_button);
        mCancelButton.setOnClickListener(this);

        mCopyRequestNumber = (LinearLayout) rootView.findViewById(R.id.linearLayoutCopyRequestNumber);
        mCopyRequestNumber.setOnClickListener(this);
        mButtonLinearLayout = (LinearLayout) rootView.findViewById(R.id.operation_buttons_layout);

        // The dialogs are built here because they need the host activity as their context.
        cancellationDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.loading_popup));

        // The button starts disabled. onStart re-enables it once the state lists downloadable
        // results.
        setEnablePdfButton(false);

        if (mRequestState != null && mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0) {
            mDownloadButton.setVisibility(View.VISIBLE);
            // Sizes the name array to match the result list. An array that already exists is kept,
            // so names survive a view re-creation.
            if (mPdfLocations == null) {
                mPdfLocations = new String[mRequestState.getResultsForDownload().length];
            }
        }

        // Starts a server refresh straight away. The loading child stays visible until the
        // response chain reaches getLikeStatus.
        requestState();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so it overrides the disabled state set there whenever results
        // exist.
        setEnablePdfButton(mRequestState != null && mRequestState.getResultsForDownload() != null
                && mRequestState.getResultsForDownload().length > 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the view from the state passed in as an argument, before the refresh started in
        // onCreateView returns.
        mRequestNumberTextView.setText(mRequestNumber);

        if (mRequestState != null) {
            if (mRequestState.getStatus() != null) {
                // Maps the status to a string resource by name. For example, a status whose text
                // is "APPROVED" is looked up as the resource "approved" in the application
                // package.
                int statusResId = getResources().getIdentifier(mRequestState
                                .getStatus()
                                .toString()
                                .toLowerCase(Locale.getDefault()),
                        "string",
                        MGovApplication.PACKAGE_NAME);

                mRequestStatusTextView.setText(getResources().getString(statusResId));
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
            // getUpdatedDate() is taken as epoch milliseconds, which is what the Date constructor
            // expects.
            Date date = new Date(mRequestState.getUpdatedDate());
            mRequestDateTextView.setText(dateFormat.format(date));

            // An accepted request gets the "paid" label instead of its generic status text, and
            // its download button is forced on.
            if (mRequestState.getStatus() == RequestStatus.ACCEPTED) {
                mRequestStatusTextView.setText(getActivity().getString(R.string.status_paid));
                setEnablePdfButton(true);
                mDownloadButton.setVisibility(View.VISIBLE);
            }

        } else {
            requestState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deletes every saved PDF. If mPdfLocations was never allocated, the loop's
        // NullPointerException is caught and only logged.
        try {
            // Remove pdfs
            for (String path : mPdfLocations) {
                if (path != null) {
                    getActivity().deleteFile(path);
                }
            }
        } catch (Exception e) {
            Log.v("Pdf remove", "Can't remove pdf");
        }
        // A running download is cancelled so that it does not keep writing after the fragment is
        // gone.
        if (mDownloadPdfAsyncTask != null
                && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
        // Cancels the queued Volley requests whose tag equals the service prefix.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P25_01.get()).getName().toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        mRefreshItem = menu.findItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                requestState();
                break;
        }

        // Returns true for every item, so no menu selection is passed on to the activity.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any button action, using the token of the clicked
        // view.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.new_request_button: {
                // Restarts the host activity with its original intent, which returns the user to
                // the start of the service flow.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
            }
            case R.id.assessment_button: {
                Bundle b = new Bundle();
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);

                // The assessment screen replaces this one in the container and is put on the back
                // stack, so Back returns here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        fragment).addToBackStack(null).commit();

                break;
            }
            case R.id.linearLayoutCopyRequestNumber: {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The number is taken from the text view, trimmed, rather than from
                // mRequestNumber.
                ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.download_button:
                // A request still being processed only gets a notice. The code then carries on and
                // tries the download anyway if results are listed.
                if (mRequestState.getStatus() == RequestStatus.IN_PROCESSING) {
                    Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
                }

                if (mRequestState.getResultsForDownload() != null && mRequestState.getResultsForDownload().length > 0) {
                    // With several documents the user picks one by name from a dialog, and the
                    // chosen position indexes both the result list and mPdfLocations.
                    if (mRequestState.getResultsForDownload().length > 1) {
                        String[] items = new String[mRequestState.getResultsForDownload().length];
                        for (int i = 0; i < mRequestState.getResultsForDownload().length; i++) {
                            items[i] = mRequestState.getResultsForDownload()[i].getName(getActivity());
                        }

                        final CustomDialog chooseLanguageDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        chooseLanguageDialog.setTitle(R.string.title_documents);
                        chooseLanguageDialog.setItems(items, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                downloadPdf(position);
                                chooseLanguageDialog.dismiss();
                            }
                        });
                        chooseLanguageDialog.show();
                    } else {
                        // A single document is downloaded or opened straight away, with no
                        // chooser.
                        downloadPdf(0);
                    }
                }

                break;
            case R.id.cancel_register_button:
                // Cancellation works on the first approval process only, and needs its request
                // number. A missing or empty number shows a server error instead of the prompt.
                final RequestState.ProcessInfo[] processDetails = mRequestState.getApprovalProcessInfos();
                if (processDetails == null
                        || processDetails.length == 0
                        || processDetails[0].getRequestNumber() == null
                        || processDetails[0].getRequestNumber().isEmpty()) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    return;
                }

                cancellationDialog.setMessage(R.string.cancel_operation_confirmation_message_body);
                cancellationDialog.setTitle(R.string.cancel_operation_confirmation_message_title);
                cancellationDialog.show();

                // The OK handler is attached after show() on the shared dialog. The dialog stays
                // open until the cancel call returns a response.
                cancellationDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelProcess(processDetails[0]);
                    }
                });

                cancellationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, sends the reject request for the given approval process,
     * and reloads the state on success. The activity null checks stop callbacks from touching UI
     * after the fragment has been detached.
     */
    private void cancelProcess(RequestState.ProcessInfo processInfo) {
        progressDialog.show();
        ServiceRequestData.cancelServiceRegistration(getActivity(),
                mServicePrefix,
                mRequestNumber,
                processInfo.getRequestNumber(),
                getJsonParams(),
                new Response.Listener<RegistrationStateBuilder>() {
                    @Override
                    public void onResponse(RegistrationStateBuilder response) {
                        progressDialog.dismiss();
                        cancellationDialog.dismiss();
                        if (getActivity() != null) {

                            // A null or unsuccessful response leaves the state as it is and shows
                            // a server error.
                            if (response == null
                                    || !response.isSuccess()) {
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                return;
                            }

                            // Reloads the state so that the screen shows the canceled approval and
                            // hides the cancel button.
                            requestState();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (getActivity() != null) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
    }

    /**
     * Opens the saved file if this index already has one, and downloads it otherwise. Downloads
     * run in the task, which stores the new name at the same index.
     */
    private void downloadPdf(int position) {
        Log.v("download pdf index", Integer.toString(position));
        if (mPdfLocations[position] == null || mPdfLocations[position].isEmpty()) {
            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), position);
            // Spaces are escaped because URL does not encode them. For example, "a b.pdf" becomes
            // "a%20b.pdf".
            String url = mRequestState.getResultsForDownload()[position].url.replace(" ", "%20");
            mDownloadPdfAsyncTask.execute(url);
        } else {
            Log.v("open saved pdf", mPdfLocations[position]);
            GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[position]);
        }

    }

    /**
     * Switches to the loading child, fetches the current state, updates the number, status and
     * buttons, and then hands the first approval status to getLikeStatus. That call is what
     * finally switches back to the content child. Error paths switch back directly.
     */
    private void requestState() {
        mViewSwitcher.setDisplayedChild(0);

        ServiceRequestData.getState(getActivity(),
                mServicePrefix,
                mRequestNumber,
                new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        if (response == null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            mViewSwitcher.setDisplayedChild(1);
                            return;
                        }
                        // The new state replaces the old one outright. A null response keeps the
                        // old state, as handled above.
                        mRequestState = response;
                        // Stays null when there are no approval process records. In that case the
                        // canceled branches below and in getLikeStatus are skipped.
                        RequestState.ApprovalProcessStatus approvalStatus = null;
                        if(mRequestState != null
                                && mRequestState.getApprovalProcessInfos() != null
                                && mRequestState.getApprovalProcessInfos().length > 0){
                            RequestState.ProcessInfo processInfo = mRequestState.getApprovalProcessInfos()[0];
                            approvalStatus = processInfo.getStatus();
                        }
                        mRequestNumberTextView.setText(mRequestNumber);

                        // Only a state that lists results resets the saved names. A state without
                        // results keeps the old array and its files.
                        if (mRequestState.getResultsForDownload() != null
                                && mRequestState.getResultsForDownload().length > 0) {
                            // The array is allocated afresh, so files from the previous state are
                            // deleted first. onDestroy only deletes names still held in this array.
                            if (mPdfLocations != null) {
                                for (String path : mPdfLocations) {
                                    if (path != null) {
                                        getActivity().deleteFile(path);
                                    }
                                }
                            }
                            mPdfLocations = new String[mRequestState.getResultsForDownload().length];
                            mDownloadButton.setVisibility(View.VISIBLE);
                            setEnablePdfButton(true);
                        }

                        RequestStatus requestStatus = mRequestState.getStatus();
                        if (requestStatus != null) {
                            // An approved request reveals the cancel option. Any other status
                            // leaves the button's current visibility unchanged.
                            if (requestStatus == RequestStatus.APPROVED) {
                                mButtonLinearLayout.setVisibility(View.VISIBLE);
                                mCancelButton.setVisibility(View.VISIBLE);
                            }
                            int statusResId = getResources().getIdentifier(requestStatus
                                            .toString()
                                            .toLowerCase(Locale.getDefault()),
                                    "string",
                                    MGovApplication.PACKAGE_NAME);

                            mRequestStatusTextView.setText(getResources().getString(statusResId));
                        }

                        // A canceled approval overrides the status text set above and removes the
                        // cancel button. The container is hidden only if the assessment button is
                        // also gone.
                        if (approvalStatus == RequestState.ApprovalProcessStatus.CANCELED) {
                            mCancelButton.setVisibility(View.GONE);
                            if (mAssessmentButton.getVisibility() == View.GONE) {
                                mButtonLinearLayout.setVisibility(View.GONE);
                            }

                            int statusResId = getResources().getIdentifier(
                                    approvalStatus.toString().toLowerCase(Locale.getDefault()),
                                    "string",
                                    MGovApplication.PACKAGE_NAME);

                            mRequestStatusTextView.setText(getResources().getString(statusResId));
                        }

                        // Each successful refresh ends here, which decides the assessment button
                        // and leaves the loading view.
                        getLikeStatus(approvalStatus);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Builds the cancel request body, pairing "actionCode" with the REJECT action and
     * "confirmTypeCode" with WITHOUT_EDS. A JSONException is only printed, so the body may be
     * partly filled.
     */
    private JSONObject getJsonParams() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("actionCode", Action.ActionCode.REJECT);
            requestBody.put("confirmTypeCode", ConfirmTypeCode.WITHOUT_EDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * Expects the service list to contain mServicePrefix. getName() is converted with toString
     * before it is returned.
     */
    private String getServiceName() {
        CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix);
        return service.getName().toString();
    }

    /**
     * The enabled state and the label colour are changed together, so a disabled button also looks
     * disabled.
     */
    private void setEnablePdfButton(boolean enable) {
        mDownloadButton.setEnabled(enable);
        mTextViewDownloadPDF.setTextColor(enable ? getResources().getColor(R.color.text_color)
                : getResources().getColor(R.color.text_color_disabled));
    }

    /**
     * For a canceled approval, no vote request is sent: the assessment button is removed and the
     * content is shown at once. Otherwise the vote status for this request and the user's stored
     * IIN decides whether the assessment button appears.
     */
    private void getLikeStatus(RequestState.ApprovalProcessStatus approvalStatus) {
        if(approvalStatus == RequestState.ApprovalProcessStatus.CANCELED) {
            mViewSwitcher.setDisplayedChild(1);
            mAssessmentButton.setVisibility(View.GONE);
            if (mCancelButton.getVisibility() == View.GONE) {
                mButtonLinearLayout.setVisibility(View.GONE);
            }
        } else {
            AssessmentData.getLikeStatus(getActivity(),
                    mServicePrefix,
                    mRequestNumber,
                    SharedPreferencesUtils.getIin(getActivity()),
                    new Response.Listener<VoteStatus>() {
                        @Override
                        public void onResponse(VoteStatus response) {
                            if (response != null) {
                                // Assessment is offered only when voting is available and the
                                // request is not still being processed. A null response leaves
                                // both buttons as they are.
                                if (response == VoteStatus.AVAILABLE
                                        && mRequestState != null
                                        && mRequestState.getStatus() != RequestStatus.IN_PROCESSING) {

                                    mAssessmentButton.setVisibility(View.VISIBLE);
                                    mButtonLinearLayout.setVisibility(View.VISIBLE);

                                } else {
                                    mAssessmentButton.setVisibility(View.GONE);
                                    if (mCancelButton.getVisibility() == View.GONE) {
                                        mButtonLinearLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // The content view is shown on every response, null included.
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the assessment button is hidden, but the container's
                            // visibility is left as it was.
                            mAssessmentButton.setVisibility(View.GONE);
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    });
        }
    }

    /**
     * Downloads one result document to a private file and opens it. It is an inner class because
     * it changes the fragment's views and mPdfLocations directly. A new task is created for each
     * download, since an AsyncTask can run only once.
     */
    public class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;
        private int mPdfIndex;

        public DownloadPdfAsyncTask(Context context, int index) {
            mContext = context;
            mPdfIndex = index;
        }

        /**
         * While loading, the download, assessment, new-request and refresh controls are disabled,
         * and a spinner takes the place of the label.
         */
        private void loadingPDF(boolean isLoading) {
            mDownloadButton.setEnabled(!isLoading);

            if (isLoading) {
                mTextViewDownloadPDF.setVisibility(View.GONE);
                mLoadingPDFIcon.setVisibility(View.VISIBLE);
                mAssessmentButton.setEnabled(false);
                mNewRequestButton.setEnabled(false);
                mRefreshItem.setEnabled(false);
            } else {
                mTextViewDownloadPDF.setVisibility(View.VISIBLE);
                mLoadingPDFIcon.setVisibility(View.GONE);
                mAssessmentButton.setEnabled(true);
                mNewRequestButton.setEnabled(true);
                mRefreshItem.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingPDF(true);
        }

        /**
         * Copies the response body in 1 KB chunks into a new private file and returns that file's
         * name. The name is assigned only after the input stream has opened, so failures before
         * that point return an empty string.
         */
        @Override
        protected String doInBackground(String... params) {
            String fileName = "";
            HttpURLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(params[0]);

                // Both branches connect the same way. The HTTPS branch only casts to
                // HttpsURLConnection and sets no custom trust manager.
                if ("https".equals(url.getProtocol())) {

                    conection = (HttpsURLConnection) url.openConnection();
                    conection.connect();
                } else {
                    conection = (HttpURLConnection) url.openConnection();
                    conection.connect();
                }

                input = new BufferedInputStream(conection.getInputStream(), 8192);

                // The current time in milliseconds keeps names unique across repeated downloads.
                // For example, request "123" at 1700000000000 gives
                // "document_123_1700000000000.pdf".
                fileName = String.format(Locale.getDefault(), "document_%s_%s.pdf", mRequestNumber, Long.toString(new Date().getTime()));
                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                byte data[] = new byte[1024];

                int count;

                // read returns -1 at end of stream. Each pass writes exactly the bytes just read.
                while ((count = input.read(data)) != -1) {

                    output.write(data, 0, count);

                }

                output.flush();
                output.close();
                input.close();


            } catch (Exception e) {
                Log.e("erro", String.valueOf(e.getMessage()));
            } finally {
                // Closes both streams again whether or not the copy succeeded. closeQuietly hides
                // errors from the second close.
                closeQuietly(output);
                closeQuietly(input);
                if (conection != null) {
                    conection.disconnect();
                }
            }

            return fileName;

        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Runs on the UI thread. It restores the controls and then either records and opens the
         * new file, or shows a technical error dialog when the name is empty.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingPDF(false);
            if (!result.isEmpty()) {
                // A file already stored at this index is deleted first, so each index keeps at
                // most one saved copy.
                if (mPdfLocations[mPdfIndex] != null) {
                    Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
                    mContext.deleteFile(mPdfLocations[mPdfIndex]);
                }

                mPdfLocations[mPdfIndex] = result;
                Log.v("", mPdfLocations[mPdfIndex]);
                // The full path is the app's files directory joined with the saved name, matching
                // where openFileOutput wrote it.
                GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
            } else {
                CustomDialog customDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }
    }

    /**
     * Every check is handed to the platform's default trust manager, which is looked up again on
     * each call. The boolean helpers turn thrown exceptions into false.
     */
    public static class PlatformTrustManager implements TrustManager, X509TrustManager {
        /**
         * Calling init with a null KeyStore loads the system's default trust store. The first
         * X509TrustManager found is used, and a CertificateException is thrown if there is none.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        /**
         * Uses the public key algorithm of the first certificate as the auth type. An empty
         * algorithm name is used when the chain is null or empty.
         */
        private static String keyAlgorithm(X509Certificate[] certs) {
            return certs != null && certs.length > 0 ? certs[0].getPublicKey().getAlgorithm() : "";
        }

        /**
         * Returns an empty array if the default trust manager cannot be obtained.
         */
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        /**
         * Returns false on any exception from the check, including a failure to obtain the default
         * trust manager.
         */
        public boolean isServerTrusted(X509Certificate[] certs) {
            try {
                checkServerTrusted(certs, keyAlgorithm(certs));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Mirrors isServerTrusted for client chains, using the same key-algorithm auth type.
         */
        public boolean isClientTrusted(X509Certificate[] certs) {
            try {
                checkClientTrusted(certs, keyAlgorithm(certs));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Throws CertificateException when the platform rejects the chain or no default trust
         * manager is available.
         */
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager().checkServerTrusted(certs, authType);
        }

        /**
         * Throws CertificateException under the same conditions as checkServerTrusted, but for
         * client chains.
         */
        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager().checkClientTrusted(certs, authType);
        }

    }

}
