/*
 * Collects a phone number, email, region, testing program, date and time for a testing
 * appointment, submits them and then shows the state of the new request. onViewCreated starts
 * three independent loads: the region list, the stored email, and the current user's details,
 * which close the activity when the user is under the minimum age. The pickers form a chain:
 * choosing a region loads programs, choosing a program runs an availability check that loads the
 * schedule on success, and choosing a date fills the time list. Each choice clears the selections
 * below it, so the four selection fields are filled in order and the continue button is enabled
 * only once a time is picked. Continue validates the form, posts it to the apply endpoint, fetches
 * the request state and swaps in a ResultFragment. Every request is tagged with the service
 * prefix, so cancelAll with that tag drops all of this screen's pending calls at once.
 */
package com.prilaro.kazakhstan.egov.fragment.s2510;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.fragment.s2501.ResultFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.CurrentServiceUser;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.s2016.CategoriesResponse;
import com.prilaro.kazakhstan.egov.model.s2016.CodeDescription;
import com.prilaro.kazakhstan.egov.model.s2016.PersonInfo;
import com.prilaro.kazakhstan.egov.model.s2016.Program;
import com.prilaro.kazakhstan.egov.model.s2016.ProgramsResponse;
import com.prilaro.kazakhstan.egov.model.s2016.Region;
import com.prilaro.kazakhstan.egov.model.s2016.RegionsResponse;
import com.prilaro.kazakhstan.egov.model.s2016.Schedule;
import com.prilaro.kazakhstan.egov.model.s2016.ScheduleResponse;
import com.prilaro.kazakhstan.egov.model.s2016.ScheduleTime;
import com.prilaro.kazakhstan.egov.model.s2016.TestAvailabilityResponse;
import com.prilaro.kazakhstan.egov.model.s2016.TestCancelResponse;
import com.prilaro.kazakhstan.egov.model.s2016.TestirInfo;
import com.prilaro.kazakhstan.egov.model.s2016.s2510PostBody;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Built in a field initializer, so getServicePrefix() runs while the object is being
     * constructed; that works because the override only returns a constant. Endpoint builders
     * append a name to it, such as "regions" or "schedule?programCode=...&regionCode=...".
     */
    private final String BASE_URL = UrlEnum.SERVICES_BASE_PATH.get() + "/" + getServicePrefix() + "/rest/app/";
    /**
     * Compared against the age worked out from the user's date of birth: an age of 17 triggers the
     * closing dialog, while 18 passes.
     */
    private static final int AGE_MINIMUM = 18;
    /**
     * Modal dialog shown only while the stored email is loading; it is dismissed in both the
     * success and the error callback.
     */
    private ProgressDialog mWaitingProgress;
    /**
     * Codes compared as strings: CODE_SUCCESS against info.code in the availability and schedule
     * responses, the other three against result.codeOtv in the availability response.
     */
    private final String CODE_SUCCESS = "0";
    private final String CODE_USER_HAS_FINES = "1";
    private final String CODE_NOT_FOUND_PREREQUISITES = "2";
    private final String CODE_ALREADY_REGISTERED = "3";

    private TextView mPhoneNumberWarningTextView;
    /**
     * Kept in a field so the watcher can take itself off the field and put itself back while it
     * reformats the text.
     */
    private PhoneNumberWatcher mPhoneNumberWatcher;
    private AutoCompleteTextView mPhoneNumberEditText;

    private TextView mEmailWarningTextView;
    private EditText mEmailEditText;

    private ButtonWithLoader mContinueButton;

    private TextView mRegionWarningTextView;
    private CustomDialog mRegionCustomDialog;
    private MGOVPicker mRegionPicker;
    /**
     * A null selection means the user has not chosen that level yet; isFormValid treats any null
     * here as a missing field.
     */
    private Region mRegionSelected;

    private TextView mTypeOfTestingProgramWarningTextView;
    private CustomDialog mTypeOfTestingProgramCustomDialog;
    private MGOVPicker mTypeOfTestingProgramPicker;
    private Program mProgramSelected;

    private TextView mCategoryWarningTextView;

    private TextView mScheduleWarningTextView;
    private CustomDialog mScheduleCustomDialog;
    private MGOVPicker mSchedulePicker;
    private Schedule mScheduleSelected;

    private TextView mTimeWarningTextView;
    private CustomDialog mTimeCustomDialog;
    private MGOVPicker mTimePicker;
    private ScheduleTime mTimeSelected;

    /**
     * Cached once loaded, so getCurrentUser does not ask the server again while this instance
     * keeps it.
     */
    private CurrentServiceUser currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_service_25_10_request, container, false);

        mPhoneNumberWarningTextView = (TextView) rootView.findViewById(R.id.warning_phone_number);
        mEmailWarningTextView = (TextView) rootView.findViewById(R.id.warning_email);
        mContinueButton = (ButtonWithLoader) rootView.findViewById(R.id.continue_button);
        mRegionWarningTextView = (TextView) rootView.findViewById(R.id.warning_region);
        mTypeOfTestingProgramWarningTextView = (TextView) rootView.findViewById(R.id.warning_type_of_testing_program);
        mScheduleWarningTextView = (TextView) rootView.findViewById(R.id.warning_date_of_testing);
        mCategoryWarningTextView = (TextView) rootView.findViewById(R.id.warning_category);
        mTimeWarningTextView = (TextView) rootView.findViewById(R.id.warning_time_of_testing);

        mPhoneNumberWatcher = new PhoneNumberWatcher();
        mPhoneNumberEditText = (AutoCompleteTextView) rootView.findViewById(R.id.phone_number_edittext);
        // The watcher is registered before onViewCreated fills in the stored number, so that
        // prefilled text also goes through the phone formatting.
        mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
        mPhoneNumberEditText.setOnFocusChangeListener(this);

        // One watcher instance serves the email field; all it does is hide the email warning once
        // the text changes.
        ContentWatcher formContentWatcher = new ContentWatcher();
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edittext);
        mEmailEditText.addTextChangedListener(formContentWatcher);
        mEmailEditText.setOnFocusChangeListener(this);

        // Each picker opens its own dialog and starts disabled; it is enabled only after the
        // server returns a non-empty list for it.
        mTypeOfTestingProgramCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mTypeOfTestingProgramPicker = (MGOVPicker) rootView.findViewById(R.id.type_of_testing_program);
        mTypeOfTestingProgramPicker.bindDialog(mTypeOfTestingProgramCustomDialog);
        mTypeOfTestingProgramPicker.setEnabled(false);

        mRegionCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionCustomDialog);
        mRegionPicker.setEnabled(false);

        mScheduleCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mSchedulePicker = (MGOVPicker) rootView.findViewById(R.id.date_of_testing_picker);
        mSchedulePicker.bindDialog(mScheduleCustomDialog);
        mSchedulePicker.setEnabled(false);

        mTimeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mTimePicker = (MGOVPicker) rootView.findViewById(R.id.time_of_testing_picker);
        mTimePicker.bindDialog(mTimeCustomDialog);
        mTimePicker.setEnabled(false);

        // The only call that enables this button is in the time-selection listener, so the form
        // cannot be submitted before a time is chosen.
        mContinueButton.setEnabled(false);
        mContinueButton.setOnClickListener(this);

        // Cleared on every view creation so that a rebuilt view, whose pickers start empty, does
        // not keep choices from an earlier view of this instance.
        mRegionSelected = null;
        mProgramSelected = null;
        mScheduleSelected = null;
        mTimeSelected = null;

        return rootView;
    }

    @Override
    public String getServicePrefix() {
        // Used for the base URL, for every request tag, and as the service key passed to the
        // account and request-state calls.
        return ServicePrefixEnum.P25_10.get();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored number is used only when the field is empty, so text the user has already
        // entered is kept.
        if (mPhoneNumberEditText.getText().toString().isEmpty()) {
            mPhoneNumberEditText.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
        }
        // The three loads run in parallel and do not depend on each other; each handles its own
        // errors.
        this.getRegions();
        this.getUserEmail();
        this.getCurrentUser();
    }

    /**
     * Loads the current user once and checks their age; if the user is under AGE_MINIMUM, or the
     * load fails, closing the dialog ends the whole activity, because the service cannot go on
     * without this check.
     */
    private void getCurrentUser() {
        if (currentUser == null) {
            AccountData.getUserServiceDetails(getActivity(),
                    getServicePrefix(),
                    new Response.Listener<CurrentServiceUser>() {
                        @Override
                        public void onResponse(CurrentServiceUser currentServiceUser) {
                            // The response can arrive after the fragment has been detached;
                            // without an activity, getString and the dialogs would fail, so the
                            // result is dropped.
                            if (getActivity() != null) {
                                currentUser = currentServiceUser;
                                // java.sql.Date takes milliseconds since the epoch, so dateOfBirth
                                // is read as a millisecond timestamp.
                                int age = DateUtils.calculateAgeToday(new java.sql.Date(currentServiceUser.info.person.dateOfBirth));
                                // For example, a computed age of 17 shows the minimum-age message
                                // and closing it finishes the activity; 18 or more shows nothing
                                // and the form stays usable.
                                if (age < AGE_MINIMUM) {
                                    GlobalUtils.showErrorDialog(getString(R.string.minimum_age_for_service_18),
                                            getActivity(),
                                            new CustomDialog.OnCloseClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    getActivity().finish();
                                                }
                                            });
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            if (getActivity() != null) {
                                // Any HTTP failure here also ends the activity when its dialog is
                                // closed, since the age check could not run.
                                GlobalUtils.handleHttpError(getActivity(), volleyError, new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mContinueButton.getId()) {
            // isFormValid checks every field before returning, so all missing fields show their
            // warnings at once, not just the first.
            boolean isValid = isFormValid();
            if (isValid) {
                this.apply();
            }
        }
    }

    /**
     * Runs only after isFormValid has passed, so all four selections are non-null here. Name and
     * ID come from stored preferences, while email, phone and the chosen items come from the form.
     */
    private void apply() {
        s2510PostBody body = new s2510PostBody();
        body.declarantUin = SharedPreferencesUtils.getIin(getActivity());
        body.personInfo = new PersonInfo();
        body.personInfo.email = mEmailEditText.getText().toString();
        body.personInfo.name = SharedPreferencesUtils.getFirstName(getActivity());
        body.personInfo.patronymic = SharedPreferencesUtils.getMiddleName(getActivity());
        body.personInfo.surname = SharedPreferencesUtils.getLastName(getActivity());
        body.personInfo.telephone = mPhoneNumberEditText.getText().toString();
        body.testirInfo = new TestirInfo();
        body.testirInfo.dateTest = mScheduleSelected.dateTest;
        body.testirInfo.timeTest = mTimeSelected.timeTest;
        // Region and program are each sent as a CodeDescription built from the item's code and its
        // two name fields, nameProgrammKz/nameProgrammRu and nameRegionKz/nameRegionRu.
        body.testirInfo.kodProgramm = new CodeDescription(mProgramSelected.kodeProgramm,mProgramSelected.nameProgrammKz,mProgramSelected.nameProgrammRu);
        body.testirInfo.region = new CodeDescription(mRegionSelected.kodeRegion,mRegionSelected.nameRegionKz,mRegionSelected.nameRegionRu);

        String json = new Gson().toJson(body, s2510PostBody.class).toString();
        // The loader stays on through the follow-up state request; requestState turns it off, or
        // the error listener below does if the post fails.
        mContinueButton.toggleLoader(true);

        post(json, new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(RequestNumber response) {
                if (response != null)  {
                    // The returned request number is used straight away to fetch the request's
                    // state, which the result screen needs.
                    requestState(response.requestNumber);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mContinueButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * Looks up the state of the request just created. A null state shows a server-fault dialog;
     * otherwise the result screen replaces this form.
     */
    private void requestState(final String _requestNumber) {
        ServiceRequestData.getState(getActivity(), getServicePrefix(), _requestNumber, new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);
                            if (response == null) {
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            } else {
                                ResultFragment fragment = ResultFragment.newInstance(response, _requestNumber, getServicePrefix());
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                // addToBackStack lets Back return to this form.
                                // commitAllowingStateLoss avoids an exception if the response
                                // arrives after the activity has saved its state.
                                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                }
        );
    }

    /**
     * Returns false if any of the six fields is missing, and shows the warning for each missing
     * one. The phone and email fields are only checked for being empty, not for their format.
     */
    private boolean isFormValid() {
        boolean formIsValid = true;

        if (mPhoneNumberEditText.getText().toString().isEmpty()) {
            mPhoneNumberWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mEmailEditText.getText().toString().isEmpty()) {
            mEmailWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mRegionSelected == null) {
            mRegionWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mProgramSelected == null) {
            mTypeOfTestingProgramWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mScheduleSelected == null) {
            mScheduleWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mTimeSelected == null) {
            mTimeWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        return formIsValid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Serialized with Gson as the body of the cancel call, so its one field becomes the JSON key
     * "programCode".
     */
    @SuppressWarnings("unused")
    private class CancelTestingRequest {
        public String programCode;
    }

    /**
     * Formats the phone field as the user types. beforeTextChanged records the old length and how
     * many characters are being inserted; afterTextChanged uses these to choose a full reformat or
     * an in-place edit.
     */
    private class PhoneNumberWatcher implements TextWatcher {
        /**
         * Text length just before the current edit, passed to the in-place formatter.
         */
        int mNumberLenght = 0;
        /**
         * The "after" count from beforeTextChanged, i.e. how many characters the edit inserts: 1
         * for a typed digit, 11 for a pasted 11-digit number.
         */
        private int mVerifyChanges;

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            // Reads the field directly; during beforeTextChanged this is still the text from
            // before the edit.
            String str = mPhoneNumberEditText.getText().toString();
            mNumberLenght = str.length();
            mVerifyChanges = after;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = mPhoneNumberEditText.getText().toString();
            // Taken off first because setText below would call this watcher again and loop; it is
            // put back once formatting is done.
            mPhoneNumberEditText.removeTextChangedListener(mPhoneNumberWatcher);
            // Any edit hides the phone warning that isFormValid may have shown.
            mPhoneNumberWarningTextView.setVisibility(View.GONE);
            // Larger insertions are reformatted as a whole, small edits are formatted in place
            if (mVerifyChanges == 10 || mVerifyChanges > 2) {
                mPhoneNumberEditText.setText(GlobalUtils.mobilePhonePlainText2REGEX(str));
            } else {
                // Small edits such as a single typed character are passed to the in-place
                // formatter along with the Editable and the length from before the edit.
                GlobalUtils.inputMobilePhonePretty(str, s, mNumberLenght);
            }
            mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
        }
    }

    private class ContentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) { mEmailWarningTextView.setVisibility(View.GONE); }
    }

    /**
     * Runs after a program is chosen, to check whether the user may register for it. Only the
     * branch with razreshTest true and info.code "0" moves on to the schedule; every other outcome
     * shows a dialog.
     */
    private void requestTestAvailability() {
        mContinueButton.toggleLoader(true);
        getTestAvailability(mProgramSelected.kodeProgramm,
                new Response.Listener<TestAvailabilityResponse>() {
                    @Override
                    public void onResponse(TestAvailabilityResponse response) {
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);
                            // A null response or result shows the technical-error dialog, and
                            // closing it finishes the activity. When result is present but info is
                            // null, nothing more is shown once the loader is hidden.
                            if (response != null && response.result != null) {
                                if (response.info != null) {
                                    // Checked first: razreshTest false with codeOtv "3". The
                                    // message is followed by the booked time, and the dialog
                                    // offers to cancel that booking or to leave. Calling equals on
                                    // the constant works even when codeOtv is null.
                                    if (!response.result.razreshTest && CODE_ALREADY_REGISTERED.equals(response.result.codeOtv)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        // The pattern gives day, month and year, then a bar, then
                                        // hours and minutes.
                                        String formattedTime = DateUtils.getFormattedDate(response.result.timeTest, "dd.MM.yyyy | HH:mm");
                                        String alreadyRegisteredMessage = getString(R.string.service_p25_10_message_already_registered);

                                        alreadyRegisteredMessage = alreadyRegisteredMessage + " " + formattedTime;

                                        builder.setMessage(alreadyRegisteredMessage)
                                                .setPositiveButton(R.string.service_p25_07_cancel_registered_testing, testCancelDialog)
                                                .setNegativeButton(R.string.exit, testCancelDialog)
                                                .show();
                                    } else if (response.result.razreshTest && response.info.code.equals(CODE_SUCCESS)) {
                                        requestSchedule();
                                    } else if (response.result.codeOtv != null && response.result.codeOtv.equals(CODE_USER_HAS_FINES)) {
                                        GlobalUtils.showErrorDialog(getString(R.string.service_p25_10_message_violation), getActivity(),
                                                new CustomDialog.OnCloseClickListener() {
                                                    @Override
                                                    public void onClick(CustomDialog dialog) {
                                                        getActivity().finish();
                                                    }

                                                });
                                    } else if (response.result.codeOtv != null && response.result.codeOtv.equals(CODE_NOT_FOUND_PREREQUISITES)) {
                                        GlobalUtils.showErrorDialog(getString(R.string.service_p25_10_message_not_found), getActivity(),
                                                new CustomDialog.OnCloseClickListener() {
                                                    @Override
                                                    public void onClick(CustomDialog dialog) {
                                                        getActivity().finish();
                                                    }

                                                });
                                    } else {
                                        // Any other combination, for example razreshTest true with
                                        // a non-zero info.code, shows the server's info text and
                                        // finishes the activity on close.
                                        GlobalUtils.showErrorDialog(response.info.toString(), getActivity(),
                                            new CustomDialog.OnCloseClickListener(){
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    getActivity().finish();
                                                }

                                            });
                                    }
                                }
                            } else {
                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity(),
                                    new CustomDialog.OnCloseClickListener(){
                                        @Override
                                        public void onClick(CustomDialog dialog) {
                                            getActivity().finish();
                                        }

                                    });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), volleyError);
                        }
                    }
                });
    }

    /**
     * Shared by both buttons of the already-registered dialog; "which" tells them apart, so the
     * positive button cancels the booking and the negative one leaves the screen.
     */
    DialogInterface.OnClickListener testCancelDialog = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    requestCancelTest();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Posts a cancellation for the selected program. If isOtmena is true it reports success and
     * loads the regions again so the user can start choosing anew; a false flag, a null response
     * or a network error shows a server-fault dialog.
     */
    private void requestCancelTest() {
        postTestCancel(mProgramSelected.kodeProgramm,
                new Response.Listener<TestCancelResponse>() {
                    @Override
                    public void onResponse(TestCancelResponse response) {
                        if (getActivity() != null) {
                            if (response != null && response.result != null) {
                                if (response.result.isOtmena) {
                                    GlobalUtils.showErrorDialog(getString(R.string.success),
                                            getString(R.string.success_cancel), getActivity());
                                    getRegions();
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                }
                            } else {
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (getActivity() != null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        }
                    }
                });
    }

    /**
     * Shows a blocking progress dialog and prefills the email field from the citizen profile. Only
     * a response with both contact and responseInfo present and a responseInfo code of 100 fills
     * the field; any other response shows a server-fault dialog.
     */
    private void getUserEmail() {
        mWaitingProgress = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
        CitizenData.getEmail(getActivity(),
                new Response.Listener<EmailModel>() {
                    @Override
                    public void onResponse(EmailModel response) {
                        if (response != null && response.contact != null && response.responseInfo != null && response.responseInfo.code == 100){
                            mEmailEditText.setText(response.contact.value);
                        } else if (getActivity() != null) {
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        }
                        // Dismissed only if still showing, so a dialog already closed elsewhere is
                        // not dismissed a second time.
                        if (mWaitingProgress.isShowing()) {
                            mWaitingProgress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                        if (mWaitingProgress.isShowing()) {
                            mWaitingProgress.dismiss();
                        }
                    }
                });
    }


    /**
     * Loads the region list into the region dialog. Choosing a region clears program, date and
     * time, then requests the program list.
     */
    public void getRegions() {
        mContinueButton.toggleLoader(true);
        this.getBranches(
                new Response.Listener<RegionsResponse>() {
                    @Override
                    public void onResponse(RegionsResponse response) {
                        mRegionCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() != null) {
                            // A null or empty list counts as a server fault: the screen's other
                            // pending calls are cancelled and an error is shown, and the region
                            // picker stays disabled.
                            if (response == null || response.regions.isEmpty()) {
                                // Works because every request built in this class is tagged with
                                // the service prefix, so one call drops all of them.
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(),
                                        new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                mRegionPicker.setEnabled(true);
                                // The dialog gets its own copy of the list.
                                mRegionCustomDialog.setItems(new ArrayList<>(response.regions), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Region item = (Region) parent.getItemAtPosition(position);
                                        mRegionSelected = item;
                                        // The selections below region depend on it, so they are
                                        // cleared here along with their picker text; the schedule
                                        // and time pickers are disabled until new data arrives.
                                        mProgramSelected = null;
                                        mScheduleSelected = null;
                                        mTimeSelected = null;
                                        mTypeOfTestingProgramPicker.setText("");
                                        mSchedulePicker.setText("");
                                        mTimePicker.setText("");
                                        mSchedulePicker.setEnabled(false);
                                        mTimePicker.setEnabled(false);
                                        mContinueButton.setEnabled(false);
                                        mRegionPicker.setText(item.toString());
                                        mRegionWarningTextView.setVisibility(View.GONE);
                                        mRegionCustomDialog.dismiss();
                                        // The next step in the chain; the program list replaces
                                        // the program dialog's items once it arrives.
                                        requestPrograms(item);
                                    }
                                });
                             }
                             // Turned off on both the empty and the populated path.
                             mContinueButton.toggleLoader(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);

                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

                            mRegionCustomDialog.getCloseButton().toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Loads the program list into the program dialog. Choosing a program clears date and time and
     * then runs the availability check, not a direct schedule load.
     */
    private void requestPrograms(Region mBrancheSelected) {
        mContinueButton.toggleLoader(true);
        this.getPrograms(
                new Response.Listener<ProgramsResponse>() {
                    @Override
                    public void onResponse(ProgramsResponse response) {
                        mTypeOfTestingProgramCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() != null) {
                            // Same handling as the regions: a null or empty list cancels the
                            // tagged requests and shows a server-fault dialog.
                            if (response == null || response.programs.isEmpty()) {
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                                GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(),
                                        new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                mTypeOfTestingProgramPicker.setEnabled(true);
                                mTypeOfTestingProgramCustomDialog.setItems(new ArrayList<>(response.programs), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        final Program item = (Program) parent.getItemAtPosition(position);
                                        mProgramSelected = item;
                                        // Date and time depend on the program, so both are cleared
                                        // before the availability check runs.
                                        mScheduleSelected = null;
                                        mTimeSelected = null;
                                        mSchedulePicker.setText("");
                                        mTimePicker.setText("");
                                        mTypeOfTestingProgramPicker.setText(item.toString());
                                        mTypeOfTestingProgramWarningTextView.setVisibility(View.GONE);
                                        mTypeOfTestingProgramCustomDialog.dismiss();
                                        // The schedule is only requested from inside this check,
                                        // when it succeeds.
                                        requestTestAvailability();
                                    }
                                });
                            }
                            mContinueButton.toggleLoader(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);

                            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

                            mTypeOfTestingProgramCustomDialog.getCloseButton().toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Needs both mProgramSelected and mRegionSelected, because getSchedule puts both codes into
     * the URL; it is reached only from the availability check, after both have been chosen.
     */
    private void requestSchedule() {
        mContinueButton.toggleLoader(true);
        this.getSchedule(new Response.Listener<ScheduleResponse>() {
                    @Override
                    public void onResponse(ScheduleResponse response) {
                        mScheduleCustomDialog.getCloseButton().toggleLoader(false);
                        if (getActivity() != null) {
                            // Anything other than a present raspisanie with info.code "0" is
                            // treated as a failure; for example, a response with info.code "1"
                            // cancels the tagged requests and shows the server's info text.
                            if (response == null || response.raspisanie == null || response.info == null || !response.info.code.equals(CODE_SUCCESS)) {
                                RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                                // The server's info text is shown when it exists; the generic
                                // server-fault text is used only when the response or its info is
                                // missing.
                                GlobalUtils.showErrorDialog(response == null || response.info == null ? getString(R.string.server_fault_error) : response.info.toString(),
                                        getActivity(),
                                        new CustomDialog.OnCloseClickListener() {
                                            @Override
                                            public void onClick(CustomDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                mSchedulePicker.setEnabled(true);
                                // Each date item carries its own times, so choosing a date
                                // rebuilds the time dialog from mScheduleSelected.times.
                                mScheduleCustomDialog.setItems(new ArrayList<>(response.raspisanie.dateRaspises), new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        final Schedule item = (Schedule) parent.getItemAtPosition(position);
                                        mScheduleSelected = item;
                                        mTimeSelected = null;
                                        mTimePicker.setText("");
                                        // A new date drops the earlier time, so the continue
                                        // button is disabled again until a time is chosen.
                                        mContinueButton.setEnabled(false);
                                        mSchedulePicker.setText(item.toString());
                                        mScheduleWarningTextView.setVisibility(View.GONE);
                                        mScheduleCustomDialog.dismiss();
                                        mTimePicker.setEnabled(true);
                                        mTimeCustomDialog.setItems(new ArrayList<ScheduleTime>(mScheduleSelected.times), new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                final ScheduleTime item = (ScheduleTime) parent.getItemAtPosition(position);
                                                mTimeSelected = item;
                                                mTimePicker.setText(item.toString());
                                                mTimeWarningTextView.setVisibility(View.GONE);
                                                mTimeCustomDialog.dismiss();
                                                // The only place that enables the continue button,
                                                // and it is reached only once region, program, date
                                                // and time are all set.
                                                mContinueButton.setEnabled(true);
                                            }
                                        });
                                    }
                                });
                            }
                            mContinueButton.toggleLoader(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (getActivity() != null) {
                            mContinueButton.toggleLoader(false);
                            GlobalUtils.handleHttpError(getActivity(), volleyError);
                        }
                    }
                });
    }

    /**
     * Every request builder below follows the same steps: build the URL from BASE_URL, give
     * MgovRequest a Gson target type, tag the request with the service prefix so cancelAll can
     * find it, and enqueue it through the RequestManager singleton.
     */
    private MgovRequest<RegionsResponse> getBranches(Response.Listener<RegionsResponse> listener, Response.ErrorListener errorListener) {
        String url = BASE_URL + "regions";
        Type type = new TypeToken<RegionsResponse>() {}.getType();

        MgovRequest<RegionsResponse> objectRequest = new MgovRequest<RegionsResponse>(getActivity(), Request.Method.GET, type, url, null, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    private MgovRequest<TestAvailabilityResponse> getTestAvailability(String programCode, Response.Listener<TestAvailabilityResponse> listener, Response.ErrorListener errorListener) {
        // The program code is appended as a query parameter, giving
        // "test-availability?programCode=" followed by the code.
        String url = BASE_URL + "test-availability?programCode=" + programCode;
        Type type = new TypeToken<TestAvailabilityResponse>() {}.getType();

        MgovRequest<TestAvailabilityResponse> objectRequest = new MgovRequest<TestAvailabilityResponse>(getActivity(), Request.Method.GET, type, url, null, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    private MgovRequest<ProgramsResponse> getPrograms(Response.Listener<ProgramsResponse> listener, Response.ErrorListener errorListener) {
        String url = BASE_URL + "programs";
        Type type = new TypeToken<ProgramsResponse>() {}.getType();

        MgovRequest<ProgramsResponse> objectRequest = new MgovRequest<ProgramsResponse>(getActivity(), Request.Method.GET, type, url, null, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    /**
     * Builds "categories?programCode=" followed by the program's kodeProgramm, using the same
     * tagging and enqueueing as the other builders.
     */
    private MgovRequest<CategoriesResponse> getCategories(Program program, Response.Listener<CategoriesResponse> listener, Response.ErrorListener errorListener) {
        String url = BASE_URL + "categories?programCode=" + program.kodeProgramm;
        Type type = new TypeToken<CategoriesResponse>() {}.getType();

        MgovRequest<CategoriesResponse> objectRequest = new MgovRequest<CategoriesResponse>(getActivity(), Request.Method.GET, type, url, null, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    private MgovRequest<ScheduleResponse> getSchedule(Response.Listener<ScheduleResponse> listener, Response.ErrorListener errorListener) {
        // With program code A and region code B the URL ends in
        // "schedule?programCode=A&regionCode=B".
        String url = String.format(BASE_URL + "schedule?programCode=%s&regionCode=%s", mProgramSelected.kodeProgramm, mRegionSelected.kodeRegion);
        Type type = new TypeToken<ScheduleResponse>() {}.getType();

        MgovRequest<ScheduleResponse> objectRequest = new MgovRequest<ScheduleResponse>(getActivity(), Request.Method.GET, type, url, null, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    /**
     * POSTs the form JSON to "apply" and parses the reply as RequestNumber, passing the class
     * itself instead of a TypeToken.
     */
    private MgovRequest<RequestNumber> post(String json, Response.Listener<RequestNumber> listener, Response.ErrorListener errorListener) {
        String url = String.format(BASE_URL + "apply");

        MgovRequest objectRequest = new MgovRequest<RequestNumber>(
                getActivity(), Request.Method.POST, RequestNumber.class, url, json, listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    /**
     * POSTs a body with a single "programCode" field to "cancel" and parses the reply as
     * TestCancelResponse.
     */
    private MgovRequest<TestCancelResponse> postTestCancel(String programCode, Response.Listener<TestCancelResponse> listener, Response.ErrorListener errorListener) {
        String url = String.format(BASE_URL + "cancel");
        CancelTestingRequest body = new CancelTestingRequest();
        body.programCode = programCode;

        MgovRequest objectRequest = new MgovRequest<TestCancelResponse>(
                getActivity(), Request.Method.POST, TestCancelResponse.class, url, new Gson().toJson(body, CancelTestingRequest.class).toString(), listener, errorListener);
        objectRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(objectRequest);
        return objectRequest;
    }

    /**
     * The bundle becomes the fragment's arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }
}
