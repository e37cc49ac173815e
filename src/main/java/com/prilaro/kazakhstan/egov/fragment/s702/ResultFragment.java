/*
 * Shows the outcome of one service request, fetches its status and vote status, and lets the user
 * copy the request number, restart the service, rate it, or download and open its result PDFs. The
 * fragment loads the request state in onViewCreated through requestState, and each response drives
 * the status label, the PDF button and a getLikeStatus call that decides whether the assessment
 * button shows. A PDF tap goes through downloadPdf, which opens a cached file or starts
 * DownloadPdfAsyncTask. The task writes into the app's private files and records the name in
 * mPdfLocations. onStop cancels a running download, and onDestroy deletes the saved files and
 * cancels the queued requests.
 */
package com.prilaro.kazakhstan.egov.fragment.s702;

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
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.LoadingIcon;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.RequestCompleteInformationDictionary;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ResultFragment extends BaseFragment implements View.OnClickListener{

	private TextView mServiceNameTextView;
	private TextView mRequestNumberTextView;
	private TextView mRequestDateTextView;
	private TextView mRequestStatusTextView;

	private String mServicePrefix;
	private String mRequestNumber;
	private String mRequestDate;

	private Button   mAssessmentButton;
	private RelativeLayout mDownloadButton;
	private RelativeLayout mNewRequestButton;

	/**
	 * One slot per downloadable document, holding the private file name once it is saved; a null
	 * or empty slot means that document has not been downloaded yet.
	 */
	private String[] mPdfLocations;

	/**
	 * Latest status response; it stays null until requestState succeeds, and most view logic
	 * branches on it.
	 */
	private RequestCompleteInformationDictionary mRequestState;
	private MgovRequest<?> request;
	private ProgressDialog mDialog;
	private DownloadPdfAsyncTask mDownloadPdfAsyncTask;

	private LinearLayout copyRequestNumber;

	private MenuItem refreshItem;
	private TextView mUpdateDateTextView;

	private LoadingIcon mLoadingPDFIcon;
	private TextView mTextViewDownloadPDF;

	/**
	 * The three strings travel as fragment arguments so they survive re-creation; the service
	 * prefix must match a catalog entry because getServiceName dereferences the lookup result.
	 */
	public static ResultFragment newInstance(String request_number, String date, String service_prefix) {
		ResultFragment f = new ResultFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, request_number);
		bundle.putString(ExtrasUtils.EXTRA_DATE_INFORMATION, date);
		bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, service_prefix);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
		mRequestDate = getArguments().getString(ExtrasUtils.EXTRA_DATE_INFORMATION);
		mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_service_7_02_result, container, false);

		((BaseServiceActivity) getActivity()).showHeader(false);

		mTextViewDownloadPDF = (TextView) view.findViewById(R.id.textViewDownloadPDF);
		mLoadingPDFIcon = (LoadingIcon) view.findViewById(R.id.loadingPDFIcon);
		mRequestNumberTextView = (TextView) view.findViewById(R.id.request_number_textview);
		mRequestStatusTextView = (TextView) view.findViewById(R.id. request_status_textview);
		mRequestDateTextView = (TextView) view.findViewById(R.id.request_date);
		mUpdateDateTextView = (TextView) view.findViewById(R.id.request_update_date);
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

		// Pdf button is disabled by default
		setEnablePdfButton(false);
		// A state is present here only when the same fragment instance rebuilds its view, for
		// example on returning from the back-stacked assessment screen; an existing array is kept
		// so already downloaded files stay reusable.
		if(mRequestState != null) {
			if(mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0){
				mDownloadButton.setVisibility(View.VISIBLE);
				if(mPdfLocations == null){
					mPdfLocations = new String[mRequestState.GetDownloadsLength()];
				}
			}
		}

		// The dialog is rebuilt with each view because it is bound to the current activity;
		// requestState shows it and both callbacks dismiss it.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getString(R.string.loading_popup));

		// The update label shows the device time at the moment the view is built; the request
		// date label shows the passed request date.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        Date d = new Date();
        mUpdateDateTextView.setText(sdf.format(d));
		mRequestDateTextView.setText(mRequestDate);

		// The assessment button is shown only if the vote status is AVAILABLE and mRequestState is
		// completed. Without a state yet, the vote status is asked for once the state arrives.
		if (mRequestState != null) {
			getLikeStatus();
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onViewCreated, so this rule wins: the button is enabled whenever
		// downloads are listed, even for an uncompleted request, and the click handler then
		// rejects the uncompleted case.
		setEnablePdfButton((mRequestState != null)
				&& (mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0));
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		mRequestNumberTextView.setText(mRequestNumber);

		// A kept state is redrawn without a network call; only a fragment with no state yet asks
		// the server.
		if(mRequestState != null) {
			if (mRequestState.completed) {
				mRequestStatusTextView.setText(getResources().getString(R.string.approved));
				setEnablePdfButton(true);
				mDownloadButton.setVisibility(View.VISIBLE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
			Date d = new Date();
			mUpdateDateTextView.setText(sdf.format(d));
		}
		else{
			requestState();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Deletes every file this fragment saved; a null array or a failed delete lands in the
			// catch and is only logged.
			for (String pdf : mPdfLocations) {
				if(pdf != null)
					getActivity().deleteFile(pdf);
			}
		}
		catch (Exception e){
			Log.v("Pdf remove", "Can't remove pdf");
		}
		// Requests queued with the service prefix as their tag are dropped so their listeners do
		// not run after the fragment is gone.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
	 	// Kept so DownloadPdfAsyncTask can disable refreshing while a file is being written.
	 	refreshItem = menu.findItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				requestState();
				break;
		}
		// Every item is reported as handled, including ones other than refresh.
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a running task is cancelled; onCancelled then restores the controls that loadingPDF
		// disabled.
		if(mDownloadPdfAsyncTask != null && mDownloadPdfAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDownloadPdfAsyncTask.cancel(true);
		}
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public String getActionBarTitle() {
		return getServiceName();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any tap first hides the soft keyboard bound to the tapped view's window.
		keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
			case R.id.new_request_button:
				// Finishing and restarting with the same intent starts the service flow again from
				// its first screen.
				Intent intent = getActivity().getIntent();
				getActivity().finish();
				startActivity(intent);
				break;
			case R.id.assessment_button:
				Bundle b = new Bundle();
				b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
				b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);
				// The assessment screen replaces this one on the back stack, so Back returns here
				// with mRequestState kept.
				AssessmentFragment fragment = AssessmentFragment.newInstance(b);
				getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.addToBackStack(null)
				.commit();
				break;
			case R.id.linearLayoutCopyRequestNumber:
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The visible request number, trimmed, is copied as plain text.
				ClipData clip = ClipData.newPlainText("Copy", mRequestNumberTextView.getText().toString().trim());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), getString(R.string.requestNumberCode), Toast.LENGTH_LONG).show();
				break;
			case R.id.download_button:
				// This dereferences mRequestState, so the button must stay disabled until a state
				// has arrived.
				if(!mRequestState.completed) {
					Toast.makeText(getActivity(), getString(R.string.no_pdf), Toast.LENGTH_SHORT).show();
					break;
				}
				if (mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0) {
					// With several documents the user picks one; for 2 downloads the dialog lists
					// 2 names and choosing the second calls downloadPdf(1).
					if (mRequestState.GetDownloadsLength() > 1) {
						String[] items = new String[mRequestState.GetDownloadsLength()];
						for (int i = 0; i < mRequestState.GetDownloadsLength(); ++i) {
							 items[i] = mRequestState.getName(getActivity(), i);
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
						downloadPdf(0);
					}
				}
		}
	}

	/**
	 * Download Pdf file and open
	 * @param index index of the Pdf to download (on default, Pdf result is always 0)
	 */
	private void downloadPdf(int index) {
		Log.v("download pdf index", Integer.toString(index));
		//If pdf hasn't been downloaded yet, download it, otherwise open the already downloaded one
		if(mPdfLocations[index] == null || mPdfLocations[index].isEmpty()) {
			mDownloadPdfAsyncTask = new DownloadPdfAsyncTask(getActivity(), index);
			// Only spaces are encoded: "a b.pdf" becomes "a%20b.pdf", and other characters are
			// passed unchanged.
			mDownloadPdfAsyncTask.execute(mRequestState.GetUrl(index).replace(" ", "%20"));
		}
		else{
			Log.v("open saved pdf", mPdfLocations[index]);
			GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[index]);
		}
	}

	private void requestState() {
		// The progress dialog blocks the screen until one of the two callbacks dismisses it.
		mDialog.show();
		UserData.getRequestStatus(getActivity(), ServicePrefixEnum.P7_02.get(), mRequestNumber,
				new Response.Listener<RequestCompleteInformationDictionary>() {
					@Override
					public void onResponse(RequestCompleteInformationDictionary response) {
						mRequestState = response;
						mDialog.dismiss();
						// The vote status is asked for on every response, including error
						// responses, since its visibility rule depends on the fresh completed
						// flag.
						getLikeStatus();
						// An error status shows the whole response text in a dialog and leaves the
						// labels and PDF button unchanged.
						if(response.status.equals(RequestCompleteInformationDictionary.ErrorCode)) {
							final CustomDialog error = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
							error.setTitle(getString(R.string.tech_error));
							error.setMessage(response.toString());
							error.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
								@Override
								public void onClick(CustomDialog dialog) {
									dialog.dismiss();
								}
							});
							error.show();
						}
						else if (response.completed) {
								if (mRequestState != null) {
									mRequestStatusTextView.setText(getResources().getString(R.string.approved));
								}

								SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
								Date d = new Date();
								mUpdateDateTextView.setText(sdf.format(d));

								// A refresh that lists downloads starts a fresh array of nulls, so
								// the next tap on any document downloads it again.
								if(mRequestState.resultsForDownload != null && mRequestState.GetDownloadsLength() > 0){
									mPdfLocations = new String[mRequestState.GetDownloadsLength()];
									mDownloadButton.setVisibility(View.VISIBLE);
									setEnablePdfButton(true);
								}
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The dialog is dismissed before the shared HTTP error handling reports
						// the failure.
						mDialog.dismiss();
						GlobalUtils.handleHttpError(getActivity(), volleyError);
					}
				});
	}

	private void getLikeStatus() {
		AssessmentData.getLikeStatus(getActivity(), ServicePrefixEnum.P7_02.get(), mRequestNumber,
				SharedPreferencesUtils.getIin(getActivity()),
				new Response.Listener<VoteStatus>() {
					@Override
					public void onResponse(VoteStatus response) {
						// A null vote status leaves the button's visibility as it was.
						if(response != null) {
							// The button shows only for an AVAILABLE vote on a completed request;
							// any other combination, or a failed lookup below, hides it.
							if (response == VoteStatus.AVAILABLE && mRequestState != null && mRequestState.completed)
								mAssessmentButton.setVisibility(View.VISIBLE);
							else mAssessmentButton.setVisibility(View.GONE);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mAssessmentButton.setVisibility(View.GONE);
					}
				});
	}

	private String getServiceName() {
		// The catalog is searched by the service prefix passed at creation; the name becomes both
		// the title and the header label.
		CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix);
		return service.getName().toString();
	}

	private void setEnablePdfButton(boolean enable){
		mDownloadButton.setEnabled(enable);
		// The label color mirrors the enabled state, since the RelativeLayout itself gives no
		// visual cue.
		mTextViewDownloadPDF.setTextColor(enable?getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_disabled));
	}

	/**
	 * An X509 trust manager whose every check delegates to the platform's default X509 trust
	 * manager, looked up again on each call.
	 */
	public static class PlatformTrustManager implements javax.net.ssl.TrustManager,

			javax.net.ssl.X509TrustManager {

		public java.security.cert.X509Certificate[] getAcceptedIssuers() {

			try {
				// If no default manager can be obtained, an empty issuer list is returned instead
				// of an exception.
				return defaultTrustManager().getAcceptedIssuers();
			} catch (java.security.cert.CertificateException e) {
				return new java.security.cert.X509Certificate[0];
			}

		}

		private static javax.net.ssl.X509TrustManager defaultTrustManager()
				throws java.security.cert.CertificateException {
			try {
				javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory
						.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trust store.
				factory.init((java.security.KeyStore) null);
				for (javax.net.ssl.TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof javax.net.ssl.X509TrustManager) {
						return (javax.net.ssl.X509TrustManager) tm;
					}
				}
			} catch (java.security.GeneralSecurityException e) {
				throw new java.security.cert.CertificateException(e);
			}
			// Reached when the factory yields no X509 manager; callers receive it as a
			// CertificateException.
			throw new java.security.cert.CertificateException("No default X509TrustManager");

		}

		public boolean isServerTrusted(

				java.security.cert.X509Certificate[] certs) {

			try {
				// Any exception, including a missing default manager, turns into false.
				checkServerTrusted(certs, "GENERIC");
				return true;
			} catch (Exception e) {
				return false;
			}

		}

		public boolean isClientTrusted(

				java.security.cert.X509Certificate[] certs) {

			try {
				checkClientTrusted(certs, "GENERIC");
				return true;
			} catch (Exception e) {
				return false;
			}

		}

		public void checkServerTrusted(

				java.security.cert.X509Certificate[] certs, String authType)

				throws java.security.cert.CertificateException {

			defaultTrustManager().checkServerTrusted(certs, authType);

		}

		public void checkClientTrusted(

				java.security.cert.X509Certificate[] certs, String authType)

				throws java.security.cert.CertificateException {

			defaultTrustManager().checkClientTrusted(certs, authType);

		}

	}

	/**
	 * An inner, non-static class, so it reads and updates the fragment's views and mPdfLocations
	 * directly on the UI thread in its callbacks.
	 */
	public class DownloadPdfAsyncTask extends AsyncTask<String, Void, String>{
		private Context mContext;
		private int mPdfIndex;

		public DownloadPdfAsyncTask(Context context, int index){
			mContext = context;
			mPdfIndex = index;
		}

		/**
		 * While loading, the PDF label gives way to a spinner and the other actions are disabled
		 * so the fragment state does not change under the download; refreshItem must exist, so the
		 * options menu has to be created first.
		 */
		private void loadingPDF(boolean loading){
			mDownloadButton.setEnabled(!loading);
			if(loading){
				mTextViewDownloadPDF.setVisibility(View.GONE);
				mLoadingPDFIcon.setVisibility(View.VISIBLE);
				mAssessmentButton.setEnabled(false);
				mNewRequestButton.setEnabled(false);
				refreshItem.setEnabled(false);
			}
			else {
				mTextViewDownloadPDF.setVisibility(View.VISIBLE);
				mLoadingPDFIcon.setVisibility(View.GONE);
				mAssessmentButton.setEnabled(true);
				mNewRequestButton.setEnabled(true);
				refreshItem.setEnabled(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingPDF(true);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			// The name is empty if any step throws, and onPostExecute treats an empty result as
			// a failed download and shows the error dialog.
			String name = "";
			HttpURLConnection konekcija = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				// The connection class is chosen by the protocol of the URL.
				if ( "https".equals(url.getProtocol())) {
					// For an https URL the connection is cast to HttpsURLConnection, so TLS checks
					// follow that class's default settings.
					konekcija=(HttpsURLConnection) url.openConnection();

					konekcija.connect();
				}
				else {
					konekcija=(HttpURLConnection) url.openConnection();

					konekcija.connect();
				}

                // The 8192-byte buffer batches network reads, and the loop below copies in
                // 1024-byte chunks until read returns -1.
                input = new BufferedInputStream(konekcija.getInputStream(),
                        8192);

                // The name is unique per download: request number "123" at time 1000 ms gives
                // "document_123_1000.pdf".
                name = String.format(Locale.getDefault(), "document_%s_%s.pdf", mRequestNumber, Long.toString(new Date().getTime()));

				// MODE_PRIVATE stores the file in the app's files directory, where openPdf and
				// deleteFile find it by name alone.
				output = mContext.openFileOutput(name, Context.MODE_PRIVATE);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
			} catch (Exception e) {

				Log.e("erro", String.valueOf(e.getMessage()));
				// A failure before the file is opened leaves the name empty and nothing to delete;
				// a failure during copying deletes the partial file.
				if (!name.isEmpty()) {
					mContext.deleteFile(name);
				}
				name = "";
			} finally {
				// After a successful run the streams are already closed, and closeQuietly swallows
				// the second close.
				closeQuietly(output);
				closeQuietly(input);
				if (konekcija != null) {
					konekcija.disconnect();
				}
			}
			// Returns the saved file name on success and "" on any failure.
			return  name;
		}

		/**
		 * Close errors are ignored so cleanup in finally cannot replace the result.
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
		protected void onCancelled(String result) {
			super.onCancelled(result);
			// Cancellation skips onPostExecute, so the controls are restored here instead.
			loadingPDF(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingPDF(false);
			// A non-empty result is the name written in doInBackground, which onPostExecute stores
			// under mPdfIndex.
			if(!result.isEmpty()){
				// Remove previous file to not duplication
				if(mPdfLocations[mPdfIndex] != null){
					Log.v("Remove temp file", mPdfLocations[mPdfIndex]);
					mContext.deleteFile(mPdfLocations[mPdfIndex]);
				}

				mPdfLocations[mPdfIndex] = result;
				Log.v("", mPdfLocations[mPdfIndex]);
				// The saved file is opened by its full path under the app's files directory.
				GlobalUtils.openPdf(getActivity(), getActivity().getFilesDir() + File.separator + mPdfLocations[mPdfIndex]);
			}
			else{
				// An empty result means the download failed, and only a generic technical error
				// dialog is shown.
				CustomDialog customDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
				customDialog.setTitle(R.string.dialog_title_error);
				customDialog.setMessage(R.string.dialog_technical_error);
				customDialog.show();
			}
		}
	}
}
