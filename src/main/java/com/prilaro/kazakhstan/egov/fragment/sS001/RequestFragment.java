/*
 * Drives a multi-step form that applies for a kindergarten place for a child, ending in a signed
 * request. The region is picked by drilling down a province dialog through getProvincesData and
 * getRegions. The child IIN is looked up and its relation to the user checked through
 * getChildInfo. When both a region and a verified child exist, getKindergartenInfo loads study
 * languages, privileges and per-language kindergartens. Selections and server checks set the
 * shared fields mSelectedRegion, mChildInfo, isValidChild and casesValid, and validateForm reads
 * them to enable the next button. getParamsForEDS then turns the selections into the JSON passed
 * to the signing callbacks.
 */
package com.prilaro.kazakhstan.egov.fragment.sS001;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.activity.NearbyActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonSignServiceS001;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.KindergartenData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.Kindergarten;
import com.prilaro.kazakhstan.egov.model.KindergartenInfo;
import com.prilaro.kazakhstan.egov.model.KindergartenPrivilege;
import com.prilaro.kazakhstan.egov.model.KindergartenStudyLanguage;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own checkboxes, text fields, date picker and map button, and as the
 * signing callback, so most events funnel into validateForm.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener, TextWatcher, ButtonSignService.ButtonSignServiceInterface {

    private DatePicker mBirthDatePicker;

    /**
     * Reused by loadChildInfo; onCreateView seeds the birth-date picker from it with today's date.
     */
    Calendar calendar;
    /**
     * Set from the last kindergarten-info response; the language listener reads its per-language
     * kindergarten map.
     */
    private KindergartenInfo mKindergartenInfo;

    private CheckBox mCheckBoxOption, mCheckPrivileges;
    private CustomDialog mPersonResult;
    private EditText mChildIINInput, mIINEditText, mFirstName, mMiddleName, mLastName;
    private TextView mAplicantTextView;
    private ViewSwitcher mSwitchOption;
    private ProgressDialog mCheckChildDialog;

    private ButtonSignServiceS001 mNextButton;
    private ImageButton mCheckOnMap;
    private PersonShort mChildInfo;
    private MGOVPicker mChooseKindergarden, mChooseLanguage, mRegionPicker, mPrivileges, mDatePicker;

    private CustomDialog mKindergartenDialog, mLanguageDialog, mPrivilegesDialog, mRegionDialog, mBirthDateDialog;
    private ButtonWithLoader mSearchChildIINButton;

    private Kindergarten mSelectedKindergarten;
    private KindergartenStudyLanguage mSelectedLanguage;
    private KindergartenPrivilege mSelectedPrivelege;
    private Province mSelectedProvince;
    private Province mSelectedRegion;
    /**
     * Result of the privilege eligibility checks; the next button is only enabled when this is
     * true and the rest of the form is valid.
     */
    private boolean casesValid = false;
    /**
     * True only after the server confirmed the typed child IIN belongs to a child of the user;
     * checkValidChild and the birth-date dialog reset it.
     */
    private boolean isValidChild;
    /**
     * Millisecond value filled asynchronously by getCurrentUser; it stays 0 until that response
     * arrives.
     */
    private long declarantDateBirth;

    private AdapterView.OnItemClickListener mKindergartenSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The adapter item is the Kindergarten object itself, so its toString becomes the
            // picker text.
            mSelectedKindergarten = (Kindergarten) parent.getAdapter().getItem(position);
            mChooseKindergarden.setText(mSelectedKindergarten.toString());
            mKindergartenDialog.dismiss();
            validateForm();
        }
    };

    private AdapterView.OnItemClickListener mSelectLanguagesClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Kindergartens are listed per language, so a new language discards the earlier
            // kindergarten choice.
            clearKindergarten();
            // Kindergarten items come from the map in mKindergartenInfo keyed by this language
            // code, so that field must already be set by getKindergartenInfo.
            mSelectedLanguage = (KindergartenStudyLanguage) parent.getAdapter().getItem(position);
            mChooseLanguage.setText(mSelectedLanguage.toString());
            mLanguageDialog.dismiss();

            // make kindergarten available only when a language has been selected
            mChooseKindergarden.setEnabled(true);

            // update items for the new language
            mKindergartenDialog.setItems(mKindergartenInfo.kindergardens.kindergartensMap.get(mSelectedLanguage.code).toArray(), mKindergartenSelectedListener);
            validateForm();
        }
    };

    private AdapterView.OnItemClickListener mSelectPrivelegesClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Picking a privilege leaves casesValid unchanged until extraPrivilegeCheck finishes
            // its server check for that privilege type.
            mSelectedPrivelege = (KindergartenPrivilege) parent.getAdapter().getItem(position);
            mPrivileges.setText(mSelectedPrivelege.toString());
            mPrivilegesDialog.dismiss();

            // check if the user can apply for privileges
            extraPrivilegeCheck();
        }
    };

    // Binding this instance to the provided arguments
    public static RequestFragment newInstance(Bundle args) {
        // Callers pass a Bundle carrying at least the action bar title that getActionBarTitle
        // reads back.
        RequestFragment fragmentS001 = new RequestFragment();
        fragmentS001.setArguments(args);
        return fragmentS001;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Builds every view and dialog here; onViewCreated then starts the network loads that fill
        // them.
        View view = inflater.inflate(R.layout.fragment_service_s001_request, container, false);
        // check for privileges
        mCheckPrivileges = (CheckBox) view.findViewById(R.id.check_box_privileges);
        mCheckPrivileges.setOnCheckedChangeListener(this);

        // Loader for the checking the valid for child IIN
        mCheckChildDialog = new ProgressDialog(getActivity());
        mCheckChildDialog.setMessage(getResources().getText(R.string.title_check_child));
        mCheckChildDialog.setCanceledOnTouchOutside(false);

        // The privileges dialog gets its items only in getKindergartenInfo, once region and child
        // are known.
        mPrivilegesDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        mPrivileges = (MGOVPicker) view.findViewById(R.id.privileges);
        mPrivileges.bindDialog(mPrivilegesDialog);

        // initialize custom button to check the location on the map
        mCheckOnMap = (ImageButton) view.findViewById(R.id.check_on_map);
        mCheckOnMap.setOnClickListener(this);

        // initialize kindergarten chooser with dialog picker
        mKindergartenDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mChooseKindergarden = (MGOVPicker) view.findViewById(R.id.choose_kindergarden);
        mChooseKindergarden.bindDialog(mKindergartenDialog);

        // initialize language chooser with dialog picker
        mLanguageDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mChooseLanguage = (MGOVPicker) view.findViewById(R.id.choose_language);
        mChooseLanguage.bindDialog(mLanguageDialog);

        mRegionDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        // Closing the region dialog mid-way discards any partial drill-down and restarts from the
        // top-level provinces.
        mRegionDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clear all previous picks
                mRegionPicker.setText(null);
                mSelectedProvince = null;
                mSelectedRegion = null;

                // close the dialog and reload the provinces
                mRegionDialog.dismiss();
                getProvincesData();
            }
        });

        // initialize region dialog picker
        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_choose);
        mRegionPicker.setEnabled(true);

        // initialize result dialog
        mPersonResult = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPersonResult.setTitle(R.string.search_button);

        // The switcher holds the two child-input modes and updateLayout picks between them from
        // the checkbox state.
        mSwitchOption = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);
        mCheckBoxOption = (CheckBox) view.findViewById(R.id.unknown_iin_btn);

        // Initialize the button for submiting digial signature.
        // We have to pass title of the service to the dialog
        mNextButton = (ButtonSignServiceS001) view.findViewById(R.id.next_button);
        // The button receives this fragment as callback, so it uses getParamsForEDS,
        // getParamsForMSign and getParamsForOTP when signing.
        mNextButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        mSearchChildIINButton = (ButtonWithLoader) view.findViewById(R.id.search_child_iin_button);

        mCheckBoxOption.setOnCheckedChangeListener(this);

        mChildIINInput = (EditText) view.findViewById(R.id.child_iin);

        mIINEditText = (EditText) view.findViewById(R.id.iin_edittext);

        mAplicantTextView = (TextView) view.findViewById(R.id.aplicant_textview);
        mFirstName = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleName = (EditText) view.findViewById(R.id.middle_edittext);
        mLastName = (EditText) view.findViewById(R.id.lastname_edittext);
        mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);

        // Every watched field reruns validateForm and checkValidChild, so typing the last IIN
        // digit or picking a region can start the child lookup.
        mFirstName.addTextChangedListener(this);
        mLastName.addTextChangedListener(this);
        mDatePicker.addTextChangedListener(this);

        mRegionPicker.addTextChangedListener(this);
        mChildIINInput.addTextChangedListener(this);

        // Dialog
        mRegionPicker.bindDialog(mRegionDialog);

        // Runs validateForm for the initial checkbox state, before the network data exists, so the
        // next button starts disabled.
        updateLayout(mCheckBoxOption.isChecked());

        mSelectedProvince = null;
        // No privilege is required until the privileges checkbox is ticked, so the cases start as
        // satisfied.
        casesValid = true;

        // Datepicker
        calendar = Calendar.getInstance();
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        // Passing this as listener makes onDateChanged write a formatted date into mDatePicker
        // every time the spinners move.
        mBirthDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);

        mBirthDatePicker.setCalendarViewShown(false);

        // Blocking descendant focus stops the spinner text fields from taking focus and opening
        // the keyboard, so dates change only by spinning.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);

        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {

            @Override
            public void onClick(CustomDialog dialog) {

                dialog.dismiss();

                // DatePicker months are 0-based, so one is added before the check; for example
                // month 2 and day 5 are tested as "Y-3-5".
                if (!TestChildBirthDate("" + (mBirthDatePicker.getYear()), "" + (mBirthDatePicker.getMonth() + 1),
                        "" + mBirthDatePicker.getDayOfMonth())) {
                    GlobalUtils.showErrorDialog(getString(R.string.error_childs_birthdate), getActivity());
                    isValidChild = false;
                    mDatePicker.setText("");
                } else {
                    // This overwrites the dd.MM.yyyy text from onDateChanged with an unpadded
                    // year-month-day string, for example Y-3-5.
                    mDatePicker.setText("" + (mBirthDatePicker.getYear()) + "-" + (mBirthDatePicker.getMonth() + 1)
                            + "-" + mBirthDatePicker.getDayOfMonth());
                }
            }
        });
        // The declarant IIN is prefilled from stored preferences; checkValidChild requires it to
        // have the full IIN length.
        mIINEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mAplicantTextView
                .setText(SharedPreferencesUtils.getFirstName(getActivity()) + " "
                        + SharedPreferencesUtils.getLastName(getActivity()));

        ((BaseServiceActivity) getActivity()).showHeader(true);

        return view;
    }

    /**
     * Looks up the child's person record, then asks the server whether that child belongs to the
     * user; only when both succeed is mChildInfo set and the kindergarten load attempted.
     */
    private void getChildInfo(final String childIin) {
        mCheckChildDialog.show();
        // The loader on the next button doubles as a busy indicator while the lookup runs.
        mNextButton.toggleLoader(true);
        UserData.getPersons(getActivity(), getServicePrefix(), childIin, new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(final PersonShort personShort) {
                mCheckChildDialog.dismiss();
                mNextButton.toggleLoader(false);
                // check the entered child's IIN, then the relationship
                if (mChildIINInput.getText().toString().trim().equals(personShort.iin)) {
                    UserData.checkChild(getActivity(), getServicePrefix(), childIin,
                            getIIN(), new Response.Listener<Boolean>() {
                                @Override
                                public void onResponse(Boolean valid) {
                                    validateForm();
                                    if (valid) {
                                        // mChildInfo is stored only after confirmation, so
                                        // getKindergartenInfo and getParamsForEDS never use an
                                        // unverified child.
                                        isValidChild = true;
                                        mChildInfo = personShort;
                                        // Returns at once unless a region is already selected;
                                        // otherwise the region path calls it again when the region
                                        // is chosen.
                                        getKindergartenInfo();
                                    } else {
                                        isValidChild = false;
                                        GlobalUtils.showErrorDialog(getString(R.string.error_childs),
                                                getActivity());
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    volleyError.printStackTrace();
                                    mCheckChildDialog.dismiss();
                                    isValidChild = false;
                                    GlobalUtils.handleHttpError(getActivity(), volleyError);
                                }
                            });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
                mNextButton.toggleLoader(false);
                // A failed lookup leaves isValidChild as it was, so the next button stays as
                // validateForm decides from the earlier state.
                validateForm();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Three requests start here in parallel: the user's birth date, the provinces, and a first
        // form check that keeps the button disabled.
        super.onViewCreated(view, savedInstanceState);
        // get Current User to get date of birth
        getCurrentUser();
        // retrieve provinces (regions of the country)
        getProvincesData();
        validateForm();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any signing transaction the button holds before the fragment's views are released.
        mNextButton.closeTransaction();
        // cancel the request queue
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.S001.get());
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    /**
     * Resets the region dialog to the top-level province list. Because later pickers depend on the
     * region, it also clears and disables the language, kindergarten and privilege pickers.
     */
    private void getProvincesData() {
        // display the loader in the dialog
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);
        mNextButton.toggleLoader(true);

        // clear all previous data
        clearLanguage();
        clearKindergarten();
        clearPrivilege();

        DictionaryData.getProvinces(getActivity(), ServicePrefixEnum.S001.get(), "HIERARCHICAL_PROVINCE",
                new Response.Listener<Province[]>() {
                    @Override
                    public void onResponse(Province[] response) {

                        // The response may arrive after the fragment was detached, when
                        // getActivity is null and the views must not be touched.
                        if (getActivity() != null) {
                            mRegionDialog.toggleDataLoading(false);
                            mRegionPicker.setEnabled(true);
                            mNextButton.toggleLoader(false);
                            // populate the dialog with the provinces
                            mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                    // look for the districts of the given province
                                    mRegionDialog.clearContentView();
                                    Province item = (Province) parent.getAdapter().getItem(position);
                                    mSelectedProvince = item;
                                    getRegions(mSelectedProvince);
                                }
                            });
                            mRegionPicker.setEnabled(true);

                            // update form
                            validateForm();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            mRegionDialog.toggleDataLoading(false);
                            mRegionPicker.setEnabled(true);
                            mNextButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
    }

    /**
     * Descends the province hierarchy one level per call. A non-empty reply replaces the dialog
     * items with the sub-areas, and picking one recurses; an empty or null reply makes the
     * requested node the final region.
     */
    private void getRegions(final Province provinceRequest) {

        // display the loader in the dialog
        mRegionDialog.toggleDataLoading(true);
        mRegionPicker.setEnabled(false);
        mNextButton.toggleLoader(true);

        KindergartenData.getAreas(getActivity(), getServicePrefix(), provinceRequest.code,
                new Response.Listener<Province[]>() {
                    @Override
                    public void onResponse(Province[] provinces) {
                        // remove loader
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        mNextButton.toggleLoader(false);

                        // A node with no children is the leaf that becomes the application region,
                        // whether it is a top-level province or a deep sub-area.
                        if (provinces == null || provinces.length <= 0) {

                            // no more children so just select the given
                            // province that does not have districts / regions
                            mSelectedRegion = provinceRequest;

                            // hide the dialog
                            mRegionDialog.toggleDataLoading(false);
                            mRegionDialog.dismiss();

                            // pulled the text from the selection
                            mRegionPicker.setText(mSelectedRegion.toString());

                            // load kindergarten info
                            getKindergartenInfo();

                            // Resets the dialog to top-level provinces for the next opening. Its
                            // clearing of the dependent pickers runs before the kindergarten
                            // reply, which enables them again.
                            getProvincesData();
                        } else {
                            // refresh the form with the given data
                            mRegionDialog.setItems(provinces, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    Province areaSelected = (Province) parent.getAdapter().getItem(position);
                                    getRegions(areaSelected);
                                }
                            });
                        }

                        // update validation
                        validateForm();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        mRegionDialog.toggleDataLoading(false);
                        mRegionPicker.setEnabled(true);
                        mNextButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                });
    }

    // reset the language selector
    private void clearLanguage() {
        mChooseLanguage.setEnabled(false);
        mChooseLanguage.setText(null);
        mSelectedLanguage = null;
    }

    // reset the kindergarten selector
    private void clearKindergarten() {
        // The kindergarten picker is enabled again only by the language listener, because its
        // items depend on the chosen language.
        mChooseKindergarden.setEnabled(false);
        mChooseKindergarden.setText(null);
        mSelectedKindergarten = null;
    }

    // reset the privilege selector
    private void clearPrivilege() {
        mPrivileges.setEnabled(false);
        mPrivileges.setText(null);
        mSelectedPrivelege = null;
    }

    // retrieve the info on pre-school kindergartens of the given region
    private void getKindergartenInfo() {

        // let's make sure that a child was chosen and region
        if (mSelectedRegion == null || mChildInfo == null) {
            return;
        }

        clearLanguage();
        clearKindergarten();
        clearPrivilege();

        // disable button
        mNextButton.setEnabled(false);

        // show the loader
        mNextButton.toggleLoader(true);

        // get the values of the current selection
        String childBirthDate = DateUtils.getFormattedDate(mChildInfo.dateOfBirth, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String kindergartenRegionId = mSelectedRegion.code;

        KindergartenData.getKindergartenInfoNew(getActivity(), ServicePrefixEnum.S001.get(), kindergartenRegionId,
                childBirthDate, new Response.Listener<KindergartenInfo>() {
                    @Override
            public void onResponse(KindergartenInfo response) {

                        if (getActivity() != null) {
                            // update variable to keep track of available kindergardens
                            mKindergartenInfo = response;
                            // update languages and items dialogs boxes
                            mLanguageDialog.setItems(response.studyLanguages.toArray(),
                                    mSelectLanguagesClickListener);
                            mPrivilegesDialog.setItems(response.priveleges.toArray(), mSelectPrivelegesClickListener);

                            // allow user to select a language
                            mChooseLanguage.setEnabled(true);

                            // allow for checking the privileges
                            mPrivileges.setEnabled(true);

                            // remove loader
                            mRegionDialog.toggleDataLoading(false);
                            mRegionDialog.dismiss();

                            // The picker shows the province picked at the first level, not the
                            // deeper mSelectedRegion that is sent in the request.
                            mRegionPicker.setText(mSelectedProvince.toString());
                            mNextButton.toggleLoader(false);

                            // validate form
                            validateForm();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {

                            // remove loader
                            mRegionDialog.toggleDataLoading(false);
                            // cancel the request queue
                            RequestManager.getInstance(getActivity()).getRequestQueue()
                                    .cancelAll(ServicePrefixEnum.S001.get());
                            // hid dialog
                            mRegionDialog.dismiss();

                            GlobalUtils.handleHttpError(getActivity(), error);

                            // remove loader
                            mNextButton.toggleLoader(false);

                            // validate form
                            validateForm();
                        }
                    }
                });
    }

    // check if the user has the correct role to apply for the given privilege(s)
    // or the given kindergarten
    private void extraPrivilegeCheck() {
        // Checks run in the order orphan, disabled parent, guardianship, and only the first
        // matching type is checked; a privilege of none of these types needs no server check.
        if (mSelectedPrivelege.isForOrphans()) {
            checkCaseA();
        } else if (mSelectedPrivelege.isChildrenOfDisabled()) {
            checkCaseB();
        } else if (mSelectedPrivelege.isUnderGuardianship()) {
            checkCaseC();
        } else {
            casesValid = true;
            validateForm();
        }
    }

    // check if the child is an orphan
    private void checkCaseA() {

        // display the loader on the button
        mNextButton.toggleLoader(true);

        // The orphan status is checked for the child's IIN, so mChildInfo must be set before a
        // privilege can be chosen.
        KindergartenData.isOrphan(getActivity(), mChildInfo.iin, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean valid) {
                if (!valid) {
                    // The error dialog is posted to the view's message queue rather than shown
                    // inside the network callback.
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            GlobalUtils
                                    .showErrorDialog(getString(R.string.message_S001_case_A), getActivity());
                        }
                    });

                    casesValid = false;
                } else {
                    casesValid = true;
                }

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
                // A failed request counts as not eligible, so the next button stays disabled until
                // another privilege is chosen or the checkbox is cleared.
                casesValid = false;

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        });
    }

    // check if the parent is disabled
    private void checkCaseB() {

        // display the loader on the button
        mNextButton.toggleLoader(true);
        // Unlike the orphan check, this one sends the declarant's IIN rather than the child's.
        KindergartenData.isParentDisabled(getActivity(), getIIN(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean valid) {
                if (!valid) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            GlobalUtils
                                    .showErrorDialog(getString(R.string.message_S001_case_B), getActivity());
                        }
                    });

                    casesValid = false;
                } else {
                    casesValid = true;
                }

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
                // A failed request counts as not eligible, the same as a negative answer.
                casesValid = false;

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        });
    }

    // check if the child is under the user's guardianship
    private void checkCaseC() {

        // display the loader on the button
        mNextButton.toggleLoader(true);
        // Sends both the child's and the declarant's IIN, since the check concerns the link
        // between them.
        KindergartenData.isUnderGuardianship(getActivity(), mChildInfo.iin, getIIN(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean valid) {
                if (!valid) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            GlobalUtils
                                    .showErrorDialog(getString(R.string.message_S001_case_C), getActivity());
                        }
                    });

                    casesValid = false;
                } else {
                    casesValid = true;
                }

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
                // A failed request counts as not eligible, the same as a negative answer.
                casesValid = false;

                // remove loader
                mNextButton.toggleLoader(false);

                // update form
                validateForm();
            }
        });
    }

    /**
     * Shows switcher child 0 when the checkbox is clear and child 1 when it is ticked, then
     * re-checks the form because each mode requires different fields.
     */
    private void updateLayout(boolean flag) {
        if (flag == false)
            mSwitchOption.setDisplayedChild(0);
        else
            mSwitchOption.setDisplayedChild(1);

        validateForm();
    }

    /**
     * Enables the next button only when language and kindergarten are picked, a privilege is
     * picked if the privilege box is ticked, and then, in IIN mode, the child is verified, the IIN
     * has full length, a region is shown and casesValid holds.
     */
    private void validateForm() {

        // check if all of the pickers are not empty
        if (mSelectedKindergarten == null || mSelectedLanguage == null
                || (mCheckPrivileges.isChecked() && mSelectedPrivelege == null)) {
            mNextButton.setEnabled(false);
        } else { // a kindergarten & language chosen

            // check now the option for the user's IIN number
            if (mCheckBoxOption.isChecked()) {

                if (mLastName.getText().toString().trim().isEmpty()
                        || mFirstName.getText().toString().trim().isEmpty()
                        || mDatePicker.getText().toString().trim().isEmpty()) {
                    mSearchChildIINButton.setEnabled(false);
                } else {
                    mSearchChildIINButton.setEnabled(true);
                }
            } else {

                // the user has chosen a valid IIN number
                if (isValidChild && mChildIINInput.getText().length() == Constants.DEFAULT_IIN_SIZE
                        && !mRegionPicker.getText().toString().trim().isEmpty() && mSelectedLanguage != null
                        && mSelectedKindergarten != null) {
                    // All other conditions hold, so the privilege outcome alone decides;
                    // casesValid is true whenever no privilege is required.
                    mNextButton.setEnabled(casesValid);
                } else {
                    mNextButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        // Comes from the Bundle passed to newInstance, so those arguments must hold the action bar
        // title.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public String getServicePrefix() {
        // This prefix also tags requests and is the tag onDestroyView cancels.
        return ServicePrefixEnum.S001.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Both checkboxes share this listener and are told apart by view id.
        switch (buttonView.getId()) {
            case R.id.unknown_iin_btn:
                updateLayout(isChecked);
                break;
            case R.id.check_box_privileges:
                // privilge required on the form
                if (isChecked) {
                    getView().findViewById(R.id.TextView05).setVisibility(View.VISIBLE);
                    mPrivileges.setVisibility(View.VISIBLE);

                    // modify the global check
                    casesValid = false;

                    // clear previous privilege instance
                    clearPrivilege();

                    // update form
                    validateForm();
                } else { // hide privilege unless specified
                    getView().findViewById(R.id.TextView05).setVisibility(View.GONE);
                    mPrivileges.setVisibility(View.GONE);

                    // update global check
                    casesValid = true;

                    // update form
                    validateForm();
                }

                // activate the ability to select the field
                mPrivileges.setEnabled(isChecked);
                break;
        }
    }

    public void loadChildInfo() {
        // Copies the spinner date into the shared calendar; months stay 0-based as DatePicker
        // gives them.
        calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth());

        // The zone is switched to GMT after the fields are set on the calendar.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // formate input
        String newDate = dayOfMonth + "." + (monthOfYear + 1) + "." + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // This local calendar shadows the field of the same name, so the shared calendar is left
        // alone.
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dateFormat.parse(newDate));
            mDatePicker.setText(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both the mid-change and after-change hooks run validateForm, so it runs twice per edit.
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {

        validateForm();
        // Runs after validation so a finished IIN can start the child lookup straight away.
        checkValidChild();
    }

    @Override
    public JSONObject getParamsForEDS() {

        JSONObject jObject = new JSONObject();
        JSONObject declarantFio = new JSONObject();
        JSONObject childFio = new JSONObject();
        JSONArray arraykindergardenCodes = new JSONArray();
        try {
            // mSelectedRegion is the deepest node picked in the region drill-down, not the
            // province shown in the picker.
            jObject.put("regionCode", mSelectedRegion.code); // from #getRegions

            declarantFio.put("iin", mIINEditText.getText().toString().trim());
            declarantFio.put("lastName", SharedPreferencesUtils.getLastName(getActivity()));
            declarantFio.put("firstName", SharedPreferencesUtils.getFirstName(getActivity()));
            declarantFio.put("middleName", SharedPreferencesUtils.getMiddleName(getActivity()));
            // declarantDateBirth comes from getCurrentUser; if that reply has not arrived the
            // field is still 0.
            declarantFio.put("birthDate",
                    DateUtils.getFormattedDate(declarantDateBirth, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));

            // The IIN comes from the input untrimmed, while the name and birth date come from the
            // verified mChildInfo.
            childFio.put("iin", mChildIINInput.getText().toString());
            childFio.put("lastName", mChildInfo.name.lastName);
            childFio.put("firstName", mChildInfo.name.firstName);
            childFio.put("middleName", mChildInfo.name.middleName);
            childFio.put("birthDate",
                    DateUtils.getFormattedDate(mChildInfo.dateOfBirth, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));

            jObject.put("declarant", declarantFio);
            jObject.put("child", childFio);
            jObject.put("languageCode", mSelectedLanguage.code);
            // The API takes a list of kindergarten codes, but this form always sends exactly one.
            arraykindergardenCodes.put(mSelectedKindergarten.code);
            jObject.put("kindergardenCodes", arraykindergardenCodes);

        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }

        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        // Mobile-signature and one-time-password signing send the same payload as EDS signing.
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        // Read from stored preferences, the same source that prefilled mIINEditText, so the checks
        // use the stored IIN even if that field is edited.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    // Looks up the child once both IINs are complete and the child is not yet validated
    private void checkValidChild() {

        if (mChildIINInput.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE
                && mIINEditText.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE) {

            // a different child than the one already verified
            if (mChildInfo != null && !mChildInfo.iin.equals(mChildIINInput.getText().toString().trim())) {
                isValidChild = false;
            }

            if (!isValidChild && mChildIINInput.getText().toString().trim().length() >= Constants.DEFAULT_IIN_SIZE) {
                // Hides the keyboard so the progress dialog and later dialogs are not covered
                // while the lookup runs.
                hideChildKeyboard();
                // validate the child
                getChildInfo(mChildIINInput.getText().toString());
            }
        }
    }

    public void hideChildKeyboard() {

        // Uses the child IIN field's window token, so it hides the keyboard opened from that
        // field's window.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mChildIINInput.getWindowToken(), 0);
    }


    /**
     * Fetches only the user's birth date for the signing payload. If it fails, closing the error
     * dialog finishes the whole activity because the request cannot be built without it.
     */
    private void getCurrentUser() {
        UserData.getCurrentUser(getActivity(), ServicePrefixEnum.S001.get(), new Response.Listener<CurrentUser>() {

            @Override
            public void onResponse(CurrentUser response) {
                declarantDateBirth = response.dateOfBirth;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {

                    @Override
                    public void onClick(CustomDialog dialog) {
                        getActivity().finish();
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_on_map: {
                // Opens the map only when the kindergarten and both coordinate strings exist, and
                // shows a toast otherwise.
                if (mSelectedKindergarten != null && mSelectedKindergarten.coordinate != null
                        && mSelectedKindergarten.coordinate.latitude != null
                        && mSelectedKindergarten.coordinate.longitude != null) {
                    Intent intent = new Intent(getActivity(), NearbyActivity.class);
                    intent.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, mSelectedKindergarten.getAddress(getActivity()));
                    // Coordinates arrive as strings and are parsed into a two-element array,
                    // latitude first.
                    intent.putExtra(
                            ExtrasUtils.EXTRA_MARKER_LAT_LNG,
                            new double[] { Double.parseDouble(mSelectedKindergarten.coordinate.latitude),
                                    Double.parseDouble(mSelectedKindergarten.coordinate.longitude) });
                    intent.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "KINDERGARTENSEL");
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.coordinates_unavailable), Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    // Returns whether the given child has a valid birthdate
    private boolean TestChildBirthDate(String year, String month, String day) {

        // SimpleDateFormat is lenient by default, so unpadded parts such as "Y-3-5" parse, and
        // out-of-range days roll into the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            Date dateDob = sdf.parse(year + "-" + month + "-" + day);
            cal.setTime(dateDob);

        } catch (ParseException e) {
            e.printStackTrace();
            // A string that cannot be parsed counts as an invalid birth date.
            return false;
        }

        // get system current year
        int todayYear = Calendar.getInstance().get(Calendar.YEAR);
        // Only calendar years are compared. With the current year Y, any birth year from Y-7 to Y
        // passes, so a child born late in year Y-7 passes even when close to eight years old.
        if (todayYear - cal.get(Calendar.YEAR) >= 0 && todayYear - cal.get(Calendar.YEAR) <= 7) {
            // A birth year later than the current year gives a negative difference and is rejected
            // by the first comparison.
            return true;
        }

        return false; // return false if born more than 7 calendar years ago
    }

}
