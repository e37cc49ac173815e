/*
 * Shows one stored document: its type, name, size and save date from the DocumentFile in the
 * fragment arguments, plus an inline preview in a WebView. Create it through newInstance, because
 * onCreate reads the file from the arguments and every later method uses it. Each resume fetches
 * preview info until one with a path has arrived, and moves the ViewFlipper between its progress,
 * data and error children. The menu either downloads the file and offers it through a share
 * chooser, or deletes it on the server and goes back. Every request adds the stored token to the
 * URL as a "ticket" query parameter.
 */
package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ElectronicStorageActivity;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.ElectronicStorageData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFile;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentPreviewInfo;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ElectronicStorageDocumentPreview extends BaseElectronicStorageFragment {

    /**
     * Set while a delete request is in flight, so a second tap on the delete item does nothing.
     * Both listeners clear it, also when the fragment is already detached.
     */
    private boolean deleting;
    private DocumentFile mDocumentFile;
    /**
     * Stays null until a preview with a non-null path has been stored. onResume checks it, so a
     * loaded preview is not fetched again on every resume.
     */
    private DocumentPreviewInfo mDocumentPreviewInfo;

    private TextView mFileType;
    private TextView mFileName;
    private TextView mFileSize;
    private TextView mFileDate;
    private WebView mFilePreview;
    private ViewFlipper mSwitcher;

    /**
     * Child indexes into mSwitcher. They must match the order of the children in the layout's
     * ViewFlipper.
     */
    private int VIEW_DATA = 0;
    private int VIEW_PROGRESS = 1;
    private int VIEW_ERROR = 2;

    public static final String DOCUMENT_FILE = "DOCUMENT_FILE";

    /**
     * Stores the file as a Parcelable argument so the system can recreate the fragment with the
     * same document. onCreate reads it back under DOCUMENT_FILE.
     */
    public static ElectronicStorageDocumentPreview newInstance(DocumentFile file) {
        ElectronicStorageDocumentPreview fragment = new ElectronicStorageDocumentPreview();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DOCUMENT_FILE, file);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment comes from newInstance. mDocumentFile is
        // then needed by onCreateView, getTitle and every request.
        mDocumentFile = getArguments().getParcelable(DOCUMENT_FILE);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_electronic_storage_document_preview, container, false);

        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        mFileType = (TextView) rootView.findViewById(R.id.file_type);
        mFileName = (TextView) rootView.findViewById(R.id.file_name);
        mFileSize = (TextView) rootView.findViewById(R.id.file_size);
        mFileDate = (TextView) rootView.findViewById(R.id.file_date);
        mFilePreview = (WebView) rootView.findViewById(R.id.file_preview);
        // Overview mode together with a wide viewport scales the page to the view width. A plain
        // WebViewClient keeps page navigation inside this WebView instead of handing it to another
        // app.
        mFilePreview.getSettings().setLoadWithOverviewMode(true);
        mFilePreview.getSettings().setUseWideViewPort(true);
        mFilePreview.setWebViewClient(new WebViewClient());

        mFileType.setText(mDocumentFile.getCurrentLanguageDocumentType(getActivity()));
        mFileName.setText(mDocumentFile.documentName);
        mFileSize.setText(GlobalUtils.GetSizeInKilobytes(getActivity(), mDocumentFile.size));
        mFileDate.setText(getDate(mDocumentFile.dateSaving));

        // Starts on the progress child. request() later switches to the data or the error child.
        mSwitcher.setDisplayedChild(VIEW_PROGRESS);

        // tapping the error message retries loading the preview
        rootView.findViewById(R.id.file_error_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests the preview on the first resume, and again on any resume after a failed request
        // or an answer with no path.
        if (mDocumentPreviewInfo == null)
            request();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.electronic_storage_document_preview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                downloadFile();
                break;
            case R.id.action_delete:
                if (!deleting)
                    deleteFile();
                break;
        }
        // Returns the superclass result even for the handled items, so this method does not itself
        // report the event as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the token to the document url as "ticket" (Uri encodes the value and adds "?" or "&"
     * as needed). It then starts the download task with ignoreCertificate set to false.
     */
    private void downloadFile() {
        final String ticket = Uri.parse(mDocumentFile.url)
                .buildUpon()
                .appendQueryParameter("ticket", SharedPreferencesUtils.getToken(getActivity()))
                .build().toString();

        DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(getActivity(), ticket, mDocumentFile.documentName, false);
        downloadFileAsyncTask.execute();
    }

    private void saveFile() {
        final String ticket = Uri.parse(mDocumentFile.url)
                .buildUpon()
                .appendQueryParameter("ticket", SharedPreferencesUtils.getToken(getActivity()))
                .build().toString();
        ((ElectronicStorageActivity) getActivity()).downloadFile(ticket, mDocumentFile.documentName);
    }

    private void deleteFile() {
        // Set before the call, so onOptionsItemSelected ignores repeated taps until one of the
        // listeners clears it.
        deleting = true;

        ElectronicStorageData.DeleteElectronicStorageDocument(getActivity(),
                mDocumentFile.documentId, mDocumentFile.version,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo responseInfo) {
                        // The response can arrive after the fragment has been detached. The flag
                        // is still cleared, and all UI work is skipped.
                        if (getActivity() == null) {
                            deleting = false;
                            return;
                        }
                        // Only the success code counts as deleted. The screen then leaves through
                        // onBackPressed, since the document no longer exists. Any other code shows
                        // the server's messages and stays on the preview.
                        if (responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                            Toast.makeText(getActivity(), R.string.document_deleted, Toast.LENGTH_LONG).show();
                            getActivity().onBackPressed();
                        } else
                            ServerInfoUtils.displayErrorMessages(getActivity(), responseInfo);

                        deleting = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() != null) {
                            GlobalUtils.handleHttpError(getActivity(), volleyError);
                        }
                        // Reset outside the null check, so the delete action becomes usable again
                        // even when the error arrived after detaching.
                        deleting = false;
                    }
                }
        );
    }

    /**
     * Fetches preview info for the document id and version. An answer with a path loads that path,
     * with the ticket added, into the WebView. A null path or a network error shows the error
     * child, and tapping its message calls this method again.
     */
    private void request() {
        ElectronicStorageData.GetElectronicStorageDocumentPreview(getActivity(), mDocumentFile.documentId, mDocumentFile.version,
                new Response.Listener<DocumentPreviewInfo>() {
                    @Override
                    public void onResponse(final DocumentPreviewInfo documentPreviewInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (documentPreviewInfo.path != null) {
                            // post queues the update on the WebView's UI thread. The info is
                            // stored only inside this runnable, so onResume keeps retrying until
                            // it has actually run.
                            mFilePreview.post(new Runnable() {
                                public void run() {
                                    mDocumentPreviewInfo = documentPreviewInfo;

                                    final String ticket = Uri.parse(mDocumentPreviewInfo.path)
                                            .buildUpon()
                                            .appendQueryParameter("ticket", SharedPreferencesUtils.getToken(getActivity()))
                                            .build().toString();
                                    mFilePreview.loadUrl(ticket);

                                    mSwitcher.setDisplayedChild(VIEW_DATA);
                                }
                            });
                        } else {
                            // mDocumentPreviewInfo stays null here, so the next resume retries the
                            // request.
                            mSwitcher.setDisplayedChild(VIEW_ERROR);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }
                        mSwitcher.setDisplayedChild(VIEW_ERROR);
                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                }
        );
    }

    /**
     * Formats the save timestamp with the "dd.MM.yyyy" pattern through DateUtils.
     */
    private String getDate(long date) {
        return DateUtils.getFormattedDate(date, "dd.MM.yyyy");
    }

    @Override
    public String getTitle() {
        // Uses the document's name as the screen title. This is why mDocumentFile must already be
        // set when the title is asked for.
        return mDocumentFile.documentName;
    }

    /**
     * Copies the URL given to the constructor into a private app file while a progress dialog is
     * shown. It then opens a share chooser for that file, or shows an error dialog. The result
     * string is the local file name, or empty after any failure, and onPostExecute branches on
     * that. The execute arguments are never read.
     */
    public class DownloadFileAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;
        private String mFilePath;
        private String mFileName;
        private ProgressDialog mDialog;
        private boolean mIgnoreCertificate;

        public DownloadFileAsyncTask(Context context, String filePath, String fileName, boolean ignoreCertificate) {
            this.mContext = context;
            this.mFilePath = filePath;
            this.mFileName = fileName;
            this.mIgnoreCertificate = ignoreCertificate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(mContext.getString(R.string.loading_popup));
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // An empty name means failure. The catch resets it to empty, so a partly written file
            // is never shared.
            String finalLocalFileName = "";
            InputStream input = null;
            OutputStream output = null;
            URLConnection conection = null;
            try {
                URL url = new URL(mFilePath);
                conection = url.openConnection();
                // With mIgnoreCertificate, any certificate and host name is accepted on this
                // connection only
                if (mIgnoreCertificate && conection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conection).setSSLSocketFactory(trustAllHttpsCertificates());
                    ((HttpsURLConnection) conection).setHostnameVerifier(hv);
                }
                conection.connect();
                // Wraps the stream in an 8192-byte buffer; the loop below copies it 1024 bytes at
                // a time.
                input = new BufferedInputStream(conection.getInputStream(), 8192);

                // For example, the name "report.pdf" gives "document_report.pdf". Saving the same
                // name again replaces the earlier file, because MODE_PRIVATE overwrites its
                // content.
                finalLocalFileName = String.format(Locale.getDefault(), "document_%s", mFileName);

                // openFileOutput writes into getFilesDir(), the same directory onPostExecute later
                // resolves the name against.
                output = mContext.openFileOutput(finalLocalFileName, Context.MODE_PRIVATE);
                byte data[] = new byte[1024];

                int count;
                // read returns -1 at the end of the stream. A read can return fewer than 1024
                // bytes, so only the first count bytes of the buffer are written.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                // Closing here lets a failed flush or close reach the catch and clear the result.
                // The second close in finally is then harmless, since closing an already closed
                // stream has no effect.
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()), e);
                finalLocalFileName = "";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                // Only HTTP connections are disconnected. If openConnection threw, the connection
                // is still null and the instanceof test is false.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }

            return finalLocalFileName;
        }

        /**
         * Closes a stream if it exists and swallows the IOException, so cleanup in finally cannot
         * replace the returned name with an exception.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        protected void onPostExecute(String localFileName) {
            super.onPostExecute(localFileName);
            // Dismisses the progress dialog only if it is still showing, before either branch
            // below opens new UI.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (!localFileName.isEmpty()) {
                Log.d("ElectronicStorage", "download complete: " + mContext.getFilesDir() + File.separator + localFileName);
                // The chosen app reads the private file through the app's FileProvider.
                Uri uri = FileProvider.getUriForFile(mContext, GlobalUtils.FILES_AUTHORITY, new File(mContext.getFilesDir(), localFileName));
                // ACTION_SEND carries the content Uri as EXTRA_STREAM, and the read grant lets the
                // chosen app open the file. The chooser title comes from resources.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // share all types of files
                shareIntent.setType("*/*");
                mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.title_send)));
            } else {
                // Any failure, whether a network error, a failed write or a bad URL, shows the
                // same generic technical error dialog with a close button.
                CustomDialog customDialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE);
                customDialog.setTitle(R.string.dialog_title_error);
                customDialog.setMessage(R.string.dialog_technical_error);
                customDialog.show();
            }
        }

        private SSLSocketFactory trustAllHttpsCertificates() throws Exception {
            TrustManager[] trustAllCerts = new TrustManager[1];
            TrustManager tm = new miTM();
            trustAllCerts[0] = tm;
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, null);
            return sc.getSocketFactory();
        }

        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String urlHostName, SSLSession session) {
                System.out.println("Warning: URL Host: " + urlHostName + " vs. " + session.getPeerHost());
                return true;
            }
        };

        public class miTM implements TrustManager, X509TrustManager {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public boolean isServerTrusted(X509Certificate[] certs) {
                return true;
            }

            public boolean isClientTrusted(X509Certificate[] certs) {
                return true;
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                return;
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                return;
            }
        }
    }


}
