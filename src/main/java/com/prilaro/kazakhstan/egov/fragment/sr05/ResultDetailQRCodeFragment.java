/*
 * Shows the result of an SR-05 QR-code document request and lets the user download the document as
 * a PDF. The document arrives as a serializable argument that onCreate reads, and onCreateView
 * fills the owner, request number and dates from it, so the fragment must be built through
 * newInstance. Tapping download lists the document's Russian and Kazakh views in a dialog. Picking
 * one starts a background task that saves the PDF in app-private storage and then opens it or
 * shows an error dialog. onStop cancels a running task, and the task's callbacks switch the
 * download button between its label and a loading icon.
 */
package com.prilaro.kazakhstan.egov.fragment.sr05;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.DocsEGovQrCode;
import com.prilaro.kazakhstan.egov.model.DocumentView;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResultDetailQRCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The document being shown, read from the arguments in onCreate; onCreateView reads its fields
     * directly, so it must be set before the view is built.
     */
    private DocsEGovQrCode mDocEGovQrCode;
    private RelativeLayout mNewRequestButton;

    private TextView mUserName;
    private TextView mCreationDate;
    private TextView mUpdateDateTextView;
    private TextView mRequestNumberTextView;
    private RelativeLayout mDownloadButton;
    /**
     * Kept so onStop can cancel a download that is still running; a new task replaces it on every
     * language pick.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    private LoadingIcon mLoadingPDFIcon;
    private TextView mTextViewDownloadPDF;
    private View mRootView;

    private CustomDialog mLanguagesDialog;

    /**
     * Stores the document under EXTRA_DOC_ITEM, which is where onCreate looks for it, so arguments
     * survive fragment re-creation.
     */
    public static ResultDetailQRCodeFragment newInstance(DocsEGovQrCode docEgovKZ){
        ResultDetailQRCodeFragment fragment = new ResultDetailQRCodeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_DOC_ITEM, docEgovKZ);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDocEGovQrCode = (DocsEGovQrCode) bundle.getSerializable(ExtrasUtils.EXTRA_DOC_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_service_sr_05_qrcode_result, container, false);

        mTextViewDownloadPDF = (TextView) mRootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) mRootView.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) mRootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mUserName = (TextView) mRootView.findViewById(R.id.user_name_textview);
        mCreationDate = (TextView) mRootView.findViewById(R.id.creation_date_text_view);
        mUpdateDateTextView = (TextView) mRootView.findViewById(R.id.request_update_date);
        mRequestNumberTextView = (TextView) mRootView.findViewById(R.id.request_number_text_view);

        mUserName.setText(mDocEGovQrCode.ownerIdentifier);

        // set creation date here
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());

        // A requestDateTime of 0 means the request has no date, so the creation field keeps its
        // layout text instead of showing the epoch start.
        if (mDocEGovQrCode.requestDateTime != 0) {
            mCreationDate.setText(dateFormat.format(mDocEGovQrCode.requestDateTime));
        }

        // The update field shows the device clock at the moment the view is built, not a value
        // taken from the document.
        mUpdateDateTextView.setText(dateFormat.format(new Date()));
        mRequestNumberTextView.setText(mDocEGovQrCode.requestNumber);

        mNewRequestButton = (RelativeLayout) mRootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view may not exist yet, so focus and the keyboard are touched only once it has been
        // inflated.
        if(mRootView != null){
            // Moving focus to the root view clears focus from any input, and the soft keyboard is
            // then hidden against the root's window.
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled, and cancel(true) interrupts its worker. AsyncTask then
        // calls onCancelled instead of onPostExecute, and onCancelled restores the download
        // button.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.new_request_button:
                // Restarts the host activity with its own launch intent, which drops this result
                // screen and begins a fresh request.
                Intent refresh = getActivity().getIntent();
                getActivity().finish(); //finish activity
                startActivity(refresh);
                break;

            case R.id.download_button:
                mLanguagesDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

                List<String> languages = new ArrayList<>();
                // listedViews is filled in the same order as languages, so the position picked in
                // the dialog indexes the matching document view. Views whose code is neither "ru"
                // nor "kk" are left out of both lists.
                final List<DocumentView> listedViews = new ArrayList<>();

                for (DocumentView docView : mDocEGovQrCode.documentViews){
                    if (docView.code.equals("ru")){
                        languages.add(getResources().getString(R.string.title_ru_lang));
                        listedViews.add(docView);
                    } else if (docView.code.equals("kk")) {
                        languages.add(getResources().getString(R.string.title_kz_lang));
                        listedViews.add(docView);
                    }
                }

                mLanguagesDialog.setItems(languages.toArray(), new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // A new task is created for every pick because an AsyncTask instance can
                        // run only once. Spaces are escaped because java.net.URL does not encode
                        // the string it is given.
                        mDownloadPdfAsyncTask  = new DownloadPdfAsyncTask(getActivity());
                        mDownloadPdfAsyncTask.execute(listedViews.get(position).downloadUrl.replace(" ", "%20"));
                        mLanguagesDialog.dismiss();
                    }
                });

                mLanguagesDialog.setTitle(R.string.title_dialog_choose_language);
                mLanguagesDialog.show();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        // The title is the SR-05 service name looked up in the shared service list.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_05.get()).getName().toString();
    }

    private class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            this.mContext = context;
        }

        /**
         * While loading, the button is disabled so no second download can start, and the label is
         * swapped for the loading icon; passing false reverses both.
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

            // The filename stays empty on any failure, and onPostExecute treats the empty string
            // as the error signal.
            String filename = "";
            URLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(params[0]);
                conection = url.openConnection();
                conection.connect();
                input = new BufferedInputStream(conection.getInputStream(), 8192);

                // The name depends only on the request number, so downloading another language for
                // the same request overwrites the earlier file.
                filename = String.format(Locale.getDefault(), "document_%s.pdf", mDocEGovQrCode.requestNumber);
                // MODE_PRIVATE writes into the app's files directory, which is the same
                // getFilesDir() path onPostExecute joins to open the file.
                output = mContext.openFileOutput(filename, Context.MODE_PRIVATE);

                byte data[] = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // if we have exception here, let's return an empty String
                filename = "";
            } finally {
                // Closing again in finally covers the paths where connecting or copying threw;
                // closeQuietly ignores errors, including those from closing a stream a second
                // time.
                closeQuietly(output);
                closeQuietly(input);
                // disconnect exists only on HttpURLConnection, so other connection types are left
                // to the stream close.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }

            return filename;
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onCancelled(String filename) {
            super.onCancelled(filename);
            // Reached instead of onPostExecute after cancel, so the button and label return to
            // their idle state without opening anything.
            loadingPDF(false);
        }

        @Override
        protected void onPostExecute(String filename) {
            super.onPostExecute(filename);

            loadingPDF(false);

            // The fragment may have been detached by the time the download ends, and getActivity
            // would then be null, so the PDF viewer or the error dialog is shown only while it is
            // attached.
            if (isAdded()) {
                if (!filename.isEmpty()) {
                    GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + filename);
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
