/*
 * Shows the stored phone number and asks the user to confirm it. Yes runs a background task that
 * asks OtpUtils to generate a PIN and then fetches it; on success the activity moves to the PIN
 * verification step. No moves to the step for entering a new number. The task reports its outcome
 * as a string: empty for success, "0" when there is no network, otherwise the exception message,
 * which onPostExecute reads as an HTTP status. The generatePin field always holds the latest task,
 * so onStop cancels the one that may still be running.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.OtpUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;

public class ConfirmPhoneNumberFragment extends BaseFragment {

	private Button btNO;
	private ButtonWithLoader btYES;
	/**
	 * Created up front so onStop can read its status and cancel it even if Yes was never tapped.
	 */
	private GeneratePin generatePin = new GeneratePin();

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mobile_verification,
				container, false);

		TextView phoneNumberLabel = (TextView) view.findViewById(R.id.phone);
		phoneNumberLabel.setText(SharedPreferencesUtils
				.getMsisdn(getActivity()));

		this.btYES = (ButtonWithLoader) view.findViewById(R.id.btnYES);
		btYES.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The loader stays on and No stays disabled until a result arrives;
					// onPostExecute turns them back only on failure.
					btYES.toggleLoader(true);
					btNO.setEnabled(false);
					// An AsyncTask can be executed only once, so each tap needs a new instance.
					generatePin = new GeneratePin();
					generatePin.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btNO = (Button) view.findViewById(R.id.btnNO);
		btNO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling Yes stops a PIN request from starting while the activity switches
				// steps.
				btYES.setEnabled(false);

				((ActivationActivity) getActivity()).goToStep(ActivationActivity.SetNewPhoneNumberFragment);

			}
		});

		return view;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.mobileVerificationFragmentActionBarTitle);
	}

	

	@Override
	public void onStop() {
		// Stops a pending PIN request when the screen leaves view, so onPostExecute does not run
		// against a gone activity.
		// The status is read before cancel: a task whose result is already queued cannot be
		// cancelled any more, but then gets onCancelled instead of onPostExecute.
		boolean running = generatePin.getStatus() == AsyncTask.Status.RUNNING;
		generatePin.cancel(true);
		if (running) {
			btYES.toggleLoader(false);
			btNO.setEnabled(true);
		}
		super.onStop();
	}

	private class GeneratePin extends AsyncTask<String, Void, String> {

		String pin = "";

		@Override
		protected String doInBackground(String... item) {
			// Stays empty when both OTP calls succeed, and onPostExecute reads empty as success.
			String httpErrorCode = "";

			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				httpErrorCode = "0";
			} else {
				try {

					String msisdn = SharedPreferencesUtils
							.getMsisdn(getActivity());
					String token = SharedPreferencesUtils.getToken(getActivity());
					String iin = SharedPreferencesUtils.getIin(getActivity());

					// The PIN is generated before it is read, and the same iin, msisdn and token
					// go to both calls.
					OtpUtils.GeneratePin(getActivity(), iin, msisdn, token);
					pin = OtpUtils.GetPinCode(getActivity(), iin, msisdn, token);

				} catch (Exception e) {
					// A message of "404" is later shown as an unknown operator; a null message or
					// plain text falls through to the server fault dialog.
					httpErrorCode = e.getMessage();
				}
			}
			return httpErrorCode;
		}

		@Override
		protected void onPostExecute(String httpErrorCode) {

			// Only an exact empty string means success; a null result goes to the failure branch.
			if (httpErrorCode != null && httpErrorCode.equals("")) {

				((ActivationActivity) getActivity()).goToStep(ActivationActivity.PinVerificationFragment);

			} else {

				btYES.toggleLoader(false);
				btNO.setEnabled(true);

				// A numeric message picks a specific dialog: 0 means no network, FORBIDDEN means
				// missing fields, 417 means the SMS failed.
				if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?")) {
					if (Integer.parseInt(httpErrorCode) == 0) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(
										R.string.network_not_available),
								getActivity());

					} else if (Integer.parseInt(httpErrorCode) == Constants.FORBIDDEN) {
						GlobalUtils.showErrorDialog(getActivity().getString(
								R.string.missing_fields), getActivity());

					} else if (Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_NOT_FOUND
							|| Integer.parseInt(httpErrorCode) == HttpURLConnection.HTTP_BAD_REQUEST) {

						((ActivationActivity) getActivity()).goToStep(ActivationActivity.ConfirmPhoneNumberFragment);

						// For 404 or 400 the confirmation step is opened again before the
						// unknown-operator dialog is shown.
						GlobalUtils.showErrorDialog(getActivity().getString(
								R.string.operator_not_found), getActivity());

					} else if (Integer.parseInt(httpErrorCode) == 417) {
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.failed_sms),
								getActivity());

					} else {
						// Any other numeric code, such as 500, gets the generic server fault
						// message.
						GlobalUtils.showErrorDialog(
								getActivity().getString(R.string.server_fault),
								getActivity());
					}

				} else {
					GlobalUtils.showErrorDialog(
							getActivity().getString(R.string.server_fault),
							getActivity());
				}
			}
		}

	}

}
