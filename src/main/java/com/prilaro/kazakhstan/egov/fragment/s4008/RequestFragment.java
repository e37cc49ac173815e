/*
 * Android fragment for a property-related service request form. The user finds a property by
 * region, by street and house, or by cadastral number, and fills five personal-data dictionaries
 * and a registration point from picker dialogs. The signing button then calls isFormValid and one
 * of the getParamsFor methods on this fragment. All lists are requested from DictionaryData when
 * the view is created. Each Volley callback stores the user's pick in a field (mLocationCode,
 * mAddress, mDictionaryPersonalInfoBuilder, mRegistrationPointInfo, mPropertyData), and
 * getParamsForEDS later reads those fields to build the JSON body. Warnings are shown by the
 * validation methods and hidden again by afterTextChanged when a field's text changes.
 */
package com.prilaro.kazakhstan.egov.fragment.s4008;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AddressDictionary;
import com.prilaro.kazakhstan.egov.model.DictionaryPersonalInfoBuilder;
import com.prilaro.kazakhstan.egov.model.DictionaryRegistrationPointBuilder;
import com.prilaro.kazakhstan.egov.model.PropertyDataBuilder;
import com.prilaro.kazakhstan.egov.model.UserExemptionBuilder;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment
        implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface,
        ButtonSignService.FormValidationInterface, TextWatcher
{
    /**
     * Creates the fragment and attaches the bundle as its arguments, so the framework can hand the
     * same arguments back if it recreates the fragment.
     */
    public static RequestFragment newInstance(Bundle bundle)
    {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setArguments(bundle);
        return requestFragment;
    }

    /**
     * Gson serializes this holder in getParamsForEDS. With no naming policy set, each field name
     * becomes a JSON key as written, so renaming a field changes the request the server receives.
     */
    private class SignatureRequestBody
    {
        public String userIin;
        public String registrationPointCode;
        public String purposeOfRegistrationCode;
        public String maritalStatusCode;
        public String educationLevelCode;
        public String specialityCode;
        public String employmentStatusCode;
        public String ownershipType;
        public String ownershipForm;
        public String ownershipContent;
        public String[] ownerUinList;
        public boolean isOwner;
        public String addressString;
        public PropertyDataBuilder.PropertyAddressInfo address;
        public String taxDepartmentId;
        public String documentId;

        public SignatureRequestBody()
        {
            // PropertyAddressInfo is an inner class of PropertyDataBuilder, so it needs an
            // enclosing instance. This default is replaced by the chosen property's address in
            // getParamsForEDS.
            address = new PropertyDataBuilder().new PropertyAddressInfo();
        }
    }

    private CheckBox mUserOwnershipCheckBox;
    private EditText mIinEditTextView;
    private TextView mIinWarningTextView;
    private ViewFlipper mViewFlipper;
    private MGOVPicker mRegionPicker;
    private TextView mRegionWarningTextView;
    private MGOVPicker mStreetPicker;
    private TextView mStreetWarningTextView;
    private EditText mHouseEditText, mBlockEditText, mCaseEditText, mApartmentEditText;
    private TextView mHouseWarningTextView;
    private EditText mCadastralNumberEditText;
    private TextView mCadastralNumberWarningTextView;
    private CustomDialog mEducationLevelCustomDialog;
    private MGOVPicker mEducationLevelPicker;
    private TextView mEducationLevelWarningTextView;
    private CustomDialog mCivilStatusCustomDialog;
    private MGOVPicker mCivilStatusPicker;
    private TextView mCivilStatusWarningTextView;
    private CustomDialog mSpecialityCustomDialog;
    private MGOVPicker mSpecialityPicker;
    private TextView mSpecialityLevelWarningTextView;
    private CustomDialog mRegistrationPurposeCustomDialog;
    private MGOVPicker mRegistrationPurposePicker;
    private TextView mRegistrationPurposeWarningTextView;
    private CustomDialog mRegistrationPointCustomDialog;
    private MGOVPicker mRegistrationPointPicker;
    private TextView mRegistrationPointWarningTextView;
    private CustomDialog mEmploymentStatusCustomDialog;
    private MGOVPicker mEmploymentStatusPicker;
    private TextView mEmploymentStatusWarningTextView;
    private MGOVPicker mPropertyPicker;
    /**
     * Id of the last region or address-level item picked in the location dialog. It is sent as
     * regionCode for the region and street search modes, so in street mode it holds the deepest
     * level reached.
     */
    private long mLocationCode;
    /**
     * Created once in onCreate and refilled on every getParamsForEDS call, so values from an
     * earlier call are overwritten rather than rebuilt.
     */
    private SignatureRequestBody mRequestBuilder;
    /**
     * Stays null until the user picks a found property. isFormValid fails while it is null, but it
     * shows no warning for this case.
     */
    private PropertyDataBuilder.PropertyDataInfo mPropertyData;
    /**
     * Accumulates "name, " segments while the user drills down through street levels.
     * fillRegionList resets it, and it is trimmed when a level has no children.
     */
    private String mAddress;
    private ProgressDialog mWaitingProgressBar;
    /**
     * One slot per InfoTypeEnum constant, indexed by ordinal(). Each slot stays null until the
     * user picks an item from that dictionary's dialog.
     */
    private DictionaryPersonalInfoBuilder mDictionaryPersonalInfoBuilder[];
    private DictionaryRegistrationPointBuilder mRegistrationPointInfo;

    /**
     * Each constant's name is sent as the dictionary type in fillUserPersonalDataForm, and its
     * ordinal indexes mDictionaryPersonalInfoBuilder. Any new constant also needs a dialog and a
     * picker mapped in the two lookup methods below.
     */
    private enum InfoTypeEnum
    {
        EDUCATION_LEVEL,
        MARITAL_STATUS,
        SPECIALITY,
        EMPLOYMENT_STATUS,
        PURPOSE_OF_REGISTRATION;
    }

    /**
     * Runs before onCreateView. The request holder and the selection array must exist before any
     * dialog click can write into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mRequestBuilder = new SignatureRequestBody();
        // Sized from the enum so that every ordinal has a slot. For the five constants the length
        // is 5, with indices 0 to 4.
        mDictionaryPersonalInfoBuilder = new DictionaryPersonalInfoBuilder[InfoTypeEnum.values().length];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Finds and wires every view, registers this fragment as the text watcher on all editable
        // fields and pickers, and then starts the dictionary downloads.
        final View rootView = inflater.inflate(R.layout.fragment_service_40_08_request, container, false);

        final TextView iinTextView = (TextView) rootView.findViewById(R.id.iin_text_view);
        mIinEditTextView = (EditText) rootView.findViewById(R.id.iin_edit_text);
        mIinEditTextView.addTextChangedListener(this);

        mCadastralNumberEditText = (EditText) rootView.findViewById(R.id.cadastral_number_edit_text);
        mCadastralNumberEditText.addTextChangedListener(this);

        mUserOwnershipCheckBox = (CheckBox) rootView.findViewById(R.id.user_ownership_check_box);
        // When the box is ticked, the user's own stored IIN is used: the label switches and the
        // IIN field is disabled. isFormValid then skips the IIN check, and getPropertyData sends
        // the stored IIN instead.
        mUserOwnershipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                iinTextView.setText(isChecked ? R.string.title_iin : R.string.service_p40_08_owner_iin_bin_label);
                mIinEditTextView.setEnabled(!isChecked);
                mRequestBuilder.isOwner = isChecked;
            }
        });

        // Only ticking the box starts a server check; unticking does nothing. The response
        // re-applies entitledToBenefits. A true result leaves the box as it is, so the listener
        // does not fire again. A false result unticks the box, which runs this listener with
        // isChecked false and has no effect.
        final CheckBox userExemptionCheckBox = (CheckBox) rootView.findViewById(R.id.user_exemption_check_box);
        userExemptionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    mWaitingProgressBar = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
                    DictionaryData.isUserEntitledToExemption(getActivity(), getServicePrefix(), SharedPreferencesUtils.getIin(getActivity()),
                            new Response.Listener<UserExemptionBuilder>()
                            {
                                @Override
                                public void onResponse(UserExemptionBuilder response)
                                {
                                    userExemptionCheckBox.setChecked(response.entitledToBenefits);
                                    mWaitingProgressBar.dismiss();
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    GlobalUtils.handleHttpError(getActivity(), error);
                                    userExemptionCheckBox.setChecked(false);
                                    mWaitingProgressBar.dismiss();
                                }
                            });
                }
            }
        });

        ((RadioButton)rootView.findViewById(R.id.region_radio_button)).setOnClickListener(this);
        ((RadioButton)rootView.findViewById(R.id.street_radio_button)).setOnClickListener(this);
        ((RadioButton)rootView.findViewById(R.id.cadastral_number_radio_button)).setOnClickListener(this);

        // Children 0, 1 and 2 are the region, street and cadastral-number search panels, matching
        // the radio buttons in onClick. The form starts on the region panel.
        mViewFlipper = (ViewFlipper)rootView.findViewById(R.id.view_switcher);
        mViewFlipper.setDisplayedChild(0);

        // A single closing listener is shared by every error path below. Its close action leaves
        // the screen, so a failed dictionary load sends the user back.
        final CustomDialogClosingListener closeHandlerListener = new CustomDialogClosingListener();
        // The region and street pickers share this dialog, so its content is whatever level was
        // loaded last. Each time it opens, onShow reloads the top-level regions.
        final CustomDialog locationCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(locationCustomDialog);
        mRegionPicker.addTextChangedListener(this);

        mStreetPicker = (MGOVPicker) rootView.findViewById(R.id.street_picker);
        mStreetPicker.bindDialog(locationCustomDialog);
        mStreetPicker.addTextChangedListener(this);

        mEducationLevelCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mEducationLevelPicker = (MGOVPicker) rootView.findViewById(R.id.education_level_picker);
        mEducationLevelPicker.bindDialog(mEducationLevelCustomDialog);
        mEducationLevelPicker.addTextChangedListener(this);

        mCivilStatusCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mCivilStatusPicker = (MGOVPicker) rootView.findViewById(R.id.civil_status_picker);
        mCivilStatusPicker.bindDialog(mCivilStatusCustomDialog);
        mCivilStatusPicker.addTextChangedListener(this);

        mSpecialityCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mSpecialityPicker = (MGOVPicker) rootView.findViewById(R.id.speciality_picker);
        mSpecialityPicker.bindDialog(mSpecialityCustomDialog);
        mSpecialityPicker.addTextChangedListener(this);

        mRegistrationPurposeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegistrationPurposePicker = (MGOVPicker) rootView.findViewById(R.id.registration_purpose_picker);
        mRegistrationPurposePicker.bindDialog(mRegistrationPurposeCustomDialog);
        mRegistrationPurposePicker.addTextChangedListener(this);

        mRegistrationPointCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegistrationPointPicker = (MGOVPicker) rootView.findViewById(R.id.registration_point_picker);
        mRegistrationPointPicker.bindDialog(mRegistrationPointCustomDialog);
        mRegistrationPointPicker.addTextChangedListener(this);

        mEmploymentStatusCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mEmploymentStatusPicker = (MGOVPicker) rootView.findViewById(R.id.employment_status_picker);
        mEmploymentStatusPicker.bindDialog(mEmploymentStatusCustomDialog);
        mEmploymentStatusPicker.addTextChangedListener(this);

        // The property dialog's content is not preloaded. The search runs in onShow, using the
        // current search mode and inputs.
        final CustomDialog propertyCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPropertyPicker = (MGOVPicker) rootView.findViewById(R.id.property_picker);
        mPropertyPicker.bindDialog(propertyCustomDialog);
        mPropertyPicker.addTextChangedListener(this);

        propertyCustomDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Each opening runs a fresh property search. If the inputs for the current mode
                // are missing, getPropertyData closes the dialog straight away.
                getPropertyData((CustomDialog) dialog);
            }
        });

        locationCustomDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Reloading on every show also resets mAddress, so each street selection starts
                // from an empty address.
                fillRegionList((CustomDialog)dialog, closeHandlerListener);
            }
        });

        mHouseEditText = (EditText) rootView.findViewById(R.id.house_edit_text);
        mHouseEditText.addTextChangedListener(this);

        mBlockEditText = (EditText) rootView.findViewById(R.id.block_edit_text);
        mBlockEditText.addTextChangedListener(this);

        mCaseEditText = (EditText) rootView.findViewById(R.id.case_edit_text);
        mCaseEditText.addTextChangedListener(this);

        mApartmentEditText = (EditText) rootView.findViewById(R.id.apartment_edit_text);
        mApartmentEditText.addTextChangedListener(this);

        mIinWarningTextView = (TextView) rootView.findViewById(R.id.iin_warning_text_view);
        mRegionWarningTextView = (TextView) rootView.findViewById(R.id.region_warning_text_view);
        mStreetWarningTextView = (TextView) rootView.findViewById(R.id.street_warning_text_view);
        mHouseWarningTextView = (TextView) rootView.findViewById(R.id.house_warning_text_view);
        mCadastralNumberWarningTextView = (TextView) rootView.findViewById(R.id.cadastral_number_warning_text_view);
        mEducationLevelWarningTextView = (TextView) rootView.findViewById(R.id.education_level_warning_text_view);
        mCivilStatusWarningTextView = (TextView) rootView.findViewById(R.id.civil_status_warning_text_view);
        mSpecialityLevelWarningTextView = (TextView) rootView.findViewById(R.id.speciality_warning_text_view);
        mRegistrationPurposeWarningTextView = (TextView) rootView.findViewById(R.id.registration_purpose_warning_text_view);
        mRegistrationPointWarningTextView = (TextView) rootView.findViewById(R.id.registration_point_warning_text_view);
        mEmploymentStatusWarningTextView = (TextView) rootView.findViewById(R.id.employment_status_warning_text_view);

        ButtonSignService payButton = (ButtonSignService) rootView.findViewById(R.id.pay_button);
        // The fragment is passed twice because it implements both the signing interface and the
        // form-validation interface that the button calls back into.
        payButton.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        payButton.hasAppDetails(true);

        // Seven requests start here: the regions, the five personal dictionaries and the
        // registration points. Each dialog shows a loader on its close button until its response
        // arrives.
        fillRegionList(locationCustomDialog, closeHandlerListener);
        fillUserPersonalDataForm(closeHandlerListener);
        fillRegistrationPointList(closeHandlerListener);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Cancels every pending request tagged with the service prefix. Responses that still
        // arrive after detachment are also ignored by the getActivity() null checks in the
        // callbacks.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        if(mWaitingProgressBar != null && mWaitingProgressBar.isShowing())
            mWaitingProgressBar.dismiss();
    }

    @Override
    public String getServicePrefix()
    {
        // Every DictionaryData request and both cancelAll calls use this value as their tag.
        // Changing it changes which requests onDestroyView and a personal-data error cancel.
        return "";
    }

    @Override
    public void onClick(View view)
    {
        // -1 marks a view that is not one of the three radio buttons. In that case the flipper
        // keeps its current panel.
        int currentViewSelected = -1;
        switch (view.getId())
        {
            case R.id.region_radio_button:
                currentViewSelected = 0;
                break;
            case R.id.street_radio_button:
                currentViewSelected = 1;
                break;
            case R.id.cadastral_number_radio_button:
                currentViewSelected = 2;
                break;
            default:
                break;
        }

        if(currentViewSelected != -1)
        {
            mViewFlipper.setDisplayedChild(currentViewSelected);
        }
    }

    /**
     * Builds the signed request body from the stored selections. The registration point, all five
     * dictionary slots and mPropertyData are dereferenced directly, so each must have been picked
     * before this is called.
     */
    @Override
    public JSONObject getParamsForEDS()
    {
        mRequestBuilder.userIin = getIIN();

        mRequestBuilder.registrationPointCode = mRegistrationPointInfo.getId();
        // Each code is read from the slot at its enum ordinal. For example,
        // PURPOSE_OF_REGISTRATION is index 4, which is the item last clicked in the registration
        // purpose dialog.
        mRequestBuilder.purposeOfRegistrationCode = mDictionaryPersonalInfoBuilder[InfoTypeEnum.PURPOSE_OF_REGISTRATION.ordinal()].getId();
        mRequestBuilder.maritalStatusCode = mDictionaryPersonalInfoBuilder[InfoTypeEnum.MARITAL_STATUS.ordinal()].getId();
        mRequestBuilder.educationLevelCode = mDictionaryPersonalInfoBuilder[InfoTypeEnum.EDUCATION_LEVEL.ordinal()].getId();
        mRequestBuilder.specialityCode = mDictionaryPersonalInfoBuilder[InfoTypeEnum.SPECIALITY.ordinal()].getId();
        mRequestBuilder.employmentStatusCode = mDictionaryPersonalInfoBuilder[InfoTypeEnum.EMPLOYMENT_STATUS.ordinal()].getId();

        // The address string, structured address and ownership details all come from the one found
        // property the user picked in the property dialog.
        mRequestBuilder.addressString = mPropertyData.getAddressString();
        mRequestBuilder.address = mPropertyData.getAddress();
        mRequestBuilder.ownershipType = mPropertyData.getOwnershipType();
        mRequestBuilder.ownershipForm = mPropertyData.getOwnershipForm();
        mRequestBuilder.ownershipContent = mPropertyData.getOwnershipContent();
        mRequestBuilder.ownerUinList = mPropertyData.getOwnerUinList();

        // Read again from the checkbox, so the body reflects the box's state at signing time,
        // whatever the listener last wrote.
        mRequestBuilder.isOwner = mUserOwnershipCheckBox.isChecked();
        mRequestBuilder.documentId = "";

        // Rather than manually creating the JSON I am using Gson to manage the job for me
        final Gson parser = new GsonBuilder().serializeNulls().create();
        // serializeNulls writes null fields as JSON null instead of omitting them, so every
        // field's key is present in the body.
        final String requestBody = parser.toJson(mRequestBuilder);
        JSONObject requestObject = null;
        try
        {
            // The Gson string is parsed back into org.json form because the signing interface
            // returns a JSONObject. If parsing fails, the trace is printed and null is returned.
            requestObject = new JSONObject(requestBody);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return requestObject;
    }

    @Override
    public JSONObject getParamsForMSign()
    {
        // Mobile signing sends the same body as EDS signing.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP()
    {
        // One-time-password signing also reuses the EDS body unchanged.
        return getParamsForEDS();
    }

    @Override
    public String getIIN()
    {
        // Returns the IIN saved in preferences, not the text in the IIN field. The field holds the
        // owner's IIN/BIN only for the property search.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        // Finds which field changed by comparing the hash of the changed text with each field's
        // current text, in the order below. Only the first match has its warning hidden, and the
        // remaining fields are not checked.
        if(s.hashCode() == mIinEditTextView.getText().hashCode())
            mIinWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mRegionPicker.getText().hashCode())
            mRegionWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mStreetPicker.getText().hashCode())
            mStreetWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mHouseEditText.getText().hashCode())
            mHouseWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mCadastralNumberEditText.getText().hashCode())
            mCadastralNumberWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mEducationLevelPicker.getText().hashCode())
            mEducationLevelWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mCivilStatusPicker.getText().hashCode())
            mCivilStatusWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mSpecialityPicker.getText().hashCode())
            mSpecialityLevelWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mRegistrationPurposePicker.getText().hashCode())
            mRegistrationPurposeWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mRegistrationPointPicker.getText().hashCode())
            mRegistrationPointWarningTextView.setVisibility(View.GONE);

        else if(s.hashCode() == mEmploymentStatusPicker.getText().hashCode())
            mEmploymentStatusWarningTextView.setVisibility(View.GONE);
    }

    @Override
    public boolean isFormValid()
    {
        // Every check runs instead of stopping at the first failure, so all missing fields show
        // their warnings at once.
        boolean formIsValid = true;

        // The IIN/BIN field is required only when the user is not the owner. When the box is
        // ticked, the field is disabled and ignored.
        if(!mUserOwnershipCheckBox.isChecked() && mIinEditTextView.getText().toString().isEmpty())
        {
            mIinWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        // Only the inputs of the visible search panel are checked. For example, on panel 1 the
        // street and house are required, but the region and cadastral number are not.
        switch (mViewFlipper.getDisplayedChild())
        {
            case 0:
                if(mRegionPicker.getText().toString().isEmpty())
                {
                    mRegionWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case 1:
                if(mStreetPicker.getText().toString().isEmpty())
                {
                    mStreetWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                if(mHouseEditText.getText().toString().isEmpty())
                {
                    mHouseWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case 2:
                if(mCadastralNumberEditText.getText().toString().isEmpty())
                {
                    mCadastralNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            default:
                break;
        }

        if(mEducationLevelPicker.getText().toString().isEmpty())
        {
            mEducationLevelWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mCivilStatusPicker.getText().toString().isEmpty())
        {
            mCivilStatusWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mSpecialityPicker.getText().toString().isEmpty())
        {
            mSpecialityLevelWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mRegistrationPurposePicker.getText().toString().isEmpty())
        {
            mRegistrationPurposeWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mRegistrationPointPicker.getText().toString().isEmpty())
        {
            mRegistrationPointWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if(mEmploymentStatusPicker.getText().toString().isEmpty())
        {
            mEmploymentStatusWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        // A property must have been picked from the search results. This is the one check that
        // shows no warning.
        if(mPropertyData == null)
            formIsValid = false;

        return formIsValid;
    }

    /**
     * Loads the top-level regions into the shared location dialog. Clearing the content and
     * resetting mAddress first means stale street levels from an earlier drill-down are not shown
     * or appended to.
     */
    private void fillRegionList(final CustomDialog locationCustomDialog, final CustomDialogClosingListener handler)
    {
        mAddress = "";
        locationCustomDialog.clearContentView();
        locationCustomDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getAddresses(getActivity(), getServicePrefix(),
            new Response.Listener<ArrayList<AddressDictionary>>()
            {
                @Override
                public void onResponse(ArrayList<AddressDictionary> response)
                {
                    // The fragment may have been detached while the request was in flight.
                    // Returning here avoids touching views or resources of a screen that is gone.
                    if(getActivity() == null)
                        return;

                    locationCustomDialog.getCloseButton().toggleLoader(false);
                    // A null or empty region list cannot be used. The error dialog's close leaves
                    // the screen, and the region picker is disabled.
                    if(response == null || response.size() == 0)
                    {
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), handler);
                        mRegionPicker.setEnabled(false);
                    }
                    else
                    {
                        locationCustomDialog.setItems(new ArrayList(response),
                                new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        AddressDictionary item = (AddressDictionary) parent.getItemAtPosition(position);
                                        mRegionPicker.setText(item.toString());
                                        // The region id becomes the search's regionCode in region
                                        // mode, and the parent id for the first street level in
                                        // street mode.
                                        mLocationCode = item.getId();

                                        // On the region panel, picking a region is the whole
                                        // selection. On the street panel, the same dialog loads
                                        // that region's children so the user can continue drilling
                                        // down.
                                        if(mViewFlipper.getDisplayedChild() == 1)
                                            fillAddressList(locationCustomDialog, item.getId(), handler);
                                    }
                                });
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(getActivity() == null)
                        return;

                    locationCustomDialog.getCloseButton().toggleLoader(false);
                    // Without a region list the picker cannot work, so it is disabled before the
                    // error is handled.
                    mRegionPicker.setEnabled(false);
                    GlobalUtils.handleHttpError(getActivity(), error, handler);
                }
            });
    }

    /**
     * Loads the children of address item id into the location dialog and calls itself on each
     * pick. The drill-down ends when a level returns no children, and the accumulated path then
     * becomes the street picker's text.
     */
    private void fillAddressList(final CustomDialog locationCustomDialog, final long id, final CustomDialogClosingListener handler)
    {
        locationCustomDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getAddress(getActivity(), id, getServicePrefix(),
            new Response.Listener<ArrayList<AddressDictionary>>()
            {
                @Override
                public void onResponse(ArrayList<AddressDictionary> response)
                {
                    if(getActivity() == null)
                        return;

                    locationCustomDialog.getCloseButton().toggleLoader(false);

                    // A null response means the server returned nothing usable. An empty list is
                    // treated differently below, as the end of the address path.
                    if(response == null)
                    {
                        mStreetPicker.setEnabled(false);
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), handler);
                    }
                    else if(response.size() == 0)
                    {
                        StringBuilder builderObject = new StringBuilder(mAddress);
                        // Reaching an address level with no children ends the drill-down. mAddress
                        // then ends in ", ", and deleting the last two characters removes the
                        // comma and the space, e.g. "A, B, " becomes "A, B". It is skipped when no
                        // "name, " segment has been appended.
                        if(!mAddress.isEmpty())
                            mAddress = builderObject.delete(mAddress.length() - 2, mAddress.length()).toString();
                        // The street picker's text changes here, so afterTextChanged hides the
                        // street warning.
                        mStreetPicker.setText(mAddress);
                    }
                    else
                    {
                        locationCustomDialog.setItems(new ArrayList(response),
                                new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        AddressDictionary item = (AddressDictionary) parent.getItemAtPosition(position);
                                        // Each pick appends "name, " and moves mLocationCode down
                                        // a level. For example, picking X and then Y builds "X, Y,
                                        // ", and mLocationCode ends as Y's id.
                                        mAddress = mAddress + item.toString() + ", ";
                                        mLocationCode = item.getId();
                                        // Recursion reuses the same dialog and handler. Each level
                                        // replaces the dialog's items and click listener with the
                                        // next level's.
                                        fillAddressList(locationCustomDialog, item.getId(), handler);
                                    }
                                });
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(getActivity() == null)
                        return;

                    // Street selection cannot continue after a failed level request, so the picker
                    // is disabled.
                    mStreetPicker.setEnabled(false);
                    locationCustomDialog.getCloseButton().toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error, handler);
                }
            });
    }

    /**
     * Starts one request per InfoTypeEnum constant, passing the constant's name as the dictionary
     * type. Each result fills that constant's dialog, and a click stores the item at the
     * constant's ordinal and shows it in the picker.
     */
    private void fillUserPersonalDataForm(final CustomDialog.OnCloseClickListener handler)
    {
        // The same class as the listeners' element type. It is handed to DictionaryData along with
        // the dictionary name.
        Class<DictionaryPersonalInfoBuilder> type = DictionaryPersonalInfoBuilder.class;

        for(final InfoTypeEnum tag : InfoTypeEnum.values())
        {
            final InfoTypeEnum searchTag = tag;
            // These lookups return null for a constant they do not map. All five current constants
            // are mapped, so the loader calls below always have a dialog and a picker.
            final CustomDialog dialog = getPersonalDataCustomDialog(tag);
            final MGOVPicker picker = getPersonalDataPicker(tag);
            dialog.getCloseButton().toggleLoader(true);
            DictionaryData.getUserPersonalInfo(getActivity(), getServicePrefix(), type, tag.toString(),
                    new Response.Listener<ArrayList<DictionaryPersonalInfoBuilder>>()
                    {
                        @Override
                        public void onResponse(ArrayList<DictionaryPersonalInfoBuilder> response)
                        {
                            if(getActivity() == null)
                                return;

                            dialog.getCloseButton().toggleLoader(false);
                            dialog.setItems(new ArrayList(response),
                                    new AdapterView.OnItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                        {
                                            DictionaryPersonalInfoBuilder item = (DictionaryPersonalInfoBuilder) parent.getItemAtPosition(position);
                                            picker.setText(item.toString());
                                            // The stored item is what getParamsForEDS reads; the
                                            // picker text only drives validation and warnings.
                                            mDictionaryPersonalInfoBuilder[searchTag.ordinal()] = item;
                                        }
                                    });
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            if(getActivity() == null)
                                return;

                            // One failed dictionary cancels every request under the service
                            // prefix, including the other dictionaries still loading, before the
                            // error is shown and the screen can close.
                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                            dialog.getCloseButton().toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error, handler);
                        }
                    });
        }
    }

    /**
     * Uses the same dictionary endpoint as the personal data, but with the REGISTRATION_POINT type
     * and its own element class. The pick is stored in mRegistrationPointInfo instead of the
     * array.
     */
    private void fillRegistrationPointList(final CustomDialogClosingListener handler)
    {
        Class<DictionaryRegistrationPointBuilder> type = DictionaryRegistrationPointBuilder.class;
        mRegistrationPointCustomDialog.getCloseButton().toggleLoader(true);
        DictionaryData.getUserPersonalInfo(getActivity(), getServicePrefix(), type, "REGISTRATION_POINT",
                new Response.Listener<ArrayList<DictionaryRegistrationPointBuilder>>()
                {
                    @Override
                    public void onResponse(ArrayList<DictionaryRegistrationPointBuilder> response)
                    {
                        if(getActivity() == null)
                            return;

                        mRegistrationPointCustomDialog.getCloseButton().toggleLoader(false);
                        // An empty or missing list shows the server error. The picker stays
                        // enabled, but its dialog has no items.
                        if(response == null || response.size() == 0)
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), handler);
                        else
                        {
                            mRegistrationPointCustomDialog.setItems(new ArrayList(response),
                                    new AdapterView.OnItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                        {
                                            DictionaryRegistrationPointBuilder item = (DictionaryRegistrationPointBuilder) parent.getItemAtPosition(position);
                                            mRegistrationPointPicker.setText(item.toString());
                                            // getParamsForEDS reads the registration point code
                                            // from this stored item.
                                            mRegistrationPointInfo = item;
                                        }
                                    });
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if(getActivity() == null)
                            return;

                        mRegistrationPointCustomDialog.getCloseButton().toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error, handler);
                    }
                });
    }

    /**
     * Runs each time the property dialog opens. It validates the inputs for the visible search
     * panel, builds a search body for that panel and fills the dialog with the found properties.
     * If the inputs are incomplete, warnings are shown and the dialog closes without a request.
     */
    private void getPropertyData(final CustomDialog dialog)
    {
        JSONObject requestBody = new JSONObject();

        dialog.clearContentView();
        dialog.getCloseButton().toggleLoader(true);
        if(!wasSearchPerformed(mViewFlipper.getDisplayedChild()))
        {
            dialog.getCloseButton().toggleLoader(false);
            dialog.dismiss();
        }
        else
        {
            try
            {
                // The user's own IIN is searched when the ownership box is ticked, otherwise the
                // owner's IIN/BIN typed in the field.
                requestBody.put("uin", mUserOwnershipCheckBox.isChecked() ? SharedPreferencesUtils.getIin(getActivity()) : mIinEditTextView.getText().toString());
                switch (mViewFlipper.getDisplayedChild())
                {
                    // Region mode sends only the code of the region picked in the location dialog.
                    case 0:
                        requestBody.put("regionCode", mLocationCode);
                        break;
                    // Street mode sends the deepest picked address level's code, with the house
                    // and apartment numbers. The block and case fields are not part of this body.
                    case 1:
                        String buildingNumber = mHouseEditText.getText().toString();
                        String flatNumber = mApartmentEditText.getText().toString();
                        requestBody.put("regionCode", mLocationCode);
                        requestBody.put("buildingNumber", (buildingNumber == null) ? "" : buildingNumber);
                        requestBody.put("flatNumber", (flatNumber == null) ? "" : flatNumber);
                        break;
                    // Cadastral mode sends just the typed number, with no region code.
                    case 2:
                        requestBody.put("cadastralNumber", mCadastralNumberEditText.getText().toString());
                        break;
                    default:
                        // This branch cannot be reached after wasSearchPerformed succeeds, because
                        // that method rejects any other panel index.
                        return;
                }

                DictionaryData.requestPropertyData(getActivity(), getServicePrefix(), requestBody,
                        new Response.Listener<PropertyDataBuilder>()
                        {
                            @Override
                            public void onResponse(PropertyDataBuilder response)
                            {
                                dialog.getCloseButton().toggleLoader(false);
                                // Zero matches shows the generic server error and closes the
                                // dialog, so mPropertyData keeps any earlier pick.
                                if (response.getFoundProperties().length == 0)
                                {
                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                    dialog.dismiss();
                                } else
                                {
                                    dialog.setItems(new ArrayList(Arrays.asList(response.getFoundProperties())),
                                            new AdapterView.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                {
                                                    PropertyDataBuilder.PropertyDataInfo item = (PropertyDataBuilder.PropertyDataInfo) parent.getItemAtPosition(position);
                                                    mPropertyPicker.setText(item.getAddressString());
                                                    // Storing the pick satisfies the mPropertyData check
                                                    // in isFormValid and supplies the address and
                                                    // ownership data for the signed body.
                                                    mPropertyData = item;
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                GlobalUtils.handleHttpError(getActivity(), error);
                                dialog.getCloseButton().toggleLoader(false);
                                dialog.dismiss();
                            }
                        });
            } catch (JSONException e)
            {
                e.printStackTrace();
                dialog.getCloseButton().toggleLoader(false);
                dialog.dismiss();
            }
        }
    }

    /**
     * Checks the inputs needed to search on panel id and shows a warning for each missing one. For
     * example, on panel 1 with a street picked but the house empty, it shows only the house
     * warning and returns false. Any index outside 0 to 2 returns false with no warning.
     */
    private boolean wasSearchPerformed(int id)
    {
        boolean formIsValid = true;

        switch (id)
        {
            case 0:
                if(mRegionPicker.getText().toString().isEmpty())
                {
                    mRegionWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case 1:
                if(mStreetPicker.getText().toString().isEmpty())
                {
                    mStreetWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                if(mHouseEditText.getText().toString().isEmpty())
                {
                    mHouseWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            case 2:
                if(mCadastralNumberEditText.getText().toString().isEmpty())
                {
                    mCadastralNumberWarningTextView.setVisibility(View.VISIBLE);
                    formIsValid = false;
                }
                break;
            default:
                formIsValid = false;
                break;
        }

        return formIsValid;
    }

    /**
     * Maps each dictionary type to the dialog that lists its items. The default branch returns
     * null.
     */
    private CustomDialog getPersonalDataCustomDialog(InfoTypeEnum tag)
    {
        CustomDialog dialog = null;
        switch (tag)
        {
            case EDUCATION_LEVEL:
                dialog = mEducationLevelCustomDialog;
                break;
            case MARITAL_STATUS:
                dialog = mCivilStatusCustomDialog;
                break;
            case SPECIALITY:
                dialog = mSpecialityCustomDialog;
                break;
            case EMPLOYMENT_STATUS:
                dialog = mEmploymentStatusCustomDialog;
                break;
            case PURPOSE_OF_REGISTRATION:
                dialog = mRegistrationPurposeCustomDialog;
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * Maps each dictionary type to the picker that shows the chosen item's text, mirroring the
     * dialog mapping above.
     */
    private MGOVPicker getPersonalDataPicker(InfoTypeEnum tag)
    {
        MGOVPicker picker = null;
        switch (tag)
        {
            case EDUCATION_LEVEL:
                picker = mEducationLevelPicker;
                break;
            case MARITAL_STATUS:
                picker = mCivilStatusPicker;
                break;
            case SPECIALITY:
                picker = mSpecialityPicker;
                break;
            case EMPLOYMENT_STATUS:
                picker = mEmploymentStatusPicker;
                break;
            case PURPOSE_OF_REGISTRATION:
                picker = mRegistrationPurposePicker;
                break;
            default:
                break;
        }

        return picker;
    }

    /**
     * Close action passed to the error dialogs and handleHttpError. It dismisses the given dialog
     * and then sends a back press to the host activity, which leaves the form after a failed load.
     */
    private class CustomDialogClosingListener implements CustomDialog.OnCloseClickListener
    {
        @Override
        public void onClick(CustomDialog dialog)
        {
            dialog.dismiss();
            getActivity().onBackPressed();
        }
    }
}
