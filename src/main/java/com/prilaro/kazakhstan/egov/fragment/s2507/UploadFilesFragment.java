/*
 * Collects the document files an applicant must attach and uploads each one to the service's
 * upload endpoint. Each add button opens FileChooser with its own request code. The chosen file
 * comes back in onActivityResult, is size-checked and is posted by an UploadFile background task.
 * On success the returned document id is stored in the matching slot of the shared zayavlenieData.
 * isFormValid then recomputes the warnings and decides whether the personal-data button is
 * enabled, and that button hands the vacancies and zayavlenieData on to PersonalFragment.
 */
package com.prilaro.kazakhstan.egov.fragment.s2507;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.s2016.ApplicationDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.DocUploadResponse;
import com.prilaro.kazakhstan.egov.model.s2016.DocumentDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.UploadResponse;
import com.prilaro.kazakhstan.egov.model.s2016.Vacancy;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UploadFilesFragment extends ServiceInformationFragment implements OnClickListener {

	/**
	 * Argument keys. newInstance writes EXTRA_VACANCIES and onCreate reads it back.
	 */
	public static final String EXTRA_VACANCIES = "EXTRA_VACANCIES", EXTRA_APPLICATION_DATA_BLOCK = "EXTRA_APPLICATION_DATA_BLOCK";

	/**
	 * Request codes for startActivityForResult. The same value returns in onActivityResult and is
	 * carried by UploadFile, so afterUpload and onPostExecute can tell which button's loader to
	 * stop and which slot of zayavlenieData to fill. Each code must stay distinct.
	 */
	private static final int RESULT_CODE_FILE_RESUME_ANKETA = 1001;
	private static final int RESULT_CODE_FILE_PHOTO = 1002;
	private static final int RESULT_CODE_EDUCATION_DOCS = 1003;
	private static final int RESULT_CODE_CERTIFICATE_OF_TEST = 1004;
	private static final int RESULT_CODE_CERTIFICATE_OF_HEALTH = 1005;
	private static final int RESULT_CODE_FINAL_ASSESSMENT = 1006;
	private static final int RESULT_CODE_LABOR_DOCUMENT = 1008;
	private static final int RESULT_CODE_MILITARY_TICKET = 1009;
	private static final int RESULT_CODE_OTHER_DOCUMENTS = 1010;	

	private ButtonWithLoader addDocumentResume, addDocumentPhoto, addDocumentEducation, addDocumentCertificatesOfTest, addDocumentCertificatesOfHealth,
	addDocumentFinalAssessment, addDocumentLaborDocument, addDocumentOther, addPersonalData;
	private TextView warningDocumentResume, warningDocumentPhoto,	warningDocumentEducation, warningDocumentCertificatesOfTest, warningDocumentCertificatesOfHealth, warningDocumentFinalAssessment;
	private TextView documentNameResume, documentNamePhoto, documentNameCertificates, documentNameHealth, documentNameFinalAssessment, documentNameLabor, documentNameApplication, documentNameMilitary;
	private ImageView documentResumeClear,documentPhotoClear,documentCertificateClear,documentCertificateHealthClear,documentFinalAssessmentClear,documentLaborClear;
	private LinearLayout layoutEducationList, layoutOtherList;

	/**
	 * Shared state for the whole screen. Upload callbacks fill it, the clear icons null it out,
	 * isFormValid reads it, and it is passed whole to PersonalFragment.
	 */
	private ApplicationDataBlock zayavlenieData;

	private String mRequestNumber, mProcessId;
	
	private ArrayList<Vacancy>vacancies;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present, so instances are expected to come from newInstance.
		vacancies = (ArrayList<Vacancy>)getArguments().getSerializable(EXTRA_VACANCIES);
		
		// Starts with every slot empty, so the first isFormValid call shows all required-document
		// warnings.
		zayavlenieData = new ApplicationDataBlock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_service_25_07_upload_files, container, false);
		addDocumentResume = (ButtonWithLoader) view.findViewById(R.id.add_document_resume);
		addDocumentPhoto = (ButtonWithLoader) view.findViewById(R.id.add_document_photo);
		addDocumentEducation = (ButtonWithLoader) view.findViewById(R.id.add_document_education);
		addDocumentCertificatesOfTest = (ButtonWithLoader) view.findViewById(R.id.add_document_certificates);
		addDocumentCertificatesOfHealth = (ButtonWithLoader) view.findViewById(R.id.add_document_health);
		addDocumentFinalAssessment = (ButtonWithLoader) view.findViewById(R.id.add_document_final_assessment);
		addDocumentLaborDocument = (ButtonWithLoader) view.findViewById(R.id.add_document_copy_labour);
		addDocumentOther = (ButtonWithLoader) view.findViewById(R.id.add_document_other);
		addPersonalData = (ButtonWithLoader) view.findViewById(R.id.add_personal_information);

		layoutEducationList = (LinearLayout) view.findViewById(R.id.layout_education_list);
		layoutOtherList = (LinearLayout) view.findViewById(R.id.layout_other_list);

		addDocumentResume.setOnClickListener(this);
		addDocumentPhoto.setOnClickListener(this);
		addDocumentEducation.setOnClickListener(this);
		addDocumentCertificatesOfTest.setOnClickListener(this);
		addDocumentCertificatesOfHealth.setOnClickListener(this);
		addDocumentFinalAssessment.setOnClickListener(this);
		addDocumentLaborDocument.setOnClickListener(this);
		addDocumentOther.setOnClickListener(this);
		addPersonalData.setOnClickListener(this);

		warningDocumentResume = (TextView) view.findViewById(R.id.warning_document_resume);
		warningDocumentPhoto = (TextView) view.findViewById(R.id.warning_document_photo);
		warningDocumentEducation = (TextView) view.findViewById(R.id.warning_document_education);
		warningDocumentCertificatesOfTest = (TextView) view.findViewById(R.id.warning_document_certificates);
		warningDocumentCertificatesOfHealth = (TextView) view.findViewById(R.id.warning_document_certificates_of_health);
		warningDocumentFinalAssessment = (TextView) view.findViewById(R.id.warning_document_final_assessment);
		
		documentNameResume = (TextView) view.findViewById(R.id.name_document_resume);
		documentNamePhoto = (TextView) view.findViewById(R.id.name_document_photo);
		documentNameCertificates = (TextView) view.findViewById(R.id.name_document_certificates);
		documentNameHealth = (TextView) view.findViewById(R.id.name_document_health);
		documentNameFinalAssessment = (TextView) view.findViewById(R.id.name_document_final_assessment);
		documentNameLabor = (TextView) view.findViewById(R.id.name_document_labor);
		
		documentResumeClear= (ImageView) view.findViewById(R.id.clear_document_resume);
		// The clear icons stay hidden until an upload fills their slot; onPostExecute makes them
		// visible.
		documentResumeClear.setVisibility(View.INVISIBLE);
		documentPhotoClear= (ImageView) view.findViewById(R.id.clear_document_photo);
		documentPhotoClear.setVisibility(View.INVISIBLE);
		documentCertificateClear= (ImageView) view.findViewById(R.id.clear_document_certificates);
		documentCertificateClear.setVisibility(View.INVISIBLE);
		documentCertificateHealthClear= (ImageView) view.findViewById(R.id.clear_document_health);
		documentCertificateHealthClear.setVisibility(View.INVISIBLE);
		documentFinalAssessmentClear= (ImageView) view.findViewById(R.id.clear_document_final_assessment);
		documentFinalAssessmentClear.setVisibility(View.INVISIBLE);
		documentLaborClear= (ImageView) view.findViewById(R.id.clear_document_labor);
		documentLaborClear.setVisibility(View.INVISIBLE);

		// Each clear handler resets one single-file slot to null, hides its own icon and re-runs
		// isFormValid. This brings the warning back and disables the personal-data button if that
		// document was required.
		documentResumeClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNameResume.setText("");
				documentResumeClear.setVisibility(View.INVISIBLE);
				zayavlenieData.anketa = null;
				isFormValid();
			}
		});		
		documentPhotoClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNamePhoto.setText("");
				documentPhotoClear.setVisibility(View.INVISIBLE);
				zayavlenieData.foto = null;
				isFormValid();
			}
		});		documentCertificateClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNameCertificates.setText("");
				documentCertificateClear.setVisibility(View.INVISIBLE);
				zayavlenieData.certificateOfTest = null;
				isFormValid();
			}
		});		documentCertificateHealthClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNameHealth.setText("");
				documentCertificateHealthClear.setVisibility(View.INVISIBLE);
				zayavlenieData.certificateOfHealth = null;
				isFormValid();
			}
		});		
		documentFinalAssessmentClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNameFinalAssessment.setText("");
				documentFinalAssessmentClear.setVisibility(View.INVISIBLE);
				zayavlenieData.zaklOcenki = null;
				isFormValid();
			}
		});	
		documentLaborClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				documentNameLabor.setText("");
				documentLaborClear.setVisibility(View.INVISIBLE);
				zayavlenieData.copyTrudDoc = null;
				isFormValid();
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here rather than in onCreate because it touches the warning views and
		// addPersonalData, which only exist once onCreateView has bound them.
		isFormValid();
	}

	/**
	 * Only EXTRA_VACANCIES is put in the arguments; zayavlenieData is always created fresh in
	 * onCreate.
	 */
	public static UploadFilesFragment newInstance(ArrayList<Vacancy>vacancies) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_VACANCIES, vacancies);
		UploadFilesFragment fragment = new UploadFilesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getServicePrefix() {
		return ServicePrefixEnum.P25_07.get();
	}

	/**
	 * Each add button first switches on its loader and then launches FileChooser with all files
	 * allowed. afterUpload switches the loader off again after a cancel, an oversize file or a
	 * finished upload.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == addDocumentResume.getId()) {
			addDocumentResume.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_FILE_RESUME_ANKETA);
		} else if (v.getId() == addDocumentPhoto.getId()) {
			addDocumentPhoto.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_FILE_PHOTO);
		} else if (v.getId() == addDocumentEducation.getId()) {
			addDocumentEducation.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_EDUCATION_DOCS);
		} else if (v.getId() == addDocumentCertificatesOfTest.getId()) {
			addDocumentCertificatesOfTest.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_CERTIFICATE_OF_TEST);
		} else if (v.getId() == addDocumentCertificatesOfHealth.getId()) {
			addDocumentCertificatesOfHealth.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_CERTIFICATE_OF_HEALTH);
		} else if (v.getId() == addDocumentFinalAssessment.getId()) {
			addDocumentFinalAssessment.toggleLoader(true);
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_FINAL_ASSESSMENT);
		} else if (v.getId() == addDocumentLaborDocument.getId()) {
			addDocumentLaborDocument.toggleLoader(true);			
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_LABOR_DOCUMENT);
		} else if (v.getId() == addDocumentOther.getId()) {
			addDocumentOther.toggleLoader(true);			
			startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),
					RESULT_CODE_OTHER_DOCUMENTS);
		} else if (v.getId()==addPersonalData.getId()) {
			openPersonalDataFragment();
		}
	}

	/**
	 * Re-validates before navigating, so a click cannot pass incomplete data even if the button
	 * state were stale.
	 */
	private void openPersonalDataFragment()
	{
		boolean isValid = isFormValid();
		
			if (isValid)
		{
			PersonalFragment fragment = PersonalFragment.newInstance(vacancies, zayavlenieData);
			// Replaces the container and adds the transaction to the back stack, so pressing back
			// returns to this screen.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FileChooser is expected to return the absolute path under the "FilePath" extra.
		if (resultCode == Activity.RESULT_OK) {
			final File file = new File(data.getStringExtra("FilePath"));
			validateAndUpload(requestCode, file);
		} else {
			// A cancelled chooser uploads nothing but still has to stop the loader that onClick
			// started.
			afterUpload(requestCode);
		}
	}

	/**
	 * The limit is decimal and strict. A 4,999,999-byte file is uploaded, while a 5,000,000-byte
	 * file stops the loader and shows the size error.
	 */
	private void validateAndUpload(int fileCode, File file) {
		// checking size < 5Mb
		if (file.length() < 5000000) {
			requestFileUpload(fileCode, file);
		} else {
			afterUpload(fileCode);
			GlobalUtils.showErrorDialog(getString(R.string.error_file_size), getActivity());
		}
	}

	/**
	 * Upload file request.
	 * 
	 * @param fileCode
	 *            Request code
	 * @param file
	 *            File to upload
	 */
	private void requestFileUpload(int fileCode, File file) {
		// The upload runs off the UI thread, and its result is applied to the views in
		// onPostExecute on the UI thread.
		UploadFile uf = new UploadFile(file.getAbsolutePath(), fileCode);
		uf.execute();
	}

	public byte[] read(File file) throws IOException {

		byte[] buffer = new byte[(int) file.length()];
		InputStream ios = null;
		try {
			ios = new FileInputStream(file);
			if (ios.read(buffer) == -1) {
				throw new IOException("EOF reached while trying to read the whole file");
			}
		} finally {
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}

		return buffer;
	}

	/**
	 * Posts one file as multipart/form-data over HttpURLConnection and returns the raw response
	 * body. An empty string means failure. It remembers its request code so the result can be
	 * routed to the right slot.
	 */
	class UploadFile extends AsyncTask<Void, Void, String> {

		/**
		 * fileName is set in doInBackground and read later in onPostExecute, both for the server
		 * part and for the label shown to the user.
		 */
		private String filepath, fileName;
		private int fileCode;

		public UploadFile(String filepath, int fileCode) {
			this.filepath = filepath;
			this.fileCode = fileCode;
		}

		@Override
		protected String doInBackground(Void... params) {
			String twoHyphens = "--";
			// This value is the multipart boundary. Every part delimiter below and the
			// Content-Type header must use the same string.
			String boundary = SharedPreferencesUtils.getToken(getActivity());
			String lineEnd = "\r\n";
			// Upper bound per read of the copy loop: 1 * 1024 * 1024 = 1,048,576 bytes.
			int maxBufferSize = 1 * 1024 * 1024;
			String result;
			FileInputStream fileInputStream = null;
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;
			try {

				File file = new File(filepath);
				fileName = file.getName();
				Log.v("upload file name: ", filepath);
				fileInputStream = new FileInputStream(file);

				// Endpoint is SERVICES_BASE_PATH + "/" + service prefix + "/rest/hed/upload".
				URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/" + getServicePrefix()
						+ "/rest/hed/upload");
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				// The "code" header carries the value from SecurityUtils.encryptIin.
				// X-Egov-Mobile-Sso carries the stored token.
				connection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				connection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));
				outputStream = new DataOutputStream(connection.getOutputStream());
				// First part, named "file": delimiter line, headers, then a blank line before the
				// raw bytes.
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + lineEnd);
				outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
				outputStream.writeBytes(lineEnd);

				// Copies in chunks of at most 1,048,576 bytes, sized from available(). With
				// 2,500,000 bytes available the first read asks for 1,048,576. The loop ends when
				// a read returns 0 or -1.
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				// Terminates the binary body with CRLF so the next delimiter starts on its own
				// line.
				outputStream.writeBytes(lineEnd);

				// Second part carries the plain file name as "document-name".
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + lineEnd);
				outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(fileName);
				outputStream.writeBytes(lineEnd);

				// Third part sends the fixed "document-type" value; postFile's UploadFileInfo uses
				// the same value.
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"document-type\"" + lineEnd);
				outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes("Z1002");
				outputStream.writeBytes(lineEnd);

				// The closing delimiter has two trailing hyphens to end the multipart body.
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response completes the request. For an HTTP error status
				// getInputStream throws IOException, which lands in the catch block.
				InputStream inputStream = connection.getInputStream();
				result = convertStreamToString(inputStream);
				fileInputStream.close();
				inputStream.close();
				outputStream.flush();
				outputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				result = "";
				closeQuietly(fileInputStream);
				closeQuietly(outputStream);
				if (connection != null) {
					connection.disconnect();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Skips all UI work if the fragment is no longer attached, since getString and the
			// views need the activity.
			if (getActivity() != null) {
				// Stops the loader before the outcome is examined, so it is switched off on
				// success and on both error paths.
				afterUpload(fileCode);

				if (result != null && !result.equals("")) {
					Log.v("file upload result", result);
					// The body is parsed as JSON into UploadResponse. An empty documentId means
					// the server refused the file.
					UploadResponse uploadResponse = new Gson().fromJson(result, UploadResponse.class);

					if (TextUtils.isEmpty(uploadResponse.documentId)) {
						GlobalUtils.showErrorDialog(getString(R.string.file_upload_error_25_07),getActivity());						
					} else {

						// Builds the reference stored in the application: the server id, the local
						// file name and a sheet count fixed at 1.
						DocumentDataBlock ddb = new DocumentDataBlock();
						ddb.fileID = uploadResponse.documentId;
						ddb.fileName = fileName;
						ddb.numberOfSheets = BigInteger.ONE;

						// Single-document slots are overwritten, so a second upload replaces the
						// first. Education and other documents are appended and their lists are
						// redrawn.
						switch (fileCode) {
							case RESULT_CODE_FILE_RESUME_ANKETA:
								zayavlenieData.anketa = ddb;
								documentNameResume.setText(fileName);
								documentResumeClear.setVisibility(View.VISIBLE);
								break;
								
							case RESULT_CODE_FILE_PHOTO:
								zayavlenieData.foto = ddb;
								documentNamePhoto.setText(fileName);
								documentPhotoClear.setVisibility(View.VISIBLE);
								break;
								
							case RESULT_CODE_EDUCATION_DOCS:
								zayavlenieData.educationDocs.add(ddb);	
								updateEducationDocsView();
								break;
								
							case RESULT_CODE_CERTIFICATE_OF_TEST:
								zayavlenieData.certificateOfTest = ddb;
								documentNameCertificates.setText(fileName);
								documentCertificateClear.setVisibility(View.VISIBLE);
								break;
								
							case RESULT_CODE_CERTIFICATE_OF_HEALTH:
								zayavlenieData.certificateOfHealth = ddb;
								documentNameHealth.setText(fileName);
								documentCertificateHealthClear.setVisibility(View.VISIBLE);
								break;
							
							case RESULT_CODE_FINAL_ASSESSMENT:
								zayavlenieData.zaklOcenki = ddb;
								documentNameFinalAssessment.setText(fileName);
								documentFinalAssessmentClear.setVisibility(View.VISIBLE);
								break;
								
							case RESULT_CODE_LABOR_DOCUMENT:
								zayavlenieData.copyTrudDoc = ddb;
								documentNameLabor.setText(fileName);
								documentLaborClear.setVisibility(View.VISIBLE);
								break;	
								
							case RESULT_CODE_OTHER_DOCUMENTS:
								zayavlenieData.orherDocs.add(ddb);
								updateOtherDocs();
								break;		
								
						}

						// The "uploaded" string is a format pattern that receives the file name.
						Toast.makeText(getActivity(), String.format(getString(R.string.uploaded), fileName),
								Toast.LENGTH_LONG).show();
						
					}

				} else {
					Log.v("fail to upload file", fileName);
					
					if (getActivity() != null) {
						GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
					}
				}
				
				// Re-validates after every outcome so warnings and the personal-data button match
				// the current slots.
				isFormValid();
			}
		}
	}

	/**
	 * Closes if non-null and swallows IOException, so cleanup in the error path cannot raise a
	 * second exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Stops the loader of the button that owns the request code. Unknown codes fall through
	 * without effect.
	 */
	private void afterUpload(int fileCode) {
		switch (fileCode) {
			case RESULT_CODE_FILE_RESUME_ANKETA:
				addDocumentResume.toggleLoader(false);
				break;
			case RESULT_CODE_FILE_PHOTO:
				addDocumentPhoto.toggleLoader(false);
				break;
			case RESULT_CODE_EDUCATION_DOCS:
				addDocumentEducation.toggleLoader(false);
				break;
			case RESULT_CODE_CERTIFICATE_OF_TEST:
				addDocumentCertificatesOfTest.toggleLoader(false);
				break;
			case RESULT_CODE_CERTIFICATE_OF_HEALTH:
				addDocumentCertificatesOfHealth.toggleLoader(false);
				break;
			case RESULT_CODE_FINAL_ASSESSMENT:
				addDocumentFinalAssessment.toggleLoader(false);
				break;

			case RESULT_CODE_LABOR_DOCUMENT:
				addDocumentLaborDocument.toggleLoader(false);
				break;	
			case RESULT_CODE_OTHER_DOCUMENTS:
				addDocumentOther.toggleLoader(false);
				break;				
		}
	}

	/**
	 * Post file to server
	 * 
	 * @param context
	 * @param uploadFileInfo
	 * @param listener
	 * @param listenerError
	 * @return MgovRequest<DocUploadResponse>
	 */
	public MgovRequest<DocUploadResponse> postFile(Context context, UploadFileInfo uploadFileInfo,
			Response.Listener<DocUploadResponse> listener, Response.ErrorListener listenerError) {
		Class<DocUploadResponse> c = DocUploadResponse.class;
		String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/hed/upload";
		String postParams = new Gson().toJson(uploadFileInfo).toString();

		MgovRequest<DocUploadResponse> request = new MgovRequest<DocUploadResponse>(context, Request.Method.POST, c, url, postParams,
				listener, listenerError);
		request.setTag(getServicePrefix());
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Upload file info (used in JSON serialization).
	 */
	private class UploadFileInfo {
		private String documentType = "Z1002";
		public String documentName;
		public String file;
	}
	
	
	/**
	 * Every check runs with no early exit, so each warning is shown or hidden on every call. The
	 * anketa, foto, certificateOfTest, certificateOfHealth and zaklOcenki slots must be non-null,
	 * and educationDocs must hold at least one entry. copyTrudDoc and orherDocs are not checked,
	 * so they never block the button. For example, with everything filled except foto, only the
	 * photo warning is visible and the button is disabled.
	 */
	public boolean isFormValid() {

		boolean isValid =true;
		if (zayavlenieData.anketa == null) {
			isValid = false;
			warningDocumentResume.setVisibility(View.VISIBLE);
		} else {
			warningDocumentResume.setVisibility(View.GONE);			
		}
		
		if (zayavlenieData.foto == null) {
			isValid = false;
			warningDocumentPhoto.setVisibility(View.VISIBLE);
		} else {
			warningDocumentPhoto.setVisibility(View.GONE);			
		}
		
		if (zayavlenieData.educationDocs.isEmpty()) {
			isValid = false;
			warningDocumentEducation.setVisibility(View.VISIBLE);
		} else {
			warningDocumentEducation.setVisibility(View.GONE);			
		}
		
		if (zayavlenieData.certificateOfTest == null) {
			isValid = false;
			warningDocumentCertificatesOfTest.setVisibility(View.VISIBLE);
		} else {
			warningDocumentCertificatesOfTest.setVisibility(View.GONE);			
		}
		
		if (zayavlenieData.certificateOfHealth == null) {
			isValid = false;
			warningDocumentCertificatesOfHealth.setVisibility(View.VISIBLE);
		} else {
			warningDocumentCertificatesOfHealth.setVisibility(View.GONE);		
		}	
		
		if (zayavlenieData.zaklOcenki == null) {
			isValid = false;
			warningDocumentFinalAssessment.setVisibility(View.VISIBLE);
		} else {
			warningDocumentFinalAssessment.setVisibility(View.GONE);		
		}		
		addPersonalData.setEnabled(isValid);
		return isValid;
	}
	/**
	 * Rebuilds the whole "other documents" list from zayavlenieData.orherDocs, one row per entry.
	 * Each row's clear icon removes its own entry and redraws the list.
	 */
	private void updateOtherDocs() {
		layoutOtherList.removeAllViews();
		for (final DocumentDataBlock doc : zayavlenieData.orherDocs) {

			RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.row_attached_document, null, false);
			TextView docName = (TextView) rl.findViewById(R.id.document_name);
			ImageView docClear = (ImageView) rl.findViewById(R.id.document_clear);

			docName.setText(doc.fileName);

			docClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zayavlenieData.orherDocs.remove(doc);
					updateOtherDocs();
					// Called for consistency; removing other documents never changes validity,
					// because isFormValid does not check orherDocs.
					isFormValid();
				}
			});

			layoutOtherList.addView(rl);
		}
	}
	

	/**
	 * Same rebuild pattern for educationDocs. Removing the last entry makes isFormValid show the
	 * education warning again and disable the button.
	 */
	private void updateEducationDocsView() {
		layoutEducationList.removeAllViews();
		for (final DocumentDataBlock doc : zayavlenieData.educationDocs) {

			RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.row_attached_document, null, false);
			TextView docName = (TextView) rl.findViewById(R.id.document_name);
			ImageView docClear = (ImageView) rl.findViewById(R.id.document_clear);

			docName.setText(doc.fileName);

			docClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zayavlenieData.educationDocs.remove(doc);
					updateEducationDocsView();
					isFormValid();
				}
			});

			layoutEducationList.addView(rl);
		}		
	}
	
	/**
	 * Lines are concatenated without separators, so a multi-line JSON body still parses but
	 * newlines are lost. On a read error the text read so far is returned. The stream is closed
	 * here.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Takes the extension from the URL's file part and asks MimeTypeMap for its type. The result
	 * is null when the extension is not known.
	 */
	public static String getMimeType(String url) {

		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}
}
