/*
 * Loads the registered address of one building and builds the request body sent when the user
 * signs it. The building is identified by the rca field of the BuldingDictionary passed in the
 * arguments. newInstance packs the arguments, onCreate reads them back, and onCreateView wires the
 * radio groups, starts the address request and registers the fragment with ButtonSignService. A
 * successful response fills mAddressInfo, which isFormValid checks and getParamsForOTP reads; the
 * EDS and mobile-sign variants reuse that same JSON. The view flipper is set to child 0 before the
 * request and to child 1 once a response or error arrives.
 */
package com.prilaro.kazakhstan.egov.fragment.s2202;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RealStateAddressData;
import com.prilaro.kazakhstan.egov.model.AddressListInformationDictionary;
import com.prilaro.kazakhstan.egov.model.AddressName;
import com.prilaro.kazakhstan.egov.model.BuldingDictionary;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the signing callback that supplies request parameters and as the validator the sign
 * button consults.
 */
public class SearchFragment extends BaseFragment implements ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    private MGOVPicker mAddressPicker;
    private ButtonSignService mNext;
    private EditText mAddressEditView;
    private RadioGroup mChooserRadioGroup;
    private RadioGroup mSecondChooserRadioGroup;
    private TextView mWarningChooseTextView;
    private TextView mWarningEnterTextView;
    private TextView mAddressTextView;

    /**
     * Set only by a click in the address-list dialog that RequestAddressList fills.
     */
    private AddressListInformationDictionary mChoosenAddress;
    private BuldingDictionary mBuildingInformation;
    /**
     * Stays null until RequestAddress gets a non-null response; isFormValid and getParamsForOTP
     * both depend on it.
     */
    private AddressName mAddressInfo;
    private String mServicePrefix;
    private RequestFragment.FormIdentifiers mTypeForm;

    private CustomDialog mAddressCustomDialog;

    private ViewFlipper mViewFlipper;

    // Hides both address warnings as soon as the user edits the text
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            mWarningChooseTextView.setVisibility(View.GONE);
            mWarningEnterTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Writes the three values into the caller's bundle, so extra must be non-null, and the same
     * bundle becomes the fragment's arguments.
     */
    public static SearchFragment newInstance(Bundle extra, String servicePrefix, BuldingDictionary buildingDictionary, RequestFragment.FormIdentifiers type) {
        SearchFragment fragment = new SearchFragment();
        extra.putSerializable(ExtrasUtils.EXTRA_BUILDING_REQUEST, buildingDictionary);
        extra.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        extra.putSerializable(ExtrasUtils.EXTRA_FORM_IDENTIFIERS, type);
        fragment.setArguments(extra);
        return fragment;
    }

    public SearchFragment() {}

    @Override
    public void onCreate(Bundle extra) {
        super.onCreate(extra);
        // getArguments is dereferenced directly, so the fragment must be built through newInstance
        // or the arguments set otherwise.
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mTypeForm = (RequestFragment.FormIdentifiers) getArguments().getSerializable(ExtrasUtils.EXTRA_FORM_IDENTIFIERS);
        mBuildingInformation = (BuldingDictionary) getArguments().getSerializable(ExtrasUtils.EXTRA_BUILDING_REQUEST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_service_22_02_search_detail, container, false);

        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);

        mWarningEnterTextView = (TextView) rootView.findViewById(R.id.enter_address_warning_text_view);
        mWarningChooseTextView = (TextView) rootView.findViewById(R.id.select_address_warning_text_view);

        mAddressTextView = (TextView) rootView.findViewById(R.id.address_searched_text_view);

        mChooserRadioGroup = (RadioGroup) rootView.findViewById(R.id.first_chooser);
        // Only the direct_address id is handled: checking it hides the alternative option, and
        // checking any other id changes nothing.
        mChooserRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.direct_address:
                    rootView.findViewById(R.id.first_chooser_second_option).setVisibility(View.GONE);
                    break;
                }
            }
        });
        // The listener is attached first, so this check runs it at once and hides the alternative
        // option when the view is created.
        mChooserRadioGroup.check(R.id.direct_address);

        mSecondChooserRadioGroup = (RadioGroup) rootView.findViewById(R.id.second_chooser);
        mSecondChooserRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.select_address_option:
                    rootView.findViewById(R.id.address_list_picker).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.enter_address).setVisibility(View.GONE);
                    break;
                case R.id.enter_address_option:
                    rootView.findViewById(R.id.address_list_picker).setVisibility(View.GONE);
                    rootView.findViewById(R.id.enter_address).setVisibility(View.VISIBLE);
                    break;
                }
            }
        });
        // Also triggers the listener above, so the view starts with the picker shown and the
        // free-text field hidden.
        mSecondChooserRadioGroup.check(R.id.select_address_option);

        mAddressEditView  = (EditText) rootView.findViewById(R.id.enter_address);
        // The picker opens this dialog, whose loading state and item list RequestAddressList
        // controls.
        mAddressCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        mAddressPicker = (MGOVPicker) rootView.findViewById(R.id.address_list_picker);
        mAddressPicker.bindDialog(mAddressCustomDialog);

        // Needs mViewFlipper and mAddressTextView, assigned above, and mBuildingInformation from
        // onCreate; moving this call earlier would dereference null fields.
        RequestAddress();

        mNext = (ButtonSignService) rootView.findViewById(R.id.sign_button);
        // Registered as the form validator too, so isFormValid guards every signing click.
        mNext.setCallback(this, this, mServicePrefix, getActionBarTitle());

        return rootView;
    }

    /**
     * Disables the picker and shows the dialog's loading state, then fetches the addresses for the
     * building's rca. On a non-empty array the picker is re-enabled and the dialog lists the
     * items. On a null or empty array only an error dialog is shown, so the picker stays disabled
     * and the loading state stays on.
     */
    private void RequestAddressList() {
        mAddressCustomDialog.toggleDataLoading(true);
        mAddressPicker.setEnabled(false);
        RealStateAddressData.getAddressesList(getActivity(), mServicePrefix, mBuildingInformation.rca,
                new Response.Listener<AddressListInformationDictionary[]>() {
                    @Override
                    public void onResponse(AddressListInformationDictionary[] input) {
                        // A null activity means the fragment is detached; getString and the
                        // dialogs would fail then, so the response is dropped.
                        if (getActivity() != null) {
                            if (input == null || input.length == 0) {
                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            } else {
                                mAddressPicker.setEnabled(true);
                                mAddressCustomDialog.toggleDataLoading(false);
                                // Copies the array into a mutable ArrayList before handing it to
                                // the dialog.
                                mAddressCustomDialog.setItems(new ArrayList<>(Arrays.asList(input)), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The clicked item becomes the chosen address, its
                                        // toString text is shown in the picker, and the dialog
                                        // closes.
                                        mChoosenAddress = (AddressListInformationDictionary) parent.getItemAtPosition(position);

                                        mAddressPicker.setText(mChoosenAddress.toString());
                                        mAddressCustomDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (getActivity() != null) {
                            // Clears the loading state, closes the dialog and re-enables the
                            // picker before the HTTP error is reported, so the user can open the
                            // picker again afterwards.
                            mAddressCustomDialog.toggleDataLoading(false);
                            mAddressCustomDialog.dismiss();
                            mAddressPicker.setEnabled(true);

                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                }
        );
    }

    private void RequestAddress() {
        // Child 0 is shown while the request is running; both callbacks switch to child 1.
        mViewFlipper.setDisplayedChild(0);
        RealStateAddressData.getAddressInformation(getActivity(), mServicePrefix, mBuildingInformation.rca,
                new Response.Listener<AddressName>() {
                    @Override
                    public void onResponse(AddressName input) {
                        // The flipper is switched before the activity check, so it changes even
                        // when the fragment is detached.
                        mViewFlipper.setDisplayedChild(1);
                        if (getActivity() != null) {
                            // A null body shows a technical error and leaves mAddressInfo null,
                            // which keeps isFormValid false while the direct option is checked.
                            if (input == null) {
                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            } else {
                                mAddressTextView.setText(input.toString());
                                mAddressInfo = input;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mViewFlipper.setDisplayedChild(1);
                        if (getActivity() != null) {
                            // Closing this error dialog also finishes the host activity, so a
                            // failed address lookup ends the screen.
                            GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog customDialog) {
                                                customDialog.dismiss();
                                                getActivity().finish();
                                            }
                                        });
                        }
                    }
                }
        );
    }

    /**
     * The form is valid unless the direct address option is checked before the address has loaded.
     */
    @Override
    public boolean isFormValid() {
        // Example: with direct_address checked and no address loaded, the left side is false and
        // mAddressInfo is null, giving false; with any other option checked the left side alone
        // gives true.
        boolean isValid = mChooserRadioGroup.getCheckedRadioButtonId() != R.id.direct_address || mAddressInfo != null;
        return isValid;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject postParams = new JSONObject();
        try {
            // The declarant is always the signed-in user, whose IIN comes from getIIN.
            postParams.put("declarantUin", getIIN());

            postParams.put("rca", mBuildingInformation.rca);
            // The address fields are added only for the direct option; otherwise the body holds
            // just declarantUin and rca. mAddressInfo is read without a null check, which relies
            // on isFormValid having passed first.
            if (mChooserRadioGroup.getCheckedRadioButtonId() == R.id.direct_address) {
                postParams.put("address", JSONObject.NULL);
                // A missing Russian or Kazakh text is sent as an explicit JSON null rather than
                // being left out.
                postParams.put("oldAddressRu", mAddressInfo.ru != null ? mAddressInfo.ru : JSONObject.NULL);
                postParams.put("oldAddressKz", mAddressInfo.kk != null ? mAddressInfo.kk : JSONObject.NULL);
                postParams.put("referenceCategory", "CLARIFICATION");
            }
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS signing sends exactly the same body as OTP signing.
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Mobile signing likewise reuses the OTP body unchanged.
        return getParamsForOTP();
    }

    @Override
    public String getIIN() {
        // Reads the IIN stored in shared preferences through the current activity, so it depends
        // on the fragment still being attached.
        return SharedPreferencesUtils.getIin(getActivity());
    }
}
