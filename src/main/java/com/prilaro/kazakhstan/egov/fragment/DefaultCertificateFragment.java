/*
 * Lets the user pick a certificate file, unlock it with a password and check it against the
 * expected IIN, then signs the service XML with it and submits it. The file path comes from shared
 * preferences or the FileChooser activity, and either way it ends in the password dialog built by
 * parseCertificateFile. A successful fillCertificateInfo sets the path, password and filled flag
 * that the request button and onResume later read. The send response leads to a gateway fragment
 * for payable services; otherwise getRequestState fetches the request state and opens a pay-detail
 * or gateway fragment.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.AppDetails;
import com.prilaro.kazakhstan.egov.model.Certificate;
import com.prilaro.kazakhstan.egov.model.Knp;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.CertificateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Generic certificate handling fragment
 */
public class DefaultCertificateFragment extends BaseFragment
		implements View.OnClickListener {

	/**
	 * Request code for the file chooser; onActivityResult handles only results carrying this code.
	 */
	private static final int CHOOSE_CERTIFICATE_ACTION = 100;
	private static final String EXTRA_XML_TIMESTAMP
			= MGovApplication.PACKAGE_NAME + ".extra.xml_timestamp";

	/**
	 * Service prefix from the arguments, passed to every network call and used in onStop as the
	 * tag for cancelling pending requests.
	 */
	protected String mServicePrefix;
	/**
	 * Path of the chosen certificate file, read from preferences in onCreate or taken from the
	 * chooser result, and used both to read the certificate and to sign the XML.
	 */
	protected String certificateFilePath;
	/**
	 * Set from the password dialog's input field each time its sign button is pressed, and used
	 * again when the XML is signed.
	 */
	protected String certificatePassword;
	protected Certificate certificate;
	private XmlTimestamp mXmlTimestamp;
	/**
	 * Callback from the second factory, kept only in this field and not in the arguments, so only
	 * the instance built by that factory has it.
	 */
	private ButtonSignService.AppDetailsInterface mAppDetailsInterface;
	private AppDetails mAppDetails;
	private CustomDialog mRequestPasswordDialog = null;

	/**
	 * Becomes true only when fillCertificateInfo accepts the certificate and has shown its
	 * details; onResume reads it.
	 */
	protected boolean certificateInfoFilled;

	private View mCertificateDetailContainer;
	private TextView mIinTextView;
	private TextView mSurnameTextView;
	private TextView mNameTextView;
	private TextView mMiddleNameTextView;
	private TextView mExpireDateTextView;

	protected ButtonWithLoader mGetCertificateButton;
	protected ButtonWithLoader mRequestButton;

	/**
	 * Builds a fragment for a non-payable service: the app details slot is stored as null, so
	 * mAppDetails stays null and onRequestButtonClicked treats the request as non-payable.
	 */
	public static DefaultCertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix,
														 String serviceName, String userIIN) {
		DefaultCertificateFragment fragment = new DefaultCertificateFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_XML_TIMESTAMP, xmlTimestamp);
		bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
		bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
		bundle.putSerializable(ExtrasUtils.EXTRA_IS_PAYABLE, null);
		bundle.putString(ExtrasUtils.EXTRA_USER_IIN, userIIN);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds a fragment for a service that may be payable; the app details go under the
	 * EXTRA_IS_PAYABLE key, and the tax structure, KNP and cost are read back from the arguments
	 * when the request is sent.
	 */
	public static DefaultCertificateFragment newInstance(XmlTimestamp xmlTimestamp, String servicePrefix,
														 String serviceName, String userIIN,
														 final AppDetails appDetails, final ButtonSignService.AppDetailsInterface appDetailsInterface,
														 TaxStructure taxStruct, Knp knp, float cost) {
		DefaultCertificateFragment fragment = new DefaultCertificateFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_XML_TIMESTAMP, xmlTimestamp);
		bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
		bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
		bundle.putString(ExtrasUtils.EXTRA_USER_IIN, userIIN);
		bundle.putSerializable(ExtrasUtils.EXTRA_IS_PAYABLE, appDetails);
		bundle.putSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE, taxStruct);
		bundle.putSerializable(ExtrasUtils.EXTRA_KNP, knp);
		bundle.putFloat(ExtrasUtils.EXTRA_COST, cost);
		fragment.setArguments(bundle);
		fragment.setAppDetailsInterface(appDetailsInterface);
		return fragment;
	}

	private void setAppDetailsInterface(ButtonSignService.AppDetailsInterface appDetailsInterface) {
		this.mAppDetailsInterface = appDetailsInterface;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("MGOV", "Attached concluded");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mXmlTimestamp = (XmlTimestamp) getArguments().getSerializable(EXTRA_XML_TIMESTAMP);
		mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
		mAppDetails = (AppDetails) getArguments().getSerializable(ExtrasUtils.EXTRA_IS_PAYABLE);

		// With no usable saved path the chooser opens first; otherwise the password dialog appears
		// straight away for the saved file.
		certificateFilePath = SharedPreferencesUtils.getCertificatePath(getActivity());
		File file = new File(certificateFilePath);
		if (certificateFilePath == null || certificateFilePath.length() <= 0 || !file.exists()) {
			Intent intent = new Intent(getActivity(), FileChooser.class);
			intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
			startActivityForResult(intent, CHOOSE_CERTIFICATE_ACTION);
		} else {
			parseCertificateFile(file);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_certificate_fragment, container, false);

		mCertificateDetailContainer = view.findViewById(R.id.certificate_detail_container);
		mIinTextView = (TextView) view.findViewById(R.id.iin_textview);
		mSurnameTextView = (TextView) view.findViewById(R.id.surname_textview);
		mNameTextView = (TextView) view.findViewById(R.id.name_textview);
		mMiddleNameTextView = (TextView) view.findViewById(R.id.middle_name_textview);
		mExpireDateTextView = (TextView) view.findViewById(R.id.expire_date_textview);
		mGetCertificateButton = (ButtonWithLoader) view.findViewById(R.id.get_certificate_button);
		mGetCertificateButton.setOnClickListener(this);
		mRequestButton = (ButtonWithLoader) view.findViewById(R.id.request_button);
		mRequestButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BaseServiceActivity) {
			((BaseServiceActivity) getActivity()).showHeader(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting to the view delays the check until onResume has returned; once details have been
		// filled, coming back to this fragment closes it at once.
		getView().post(new Runnable() {
			@Override
			public void run() {
				if (isCertificateInfoFilled()) {
					getActivity().onBackPressed();
				}
			}
		});
	}

	@Override
	public String getActionBarTitle() {
		return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_certificate_button:
				Intent intent = new Intent(getActivity(), FileChooser.class);
				intent.putExtra(FileChooser.EXTRA_MESSAGE, R.string.choose_certificate_file);
				startActivityForResult(intent, CHOOSE_CERTIFICATE_ACTION);
				break;

			case R.id.request_button:
				// The get-certificate button stays disabled and the loader spins until one of the
				// send or state callbacks (or the signing failure path) restores them.
				mGetCertificateButton.setEnabled(false);
				mRequestButton.toggleLoader(true);
				onRequestButtonClicked();
				break;
			default:
				break;
		}
	}

	/**
	 * Signs the timestamped XML with the stored certificate and password, wraps it as {"xml":
	 * signedXml} and sends it under the service prefix.
	 */
	protected void onRequestButtonClicked() {
		String unsignedXml = mXmlTimestamp.xml;
		String signedXml;
		try {
			signedXml = GlobalUtils.signXML(unsignedXml, certificateFilePath, certificatePassword);

			JSONObject jObject = new JSONObject();
			jObject.put("xml", signedXml);
			// A request is payable only when app details exist and their appType equals "PAYABLE";
			// the first factory always gives false here.
			final boolean isPayable = mAppDetails != null && mAppDetails.appType.equals("PAYABLE");
			// When present, the callback receives the JSON object together with the app details,
			// tax structure, KNP and cost before the object is sent.
			if (mAppDetailsInterface != null)
				mAppDetailsInterface.getFullJsonPost(jObject, mAppDetails,
						(TaxStructure) getArguments().getSerializable(ExtrasUtils.EXTRA_TAX_STRUCTURE),
						(Knp) getArguments().getSerializable(ExtrasUtils.EXTRA_KNP),
						getArguments().getFloat(ExtrasUtils.EXTRA_COST));
			CertificateData.sendSignedXML(getActivity(), jObject, mServicePrefix, new Response.Listener<RequestNumber>() {

				@Override
				public void onResponse(RequestNumber response) {

					// Payable services go straight to the gateway with the returned transaction;
					// others need a second call for the request state.
					if (isPayable) {
						mRequestButton.toggleLoader(false);
						DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response.transaction, mServicePrefix);
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
					} else {
						String requestNumber = response.getRequestNumber();
						getRequestState(requestNumber);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mGetCertificateButton.setEnabled(true);
					mRequestButton.toggleLoader(false);
					// Closing the HTTP error dialog also leaves this screen.
					GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
						@Override
						public void onClick(CustomDialog customDialog) {
							customDialog.dismiss();
							getActivity().onBackPressed();
						}
					});
				}
			});
		} catch (Exception e) {
			mGetCertificateButton.setEnabled(true);
			mRequestButton.toggleLoader(false);
			GlobalUtils.showErrorDialog(
					getString(R.string.error_sign_certificate),
					getActivity(),
					new CustomDialog.OnCloseClickListener() {
						@Override
						public void onClick(CustomDialog customDialog) {
							customDialog.dismiss();
							getActivity().onBackPressed();
						}
					});
		}
	}

	/**
	 * Fetches the state of a submitted request. With no payment information it opens the
	 * pay-detail fragment for that state; otherwise it builds a Transaction from the payment URL,
	 * transaction id and request number and opens the gateway fragment.
	 */
	protected void getRequestState(final String requestNumber) {
		ServiceRequestData.getState(getActivity(), mServicePrefix, requestNumber, new Response.Listener<RequestState>() {
			@Override
			public void onResponse(RequestState response) {
				mGetCertificateButton.setEnabled(true);
				mRequestButton.toggleLoader(false);
				if (response.getPaymentInformation() == null) {
					DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(response, requestNumber, mServicePrefix, getActionBarTitle());
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
				} else {
					Transaction t = new Transaction();
					t.transactionCompletingUrl = response.getPaymentInformation().paymentUrl;
					t.transactionNumber = response.getPaymentInformation().transactionId;
					t.requestNumber = requestNumber;
					DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(t, mServicePrefix);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mGetCertificateButton.setEnabled(true);
				mRequestButton.toggleLoader(false);
				GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog customDialog) {
						customDialog.dismiss();
						getActivity().onBackPressed();
					}
				});
			}
		});
	}

	/**
	 * Returns false for an empty path or password, for a certificate that cannot be read, for an
	 * IIN mismatch and for a certificate not valid for signing. The last two each show their own
	 * dialog, and at most one of them is shown.
	 */
	private boolean fillCertificateInfo() {
		if (certificateFilePath.equals("") || certificatePassword.equals("")) return false;
		certificate = CertificateUtils.getCertificateData(getActivity(), certificateFilePath, certificatePassword);

		if (certificate != null) {
			// This check only shows a warning dialog; it does not return, so the IIN and signing
			// checks still decide the result.
			if (!certificate.isValid509Certificate()) {
				CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
				dialog.setTitle(R.string.title_alert);
				dialog.setMessage(R.string.invalid_certificate);
				dialog.show();
			}
			// The certificate must match the IIN passed in the fragment arguments.
			if (!certificate.checkIIN(getArguments().getString(ExtrasUtils.EXTRA_USER_IIN))) {
				CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
				dialog.setTitle(R.string.title_alert);
				dialog.setMessage(R.string.wrong_iin);
				dialog.show();
			} else if (!certificate.isValidForSigning()) {
				CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
				dialog.setTitle(R.string.title_alert);
				dialog.setMessage(R.string.certificate_invalid_for_signing);
				dialog.show();
			} else {
				// The text views filled here were set in onCreateView.
				mIinTextView.setText(certificate.getSubjectIIN());
				mSurnameTextView.setText(certificate.getSubjectSurname());
				mNameTextView.setText(certificate.getSubjectCN());
				mMiddleNameTextView.setText(certificate.getSubjectFatherName());
				mExpireDateTextView.setText(certificate.getExpirationDateAsString());
				mCertificateDetailContainer.setVisibility(View.VISIBLE);

				certificateInfoFilled = true;
				return true;
			}
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen file replaces the saved path and opens the password dialog for it; a cancelled
		// chooser leaves the screen.
		switch (requestCode) {
			case CHOOSE_CERTIFICATE_ACTION:
				if (resultCode == Activity.RESULT_OK) {
					certificateFilePath = data.getStringExtra("FilePath");
					SharedPreferencesUtils.setCertificatePath(getActivity(), certificateFilePath);
					parseCertificateFile(new File(certificateFilePath));
				} else {
					getActivity().onBackPressed();
				}
		}
	}

	/**
	 * The file is used only for its name, which is shown in the dialog. The dialog offers two
	 * extra buttons plus a close button labelled as sign, and it stays open until a certificate
	 * passes fillCertificateInfo or the user leaves.
	 */
	private void parseCertificateFile(File file) {
		LinearLayout btn1Container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
		// The single_button layout holds the button as its first child, so it is fetched by index.
		ButtonWithLoader btnAnotherCertificate = (ButtonWithLoader) btn1Container.getChildAt(0);
		btnAnotherCertificate.setText(R.string.choose_another_certificate);
		btnAnotherCertificate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestPasswordDialog.dismiss();
				// Clicking the hidden get-certificate button reuses its handler to open the file
				// chooser again; the saved path is then cleared, so a later onCreate also asks for
				// a file.
				mGetCertificateButton.performClick();
				SharedPreferencesUtils.setCertificatePath(getActivity(), "");
			}
		});

		LinearLayout btn2Container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
		ButtonWithLoader btnCancel = (ButtonWithLoader) btn2Container.getChildAt(0);
		btnCancel.setText(R.string.button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestPasswordDialog.dismiss();
				getActivity().onBackPressed();
			}
		});

		mRequestPasswordDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE,
				R.layout.template_dialog_password_input, new View[]{btn1Container, btn2Container});
		mRequestPasswordDialog.setTitle(R.string.certificate_password_dialog_title);
		mRequestPasswordDialog.setMessage(R.string.certificate_password);
		mRequestPasswordDialog.setFileName(file.getName());
		mRequestPasswordDialog.setCloseButtonLabel(R.string.sign);
		// Dismissing the dialog by cancelling leaves the screen, just like the cancel button.
		mRequestPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().onBackPressed();
			}
		});
		mRequestPasswordDialog.setOnCloseListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRequestPasswordDialog.toggleDataLoading(true);
				certificatePassword = ((EditText) mRequestPasswordDialog.findViewById(R.id.etPassword)).getText().toString();
				// An empty password shows an error, and the dialog stays open for another try.
				if (certificatePassword == null || certificatePassword.equals("")) {
					mRequestPasswordDialog.toggleDataLoading(false);
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
				} else if (certificatePassword != null && !certificatePassword.equals("")) {
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// On failure the dialog stays open, so the user can retype the password or
					// choose another file.
					if (fillCertificateInfo()) {
						mRequestPasswordDialog.toggleDataLoading(false);
						makeInfoVisible();
						mRequestPasswordDialog.dismiss();
					} else {
						mRequestPasswordDialog.toggleDataLoading(false);
					}
				}
			}
		});
		mRequestPasswordDialog.show();
	}

	private void makeInfoVisible() {
		// Shows the container with the certificate details and the request button, and whitens the
		// scroll view behind it.
		getView().findViewById(R.id.scrollView).setBackgroundColor(getResources().getColor(R.color.white));
		getView().findViewById(R.id.linearLayoutContainer).setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued Volley requests carrying the service prefix as their tag, so their
		// callbacks do not run once the fragment has stopped.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
	}

	/**
	 * Read by onResume to decide whether to close the fragment.
	 */
	public boolean isCertificateInfoFilled() {
		return certificateInfoFilled;
	}
}
