/*
 * Displays a PDF from a path given in the arguments and lets the user save a copy to the public
 * Downloads folder or share it through a chooser. Saving runs in SavePdfAsyncTask, which copies
 * the file, requests a media scan and records any failure in mException for onPostExecute to
 * report. Sharing reuses that task when no copy exists yet, overriding onPostExecute so the send
 * intent fires only after a successful copy. The reader library is initialised in onCreate, the
 * document is opened in onCreateView and the reader is closed in onDestroy.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFReaderFragment extends BaseFragment implements PDFReader.PDFReaderListener {
    /**
     * Request code handled in onActivityResult.
     */
    private static final int SEND_PDF_RESULT_CODE = 512;

    private PDFReader mReader;
    private Document mDoc;
    /**
     * Replaced in onCreate by the EXTRA_PDF_SAVED_FILE_NAME argument.
     */
    private String mSavedFileName = "paycheck.pdf";
    private String mfilePath;

    private View mRootView;

    /**
     * Reads the source path from the arguments on each call and falls back to an empty path when
     * there are no arguments. The save task copies from this path, not from mfilePath.
     */
    public String getFilePath() {
        Bundle b = this.getArguments();
        return b != null ? b.getString(ExtrasUtils.EXTRA_PDF_FILE_PATH) : "";
    }

    public static PDFReaderFragment newInstance(String pdfFilePath, String savedFileName) {
        Bundle arguments = new Bundle();
        arguments.putString(ExtrasUtils.EXTRA_PDF_FILE_PATH, pdfFilePath);
        arguments.putString(ExtrasUtils.EXTRA_PDF_SAVED_FILE_NAME, savedFileName);

        PDFReaderFragment fragment = new PDFReaderFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Global.Init has to run before onCreateView creates any Document. setHasOptionsMenu
        // enables the save and send actions.
        Global.Init(getActivity());
        setHasOptionsMenu(true);
        mfilePath = getArguments().getString(ExtrasUtils.EXTRA_PDF_FILE_PATH);
        mSavedFileName = getArguments().getString(ExtrasUtils.EXTRA_PDF_SAVED_FILE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pdf_reader, container, false);

        mReader = (PDFReader)mRootView.findViewById(R.id.view);
        mDoc = new Document();
        // The document at the argument path is handed to the reader view, with this fragment as
        // its event listener.
        mDoc.Open(mfilePath, "");
        mReader.PDFOpen(mDoc, false, this);

        return mRootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pdf_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // If a file with this name already exists in Downloads, the user must confirm the
                // overwrite, and the copy starts only from the OK button.
                if (getDownloadStorageDir(mSavedFileName).exists()) {
                    final CustomDialog popupDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
                    popupDialog.setCancelable(false);
                    popupDialog.setTitle(R.string.save_pdf_popup_overwrite_title);
                    popupDialog.setMessage(getUserStringForFile() + getString(R.string.save_pdf_popup_overwrite_message));
                    popupDialog.setOKButtonLabel(R.string.save_pdf_popup_overwrite_ok);
                    popupDialog.setCancelButtonLabel(R.string.btn_no);
                    popupDialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupDialog.dismiss();
                            new SavePdfAsyncTask().execute(mSavedFileName);
                        }
                    });
                    popupDialog.show();
                } else {
                    new SavePdfAsyncTask().execute(mSavedFileName);
                }
                break;
            case R.id.action_send:
                sharePdf();
                break;
            default:
                break;
        }
        // Both handled actions still fall through to the superclass, and its return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mReader stays null if the view was never created.
        if (mReader != null)
            mReader.PDFClose();
    }

    private void sharePdf() {
        // The Downloads copy is the file that gets shared, so an existing copy is sent as it is,
        // without being refreshed from the source.
        final File file = getDownloadStorageDir(mSavedFileName);

        if (!file.exists()) {
            //save file first
            new SavePdfAsyncTask() {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // Passing false makes the base onPostExecute show its dialog only on error. On
                    // success, aBoolean || mException != null is false, so the user sees just the
                    // toast and then the chooser.
                    super.onPostExecute(false);

                    if (mException==null) {
                        callSendPdfIntent(file);
                    }
                }
            }.execute(mSavedFileName);
        }
        else {
            callSendPdfIntent(file);
        }
    }

    private void callSendPdfIntent(File file) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_pdf)));
        } catch (ActivityNotFoundException ex) {
            final CustomDialog popupDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
            popupDialog.setCancelable(false);
            popupDialog.setTitle(R.string.no_app_found_error_title);
            popupDialog.setMessage(R.string.no_app_found_error_message);
            popupDialog.show();
        }
    }

    private class SavePdfAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays null on success; any exception from the copy or the broadcast is stored here
         * instead of being thrown.
         */
        protected Exception mException;
        private ProgressDialog mWaitingProgressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mWaitingProgressBar = ProgressDialog.show(
                    getActivity(),
                    "",
                    getString(R.string.saving_pdf_loading));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                InputStream in;
                // Copies the source to Downloads under the given name. For example,
                // execute("paycheck.pdf") writes Downloads/paycheck.pdf, and FileOutputStream
                // overwrites any existing file.
                File file = new File(getFilePath());
                in = new FileInputStream(file);

                //saving file
                File outFile = getDownloadStorageDir(params[0]);
                OutputStream out = new FileOutputStream(outFile);
                GlobalUtils.copyStream(in, out);

                //update system gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media-scan broadcast asks the system to index the new file so other apps can
                // find it.
                Uri contentUri = Uri.fromFile(outFile);
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } catch (Exception ex) {
                mException = ex;
            }
            // The result is true even when copying failed, so callers tell success from failure by
            // mException.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mWaitingProgressBar.dismiss();

            String toastText;
            // The toast is shown in every case, and the dialog below repeats the outcome.
            if (mException != null) {
                toastText = getString(R.string.save_pdf_popup_message_error);
            } else {
                toastText = getString(R.string.save_pdf_popup_message_success) + getUserStringForFile();
            }
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();

            CustomDialog popupDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
            popupDialog.setCancelable(false);
            if (mException != null) {
                popupDialog.setTitle(R.string.save_pdf_popup_title_error);
                popupDialog.setMessage(R.string.save_pdf_popup_message_error);
            } else {
                popupDialog.setTitle(R.string.save_pdf_popup_title_success);
                popupDialog.setMessage(getString(R.string.save_pdf_popup_message_success) + getUserStringForFile());
            }

            // With the normal true result the dialog always appears; only the share override's
            // false limits it to failures.
            if (aBoolean || mException != null)
                popupDialog.show();
        }
    }


    /**
     * Path in the public Downloads directory, whether or not the file exists.
     */
    private File getDownloadStorageDir(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private String getUserStringForFile() {
        // Display path for messages such as "/Download/paycheck.pdf", not the absolute file path.
        return File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + mSavedFileName;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mRootView!=null) {
            // Focusing the root view and hiding the soft keyboard keeps the keyboard closed
            // whenever the fragment resumes.
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SEND_PDF_RESULT_CODE:
                // Only request code 512 is handled, and afterwards the keyboard is kept hidden for
                // this window.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
        }
    }

    /**
     * The reader's page, annotation, selection and media events are not used, so these bodies are
     * empty.
     */
    @Override
    public void OnPageChanged(int pageno) {}

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {}

    @Override
    public void OnPageModified(int pageno) {}

    @Override
    public void OnSelectEnd(String text) {}

    @Override
    public void OnOpenURI(String uri) {}

    @Override
    public void OnOpenJS(String js) {}

    @Override
    public void OnOpenMovie(String path) {}

    @Override
    public void OnOpenSound(int[] paras, String path) {}

    @Override
    public void OnOpenAttachment(String path) {}

    @Override
    public void OnOpen3D(String path) {}

    @Override
    public String getActionBarTitle() {
        return getActivity().getString(R.string.title_button_back);
    }

}
