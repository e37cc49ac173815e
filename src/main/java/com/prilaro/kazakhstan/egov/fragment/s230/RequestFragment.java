/*
 * Drives a form with two modes. With an empty request number the user starts a new application,
 * picking a ZAGS office and entering a spouse IIN. With a request number the user joins an
 * existing application: its declarant is filled in and locked, and the user picks one of two
 * offered dates, a time and the festive option. onCreateView binds the widgets and starts profile,
 * dictionary and cost requests in parallel. Each success sets a has* flag and calls
 * changeViewFlipper, which keeps the loading child until every flag that mode needs is set. Next
 * validates the form, checks the person behind the spouse IIN, builds JSON with getJsonObject and
 * fetches XML to sign, which mode 1 signs through mNext and mode 2 passes to a process action on
 * mNextAction.
 */
package com.prilaro.kazakhstan.egov.fragment.s230;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonActionSignService;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.EditTextIIN;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayDetailFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.MarriageRegistrationData;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.CurrentServiceUser;
import com.prilaro.kazakhstan.egov.model.DistrictDictionary;
import com.prilaro.kazakhstan.egov.model.DistrictItem;
import com.prilaro.kazakhstan.egov.model.MarriageDatesDictionary;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.RequestSerializedApplication;
import com.prilaro.kazakhstan.egov.model.RequestStateComplete;
import com.prilaro.kazakhstan.egov.model.StaticCostData;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.model.approval.AvailableAction;
import com.prilaro.kazakhstan.egov.model.approval.ProcessInfo;
import com.prilaro.kazakhstan.egov.model.approval.XmlForSign;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As DatePicker.OnDateChangedListener it writes a picked date into the registration date field. As
 * ButtonSignServiceInterface it gives the sign button one JSON payload for every signing method,
 * plus the stored user IIN.
 */
public class RequestFragment extends ServiceInformationFragment implements DatePicker.OnDateChangedListener, ButtonSignService.ButtonSignServiceInterface {

    /**
     * An empty string selects mode 1 and any other value selects mode 2. In mode 2 the number is
     * sent as requestNumber and is used to load the request state, the process info and the
     * serialized application.
     */
    private String mRequestNumber;
    private String mProcessId;
    private String mServiceNameStr;
    /**
     * Built in onCreate from the action bar title, with the same text in all three languages.
     * requestProcessInfo converts it to plain text for the action button.
     */
    private MultiLanguageName mServiceName;
    /**
     * Only CONTINUE_WITHOUT_PAYMENT is tested; it turns isPayed on.
     */
    private Action.ActionCode mActionCode;

    private EditText mUserName, mSpouseFullName;
    private TextView mSpouseFullNameLabel;
    private EditTextIIN mSpouseIIN;
    /**
     * Set only when the lookup by spouse IIN returns a person who is alive and capable, just
     * before RequestXML runs. onPause clears it again.
     */
    private PersonShort mSpousePersonShort;
    private EditText mWorkplace;
    private AutoCompleteTextView mContact;
    /**
     * Looked up only in setUpDates, not in onCreateView, so it stays null until the offered dates
     * arrive; onDateChanged checks for that.
     */
    private MGOVPicker mRegistrationDatePicker;
    private EditText mRegistrationTime, mYearRegistration, mZagsNameSelected;
    private EditText mDistrict, mLocality, mStreet, mHouse, mFlat;
    /**
     * One warning per checked field. isFormValid shows them; editing the field (through
     * mTextWatcher) or toggling the confirm box hides them. mRegistrationWarning belongs to the
     * year-of-registration field, not to the date picker.
     */
    @SuppressWarnings({"CanBeFinal"})
    private TextView mSurnameWarning, mRegistrationWarning, mWorkplaceWarning, mContactWarning,
            mEducationWarning, mIncomeWarning, mRagsWarning, mSpouseIinWarning, mDistrictWarning,
            mStreetWarning, mHouseWarning, mConfirmIinWarning, mRegionWarning, mCountryWarning, mKnpWarning, mKnoWarning;
    /**
     * mFestive is sent as solemn only in mode 2. mPay decides whether KNP and KNO are required and
     * sent, and whose IIN goes out as payer. mConfirm must be ticked for the form to validate.
     */
    private CheckBox mFestive, mPay, mConfirm;
    private MGOVPicker mCountryPicker, mRegionPicker, mEducationPicker, mIncomePicker, mZagsPicker, mKnoPicker, mKnpPicker;
    private CustomDialog mRegistrationDateCustomDialog;
    /**
     * Shared by both ZAGS levels: it lists districts first and, after a district is picked, that
     * district's offices.
     */
    private CustomDialog mZagsCustomDialog;
    /**
     * mNext carries the loader and, in mode 1, the sign dialog. mNextAction is configured only in
     * mode 2, in requestProcessInfo, to run the process action with the XML.
     */
    private ButtonSignService mNext;
    private ButtonActionSignService mNextAction;
    /**
     * True when the action code is CONTINUE_WITHOUT_PAYMENT. It selects the paid label. In mode 2
     * it also hides the pay box instead of forcing it on.
     */
    private boolean isPayed;

    private ViewFlipper mSwitcher;
    /**
     * Child indices of mSwitcher: 0 is the loading view and 1 the form.
     */
    private final int LOADING_VIEW = 0, FORM_VIEW = 1;
    /**
     * Fixed in onCreate: 1 for a new application, 2 for joining one. Layout, validation, the
     * payload and the readiness rules all read it.
     */
    private int USER_IDENTIFIER;

    /**
     * Epoch milliseconds of whichever of the two offered dates was picked in the dialog.
     * getJsonObject keeps only its day and adds the picked time to it.
     */
    private long wantedDateDate;
    /**
     * Boxed, so null means no time has been picked yet. isFormValid relies on that in mode 2, and
     * getJsonObject unboxes both values.
     */
    private Integer mRegistrationTimeHour, mRegistrationTimeMinute;
    /**
     * Recorded from the request state in mode 2 together with the locked spouse fields.
     */
    private long mAppCreatingDate;
    private String mApplicantName, mApplicantIin;

    /**
     * The bundle must carry the request number (empty for a new application), the action code, the
     * process id and the action bar title that onCreate reads.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key gives null, and the isEmpty call below would then throw, so the argument
        // must be present even for a new application.
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mActionCode = (Action.ActionCode) getArguments().getSerializable(ExtrasUtils.DATA_ACTION_CODE);
        isPayed = (mActionCode == Action.ActionCode.CONTINUE_WITHOUT_PAYMENT);
        mProcessId = getArguments().getString(ExtrasUtils.DATA_PROCESS_ID);
        mServiceNameStr = getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        mServiceName = new MultiLanguageName();
        mServiceName.kk = mServiceNameStr;
        mServiceName.ru = mServiceNameStr;
        mServiceName.en = mServiceNameStr;

        // Choose the mode once. Everything later branches on USER_IDENTIFIER rather than on the
        // request number.
        if (mRequestNumber.isEmpty()) {
            USER_IDENTIFIER = 1;
        } else {
            // Set the view with another request number
            USER_IDENTIFIER = 2;
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding order matters here. changeViews reaches mNext and mLabelPaid, and every loader
        // touches its dialog and picker, so all of them are created before the requests start at
        // the end of this method.
        rootView = inflater.inflate(R.layout.fragment_service_p2_30_request, container, false);

        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.view_flipper_global);
        mSwitcher.setDisplayedChild(LOADING_VIEW);

        // Warning text
        mSurnameWarning = (TextView) rootView.findViewById(R.id.surname_warning_text_view);
        mCountryWarning = (TextView) rootView.findViewById(R.id.country_warning_text_view);
        mRegionWarning = (TextView) rootView.findViewById(R.id.region_warning_text_view);
        mDistrictWarning = (TextView) rootView.findViewById(R.id.district_warning_text_view);
        mStreetWarning = (TextView) rootView.findViewById(R.id.street_warning_text_view);
        mHouseWarning = (TextView) rootView.findViewById(R.id.house_warning_text_view);
        mRegistrationWarning = (TextView) rootView.findViewById(R.id.year_registration_warning_text_view);
        mWorkplaceWarning = (TextView) rootView.findViewById(R.id.workplace_warning_text_view);
        mContactWarning = (TextView) rootView.findViewById(R.id.contact_warning_text_view);
        mEducationWarning = (TextView) rootView.findViewById(R.id.education_warning_text_view);
        mIncomeWarning = (TextView) rootView.findViewById(R.id.income_warning_text_view);

        mRagsWarning = (TextView) rootView.findViewById(R.id.zags_picker_warning_text_view);
        mSpouseIinWarning = (TextView) rootView.findViewById(R.id.spouse_iin_warning_text_view);
        mConfirmIinWarning = (TextView) rootView.findViewById(R.id.confirm_warning_text_view);
        mKnpWarning = (TextView) rootView.findViewById(R.id.knp_warning_text_view);
        mKnoWarning = (TextView) rootView.findViewById(R.id.kno_warning_text_view);

        mUserName = (EditText) rootView.findViewById(R.id.surname_edittext);
        // Every watched field shares mTextWatcher, which hides that field's warning on edit.
        // Locality and flat have no watcher and no warning, because isFormValid does not check
        // them.
        mUserName.addTextChangedListener(mTextWatcher);

        mSpouseIIN = (EditTextIIN) rootView.findViewById(R.id.spouse_iin_textview);
        mSpouseIIN.addTextChangedListener(mTextWatcher);

        mSpouseFullName = (EditText) rootView.findViewById(R.id.spouse_full_name);
        mSpouseFullNameLabel = (TextView) rootView.findViewById(R.id.spouse_full_name_label);

        mZagsNameSelected = (EditText) rootView.findViewById(R.id.zags_name);
        mRegistrationTime = (EditText) rootView.findViewById(R.id.registration_time);

        mWorkplace = (EditText) rootView.findViewById(R.id.workplace_edittext);
        mWorkplace.addTextChangedListener(mTextWatcher);
        mFestive = (CheckBox) rootView.findViewById(R.id.festive_checkbox);
        mPay = (CheckBox) rootView.findViewById(R.id.pay_checkbox);
        // Starts unticked. The pay listener is attached only in onViewCreated, so this call and
        // the toggles made by changeViews open no dialog.
        mPay.setChecked(false);

        mConfirm = (CheckBox) rootView.findViewById(R.id.confirm_checkbox);
        // Any toggle hides the confirm warning; only isFormValid shows it again.
        mConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfirmIinWarning.setVisibility(View.GONE);
            }
        });

        // Each picker gets its own close-type dialog. The dialog shows a loading state until its
        // list arrives, and an item click sets both the stored code and the picker text.
        mCountryCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mCountryPicker = (MGOVPicker) rootView.findViewById(R.id.country_picker);
        mCountryPicker.bindDialog(mCountryCustomDialog);
        mCountryPicker.addTextChangedListener(mTextWatcher);

        mRegionCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionCustomDialog);
        mRegionPicker.addTextChangedListener(mTextWatcher);

        mEducationCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mEducationPicker = (MGOVPicker) rootView.findViewById(R.id.education_picker);
        mEducationPicker.bindDialog(mEducationCustomDialog);
        mEducationPicker.addTextChangedListener(mTextWatcher);

        mIncomeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mIncomePicker = (MGOVPicker) rootView.findViewById(R.id.income_picker);
        mIncomePicker.bindDialog(mIncomeCustomDialog);
        mIncomePicker.addTextChangedListener(mTextWatcher);

        mZagsCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mZagsPicker = (MGOVPicker) rootView.findViewById(R.id.zags_picker);
        mZagsPicker.bindDialog(mZagsCustomDialog);
        mZagsPicker.addTextChangedListener(mTextWatcher);

        mKnpCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mKnpPicker = (MGOVPicker) rootView.findViewById(R.id.knp_picker);
        mKnpPicker.bindDialog(mKnpCustomDialog);
        mKnpPicker.addTextChangedListener(mTextWatcher);
        // KNP and KNO start disabled and are enabled by their loaders once a non-empty list
        // arrives. They are required only when the pay box is ticked.
        mKnpPicker.setEnabled(false);

        mKnoCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mKnoPicker = (MGOVPicker) rootView.findViewById(R.id.kno_picker);
        mKnoPicker.bindDialog(mKnoCustomDialog);
        mKnoPicker.addTextChangedListener(mTextWatcher);
        mKnoPicker.setEnabled(false);
        // Closing the KNO dialog drops any partial walk through the hierarchy: the text and code
        // are cleared and the list restarts at parent 1.
        mKnoCustomDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKnoCustomDialog.dismiss();
                mKnoPicker.setText(null);
                mKnoCode = "";
                getKnoList("1", "");
            }
        });

        mLabelPaid = (TextView) rootView.findViewById(R.id.label_paid);
        // The label follows isPayed; changeViews makes it visible only in mode 2.
        if (isPayed) {
            mLabelPaid.setText(R.string.service_was_paid);
        } else {
            mLabelPaid.setText(R.string.service_was_not_paid);
        }

        mDistrict = (EditText) rootView.findViewById(R.id.district_textview);
        mDistrict.addTextChangedListener(mTextWatcher);
        mLocality = (EditText) rootView.findViewById(R.id.locality_textview);
        mStreet = (EditText) rootView.findViewById(R.id.street_textview);
        mStreet.addTextChangedListener(mTextWatcher);
        mHouse = (EditText) rootView.findViewById(R.id.house_textview);
        mHouse.addTextChangedListener(mTextWatcher);
        mFlat = (EditText) rootView.findViewById(R.id.flat_textview);
        mYearRegistration = (EditText) rootView.findViewById(R.id.year_registration);
        mYearRegistration.addTextChangedListener(mTextWatcher);
        mContact = (AutoCompleteTextView) rootView.findViewById(R.id.contant_textview);
        mContact.addTextChangedListener(mTextWatcher);
        // Prefilled with the stored phone number. This passes through the contact branch of
        // mTextWatcher, which may reformat it.
        mContact.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
        mNext = (ButtonSignService) rootView.findViewById(R.id.next_button);
        // setCallback hands the button this fragment, whose getParamsFor methods and getIIN supply
        // the signing data.
        mNext.setCallback(this, getServicePrefix(), getActionBarTitle());
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation shows the warning of every missing field at once. Only a valid form
                // starts the spouse lookup.
                if (isFormValid(USER_IDENTIFIER))
                    RequestSpouseInfo();
            }
        });

        mNextAction = (ButtonActionSignService) rootView.findViewById(R.id.next_action_button);

        // View setting
        changeViews(USER_IDENTIFIER);
        // These requests run in parallel. Each success flag feeds changeViewFlipper, so the form
        // appears once the last one needed is in, whatever order the answers come in.
        requestUserData();
        getCountryList();
        getRegionList();
        getEducationList();
        getIncomeList();
        getCostData();
        // Enabled again only when the ZAGS district list arrives, and only mode 1 loads that list
        // (from onViewCreated).
        mZagsPicker.setEnabled(false);
        getKnpList();
        // The KNO walk starts at the root, parent id 1, with no name to show.
        getKnoList("1", "");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mode 1 loads ZAGS districts for the picker. Mode 2 instead loads the first applicant's
        // chosen ZAGS for the read-only name field.
        if (USER_IDENTIFIER == 1)
            getZagsDistrictList();
        if (USER_IDENTIFIER == 2)
            requestSerializedApplication();

        // Attached after the initial setChecked calls so those open no dialog. getCostData calls
        // onMPayClicked directly once the cost is known.
        mPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onMPayClicked(isChecked);
            }
        });
    }

    /**
     * Ticking the box asks the user to confirm paying the mCostData amount. Yes reveals
     * more_options. No unticks the box, which runs this method again with false and hides
     * more_options. In mode 2, No also finishes the activity; there the box is ticked and disabled
     * while the service is unpaid, so it cannot be unticked any other way.
     */
    private void onMPayClicked(boolean isChecked) {
        if (isChecked) {
            final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
            dialog.setTitle(R.string.information);
            // The cost text fills the format argument of the message; getCostData sets it.
            dialog.setMessage(String.format(getString(R.string.message_p2_30_payment_info), mCostData));
            dialog.setCancelButtonLabel(R.string.no);
            dialog.setOKButtonLabel(R.string.yes);

            dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPay.setChecked(false);
                    dialog.dismiss();

                    if (USER_IDENTIFIER == 2)
                        getActivity().finish();
                }
            });
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rootView.findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        } else {
            rootView.findViewById(R.id.more_options).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spouse record is dropped on pause; the next lookup rebuilds it.
        mSpousePersonShort = null;
    }

    /**
     * Second step of Next. It looks up the person by the spouse IIN field and continues to
     * RequestXML only if isAlive() and capable are both true; otherwise a toast explains and the
     * loader stops. In mode 2 this field holds the declarant IIN copied from the request state.
     */
    private void RequestSpouseInfo() {
        if (isFormValid(USER_IDENTIFIER)) {
            mNext.toggleLoader(true);
            UserData.getPersons(getActivity(), getServicePrefix(), mSpouseIIN.getText().toString(), new Response.Listener<PersonShort>() {
                @Override
                public void onResponse(PersonShort personShort) {
                    if (personShort.isAlive() && personShort.capable) {
                        mSpousePersonShort = personShort;
                        RequestXML();
                    } else {
                        Toast.makeText(getActivity(), "future spouse is either not alive or not capable", Toast.LENGTH_LONG).show();
                        mNext.toggleLoader(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // An HTTP failure stops the loader before the shared handler shows the error.
                    mNext.toggleLoader(false);
                    volleyError.printStackTrace();
                    GlobalUtils.handleHttpError(getActivity(), volleyError);
                }
            });
        }
    }

    //region Service information implementation
    @Override
    public String getServicePrefix() {
        // Service code sent with every request below and passed to the sign button.
        return ServicePrefixEnum.P2_30.get();
    }
    //endregion

    private void requestProcessInfo(final String xml) {
        // Final step of Next in mode 2. It fetches the process info and, for each available action
        // coded REJECT, replaces its documents to sign with a single entry holding the fetched
        // XML. It then configures mNextAction and runs it with the AGREE code. The button work is
        // queued with post.
        OneInboxData.getProcessInfo(getActivity(), getServicePrefix(), mRequestNumber, String.valueOf(mProcessId), new Response.Listener<ProcessInfo>() {
            @Override
            public void onResponse(final ProcessInfo processInfo) {
                for (final AvailableAction availableAction : processInfo.availableActions) {
                    if (availableAction.action.code == Action.ActionCode.REJECT) {
                        mNextAction.post(new Runnable() {
                            @Override
                            public void run() {
                                availableAction.xmlForSigns = new ArrayList<>();
                                availableAction.xmlForSigns.add(new XmlForSign(null, "", xml));

                                mNextAction.setAvailableAction(availableAction);
                                mNextAction.setRequestNumber(mRequestNumber);
                                mNextAction.setProcessId(mProcessId);
                                mNextAction.setServiceName(GlobalUtils.convertMultiLanguageNameToText(mServiceName));
                                mNextAction.serServiceCode(getServicePrefix());
                                mNextAction.doAgreeReject(Action.ActionCode.AGREE);
                                mNextAction.setOnCloseClickedListener(new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog v) {
                                        // Closing the action dialog dismisses it and resets the
                                        // loader of mNext.
                                        mNextAction.dismissActionsDialog();
                                        mNext.toggleLoader(false);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On failure, closing the error dialog goes back from this screen.
                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    private void requestUserData() {
        // Sets hasCurrentUser on every outcome, so a missing or failed profile never blocks the
        // form. Only a full profile fills the address and sets hasRegion.
        AccountData.getUserServiceDetails(getActivity(), getServicePrefix(), new Response.Listener<CurrentServiceUser>() {
            @Override
            public void onResponse(CurrentServiceUser response) {

                // Without a usable profile the stored last name and the current year are used, as
                // on error, so the form can be shown.
                if (response == null || response.info == null ||
                        response.info.person == null ||
                        !response.availability.available) {
                    hasCurrentUser = true;
                    mUserName.setText(WordUtils.capitalizeFully(SharedPreferencesUtils.getLastName(getActivity())));
                    mYearRegistration.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                    changeViewFlipper();
                    return;
                }
                hasCurrentUser = true;

                mUserName.setText(WordUtils.capitalizeFully(response.info.person.name.lastName));
                // The address's district entry fills mRegionCode and the region picker, and its
                // region entry fills mDistrictCode and the district field. mDistrictCode is set
                // only here; typing in the district field does not change it.
                mCountryCode = response.info.person.registryAddress.country.code;
                mCountryPicker.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.country.name));
                mRegionCode = response.info.person.registryAddress.district.code;
                mRegionPicker.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.district.name));
                hasRegion = true;
                mDistrictCode = response.info.person.registryAddress.region.code;
                mDistrict.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.region.name));
                mLocality.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.city));
                mStreet.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.street));
                // Building and housing are joined with a slash only when housing is non-empty:
                // building 12 with housing 3 gives 12/3, and with empty housing just 12.
                String houseStr = response.info.person.registryAddress.building;
                houseStr += (TextUtils.isEmpty(response.info.person.registryAddress.housing)) ? "" : "/" + response.info.person.registryAddress.housing;
                mHouse.setText(WordUtils.capitalizeFully(houseStr));
                mFlat.setText(WordUtils.capitalizeFully(response.info.person.registryAddress.flat));
                // Year of registration is the current year minus yearsOfResidence: with a current
                // year N and 7 years of residence the field reads N-7.
                mYearRegistration.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - response.info.person.registryAddress.yearsOfResidence));

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path queues its widget updates on the view and fills only the surname
                // and the current year, as in the no-profile case.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        hasCurrentUser = true;

                        mUserName.setText(WordUtils.capitalizeFully(SharedPreferencesUtils.getLastName(getActivity())));
                        mYearRegistration.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

                        changeViewFlipper();
                    }
                });
            }
        });
    }

    // Country list data
    private CustomDialog mCountryCustomDialog;
    private String mCountryCode = "";

    /**
     * Loads the flat country list, with the picker disabled and the dialog loading meanwhile. A
     * null or empty list shows a server fault and leaves hasCountry false; an HTTP error does the
     * same. Either way the loading view stays up. A pick stores the item id as mCountryCode and
     * shows the item text with each word capitalised.
     */
    private void getCountryList() {

        mCountryCustomDialog.toggleDataLoading(true);
        mCountryPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGS_COUNTRY, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mCountryCustomDialog.toggleDataLoading(false);
                mCountryPicker.setEnabled(true);

                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasCountry = true;
                    mCountryCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mCountryCustomDialog.dismiss();
                            mCountryCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mCountryPicker.setText(WordUtils.capitalizeFully(((DistrictItem) parent.getAdapter().getItem(position)).toString()));
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                changeViewFlipper();

                mCountryCustomDialog.toggleDataLoading(false);
                mCountryCustomDialog.dismiss();
                mCountryPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    // District list data
    private CustomDialog mRegionCustomDialog;
    private String mRegionCode = "", mDistrictCode = "";

    /**
     * Same pattern as getCountryList, using the hierarchical ZAGS_DISTRICTS dictionary, with the
     * pick stored in mRegionCode. hasRegion may already be true from the profile, and then a
     * failure here does not hold back the form.
     */
    private void getRegionList() {

        mRegionCustomDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.HIERARCHICAL, MarriageRegistrationData.AREATYPES.ZAGS_DISTRICTS, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mRegionCustomDialog.toggleDataLoading(false);
                mRegionPicker.setEnabled(true);

                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasRegion = true;
                    mRegionCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mRegionCustomDialog.dismiss();
                            mRegionCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mRegionPicker.setText(WordUtils.capitalizeFully(((DistrictItem) parent.getAdapter().getItem(position)).toString()));
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mRegionCustomDialog.toggleDataLoading(false);
                mRegionCustomDialog.dismiss();
                mRegionPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // Education list data
    private CustomDialog mEducationCustomDialog;
    private String mEducationCode = "";

    /**
     * Flat list whose pick goes to mEducationCode; the text is shown as delivered, not
     * capitalised. A failure leaves hasEducatuin false, so the form stays hidden.
     */
    private void getEducationList() {

        mEducationCustomDialog.toggleDataLoading(true);
        mEducationPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGS_EDUCATION, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mEducationCustomDialog.toggleDataLoading(false);
                mEducationPicker.setEnabled(true);

                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasEducatuin = true;
                    mEducationCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEducationCustomDialog.dismiss();
                            mEducationCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mEducationPicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mEducationCustomDialog.toggleDataLoading(false);
                mEducationCustomDialog.dismiss();
                mEducationPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // Profit list data
    private CustomDialog mIncomeCustomDialog;
    private String mIncomeCode = "";

    /**
     * Flat income list whose pick goes to mIncomeCode. A failure leaves hasIncome false, so the
     * form stays hidden.
     */
    private void getIncomeList() {

        mIncomeCustomDialog.toggleDataLoading(true);
        mIncomePicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGS_PROFIT, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mIncomeCustomDialog.toggleDataLoading(false);
                mIncomePicker.setEnabled(true);

                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    hasIncome = true;
                    mIncomeCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mIncomeCustomDialog.dismiss();
                            mIncomeCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mIncomePicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mIncomeCustomDialog.toggleDataLoading(false);
                mIncomeCustomDialog.dismiss();
                mIncomePicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // ZAGS list data
    private String mZagsDistrictCode = "", mZagsCode = "";

    /**
     * First ZAGS level, used only in mode 1: it loads the districts into mZagsCustomDialog. It
     * sets no readiness flag, so changeViewFlipper here only rechecks the others.
     */
    private void getZagsDistrictList() {

        mZagsCustomDialog.toggleDataLoading(true);
        mZagsPicker.setEnabled(false);
        // Closing clears both ZAGS codes and the text, reloads the district level and dismisses
        // the dialog, so a half-finished choice never survives.
        mZagsCustomDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog v) {
                mZagsDistrictCode = "";
                mZagsCode = "";
                mZagsPicker.setText(null);
                getZagsDistrictList();
                mZagsCustomDialog.dismiss();
            }
        });

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.HIERARCHICAL, MarriageRegistrationData.AREATYPES.ZAGS_DISTRICTS, "", new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mZagsCustomDialog.toggleDataLoading(false);
                mZagsPicker.setEnabled(true);

                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    mZagsCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a district leaves the dialog open. getZagsList swaps its
                            // items for that district's offices.
                            mZagsDistrictCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            getZagsList();
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mZagsCustomDialog.toggleDataLoading(false);
                mZagsCustomDialog.dismiss();
                mZagsPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    private void getZagsList() {

        mZagsCustomDialog.toggleDataLoading(true);
        mZagsPicker.setEnabled(false);

        // Filters the offices by the picked district: for district id 5 the query is
        // ?attribute=DistrictCode&value=5.
        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.LINEAR, MarriageRegistrationData.AREATYPES.ZAGSES, String.format("?attribute=%s&value=%s", "DistrictCode", mZagsDistrictCode), new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary dictionaryValues) {

                mZagsCustomDialog.toggleDataLoading(false);

                // On an empty or null list the picker stays disabled, because only the success
                // branch enables it again.
                if (dictionaryValues == null || dictionaryValues.items.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    mZagsPicker.setEnabled(true);
                    mZagsCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues.items)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mZagsCustomDialog.dismiss();
                            mZagsCode = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mZagsPicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                            // After an office is picked the district level is reloaded, so the
                            // dialog opens at the top again next time.
                            getZagsDistrictList();
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mZagsCustomDialog.toggleDataLoading(false);
                mZagsCustomDialog.dismiss();
                mZagsPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // KNP list data
    private CustomDialog mKnpCustomDialog;
    private String mKnpCode = "";

    /**
     * Stores the item's code, not its id as the other pickers do. The picker is enabled only when
     * the list is non-empty.
     */
    private void getKnpList() {

        mKnpCustomDialog.toggleDataLoading(true);
        mKnpPicker.setEnabled(false);

        MarriageRegistrationData.getKnpList(getActivity(), getServicePrefix(), new Response.Listener<DistrictItem[]>() {
            @Override
            public void onResponse(DistrictItem[] dictionaryValues) {

                mKnpCustomDialog.toggleDataLoading(false);

                if (dictionaryValues == null || dictionaryValues.length == 0) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    mKnpPicker.setEnabled(true);
                    mKnpCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(dictionaryValues)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mKnpCustomDialog.dismiss();
                            mKnpCode = ((DistrictItem) parent.getAdapter().getItem(position)).code;
                            mKnpPicker.setText(((DistrictItem) parent.getAdapter().getItem(position)).toString());
                        }
                    });
                }

                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mKnpCustomDialog.toggleDataLoading(false);
                mKnpCustomDialog.dismiss();
                mKnpPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // KNO list data
    private CustomDialog mKnoCustomDialog;
    private String mKnoCode = "";

    /**
     * Walks the KNO hierarchy one level per call: it loads the children of parent code and keeps
     * name for the leaf case. The dialog stays open while there are children.
     */
    private void getKnoList(String code, final String name) {

        mKnoCustomDialog.toggleDataLoading(true);
        mKnoPicker.setEnabled(false);

        MarriageRegistrationData.getRegionList(getActivity(), getServicePrefix(), MarriageRegistrationData.HIERARCHICAL, String.format("?type=TAX_STRUCTURES&parentId=%s", code), new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary districtDictionary) {

                mKnoCustomDialog.toggleDataLoading(false);

                // A null answer is a server fault. An empty list means the last picked node has no
                // children, so it becomes the final choice: the dialog closes and its name is
                // shown.
                if (districtDictionary == null) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else if (districtDictionary.items.length == 0) {
                    mKnoCustomDialog.dismiss();
                    mKnoPicker.setText(name);
                    mKnoPicker.setEnabled(true);

                } else {
                    mKnoPicker.setEnabled(true);
                    mKnoCustomDialog.setItems(new ArrayList<DistrictItem>(Arrays.asList(districtDictionary.items)), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each step stores the clicked node's code, so mKnoCode holds the
                            // deepest node reached. Example: from root 1 the user picks node A
                            // with id 10; its children under 10 are loaded, and if there are none
                            // the picker shows A's text.
                            String knoId = ((DistrictItem) parent.getAdapter().getItem(position)).id;
                            mKnoCode = ((DistrictItem) parent.getAdapter().getItem(position)).code;
                            getKnoList(knoId, ((DistrictItem) parent.getAdapter().getItem(position)).toString());
                        }
                    });
                }
                changeViewFlipper();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mKnoCustomDialog.toggleDataLoading(false);
                mKnoCustomDialog.dismiss();
                mKnoPicker.setEnabled(true);
                GlobalUtils.handleHttpError(getActivity(), error);

                changeViewFlipper();
            }
        });
    }

    // Widgets display & data
    private void changeViews(int id) {

        // Mode 1 hides the date/time block, the festive box and the read-only ZAGS name, and keeps
        // the ZAGS picker. Mode 2 does the reverse, sets the pay box from isPayed and starts the
        // request-state load that fills in the declarant and then the dates.
        if (id == 1) {
            rootView.findViewById(R.id.date_time_registration_linearlayout).setVisibility(View.GONE);
            mFestive.setVisibility(View.GONE);
            mZagsNameSelected.setVisibility(View.GONE);
        } else if (id == 2) {
            mZagsPicker.setVisibility(View.GONE);

            // Checked the widgets view
            mFestive.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.date_time_registration_linearlayout).setVisibility(View.VISIBLE);
            // Already paid: the box is hidden and unticked, so KNP and KNO are not needed and the
            // spouse IIN field is sent as payer. Not paid: the box is ticked and locked, which
            // makes getCostData open the payment dialog.
            if (isPayed) {
                mPay.setVisibility(View.GONE);
                mPay.setChecked(false);
            } else {
                mPay.setVisibility(View.VISIBLE);
                mPay.setChecked(true);
                mPay.setEnabled(false);
            }
            mLabelPaid.setVisibility(View.VISIBLE);

            // Get request state details
            getRequestState(mRequestNumber, true, 0);
        }
    }

    // Registration date data
    private void getMarriageDates() {
        // At least two entries are needed and only the first two are offered. Fewer entries, null
        // or an HTTP error leave hasDate false, which keeps mode 2 on the loading view.
        MarriageRegistrationData.getMarriageDates(getActivity(), getServicePrefix(), new Response.Listener<MarriageDatesDictionary>() {
            @Override
            public void onResponse(MarriageDatesDictionary marriageDatesDictionary) {
                if (marriageDatesDictionary == null || marriageDatesDictionary.marriageDates.length < 2) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    setUpDates(marriageDatesDictionary.marriageDates[0], marriageDatesDictionary.marriageDates[1]);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * This sets hasDate (the form shows once all the rest is in too), wires the date picker to a two-item dialog and opens a 24-hour time
     * picker that starts at the current time.
     */
    private void setUpDates(final long dateFirst, final long dateSecond) {

        hasDate = true;
        changeViewFlipper();
        // Time setting
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        mRegistrationDateCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegistrationDatePicker = (MGOVPicker) rootView.findViewById(R.id.registration_date_picker);
        mRegistrationDatePicker.setEnabled(true);
        mRegistrationDatePicker.bindDialog(mRegistrationDateCustomDialog);

        // The time picker dialog runs in 24-hour mode. A pick stores hour and minute, shows them
        // zero-padded (9 and 5 become 09:05) and revalidates; revalidating also reveals warnings
        // for any other empty field.
        final TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                mRegistrationTimeHour = hourOfDay;
                mRegistrationTimeMinute = minute;
                mRegistrationTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                isFormValid(USER_IDENTIFIER);
            }
        }, hour, minute, true);

        mRegistrationTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mTimePicker.show();
                Log.d("RequestFragment", "on mRegistrationTime clicked");
            }
        });

        String firstDate = DateUtils.getFormattedDate(dateFirst, "dd.MM.yyyy");
        String secondDate = DateUtils.getFormattedDate(dateSecond, "dd.MM.yyyy");
        // The two dates are shown as dd.MM.yyyy text. Position 0 maps back to dateFirst and any
        // other position to dateSecond.
        List<Object> list = new ArrayList<>(Arrays.asList(firstDate, secondDate));
        mRegistrationDateCustomDialog.setItems(list, new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRegistrationDateCustomDialog.dismiss();

                String date = parent.getAdapter().getItem(position).toString();
                mRegistrationDatePicker.setText(date);

                if (position == 0)
                    wantedDateDate = dateFirst;
                else
                    wantedDateDate = dateSecond;
                isFormValid(USER_IDENTIFIER);
            }
        });
    }

    /**
     * Readiness flags set by the loaders and never reset. Mode 1 needs the first five plus
     * hasCost; mode 2 needs all eight.
     */
    private boolean hasCurrentUser = false, hasCountry = false, hasRegion = false, hasEducatuin = false, hasIncome = false, hasDate = false, hasState = false, hasCost = false;

    private void changeViewFlipper() {

        // Works out the target child from the flags for the current mode and switches only if it
        // differs from the child shown. Any other mode value keeps the loading view.
        int currentDisplayedChild = mSwitcher.getDisplayedChild();
        int toDisplayChild = LOADING_VIEW;
        if (USER_IDENTIFIER == 1) {
            if (hasCurrentUser && hasCountry && hasRegion && hasEducatuin && hasIncome && hasCost) {
                toDisplayChild = FORM_VIEW;
            } else {
                toDisplayChild = LOADING_VIEW;
            }
        } else if (USER_IDENTIFIER == 2) {
            if (hasCurrentUser && hasCountry && hasRegion && hasEducatuin && hasIncome && hasDate && hasState && hasCost) {
                toDisplayChild = FORM_VIEW;
            } else {
                toDisplayChild = LOADING_VIEW;
            }
        }
        if (currentDisplayedChild != toDisplayChild)
            mSwitcher.setDisplayedChild(toDisplayChild);
    }

    // Validation request data form
    @SuppressWarnings("all")
    private boolean isFormValid(int id) {

        // Warnings data
        boolean isValid = true;
        // Runs every check without stopping at the first failure, so each missing field shows its
        // warning together. Picker fields are checked by their stored codes, not their text. Apart
        // from the date and time markers, warnings are only shown here; hiding them is left to the
        // text watcher and the confirm listener.
        if (mUserName.getText().toString().isEmpty()) {
            mSurnameWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mCountryCode.isEmpty()) {
            mCountryWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mRegionCode.isEmpty()) {
            mRegionWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mDistrictCode.isEmpty()) {
            mDistrictWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mStreet.getText().toString().isEmpty()) {
            mStreetWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mHouse.getText().toString().isEmpty()) {
            mHouseWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mYearRegistration.getText().toString().isEmpty()) {
            mRegistrationWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mWorkplace.getText().toString().isEmpty()) {
            mWorkplaceWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mContact.getText().toString().isEmpty()) {
            mContactWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mEducationCode.isEmpty()) {
            mEducationWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (mIncomeCode.isEmpty()) {
            mIncomeWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }
        // KNO and KNP are required only with the pay box ticked, matching getJsonObject, which
        // sends them only then.
        if (mPay.isChecked()) {
            if (mKnoCode.isEmpty()) {
                mKnoWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mKnpCode.isEmpty()) {
                mKnpWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
        }
        if (!mConfirm.isChecked()) {
            mConfirmIinWarning.setVisibility(View.VISIBLE);
            isValid = false;
        }

        // Mode 1 needs a ZAGS and a spouse IIN. Mode 2 skips both, since its spouse IIN comes from
        // the request state, and needs a date and a time instead.
        if (id == 1) {
            if (mZagsCode.isEmpty()) {
                mRagsWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (mSpouseIIN.getText().toString().isEmpty()) {
                mSpouseIinWarning.setVisibility(View.VISIBLE);
                isValid = false;
            }
        } else if (id == 2) {
            // The missing-date and missing-time markers are found through getView and are shown or
            // hidden on every check.
            if (TextUtils.isEmpty(mRegistrationDatePicker.getText().toString())) {
                getView().findViewById(R.id.registration_date_missing).setVisibility(View.VISIBLE);
                isValid = false;
            } else {
                getView().findViewById(R.id.registration_date_missing).setVisibility(View.GONE);
            }
            if (mRegistrationTimeHour == null || mRegistrationTimeMinute == null) {
                getView().findViewById(R.id.registration_time_missing).setVisibility(View.VISIBLE);
                isValid = false;
            } else {
                getView().findViewById(R.id.registration_time_missing).setVisibility(View.GONE);
            }
        }
        return isValid;
    }

    /**
     * Third step of Next. It builds the JSON, asks for the XML to sign and stops the loader. A
     * null or empty XML shows a technical error. Mode 1 opens the sign dialog of mNext unless it
     * is already open; mode 2 passes the XML to requestProcessInfo.
     */
    private void RequestXML() {
        if (isFormValid(USER_IDENTIFIER)) {
            mNext.toggleLoader(true);

            JSONObject jObject = getJsonObject();

            CertificateData.getXML(getActivity(), jObject, getServicePrefix(), new Response.Listener<XmlTimestamp>() {
                @Override
                public void onResponse(XmlTimestamp xml) {

                    mNext.toggleLoader(false);

                    if (xml == null || xml.xml == null || xml.xml.isEmpty()) {
                        GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());
                    } else {
                        if (USER_IDENTIFIER == 1) {
                            if (!mNext.isShowing())
                                mNext.openDialog();
                        } else if (USER_IDENTIFIER == 2)
                            requestProcessInfo(xml.xml);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    mNext.toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
        }
    }

    /**
     * Loads the full state of a request. With isOtherUserRequest true (the mode 2 start) it copies
     * the declarant into the spouse fields and moves on to the dates. With false it sends the user
     * on to payment. numberOfTries counts retries spent waiting for payment information.
     */
    private void getRequestState(final String requestNumber, final boolean isOtherUserRequest, final int numberOfTries) {
        mNext.toggleLoader(true);

        ServiceRequestData.getCompleteState(getActivity(), getServicePrefix(), requestNumber, new Response.Listener<RequestStateComplete>() {
            @Override
            public void onResponse(RequestStateComplete requestStateComplete) {

                if (requestStateComplete == null) {
                    mNext.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getString(R.string.tech_error), getActivity());
                } else {
                    // Set as soon as any state arrives; a null state only shows an error and
                    // leaves mode 2 on the loading view.
                    hasState = true;
                    if (!isOtherUserRequest) {

                        if (mPay.isChecked()) {
                            // Retries while payment information is missing, at most three times:
                            // tries 0, 1 and 2 each repost after 3000 ms, and the call with 3 goes
                            // on regardless, so the wait is at most about nine seconds.
                            if (requestStateComplete.getPaymentInformation() == null && numberOfTries < 3) {
                                Log.d("P2.30", "payment information is null");
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        getRequestState(requestNumber, false, numberOfTries + 1);
                                    }
                                };
                                // Returning here skips the loader reset at the end, so the spinner
                                // stays on between tries.
                                new Handler().postDelayed(runnable, 3000);
                                return;
                            }

                            // Payment data becomes a transaction, and the gateway fragment
                            // replaces this one on the back stack.
                            Transaction t = new Transaction();
                            t.transactionCompletingUrl = requestStateComplete.getPaymentInformation().paymentUrl;
                            t.transactionNumber = requestStateComplete.getPaymentInformation().transactionId;
                            t.requestNumber = requestNumber;

                            DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(t, getServicePrefix());
                            // commitAllowingStateLoss lets the switch go through even after the
                            // activity has saved its state, as can happen when a delayed retry
                            // fires.
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        } else {

                            // With the box unticked the pay-detail fragment shows the state; it
                            // joins the back stack only in mode 1.
                            DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance
                                    (requestStateComplete, requestNumber, getServicePrefix(), getActionBarTitle());

                            FragmentTransaction ft = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment);
                            if (USER_IDENTIFIER == 1)
                                ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    } else {

                        // Mode 2: the declarant recorded here fills the spouse IIN and name
                        // fields, both disabled, so the payload names the declarant as
                        // futureSpouseUin.
                        mAppCreatingDate = requestStateComplete.appCreationDate;
                        mApplicantName = requestStateComplete.getDeclarantName();
                        mApplicantIin = requestStateComplete.getDeclarantIdentificationNumber();
                        mSpouseIIN.setText(requestStateComplete.getDeclarantIdentificationNumber());
                        mSpouseIIN.setEnabled(false);
                        mSpouseFullName.setText(WordUtils.capitalizeFully(requestStateComplete.getDeclarantName()));
                        mSpouseFullName.setEnabled(false);
                        mSpouseFullName.setVisibility(View.VISIBLE);
                        mSpouseFullNameLabel.setVisibility(View.VISIBLE);

                        // Dates are fetched only after the state arrives, so setUpDates is always
                        // the last flag mode 2 waits for.
                        getMarriageDates();

                        changeViewFlipper();
                    }

                    mNext.toggleLoader(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mNext.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    private TextView mLabelPaid;
    private String mCostData;

    /**
     * The cost text is stored unchanged for the payment message, and hasCost is set. On failure
     * hasCost stays false and the loading view remains.
     */
    private void getCostData() {
        MarriageRegistrationData.getCostData(getActivity(), getServicePrefix(), new Response.Listener<StaticCostData>() {
            @Override
            public void onResponse(StaticCostData staticCostData) {
                mCostData = staticCostData.data;
                hasCost = true;

                changeViewFlipper();
                // Replays the pay box state now that the cost text is known. In mode 2 with an
                // unpaid service the box is ticked, so the confirmation dialog appears; otherwise
                // more_options is hidden.
                onMPayClicked(mPay.isChecked());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // DatePicker months count from 0, hence the +1. Example: day 5 with monthOfYear 2 gives
        // "5-3-Y", which parses and formats back as "05-03-Y".
        String month = String.valueOf(monthOfYear + 1);
        String newDate = String.valueOf(dayOfMonth + "-" + month + "-" + year);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dateFormat.parse(newDate));
            String[] d = dateFormat.format(calendar.getTime()).split("-");
            if (d[0].length() <= 1) {
                d[0] = "0" + d[0];
            }
            if (d[1].length() <= 1) {
                d[1] = "0" + d[1];
            }
            if (d[2].length() <= 1) {
                d[2] = "0" + d[2];
            }
            // The picker exists only after setUpDates, so before that the formatted date is
            // dropped.
            if (mRegistrationDatePicker != null)
                mRegistrationDatePicker.setText(d[0] + "-" + d[1] + "-" + d[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //region JSON Object & from ButtonSign implementation
    @Override
    public JSONObject getParamsForEDS() {
        // All three signing methods get the same payload, rebuilt from the current form on each
        // call.
        return getJsonObject();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getJsonObject();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getJsonObject();
    }

    @Override
    public String getIIN() {
        // The signer is the logged-in user from stored preferences, not the person in the spouse
        // field.
        return SharedPreferencesUtils.getIin(getActivity());
    }
    //endregion

    public JSONObject getJsonObject() {

        // Gathers the form into the request body; the picker fields contribute their stored codes,
        // not their visible text.
        JSONObject jObject = new JSONObject();
        try {
            // The same surname text goes under both lastNameAfter and surnameAfter.
            jObject.put("lastNameAfter", mUserName.getText().toString());
            jObject.put("city", mLocality.getText().toString());
            jObject.put("flat", mFlat.getText().toString());
            jObject.put("yearLiving", mYearRegistration.getText().toString());
            jObject.put("jobDetails", mWorkplace.getText().toString());
            jObject.put("contactNumber", mContact.getText().toString());
            // In mode 2 this holds the declarant IIN copied in getRequestState.
            jObject.put("futureSpouseUin", mSpouseIIN.getText().toString());
            jObject.put("countryCode", mCountryCode);
            jObject.put("regionCode", mRegionCode);
            jObject.put("building", mHouse.getText().toString());
            jObject.put("educationCode", mEducationCode);
            jObject.put("districtCode", mDistrictCode);
            jObject.put("sourceOfIncomeCode", mIncomeCode);
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jObject.put("surnameAfter", mUserName.getText().toString());
            jObject.put("street", mStreet.getText().toString());

            // Ticked box: the user pays with the chosen KNP and KNO, so the stored IIN is the
            // payer. Otherwise the spouse IIN field is sent as payer and no KNP or KNO is
            // included.
            if (mPay.isChecked()) {
                jObject.put("knp", mKnpCode);
                jObject.put("kno", mKnoCode);
                jObject.put("payerIIN", SharedPreferencesUtils.getIin(getActivity()));
            } else {
                jObject.put("payerIIN", mSpouseIIN.getText().toString());
            }

            if (USER_IDENTIFIER == 2) {
                jObject.put("solemn", mFestive.isChecked());
                Calendar wantedDateCalendar = Calendar.getInstance();
                wantedDateCalendar.setTime(new Date(wantedDateDate));
                // Keeps the year, month and day of wantedDateDate and replaces the hour and minute
                // with the picked ones. Unboxing needs both set, which isFormValid checks in mode
                // 2 before RequestXML. Example: the first offered day with 14 and 30 picked gives
                // that day at 14:30 local time, in milliseconds.
                wantedDateCalendar.set(wantedDateCalendar.get(Calendar.YEAR), wantedDateCalendar.get(Calendar.MONTH), wantedDateCalendar.get(Calendar.DATE), mRegistrationTimeHour, mRegistrationTimeMinute);
                Log.d("wantedDate", "" + wantedDateCalendar.getTimeInMillis());
                jObject.put("wantedDate", wantedDateCalendar.getTimeInMillis());
                jObject.put("requestNumber", mRequestNumber);
            } else
                jObject.put("zagsCode", mZagsCode);
        } catch (JSONException e) {
            // A JSONException is only printed, so the returned object may lack the keys after the
            // failing one.
            e.printStackTrace();
        }

        return jObject;
    }

    //TextWatcher field name data
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs for every watched field but reads the contact field's length and after, the
            // count of characters about to be inserted. Only the contact branch of
            // afterTextChanged uses these two values.
            String str = mContact.getText().toString();
            mNumberLenght = str.length();
            mVerifyChanges = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Values saved by beforeTextChanged for the contact branch.
        int mNumberLenght = 0, mVerifyChanges;

        @Override
        public void afterTextChanged(Editable s) {

            // Finds the edited field by comparing the hash code of the edited text with that of
            // each field's current text. The first match in this chain decides which warning is
            // hidden.
            if (s.hashCode() == mUserName.getText().hashCode()) {
                mSurnameWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mSpouseIIN.getText().hashCode()) {
                mSpouseIinWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mCountryPicker.getText().hashCode()) {
                mCountryWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mRegionPicker.getText().hashCode()) {
                mRegionWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mDistrict.getText().hashCode()) {
                mDistrictWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mStreet.getText().hashCode()) {
                mStreetWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mHouse.getText().hashCode()) {
                mHouseWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mYearRegistration.getText().hashCode()) {
                mRegistrationWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mWorkplace.getText().hashCode()) {
                mWorkplaceWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mContact.getText().hashCode()) {
                mContactWarning.setVisibility(View.GONE);
                String str = mContact.getText().toString();
                // The watcher is removed while the contact text is rewritten, so the rewrite does
                // not call it again, and is added back afterwards.
                mContact.removeTextChangedListener(this);
                // Short edits of up to two inserted characters go through the pretty formatter
                // with the previous length; larger insertions, such as pasting an eleven-character
                // number, are replaced with the plain form instead. Example: typing one digit sets
                // after to 1 and takes the first path.
                if (mVerifyChanges != 10 && mVerifyChanges <= 2) {
                    GlobalUtils.inputMobilePhonePretty(str, s, mNumberLenght);
                } else {
                    // Set unformatted phone str
                    mContact.setText(GlobalUtils.mobilePhonePlainText2REGEX(str));
                }
                mContact.addTextChangedListener(this);
            } else if (s.hashCode() == mEducationPicker.getText().hashCode()) {
                mEducationWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mIncomePicker.getText().hashCode()) {
                mIncomeWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mZagsPicker.getText().hashCode()) {
                mRagsWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mKnoPicker.getText().hashCode()) {
                mKnoWarning.setVisibility(View.GONE);
            } else if (s.hashCode() == mKnpPicker.getText().hashCode()) {
                mKnpWarning.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mode 2 only. It reads the first applicant's application and passes its ZAGS code on to
     * requestZagsCode. Errors are only printed, and the form does not wait on this request.
     */
    public void requestSerializedApplication() {
        MarriageRegistrationData.getSerializedApplication(getActivity(), getServicePrefix(), mRequestNumber, new Response.Listener<RequestSerializedApplication>() {
            @Override
            public void onResponse(RequestSerializedApplication requestSerializedApplication) {
                RequestSerializedApplication.MarriageApplicationFirstUser firstUserApplication = requestSerializedApplication.getFirstUserApplication();
                requestZagsCode(firstUserApplication.requestP230.zagsCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    private void requestZagsCode(String zagsCode) {
        Log.d("RequestFragment", "requesting zags: " + zagsCode);
        MarriageRegistrationData.getZagsInfo(getActivity(), getServicePrefix(), zagsCode, new Response.Listener<DistrictDictionary>() {
            @Override
            public void onResponse(DistrictDictionary districtDictionary) {
                // With at least one item the first item's text fills the read-only ZAGS field. A
                // null or empty list leaves the field blank and only writes to the log.
                if (districtDictionary.items != null && districtDictionary.items.length >= 1)
                    mZagsNameSelected.setText(districtDictionary.items[0].toString());
                else
                    Log.e("RequestFragment", "too many zags");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }
}
