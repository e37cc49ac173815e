/*
 * Looks up a person's queue position, either from a typed IIN or, when the "unknown IIN" box is
 * checked, by first searching for the person by name and birth date. On view creation it loads the
 * province list into a picker dialog and builds a birth-date dialog. A click checks the visible
 * form, disables it and chains Volley callbacks: a name-and-date person search (unknown-IIN path
 * only), a person lookup by IIN, then the queue-position request, whose result replaces this
 * fragment with a ResultFragment. Each callback checks that the fragment is still attached before
 * touching views and re-enables the form on failure. onDestroyView cancels pending requests tagged
 * with the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.sr01;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Name;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Province;
import com.prilaro.kazakhstan.egov.model.QueuePosition;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RequestFragment extends ServiceInformationFragment
        implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    private MGOVPicker mRegionPicker;
    /**
     * Shared by the region picker. Its item list is filled only after the province request
     * succeeds.
     */
    private CustomDialog mRegionDialog;

    private ViewSwitcher mViewSwitcherType;

    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;
    private EditText mIIN;
    private CheckBox mUnknownIIN;

    private MGOVPicker mDatePicker;
    private CustomDialog mBirthDateDialog;
    /**
     * Its date is read directly when the search request is built, so the query uses the picker's
     * current fields and not the mBirthday object.
     */
    private DatePicker mBirthDatePicker;

    private CustomDialog mPersonsDialog;
    /**
     * Holds the last person-search result. Only its first element is ever used to continue the
     * lookup.
     */
    private ArrayList<PersonShort> mPersonIIN;

    private ButtonWithLoader mFindButton;
    private ButtonWithLoader mFindPerson;

    /**
     * Province code of the chosen region, sent with the queue-position request. It stays empty
     * until a province is clicked in the region dialog. The click handlers check the picker's
     * text, not this id.
     */
    private String mSelectedRegionId;
    /**
     * Stays null until the date is scrolled or the date dialog is closed. The name search uses it
     * only as a "date chosen" check.
     */
    private Calendar mBirthday;

    private TextView warning_region;
    private TextView warning_lastname;
    private TextView warning_firstname;
    private TextView warning_birthdate;
    private TextView warning_iin;

    /**
     * The bundle must carry EXTRA_ACTIONBAR_TITLE, because the queue-position success handler
     * reads it from getArguments() to title the result screen.
     */
    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedRegionId = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reset again here and not only in onCreate, because a view recreated from the back stack
        // must not keep a region id whose picker label has just been cleared below.
        mSelectedRegionId = "";

        mPersonsDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPersonsDialog.setTitle(R.string.search_button);

        mRegionDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        View view = inflater.inflate(R.layout.fragment_service_sr_03_request, container, false);
        ((BaseServiceActivity) getActivity()).showHeader(true);

        warning_region = (TextView) view.findViewById(R.id.warning_text_region);
        warning_lastname = (TextView) view.findViewById(R.id.warning_text_lastname);
        warning_firstname = (TextView) view.findViewById(R.id.warning_text_firstname);
        warning_birthdate = (TextView) view.findViewById(R.id.warning_text_birthdate);
        warning_iin = (TextView) view.findViewById(R.id.warning_text_iin);

        mViewSwitcherType = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);

        mRegionPicker = (MGOVPicker) view.findViewById(R.id.region_choose);

        mFindPerson = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_queue_button);

        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_edittext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middle_edittext);
        mIIN = (EditText) view.findViewById(R.id.iin_number_edittext);
        mUnknownIIN = (CheckBox) view.findViewById(R.id.unknown_iin_btn);

        mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);

        Calendar c = Calendar.getInstance();
        mBirthDatePicker = new DatePicker(getActivity());
        // The picker starts on today's date, with this fragment as its listener, so every scroll
        // runs onDateChanged.
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), this);
        // Shows only the spinners. Blocking descendant focus keeps the soft keyboard from opening
        // on the spinner text fields.
        mBirthDatePicker.setCalendarViewShown(false);
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);
        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // DatePicker months are zero-based, hence the +1. The label is written unpadded
                // with dashes, so 5 March 1990 shows as "5-3-1990", while onDateChanged writes
                // "05.03.1990". Both forms only need to be non-empty for the click checks.
                mDatePicker.setText(mBirthDatePicker.getDayOfMonth()+"-"
                        + (mBirthDatePicker.getMonth()+1)+"-"
                        + mBirthDatePicker.getYear());
                mBirthday = Calendar.getInstance();
                // This set() overload fixes hour and minute to 0 but keeps the seconds and
                // milliseconds of the moment the dialog closed.
                mBirthday.set(mBirthDatePicker.getYear(),
                        mBirthDatePicker.getMonth(),
                        mBirthDatePicker.getDayOfMonth(), 0, 0);
                warning_birthdate.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        mUnknownIIN.setOnCheckedChangeListener(this);
        mFindButton.setOnClickListener(this);
        mFindPerson.setOnClickListener(this);

        mRegionPicker.bindDialog(mRegionDialog);
        mRegionPicker.setText("");
        mSelectedRegionId = "";

        mIIN.setText("");
        mLastNameEdit.setText("");
        mFirstNameEdit.setText("");
        mMiddleNameEdit.setText("");
        mDatePicker.setText("");

        // A signed-in user's stored IIN is prefilled. Guests start with an empty field.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())){
            mIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        }
        // Picks the form panel that matches the checkbox's current state, so a restored checked
        // state shows the right panel.
        updateLayout(mUnknownIIN.isChecked());

        // The watchers are attached only after the fields are cleared and prefilled, so those
        // setText calls do not reach afterTextChanged. The date picker's edits reach
        // afterTextChanged but match none of its branches; the birth-date warning is hidden by
        // onDateChanged and the dialog close listener instead.
        mIIN.addTextChangedListener(this);
        mDatePicker.addTextChangedListener(this);
        mLastNameEdit.addTextChangedListener(this);
        mFirstNameEdit.addTextChangedListener(this);

        GetProvinces();

        TextView title = (TextView) view.findViewById(R.id.TextView01);
        title.setText(R.string.title_region_name_sr01);

        return view;
    }

    private void GetProvinces() {
        // The region picker stays disabled and the dialog's close button shows a loader until the
        // province list arrives.
        mRegionDialog.getCloseButton().toggleLoader(true);
        mRegionPicker.setEnabled(false);
        DictionaryData.getProvinces(getActivity(), getServicePrefix(), "HIERARCHICAL_PROVINCE",
                new Response.Listener<Province[]>() {
                    @Override
                    public void onResponse(Province[] response) {
                        if (getActivity() != null) {
                            mRegionPicker.setEnabled(true);
                            mRegionDialog.getCloseButton().toggleLoader(false);
                            mRegionDialog.setItems(response, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The label shown is the Province's toString() and the stored
                                    // value is its code. Picking a region also clears the region
                                    // warning.
                                    Province child = (Province) parent.getItemAtPosition(position);
                                    mRegionPicker.setText(child.toString());
                                    warning_region.setVisibility(View.GONE);
                                    mSelectedRegionId = child.code;
                                    mRegionDialog.dismiss();
                                }
                            });
                            mRegionPicker.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // On failure the picker stays disabled, because no items were loaded. Other
                    // requests with the same prefix tag are cancelled before the error is shown.
                    mRegionPicker.setEnabled(false);
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
                    mRegionDialog.getCloseButton().toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                }
            }
        });
    }

    /**
     * Passed to GlobalUtils.handleHttpError for errors other than 404. When run it dismisses the
     * dialog and finishes the host activity, leaving the service entirely.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * First step for a known IIN: fetches the person record, then feeds its name parts, birth date
     * and canonical IIN into the queue-position request. name is null when started from the IIN
     * button and the person-search name otherwise. The button's loader is turned off on every path
     * that stops here.
     */
    private void startRequestForQueuePosition(String iin, final Name name, final ButtonWithLoader button){

        UserData.getPersons(getActivity(), getServicePrefix(), iin, new Response.Listener<PersonShort>() {
            @Override
            public void onResponse(PersonShort response) {

                // A detached fragment cannot continue the chain, so only the loader is reset. The
                // form is left as it is because its views are gone.
                if (getActivity() == null){
                    button.toggleLoader(false);
                } else {
                    startRequestForQueuePosition(response.name.firstName,
                            response.name.middleName,
                            response.name.lastName,
                            response.dateOfBirth,
                            response.iin,
                            name,
                            button);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                button.toggleLoader(false);

                if(getActivity()!=null) {
                    // A 404 means no such person and gets a "not found" message instead of the
                    // generic HTTP error handling, which may close the activity.
                    if(error.networkResponse!= null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
                    } else {
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                    setQueueFormEnable(true);
                }
            }
        });
    }

    /**
     * Second step: sends the person's details plus mSelectedRegionId as read at response time. On
     * success it opens the result screen. On a 404 it shows "not found", and on other errors it
     * defers to the generic handler. Both error paths re-enable the form.
     */
    private void startRequestForQueuePosition(String firstName,
                                              String middleName,
                                              String lastName,
                                              final long birthDay,
                                              final String iin,
                                              final Name name,
                                              final ButtonWithLoader button){

        final String finalIiin = iin;

        UserData.requestQueuePosition(getActivity(),
                firstName,
                middleName,
                lastName,
                birthDay,
                mSelectedRegionId,
                finalIiin,
                new Response.Listener<QueuePosition>() {
                    @Override
                    public void onResponse(QueuePosition response) {
                        if (getActivity() != null) {
                            // The region label and the name (possibly null) are passed for display
                            // on the result screen.
                            ResultFragment fragment = ResultFragment.newInstance(finalIiin,
                                    response,
                                    response.requestNumber,
                                    getServicePrefix(),
                                    mRegionPicker.getText().toString(),
                                    name,
                                    getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));

                            // Added to the back stack so Back returns to this filled-in form.
                            // commitAllowingStateLoss lets the switch go through even if the
                            // activity has already saved its state when the response arrives.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.container, fragment).commitAllowingStateLoss();
                            button.toggleLoader(false);
                            setQueueFormEnable(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if(error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
                    } else {
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                    button.toggleLoader(false);
                    setQueueFormEnable(true);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden first, using the clicked view's window, so it does not cover any
        // dialog or the result screen.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()){
            case R.id.find_person_btn:
                // The unknown-IIN search needs a region label, last name, first name and a date
                // label. The middle name is optional and is sent even when empty.
                if (!mRegionPicker.getText().toString().isEmpty() &&
                        !mLastNameEdit.getText().toString().isEmpty() &&
                        !mFirstNameEdit.getText().toString().isEmpty() &&
                        !mDatePicker.getText().toString().isEmpty()){
                    Calendar calendar;
                    SimpleDateFormat dateFormat;
                    long startTime;
                    dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Date birthDate = null;
                    try {
                        // mBirthday is set when the date is scrolled or the dialog is closed. If
                        // it is still null, getTime throws, the exception is caught, birthDate
                        // stays null and no request is sent.
                        birthDate = mBirthday.getTime();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (birthDate != null) {
                        calendar = Calendar.getInstance();
                        calendar.set(mBirthDatePicker.getYear(),
                                mBirthDatePicker.getMonth(),
                                mBirthDatePicker.getDayOfMonth(), 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // The zone is switched after set() and before any read, so the fields are
                        // taken as GMT and startTime is midnight GMT of the picked date. For
                        // example, 15 March 1990 gives 637459200000. The millisecond field
                        // from getInstance() is cleared as well.
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                        startTime = calendar.getTimeInMillis();

                        // From here the form stays disabled until a callback re-enables it. If
                        // birthDate was null the method ends with the form still enabled and no
                        // loader shown.
                        setQueueFormEnable(false);
                        final ButtonWithLoader button = (ButtonWithLoader) view;
                        button.toggleLoader(true);
                        UserData.requestPersonIIN(getActivity(),
                                getServicePrefix(),
                                mFirstNameEdit.getText().toString(),
                                mMiddleNameEdit.getText().toString(),
                                mLastNameEdit.getText().toString(),
                                startTime, new Response.Listener<ArrayList<PersonShort>>() {
                            @Override
                            public void onResponse(ArrayList<PersonShort> response) {
                                if (getActivity()!=null) {
                                    mPersonIIN = response;
                                    // An empty list is not an error: the persons dialog shows a
                                    // "not found" text and the form is unlocked. With one or more
                                    // matches, only the first person is used and the chain moves
                                    // on to the IIN lookup, which keeps the loader running.
                                    if (response.size() == 0) {
                                        mPersonsDialog.setEmptyData(getString(R.string.queue_position_not_found));
                                        mPersonsDialog.show();
                                        setQueueFormEnable(true);
                                        button.toggleLoader(false);
                                    }else if (response.size() > 0) {
                                            PersonShort person = mPersonIIN.get(0);
                                            startRequestForQueuePosition(person.iin, person.name, button);
                                        }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(getActivity()!=null) {
                                    if(error.networkResponse!= null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                        GlobalUtils.showErrorDialog(getString(R.string.queue_position_not_found), getActivity());
                                    } else {
                                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                                    }
                                    button.toggleLoader(false);
                                    setQueueFormEnable(true);
                                }
                            }
                        });
                    }
                }
                else {
                    // Each empty field shows its own warning. Warnings are hidden again as the
                    // user types or picks, through afterTextChanged, onDateChanged and the dialog
                    // listeners.
                    if (mRegionPicker.getText().toString().isEmpty()){
                        warning_region.setVisibility(View.VISIBLE);
                    }
                    if (mLastNameEdit.getText().toString().isEmpty()){
                        warning_lastname.setVisibility(View.VISIBLE);
                    }
                    if (mFirstNameEdit.getText().toString().isEmpty()){
                        warning_firstname.setVisibility(View.VISIBLE);
                    }
                    if (mDatePicker.getText().toString().isEmpty()){
                        warning_birthdate.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.find_queue_button:
                // The form is locked before the check and unlocked in the else branch, so a failed
                // check leaves it editable.
                setQueueFormEnable(false);

                // The emptiness check uses the raw text, while the IIN sent is trimmed. Its length
                // is not checked here.
                if (!mRegionPicker.getText().toString().isEmpty() &&
                        !mIIN.getText().toString().isEmpty()){
                    ((ButtonWithLoader) view).toggleLoader(true);

                    String iin = mIIN.getText().toString().trim();
                    startRequestForQueuePosition(iin, null, (ButtonWithLoader) view);
                }
                else {
                    if (mRegionPicker.getText().toString().isEmpty()){
                        warning_region.setVisibility(View.VISIBLE);
                    }
                    if (mIIN.getText().toString().isEmpty()){
                        warning_iin.setVisibility(View.VISIBLE);
                    }
                    setQueueFormEnable(true);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watchers are removed because the views are discarded, and onCreateView attaches them
        // again on the next view.
        mIIN.removeTextChangedListener(this);
        mDatePicker.removeTextChangedListener(this);
        mLastNameEdit.removeTextChangedListener(this);
        mFirstNameEdit.removeTextChangedListener(this);

        // Cancels all queued Volley requests tagged with the service prefix, so their callbacks do
        // not run against a destroyed view.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_01.get();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The changed field is identified by comparing the Editable's hash code with each field's
        // current text. A warning is hidden only once its field is non-empty, and emptying a field
        // does not show the warning again.
        if (editable.hashCode() == mIIN.getText().hashCode() && !mIIN.getText().toString().isEmpty()){
            warning_iin.setVisibility(View.GONE);
        }
        else if (editable.hashCode() == mLastNameEdit.getText().hashCode() && !mLastNameEdit.getText().toString().isEmpty()){
            warning_lastname.setVisibility(View.GONE);
        }
        else if (editable.hashCode() == mFirstNameEdit.getText().hashCode() && !mFirstNameEdit.getText().toString().isEmpty()){
            warning_firstname.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        updateLayout(isChecked);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Set chosen date to label
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        mDatePicker.setText(dateFormat.format(calendar.getTime()));
        mBirthday = calendar;
        warning_birthdate.setVisibility(View.GONE);
    }

    private void updateLayout(boolean checked){
        // A checked box (IIN unknown) shows child 0 of the switcher, and an unchecked one shows
        // child 1.
        mViewSwitcherType.setDisplayedChild(checked ? 0 : 1);
    }

    private void validateForm(){
        // The person search is enabled only in unknown-IIN mode with both names and a date filled.
        // Whitespace-only text counts as empty here.
        mFindPerson.setEnabled(mUnknownIIN.isChecked() &&
        !mLastNameEdit.getText().toString().trim().equals("") &&
        !mFirstNameEdit.getText().toString().trim().equals("") &&
        !mDatePicker.getText().toString().trim().equals(""));
        // The IIN search needs known-IIN mode, a trimmed IIN of exactly Constants.DEFAULT_IIN_SIZE
        // characters and a region id set from the dialog.
        mFindButton.setEnabled(!mUnknownIIN.isChecked() && mIIN.getText().toString().trim().length() == Constants.DEFAULT_IIN_SIZE &&
                !mSelectedRegionId.equals(""));
    }

    private void setQueueFormEnable(boolean isEnabled){
        // Locks or unlocks every input while a request is in flight. The two search buttons are
        // not toggled here; their loaders are switched separately.
        mUnknownIIN.setEnabled(isEnabled);
        mIIN.setEnabled(isEnabled);
        mRegionPicker.setEnabled(isEnabled);
        mLastNameEdit.setEnabled(isEnabled);
        mFirstNameEdit.setEnabled(isEnabled);
        mMiddleNameEdit.setEnabled(isEnabled);
        mDatePicker.setEnabled(isEnabled);
    }
}
