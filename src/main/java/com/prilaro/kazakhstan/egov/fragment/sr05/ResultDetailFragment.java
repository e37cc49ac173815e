/*
 * Shows the result of an SR_05 search from the DocsEGov passed in its arguments: the user name,
 * the creation date, and the current time as the update time. The download button opens a dialog
 * with one entry per download URL. Picking an entry starts DownloadPdfAsyncTask, which saves the
 * PDF to app-private storage and then either hands its path to GlobalUtils.openPdf or shows an
 * error dialog. onStop cancels a running download, and the new request button restarts the
 * activity from its launching intent.
 */
package com.prilaro.kazakhstan.egov.fragment.sr05;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.model.DocsEGov;
import com.prilaro.kazakhstan.egov.model.DocsEGovUrl;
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

public class ResultDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView mUserName;
    private TextView mCreationDate;
    private TextView mUpdateDateTextView;
    private TextView mTextViewServiceName;
    private TextView mTextViewDownloadPDF;
    /**
     * Holds the latest download task so onStop can cancel it; each new choice in the dialog
     * replaces it.
     */
    private DownloadPdfAsyncTask mDownloadPdfAsyncTask;
    private LoadingIcon mLoadingPDFIcon;
    private RelativeLayout mDownloadButton;
    private RelativeLayout mNewRequestButton;
    /**
     * Read from the arguments in onCreate; onCreateView dereferences it, so the fragment must be
     * built through newInstance.
     */
    private DocsEGov mDocEGov;
    private MenuItem refreshItem;
    /**
     * Dialog of download choices, kept in a field so the item listener can dismiss it after a
     * pick.
     */
    private CustomDialog mLanguagesDialog;

    /**
     * Packs the document as a Serializable, together with the IIN and request number the search
     * used.
     */
    public static ResultDetailFragment newInstance(DocsEGov docsEGov, String iin, String requestNumber) {
        ResultDetailFragment resultDetailFragment = new ResultDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExtrasUtils.EXTRA_DOC_ITEM, docsEGov);
        args.putString(ExtrasUtils.EXTRA_IIN, iin);
        args.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        resultDetailFragment.setArguments(args);
        return resultDetailFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDocEGov = (DocsEGov) getArguments().getSerializable(ExtrasUtils.EXTRA_DOC_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        View mRootView = inflater.inflate(R.layout.fragment_service_sr_05_result, container, false);

        mTextViewServiceName = (TextView) mRootView.findViewById(R.id.textViewServiceName);
        mTextViewServiceName.setText(getActionBarTitle());

        mTextViewDownloadPDF = (TextView) mRootView.findViewById(R.id.textViewDownloadPDF);
        mLoadingPDFIcon = (LoadingIcon) mRootView.findViewById(R.id.loadingPDFIcon);

        mDownloadButton = (RelativeLayout) mRootView.findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        mUserName = (TextView) mRootView.findViewById(R.id.user_name_textview);
        mCreationDate = (TextView) mRootView.findViewById(R.id.creation_date_text_view);
        mUpdateDateTextView = (TextView) mRootView.findViewById(R.id.request_update_date);

        mUserName.setText(mDocEGov.userName);

        // Uses the device's default locale; the same pattern formats both the creation date and
        // the update time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        mCreationDate.setText(dateFormat.format(mDocEGov.creationDate));

        // The update time is the moment this view is built, not a value from the response.
        Date date = new Date();
        mUpdateDateTextView.setText(dateFormat.format(date));

        mNewRequestButton = (RelativeLayout)mRootView.findViewById(R.id.new_request_button);
        mNewRequestButton.setOnClickListener(this);

        return mRootView;
    }

    private void setEnablePdfButton(boolean enable) {
        mDownloadButton.setEnabled(enable);
        mTextViewDownloadPDF.setTextColor(enable ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_disabled));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(false);

        // Gives the root view focus and hides the soft keyboard, which can still be open from the
        // search fields.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled. cancel(true) also interrupts the download thread, and
        // AsyncTask then calls onCancelled instead of onPostExecute.
        if (mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadPdfAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.download_button:
                mLanguagesDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

                // With no URLs the dialog shows only a message. Otherwise it lists one label per
                // URL in array order, so the clicked position indexes downloadUrls directly.
                if ((mDocEGov.downloadUrls == null) || (mDocEGov.downloadUrls.length == 0)) {
                    mLanguagesDialog.setMessage(getString(R.string.no_pdf_try_again_sr_05));
                } else {
                    List<String> languages = new ArrayList<>();
                    for (DocsEGovUrl urlItem : mDocEGov.downloadUrls) {
                        // The codes ru and kk, in any letter case, get localized labels; any other
                        // code is shown as it is.
                        if (urlItem.languageCode.equalsIgnoreCase("ru")) {
                            languages.add(getResources().getString(R.string.pdf_in_ru));
                        } else if (urlItem.languageCode.equalsIgnoreCase("kk")) {
                            languages.add(getResources().getString(R.string.pdf_in_kz));
                        } else {
                            languages.add(urlItem.languageCode);
                        }
                    }
                    mLanguagesDialog.setItems(languages.toArray(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // A fresh task is created for each pick, because an AsyncTask can
                            // execute only once.
                            mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity());
                            // Spaces become %20 before the string is parsed as a URL, so "a b.pdf"
                            // becomes "a%20b.pdf".
                            mDownloadPdfAsyncTask.execute(mDocEGov.downloadUrls[position].url.replace(" ", "%20"));
                            mLanguagesDialog.dismiss();
                        }
                    });
                }

                mLanguagesDialog.setTitle(R.string.title_documents);
                mLanguagesDialog.show();
                break;
            case R.id.new_request_button:
                // Finishes the activity and starts it again with its own launching intent, so the
                // service begins anew without this fragment or the search screen.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        // Looks up the SR_05 service entry and uses its name, which onCreateView also shows as the
        // heading.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_05.get()).getName().toString();
    }

    /**
     * Downloads one PDF off the main thread and returns the name of the private file it wrote, or
     * an empty string when any step failed. As an inner class it updates this fragment's views
     * before and after the download.
     */
    private class DownloadPdfAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public DownloadPdfAsyncTask(Context context) {
            mContext = context;
        }

        /**
         * Swaps the label and the spinner and disables the button while loading, so a second
         * download cannot start during the first.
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
            // Disables the download button and swaps its text for the spinner while the task runs;
            // onPostExecute or onCancelled restores both.
            loadingPDF(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty unless the whole copy succeeds; the catch resets it, and onPostExecute
            // treats an empty name as failure.
            String outputFileName = "";
            URLConnection conection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                conection = url.openConnection();
                conection.connect();
                input = new BufferedInputStream(conection.getInputStream(), 8192);
                // Names the file after the user, so userName A gives document_A.pdf. MODE_PRIVATE
                // truncates an existing file, so a later download for the same user replaces the
                // earlier one.
                outputFileName = String.format(Locale.getDefault(), "document_%s.pdf", mDocEGov.userName);
                output = mContext.openFileOutput(outputFileName, Context.MODE_PRIVATE);
                byte data[] = new byte[1024];
                int count;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                // These streams are closed again in finally, where closeQuietly swallows any
                // exception from the second close.
                output.close();
                input.close();
            } catch (Exception e) {
                outputFileName = "";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                // Only HTTP connections offer disconnect, which releases the connection once the
                // copy has ended or failed.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }
            return outputFileName;
        }

        /**
         * Null-tolerant close that ignores failures, so cleanup in finally cannot throw past the
         * return value.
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
            // Restores the button and label after a cancel from onStop, because onPostExecute will
            // not run in that case.
            loadingPDF(false);
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            loadingPDF(false);
            // The task can finish after the fragment is detached, when getActivity would return
            // null, so the result is dropped in that case.
            if (isAdded()) {
                if (!fileName.isEmpty()) {
                    // openFileOutput writes under the context's files directory, so this rebuilds
                    // the full path of the saved PDF.
                    GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + fileName);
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
