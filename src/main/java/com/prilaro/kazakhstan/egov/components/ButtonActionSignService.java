/*
 * A button that reads the code of its assigned AvailableAction when clicked and either opens the
 * payment screen or offers a dialog of confirmation types for agreeing or rejecting. For EDS it
 * hands off to the certificate-sign screen. For mSign it chains requests: fetch the user's phones,
 * pick a phone, pick a certificate, post the action, fetch the request state, then open the
 * request detail screen. For WITHOUT_EDS it posts the action and notifies a listener. The action,
 * service code, request number, process id and service name come in through setters and should all
 * be set before the first click.
 */
package com.prilaro.kazakhstan.egov.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.fragment.DefaultApprovalCertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayDetailFragment;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.model.approval.AvailableAction;
import com.prilaro.kazakhstan.egov.model.approval.ConfirmType;
import com.prilaro.kazakhstan.egov.model.approval.ConfirmTypeCode;
import com.prilaro.kazakhstan.egov.model.approval.MSignInfo;
import com.prilaro.kazakhstan.egov.model.approval.Phone;
import com.prilaro.kazakhstan.egov.model.approval.PhoneInfo;
import com.prilaro.kazakhstan.egov.model.approval.ProcessRequest;
import com.prilaro.kazakhstan.egov.model.approval.ReceiveResponse;
import com.prilaro.kazakhstan.egov.model.approval.XmlForSign;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Button, which main role is to show CertificateTypeChoose UI
 * Given by onesinbox we get AvailbleAction object, based on it's actionCode,
 * we show either CertificateTypeChoose dialog or open the payment screen
 */
public class ButtonActionSignService extends Button implements View.OnClickListener {

	/**
	 * Called only after a WITHOUT_EDS action is accepted by the server; the EDS and mSign paths
	 * never call it.
	 */
	public interface OnSuccessfulWithoutEDSListener {
		void onSuccesfulAction();
	}

	/**
	 * Holds the most recently shown progress dialog; each network callback dismisses it on success
	 * or failure.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read on every click: onClick takes its action code, doAgreeReject its confirm types, and
	 * signByMSign its XML items.
	 */
	private AvailableAction availableAction;
	/**
	 * Together with requestNumber and processId, identifies the request in every OneInboxData and
	 * ServiceRequestData call and in the bundles of the started screens.
	 */
	private String serviceCode;
	private String requestNumber;
	private String processId;
	/**
	 * Created once in init and reused for each step: it lists confirm types first, then the mSign
	 * path retitles it and swaps its items for phones and later certificates.
	 */
	private CustomDialog actionTypes;
	/**
	 * Used for titles after conversion to MultiLanguageName and, through toString, inside bundles;
	 * the EDS branch and getRequestState dereference it.
	 */
	private MultiLanguageText serviceName;

	private OnSuccessfulWithoutEDSListener onSuccesfulWithoutEDSListener;

	public ButtonActionSignService(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonActionSignService(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The dialog is built here rather than on click so setOnCloseClickedListener and
	 * dismissActionsDialog work before any click.
	 */
	private void init() {
		setOnClickListener(this);
		actionTypes = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
	}

	public void setAvailableAction(AvailableAction availableAction) {
		this.availableAction = availableAction;
	}

	/**
	 * This method makes request to oneinbox MSign to get user phone numbers, when the response succeeds,
	 * it shows the phone numbers and calls {@link #chooseCertificate(Phone, CustomDialog)} for the selected one
	 */
	private void getPhoneNumbers() {
		showProgressDialog();
		OneInboxData.getUserPhones(getContext(), serviceCode, new Response.Listener<MSignInfo>() {
			@Override
			public void onResponse(final MSignInfo mSignInfo) {
				dismissProgressDialog();
				// doAgreeReject has already dismissed this dialog by the time phones arrive, so it
				// is retitled and shown again here.
				actionTypes.setTitle(getContext().getString(R.string.choose_phone_number_title));
				actionTypes.toggleDataLoading(false);
				actionTypes.show();
				// set phone numbers to the dialog and wait for user selects.
				actionTypes.setItems(mSignInfo.phones, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen Phone carries its own certificate list, which the next step
						// shows.
						chooseCertificate(mSignInfo.phones[position], actionTypes);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				error.printStackTrace();
				GlobalUtils.handleHttpError(getContext(), error);
			}
		});
	}

	/**
	 * Method changes view to Choose uses certificate view, after user exactly clicked on the certificate
	 * signByMSign method is called for eds mobile signing
	 * 
	 * @param phone
	 *            user choosed phone
	 * @param dialog
	 *            dialog object to manually change view
	 */
	private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
		// Clears the phone list so the certificate items replace it in the same dialog.
		dialog.clearContentView();
		dialog.setTitle(getContext().getString(R.string.choose_certificate_alt));
		dialog.setItems(phone.certificateData, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closed before the network call, so only the progress dialog from signByMSign
				// stays on screen.
				dialog.dismiss();
				signByMSign(phone.phoneNumber, phone.certificateData[position].certificateSerialNumber);
			}
		});
	}

	/**
	 * Method signs the request by MSign
	 */
	private void signByMSign(String phoneNumber, BigInteger certificateSerialNumber) {
		final ProcessRequest processRequest = new ProcessRequest();
		// The code comes from availableAction here, while the WITHOUT_EDS and EDS paths use the
		// argument of doAgreeReject; both match when doAgreeReject is reached from onClick.
		processRequest.actionCode = availableAction.action.code;
		processRequest.confirmTypeCode = ConfirmTypeCode.mSign;

		processRequest.phoneInfo = new PhoneInfo();
		processRequest.phoneInfo.phone_number = phoneNumber;
		processRequest.phoneInfo.certificateSerialNumber = certificateSerialNumber;

		// The XML items pass through a conversion and no signing step runs in this method; the
		// request carries the phone number and certificate serial instead.
		processRequest.signedXmls = XmlForSign.convertXmlForSignToSignedXmlWithoutSigning(availableAction.xmlForSigns);
		showProgressDialog();
		OneInboxData.postActionExecution(getContext(), serviceCode, requestNumber, processId, processRequest,
				new Response.Listener<ReceiveResponse>() {
					@Override
					public void onResponse(ReceiveResponse response) {
						// The progress dialog stays up on success; getRequestState dismisses it,
						// so one spinner covers both requests.
						getRequestState(requestNumber);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						error.printStackTrace();
						GlobalUtils.handleHttpError(getContext(), error);
					}
				});
	}

	/**
	 * After the successfull signing process this request is fired to retrieve the status of the process
	 * and open the request details
	 */
	private void getRequestState(final String requestNumber) {
		ServiceRequestData.getState(getContext(), serviceCode, requestNumber, new Response.Listener<RequestState>() {
			@Override
			public void onResponse(RequestState resposne) {
				dismissProgressDialog();
				// The context must be a BaseActivity for this cast; the detail screen receives the
				// fetched state inside the fragment bundle.
				BaseServiceActivity.start((BaseActivity) getContext(), requestNumber, GlobalUtils.convertMultiLanguageTextToName(serviceName),
						BaseServiceActivity.StartActivityFrom.REQUEST_DETAIL, DefaultServicePayDetailFragment.getBundle(resposne, requestNumber,
								serviceCode, serviceName.toString()));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// The close button of the error dialog also leaves the current screen, since the
				// action has already been posted.
				GlobalUtils.handleHttpError(getContext(), error, new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						((BaseActivity) getContext()).onBackPressed();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// AGREE and REJECT open the confirm-type choice, the three payment codes open
		// BasePaymentActivity, and any other code does nothing.
		Action.ActionCode actionCode = availableAction.action.code;
		if (actionCode == Action.ActionCode.AGREE || actionCode == Action.ActionCode.REJECT) {
			doAgreeReject(actionCode);
		} else if (actionCode == Action.ActionCode.CONTINUE_WITH_PAYMENT || actionCode == Action.ActionCode.CONTINUE_WITHOUT_PAYMENT
				|| actionCode == Action.ActionCode.PAY) {

			// Started as a CONTINUATION; the request coordinates and action code travel in a
			// nested bundle under EXTRA_ACTIVITY_BUNDLE.
			Intent paymentIntent = new Intent(getContext(), BasePaymentActivity.class);
			paymentIntent.putExtra(ExtrasUtils.EXTRA_ACTION, BaseServiceActivity.StartActivityFrom.CONTINUATION);
			paymentIntent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
			Bundle bundle = new Bundle();
			bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceCode);

			// Catalog entry looked up by service code; when none is found, EXTRA_DETAIL_ITEM is
			// left out of the bundle.
			CatalogService item = ServiceListManager.getInstance(getContext()).getServiceById(serviceCode);
			if (item != null) {
				bundle.putSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM, item);
			}

			bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
			bundle.putString(ExtrasUtils.DATA_PROCESS_ID, processId);
			bundle.putSerializable(ExtrasUtils.DATA_ACTION_CODE, actionCode);
			paymentIntent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, bundle);
			getContext().startActivity(paymentIntent);
		}
	}

	public void doAgreeReject(final Action.ActionCode actionCode) {
		actionTypes.setTitle(getContext().getString(R.string.title_choose_signing));
		// The confirm types are copied into a new list and cast to a raw List to fit setItems.
		actionTypes.setItems((List) new ArrayList<ConfirmType>(availableAction.confirmTypes), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken from the adapter rather than from availableAction by index, so the item is
				// the one the list shows.
				ConfirmType confirmType = (ConfirmType) parent.getAdapter().getItem(position);
				switch (confirmType.code) {
				case EDS: {
						MultiLanguageName serviceName1 = GlobalUtils.convertMultiLanguageTextToName(serviceName);
						Bundle bundle = DefaultApprovalCertificateFragment.getBundle(getContext(), requestNumber, serviceCode,
							serviceName.toString(), processId, confirmType.code, actionCode, availableAction.xmlForSigns);
						// The certificate-sign screen receives everything it needs to sign and
						// post; this branch sends no request of its own.
						BaseServiceActivity.start((BaseActivity) getContext(), serviceCode, serviceName1, BaseServiceActivity.StartActivityFrom.CERTIFICATE_SIGN,
							bundle);
					break;
				}
				case mSign:

					// Asynchronous; the dialog is dismissed below and reopened once the phone list
					// arrives.
					getPhoneNumbers();
					break;
				case WITHOUT_EDS:
					postActionWithoutEDS(actionCode);
					break;

				}
				// Runs after every branch, and also when the code matches no case.
				actionTypes.dismiss();
			}
		});
		actionTypes.show();
	}

	public void setServiceName(MultiLanguageText serviceName) {
		this.serviceName = serviceName;
	}

	public void serServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void showProgressDialog() {
		// Each call builds a new indeterminate dialog and overwrites the field, so
		// dismissProgressDialog closes only the latest one.
		progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.title_wait_transaction), true);
	}

	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	public void setOnCloseClickedListener(CustomDialog.OnCloseClickListener listener) {
		// The listener applies to the shared dialog and therefore to the confirm-type, phone and
		// certificate steps alike.
		actionTypes.setOnCloseListener(listener);
	}

	public void dismissActionsDialog() {
		actionTypes.dismiss();
	}

	private void postActionWithoutEDS(Action.ActionCode actionCode) {
		showProgressDialog();
		// This request carries only the action and confirm type, with no XML items and no phone
		// info.
		ProcessRequest request = new ProcessRequest();
		request.actionCode = actionCode;
		request.confirmTypeCode = ConfirmTypeCode.WITHOUT_EDS;
		OneInboxData.postActionExecution(getContext(), serviceCode, requestNumber, processId, request, new Response.Listener<ReceiveResponse>() {
			@Override
			public void onResponse(ReceiveResponse response) {
				dismissProgressDialog();
				// The listener is optional; without one, success just closes the progress dialog.
				if (onSuccesfulWithoutEDSListener != null) {
					onSuccesfulWithoutEDSListener.onSuccesfulAction();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				error.printStackTrace();
				GlobalUtils.handleHttpError(getContext(), error);
			}
		});
	}

	public void setOnSuccessfulWithoutEDSListener(OnSuccessfulWithoutEDSListener onSuccesfulWithoutEDSListener) {
		this.onSuccesfulWithoutEDSListener = onSuccesfulWithoutEDSListener;
	}
}
