/*
 * Shows a request form for the 7.01 service: it loads the user's address and primary-care
 * organization, collects a call reason and extra details, and supplies the signing payload. Both
 * lookups start when the view is created and run independently, keyed by the stored IIN and the
 * service prefix. Their callbacks fill mPatientAddress and mMedicalProfile, and isFormValid reads
 * these along with the reason field. The continue button gets this fragment as both its signing
 * callback and its validator, and any pending requests are cancelled when the fragment is
 * destroyed.
 */
package com.prilaro.kazakhstan.egov.fragment.s701;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.MedicalData;
import com.prilaro.kazakhstan.egov.logic.PatientAddress;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.MedicalProfile;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three roles at once: text watcher for the call reason field, signing callback for the
 * continue button, and form validator for that button.
 */
public class RequestFragment extends ServiceInformationFragment
        implements ButtonSignService.ButtonSignServiceInterface, TextWatcher,
        ButtonSignService.FormValidationInterface {

    private ProgressBar mProgressBarGetAddress;
    private TextView mTextViewAddress;

    private ProgressBar mProgressBarGetMedicalOrganization;
    private TextView mTextViewMedicalOrganization;

    private EditText mCallReason;
    private EditText mAditionalInfo;
    private ButtonSignService mContinueButton;

    /**
     * Stays null until the address request succeeds and is reset to null when it fails, so null
     * means "not loaded yet or failed" to both validators.
     */
    private PatientAddress mPatientAddress;
    /**
     * Follows the same null rule as mPatientAddress, but for the health profile request.
     */
    private MedicalProfile mMedicalProfile;

    /**
     * isFormValid makes this warning visible when the reason is empty, and afterTextChanged hides
     * it again once text is entered.
     */
    private TextView mCallReasonWarningTextView;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_7_01_request, container, false);

        mProgressBarGetAddress = (ProgressBar) rootView.findViewById(R.id.progressBarGetAddress);
        mTextViewAddress = (TextView) rootView.findViewById(R.id.textViewAddress);

        mProgressBarGetMedicalOrganization = (ProgressBar) rootView.
                findViewById(R.id.progressBarGetMedicalOrganization);
        mTextViewMedicalOrganization = (TextView) rootView.
                findViewById(R.id.textViewMedicalOrganization);

        mContinueButton = (ButtonSignService) rootView.findViewById(R.id.continue_button);
        // Passes this fragment twice, first as the ButtonSignServiceInterface and then as the
        // FormValidationInterface, along with the service prefix and screen title.
        mContinueButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        mContinueButton.setText(getString(R.string.next));

        mCallReason = (EditText) rootView.findViewById(R.id.callReason);

        mAditionalInfo = (EditText) rootView.findViewById(R.id.aditionalInfo);

        mCallReasonWarningTextView = (TextView) rootView.
                findViewById(R.id.call_reason_warning_text_view);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both requests are in flight at the same time and may finish in either order. Each one
        // toggles only its own spinner and text pair, so neither waits on the other.
        getData();
        getMedicalOrganizationData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the removal in onStop, so the watcher is attached only while the fragment is
        // started and is not added twice after a restart.
        mCallReason.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mCallReason.removeTextChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every request in the shared queue tagged with the service prefix, the same value
        // both loaders pass to MedicalData. A late response then cannot write to this fragment
        // after it is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * Enables the button only when all three conditions hold. For example, a reason of "fever"
     * with a failed address load still leaves it disabled.
     */
    private void validateForm() {
        mContinueButton.setEnabled(mCallReason.getText().toString().length() > 0 &&
                mPatientAddress != null &&
                mMedicalProfile != null);
    }

    private void getData() {
        // Hides the address text and shows its spinner until one of the callbacks below swaps them
        // back.
        showAddress(false);
        MedicalData.getPatientAddress(getActivity(),
                                      getServicePrefix(),
                                      SharedPreferencesUtils.getIin(getActivity()),
                                      new Response.Listener<PatientAddress>() {
                                          @Override
                                          public void onResponse(PatientAddress patientAddress) {
                                              // Storing the result is what lets isFormValid pass
                                              // the address check; the screen shows only
                                              // objectNumberField.
                                              mPatientAddress = patientAddress;
                                              mTextViewAddress.setText(patientAddress.objectNumberField);
                                              showAddress(true);
                                          }
                                      },
                                      new Response.ErrorListener() {
                                          @Override
                                          public void onErrorResponse(VolleyError volleyError) {
                                              // Clears the stored address so submission stays
                                              // blocked, and still calls showAddress(true) so the
                                              // spinner is replaced by an empty text view instead
                                              // of spinning forever.
                                              mPatientAddress = null;
                                              mTextViewAddress.setText("");
                                              showAddress(true);
                                              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                                                                          getActivity());
                                          }
                                      });
    }

    private void getMedicalOrganizationData() {
        showMedicalOrganization(false);
        MedicalData.getHealthProfile(getActivity(),
                                     getServicePrefix(),
                                     SharedPreferencesUtils.getIin(getActivity()),
                                     new Response.Listener<MedicalProfile>() {
                                         @Override
                                         public void onResponse(MedicalProfile medicalProfile) {
                                             // Displays the name of the nested primary-care
                                             // organization from the profile.
                                             mMedicalProfile = medicalProfile;
                                             mTextViewMedicalOrganization.
                                                     setText(medicalProfile.medOrgHealthPrimaryCare.
                                                                     name);
                                             showMedicalOrganization(true);
                                         }
                                     },
                                     new Response.ErrorListener() {
                                         @Override
                                         public void onErrorResponse(VolleyError volleyError) {
                                             // Mirrors the address error path: it clears the
                                             // state, removes the spinner and shows the same
                                             // server error dialog.
                                             mMedicalProfile = null;
                                             mTextViewMedicalOrganization.setText("");
                                             showMedicalOrganization(true);
                                             GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                                                                         getActivity());
                                         }
                                     });
    }

    /**
     * Exactly one of the pair is visible at any time: true shows the text and hides the spinner,
     * false does the reverse.
     */
    private void showAddress(boolean show) {
        if (show) {
            mTextViewAddress.setVisibility(View.VISIBLE);
            mProgressBarGetAddress.setVisibility(View.GONE);
        } else {
            mTextViewAddress.setVisibility(View.GONE);
            mProgressBarGetAddress.setVisibility(View.VISIBLE);
        }
    }

    private void showMedicalOrganization(boolean show) {
        if (show) {
            mTextViewMedicalOrganization.setVisibility(View.VISIBLE);
            mProgressBarGetMedicalOrganization.setVisibility(View.GONE);
        } else {
            mTextViewMedicalOrganization.setVisibility(View.GONE);
            mProgressBarGetMedicalOrganization.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P7_01.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject result = new JSONObject();
        try {
            result.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            result.put("callDoctorReason", mCallReason.getText().toString());
            result.put("additionalInfo", mAditionalInfo.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // The EDS, mobile-sign and OTP paths all send the same payload.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only hides the warning. Clearing the field again does not bring it back; the next
        // isFormValid call does that.
        if (!mCallReason.getText().toString().isEmpty()) {
            mCallReasonWarningTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFormValid() {
        // Both checks run without an early return, so several problems can be reported in one tap.
        // For example, an empty reason plus a failed address load shows the warning, shows the
        // error dialog, and returns false.
        boolean formIsValid = true;

        if (mCallReason.getText().toString().isEmpty()) {
            mCallReasonWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        // A null here means a lookup failed or has not finished yet. In either case the server
        // error dialog is shown instead of letting the user submit without address or organization
        // data.
        if (mPatientAddress == null || mMedicalProfile == null) {
            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
            formIsValid = false;
        }

        return formIsValid;
    }
}
