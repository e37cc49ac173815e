/*
 * Runs the payment form for this service: the user enters an IIN, a mobile operator, a phone
 * number and an amount, and the form asks the payment backend for a transaction. On success it
 * opens the gateway screen. onCreate seeds the phone, operator and IIN from the arguments and
 * preferences. onViewCreated loads the operator list, and onResume writes the stored values back
 * into the fields. performTransaction checks the input, locks the form and hands the JSON to
 * PaymentUtils; its callbacks or onStop unlock the form again. A birth-date person search and the
 * contact picker feed values into the same fields, and one shared TextWatcher keeps the phone
 * number formatted and clears the field warnings.
 */
package com.prilaro.kazakhstan.egov.fragment.s1002;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.AutofillContactFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceData;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Contract;
import com.prilaro.kazakhstan.egov.model.MobileOperator;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the fragment callbacks, it acts as its own click listener for the find, pay and contact
 * buttons, as the contact picker's result listener, and as the birth-date picker's change
 * listener.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        AutofillContactFragment.OnChooseElementListener, CompoundButton.OnCheckedChangeListener,
        DatePicker.OnDateChangedListener {

    private ButtonWithLoader mFindButton;
    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;
    /**
     * Built in code rather than from the layout, and shown inside mBirthDateDialog; its day, month
     * and year fields supply the timestamp for the person search.
     */
    private DatePicker mBirthDatePicker;
    private CustomDialog mBirthDateDialog;
    private MGOVPicker mDatePicker;
    /**
     * Chooses between the IIN entry view and the name-and-birth-date search view through
     * updateLayout; it is hidden in onCreateView.
     */
    private CheckBox mUnknownIIN;
    private ViewSwitcher mViewSwitcherType;

    private CustomDialog mPersonsDialog;
    /**
     * Holds the last search result so the dialog's item and close handlers can pick an entry by
     * position.
     */
    private ArrayList<PersonShort> personIIN;
    private PersonShort userInfo;
    private EditText mIinEditText;
    private EditText mPriceEditText;
    /**
     * Accepts only the formatted shape the watcher produces, for example "(701) 123-45-67"; ten
     * bare digits do not match.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");
    private AutoCompleteTextView mMobileEditText;
    private TextView mWarningPhoneNumberTextView;
    private TextView mWarningOperatorTextView;
    private TextView mWarningIinTextView;
    private TextView mWarningCostTextView;
    private ButtonWithLoader mPayButton;

    private List<MobileOperator> mOperators = new ArrayList<>();
    private MGOVPicker mOperatorPicker;
    private CustomDialog mOperatorsDialog;
    /**
     * Stays 0 until an operator is matched or chosen; the save action treats only values above 0
     * as a selection.
     */
    private int mSelectedOperatorId;
    private String mOperatorName;
    /**
     * Kept equal to the IIN field's text by the watcher, so onResume can write it back after the
     * fragment returns from another screen.
     */
    private String mUserSelectedIin;
    /**
     * A phone number still waiting to be written into the field; it is set by the arguments or a
     * picked contact and consumed once in onResume.
     */
    private String mMobileNumber;
    /**
     * Handle to the running payment request, kept so onStop can cancel it.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;
    /**
     * Inclusive amount bounds checked in performTransaction, for example 50.00 passes and 49.99 is
     * refused.
     */
    private static final double MINIMUM_PRICE = 50.00;
    private static final double MAXIMUM_PRICE = 15_000.00;

    private ImageButton mChooseContactButton;

    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to empty strings, so later isEmpty and equals checks never
        // see null.
        mMobileNumber = getArguments().getString(ExtrasUtils.EXTRA_PHONE_NUMBER, "");
        mOperatorName = getArguments().getString(ExtrasUtils.EXTRA_OPERATOR_NAME, "");
        // Guests get no IIN prefill; signed-in users start with their own stored IIN.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mUserSelectedIin = SharedPreferencesUtils.getIin(getActivity());
        } else {
            mUserSelectedIin = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Guests get no options menu, so they cannot reach the save-contract action.
        if (SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        View view = inflater.inflate(R.layout.fragment_service_10_02_request, container, false);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mPersonsDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPersonsDialog.setTitle(R.string.search_button);

        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_person_btn);
        mFindButton.setOnClickListener(this);

        mViewSwitcherType = (ViewSwitcher) view.findViewById(R.id.viewSwitcherType);

        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_edittext);
        mFirstNameEdit = (EditText) view.findViewById(R.id.firstname_edittext);
        mMiddleNameEdit = (EditText) view.findViewById(R.id.middle_edittext);

        mUnknownIIN = (CheckBox) view.findViewById(R.id.unknown_iin_btn);

        mDatePicker = (MGOVPicker) view.findViewById(R.id.datePicker);

        Calendar today = Calendar.getInstance();
        mBirthDatePicker = new DatePicker(getActivity());
        // Its day, month and year are read straight from the object, so the id only tags the view
        // and is not used for lookup in the shown code.
        mBirthDatePicker.setId(0);
        // Starts at today's date and reports each change to onDateChanged, which writes the
        // zero-padded date into mDatePicker.
        mBirthDatePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus stops the picker's inner number fields from taking focus.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mBirthDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);

        mDatePicker.bindDialog(mBirthDateDialog);

        // Closing the dialog writes the date without zero padding, for example "5.3.1990"; the
        // find handler can still parse this with "dd.MM.yyyy".
        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "." + (mBirthDatePicker.getMonth() + 1) + "." + mBirthDatePicker.getYear());
                dialog.dismiss();
            }
        });

        mUnknownIIN.setVisibility(View.GONE);

        mOperatorsDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mOperatorPicker = (MGOVPicker) view.findViewById(R.id.select_operator_button);
        mOperatorPicker.bindDialog(mOperatorsDialog);
        // The same watcher is attached to four fields; afterTextChanged works out which field
        // changed and reacts for that field only.
        mOperatorPicker.addTextChangedListener(mTextWatcher);

        mMobileEditText = (AutoCompleteTextView) view.findViewById(R.id.mobile_edittext);
        mMobileEditText.addTextChangedListener(mTextWatcher);

        mChooseContactButton = (ImageButton) view.findViewById(R.id.choose_contact_button);

        mWarningCostTextView = (TextView) view.findViewById(R.id.warning_cost);
        mWarningOperatorTextView = (TextView) view.findViewById(R.id.warning_operator);
        mWarningPhoneNumberTextView = (TextView) view.findViewById(R.id.warning_phone_number);
        mWarningIinTextView = (TextView) view.findViewById(R.id.warning_iin);

        mIinEditText.addTextChangedListener(mTextWatcher);

        mPriceEditText = (EditText) view.findViewById(R.id.price_edittext);
        mPriceEditText.addTextChangedListener(mTextWatcher);

        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        // A tap moves the cursor to the end, so the watcher's formatting keeps working on appended
        // digits.
        mMobileEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobileEditText.setSelection(mMobileEditText.getText().length());
            }
        });

        // Losing focus on the phone or IIN field also hides the keyboard and reformats the price
        // through hideKeyboard.
        mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // The contact picker reads saved contacts for the signed-in IIN, so guests have the button
        // hidden instead of wired.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
            mChooseContactButton.setOnClickListener(this);
        } else {
            mChooseContactButton.setVisibility(View.GONE);
        }

        // Shows the switcher child that matches the checkbox's current state.
        updateLayout(mUnknownIIN.isChecked());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The operator list arrives asynchronously. Until it does, mOperators stays empty and the
        // picker dialog has no items.
        DictionaryData.getMobileOperators(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<MobileOperator>>() {
                    @Override
                    public void onResponse(ArrayList<MobileOperator> response) {
                        mOperators = response;
                        // An operator name passed in the arguments is matched case-insensitively
                        // against each operator's display text. If more than one matches, the last
                        // match wins.
                        if (!mOperatorName.equals("")) {
                            for (MobileOperator operator : mOperators) {
                                if (operator.toString().equalsIgnoreCase(mOperatorName))
                                    mSelectedOperatorId = operator.getId();
                            }
                        }

                        // Writes the display name of the selected id into the picker. With id 0
                        // nothing normally matches, so the text is left unchanged.
                        for (MobileOperator operator : mOperators) {
                            if (operator.getId() == mSelectedOperatorId)
                                mOperatorPicker.setText(operator.toString());
                        }

                        mOperatorsDialog.setItems(new ArrayList<MobileOperator>(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                MobileOperator child = (MobileOperator) parent.getItemAtPosition(position);
                                // Picking an operator also normalises the amount's decimal places,
                                // using the same two patterns as hideKeyboard.
                                GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
                                mOperatorPicker.setText(child.toString());
                                mSelectedOperatorId = child.getId();
                                mOperatorName = child.toString();
                                mOperatorsDialog.dismiss();
                            }
                        });
                        // The picker is enabled only after the list has loaded.
                        mOperatorPicker.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors go through errorDialogCloseListener, so closing the error dialog
                        // finishes the whole activity.
                        GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseServiceActivity) getActivity()).showHeader(true);
        // Stored values are reapplied on every resume. A contact picked in AutofillContactFragment
        // reaches the form this way after back navigation. A non-empty mMobileNumber (the argument
        // or a picked contact) replaces the field text once and is then cleared, so a typed number
        // is kept. Each setText also fires the shared watcher, which hides that field's warning
        // and, for the IIN, rewrites mUserSelectedIin.
        if (!mMobileNumber.isEmpty()) {
            // Writing the number fires the watcher, which reformats it into the "(xxx) xxx-xx-xx"
            // shape.
            mMobileEditText.setText(mMobileNumber);
            mMobileNumber = "";
        }
        mOperatorPicker.setText(mOperatorName);
        mIinEditText.setText(mUserSelectedIin);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service1003, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                // Saving needs an operator chosen and a phone in the full formatted shape;
                // otherwise a single form error is shown.
                if (mSelectedOperatorId > 0 && phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
                    final View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.styled_edittext, null);
                    final EditText nameEditText = (EditText) alertView.findViewById(R.id.name_edittext);
                    final CustomDialog inputDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL, alertView);
                    inputDialog.setTitle(R.string.title_indicate_name);
                    inputDialog.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A blank or whitespace-only name shows an error and leaves the name
                            // dialog open, so the user can correct it.
                            if (nameEditText.getText().toString().trim().length() == 0) {
                                GlobalUtils.showErrorDialog(getResources().getString(R.string.error_empty_name), getActivity());
                            } else {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("name", nameEditText.getText().toString());
                                    // The provider goes out as a string, which matches how
                                    // onChooseElement later parses Contract.provider back into an
                                    // int.
                                    params.put("provider", Integer.toString(mSelectedOperatorId));
                                    params.put("contractValue", mMobileEditText.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The contract is stored under the signed-in user's IIN from
                                // preferences, not under the IIN typed into the form.
                                ServiceData.insertContract(getActivity(),
                                        getServicePrefix(), SharedPreferencesUtils.getIin(
                                                getActivity()), params, new Response.Listener<Void>() {
                                            @Override
                                            public void onResponse(Void response) {
                                                GlobalUtils.showErrorDialog(getString(R.string.success),
                                                        getString(R.string.contact_saved), getActivity());
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                                            }
                                        }
                                );
                                // The dialog closes straight after the request is queued; the
                                // result shows up later as its own success or error dialog.
                                inputDialog.dismiss();
                            }
                        }
                    });

                    inputDialog.show();
                } else {
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1002), getActivity());
                }
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests on the shared queue tagged with this service's prefix, so their
        // callbacks do not reach a stopped fragment.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        // A cancelled payment task will not call back, so the form is unlocked here instead.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING) {
            mTransaction.cancel(true);
            setFormEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the switch, whichever button was pressed.
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.pay_button:
                performTransaction();
                break;

            case R.id.choose_contact_button:
                // The picker replaces this fragment and goes on the back stack. Its choice arrives
                // through onChooseElement and is applied in onResume after the user returns.
                AutofillContactFragment fragment = AutofillContactFragment.newInstance(getServicePrefix(), getActionBarTitle(), true);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            // The dialog opens at once with a loading state, and the request result fills it in.
            case R.id.find_person_btn:
                mPersonsDialog.clearContentView();
                mPersonsDialog.toggleDataLoading(true);
                mPersonsDialog.show();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

                Date birthDate = null;

                try {
                    // The date text is parsed only to check that a date has been chosen. A parse
                    // failure leaves birthDate null, and the dialog then closes without a request.
                    birthDate = simpleDateFormat.parse(mDatePicker.getText().toString().trim());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                if (birthDate == null) {
                    mPersonsDialog.dismiss();
                    break;
                }
                // The timestamp comes from the picker's fields, not from the parsed text, and is
                // fixed at 18:00 with zero milliseconds.
                calendar.set(mBirthDatePicker.getYear(),
                        mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(), 18, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // Setting the zone after set() makes the fields read as GMT, so 15 March 1990
                // becomes 1990-03-15T18:00:00Z.
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

                // Example: for 15 March 1990 this is the epoch millisecond value of
                // 1990-03-15T18:00:00Z.
                long startTime = calendar.getTimeInMillis();

                // The name parts are sent untrimmed, exactly as typed.
                UserData.requestPersonIIN(getActivity(), getServicePrefix(),
                        mFirstNameEdit.getText().toString(),
                        mMiddleNameEdit.getText().toString(),
                        mLastNameEdit.getText().toString(),
                        startTime,
                        new Response.Listener<ArrayList<PersonShort>>() {

                            @Override
                            public void onResponse(ArrayList<PersonShort> response) {
                                mPersonsDialog.toggleDataLoading(false);

                                personIIN = response;

                                // No matches: the dialog shows a no-data message, and close just
                                // dismisses it.
                                if (response.size() == 0) {
                                    mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
                                    mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            mPersonsDialog.dismiss();
                                        }
                                    });
                                } else {
                                    mPersonsDialog.setItems(new ArrayList<PersonShort>(response), new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {

                                            // Positions line up with personIIN because the dialog
                                            // is given a copy of the same list in the same order.
                                            userInfo = personIIN.get(position);

                                            mUserSelectedIin = userInfo.iin;
                                            mIinEditText.setText(userInfo.iin);
                                            mUnknownIIN.setChecked(false);
                                            mPersonsDialog.dismiss();
                                        }
                                    });

                                    // Closing without picking a row still takes the first match
                                    // and then runs validateForm, which may enable the pay or find
                                    // button.
                                    mPersonsDialog.setOnCloseListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            userInfo = personIIN.get(0);
                                            mUserSelectedIin = userInfo.iin;
                                            mIinEditText.setText(userInfo.iin);
                                            mUnknownIIN.setChecked(false);
                                            validateForm();

                                            mPersonsDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mPersonsDialog.toggleDataLoading(false);
                                mPersonsDialog.dismiss();
                                // A 404 means no person was found and gets its own message. Any
                                // other failure goes to handleHttpError, which closes the activity
                                // on dismiss.
                                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                                } else {
                                    GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Runs isFormValid first; that call raises the field warnings. A valid form is checked for
     * phone format, then the minimum amount, then the range, and only a form that passes all three
     * is sent. An invalid form shows at most one dialog. It reports a malformed non-empty phone
     * first, then a non-empty amount below the minimum, then a non-empty amount outside the range.
     * Each check is skipped when its field is empty, because the field warning already covers that
     * case.
     */
    private void performTransaction() {
        if (isFormValid()) {
            if (!phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
                return;
            } else if (getPrice() < MINIMUM_PRICE) {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_cost_minimum), MINIMUM_PRICE), getActivity());
                // By this point the amount is at least the minimum, so this branch is taken only
                // when it is at most 15000.00; for example, 20000 falls through to the interval
                // error.
                return;
            } else if (!(getPrice() < MINIMUM_PRICE) &&
                    !(getPrice() > MAXIMUM_PRICE)) {
                // Inputs stay locked until one of the two callbacks below, or onStop cancelling
                // the request, re-enables them.
                setFormEnable(false);

                JSONObject params = new JSONObject();
                try {
                    // The same trimmed IIN field fills both the debtor and the declarant keys.
                    params.put("debtorIin", mIinEditText.getText().toString().trim());
                    params.put("mobileOperatorId", mSelectedOperatorId);
                    // Only the digits are sent, for example "(701) 123-45-67" becomes
                    // "7011234567".
                    params.put("phoneNumber", mMobileEditText.getText().toString().replaceAll("[^0-9]", ""));
                    // The amount goes as the raw field text, so a value such as "150.5" is sent as
                    // a string and not as the parsed double.
                    params.put("amount", mPriceEditText.getText().toString());
                    params.put("declarantUin", mIinEditText.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                    setFormEnable(true);
                }

                mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), params,
                        new PaymentUtils.TransactionResponseListener() {

                            @Override
                            public void onResponseReceived(Transaction transaction) {
                                // A null activity means the fragment has been detached, so the
                                // callback does nothing.
                                if (getActivity() != null) {
                                    setFormEnable(true);

                                    DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());

                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, fragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }

                            @Override
                            public void onError(int httpErrorCode, String response) {
                                if (getActivity() != null) {
                                    setFormEnable(true);

                                    // Code 0 is treated as no network; the others map to
                                    // unauthorized, bad request, timeout, or a general server
                                    // fault.
                                    if (httpErrorCode == 0) {
                                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                                    } else if (httpErrorCode == Constants.UNAUTHORIZED) {
                                        GlobalUtils.forbiddenError(getActivity());
                                    } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                                    } else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE) {
                                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                                    } else {
                                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                                    }
                                }
                            }
                        });

            } else {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
                return;
            }
        } else {
            if (!mMobileEditText.getText().toString().isEmpty() && !phoneNumberValidation.matches(mMobileEditText.getText().toString())) {
                GlobalUtils.showErrorDialog(getActivity().getString(R.string.invalid_phone_number_lenght), getActivity());
            } else if (!mPriceEditText.getText().toString().isEmpty() && getPrice() < MINIMUM_PRICE) {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_cost_minimum), MINIMUM_PRICE), getActivity());
            } else if (!mPriceEditText.getText().toString().isEmpty() && (getPrice() < MINIMUM_PRICE || getPrice() > MAXIMUM_PRICE)) {
                GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_interval), MINIMUM_PRICE, MAXIMUM_PRICE), getActivity());
            }
        }
    }

    /**
     * The typed price, or -1 when it is empty or not a number.
     */
    private double getPrice() {
        try {
            return Double.parseDouble(mPriceEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Locks or unlocks the inputs and the contact button together, and shows the pay button's
     * loader while they are locked.
     */
    public void setFormEnable(boolean state) {
        mPayButton.toggleLoader(!state);

        mIinEditText.setEnabled(state);
        mOperatorPicker.setEnabled(state);
        mMobileEditText.setEnabled(state);
        mPriceEditText.setEnabled(state);

        mChooseContactButton.setEnabled(state);
    }

    /**
     * Checks every field and does not stop at the first failure, so all the missing-field warnings
     * show at once. The watcher hides each warning again when its field changes. An IIN shorter
     * than DEFAULT_IIN_SIZE is refused here; a longer one passes this check.
     */
    private boolean isFormValid() {
        boolean formIsValid = true;
        if (mIinEditText.getText().toString().isEmpty()) {
            mWarningIinTextView.setText(R.string.enter_value);
            mWarningIinTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        } else if ((mIinEditText.getText().toString().length() < Constants.DEFAULT_IIN_SIZE)) {
            mWarningIinTextView.setText(R.string.invalid_iin_warning_message);
            mWarningIinTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mMobileEditText.getText().toString().isEmpty()) {
            mWarningPhoneNumberTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mOperatorPicker.getText().toString().isEmpty()) {
            mWarningOperatorTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mPriceEditText.getText().toString().isEmpty()) {
            mWarningCostTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        } else {
            mPriceEditText.getText().toString();
        }
        return formIsValid;
    }

    /**
     * Called only from the person-search dialog's close handler. The pay button needs the IIN
     * length to equal DEFAULT_IIN_SIZE exactly with the checkbox unchecked. The find button needs
     * all three names and a date with the checkbox checked.
     */
    private void validateForm() {
        if (phoneNumberValidation.matches(mMobileEditText.getText().toString()) &&
                mPriceEditText.getText().toString().trim().length() > 0 && !mOperatorPicker.getText().toString().trim().isEmpty()) {
            if (!mUnknownIIN.isChecked() && mIinEditText.getText().toString().length() == Constants.DEFAULT_IIN_SIZE) {
                mPayButton.setEnabled(true);
            }

            if (mUnknownIIN.isChecked() && !mLastNameEdit.getText().toString().trim().equals("") &&
                    !mFirstNameEdit.getText().toString().trim().equals("") &&
                    !mMiddleNameEdit.getText().toString().trim().equals("") &&
                    !mDatePicker.getText().toString().trim().equals("")) {
                mFindButton.setEnabled(true);
            }
        }
    }


    /**
     * A checked box shows child 0 and an unchecked box shows child 1.
     */
    private void updateLayout(boolean isChecked) {
        mViewSwitcherType.setDisplayedChild(isChecked ? 0 : 1);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.K10_02.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateLayout(isChecked);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month is zero-based, so 1990, 2, 5 becomes "5.3.1990"; the parse and format round trip
        // pads it to "05.03.1990".
        String newDate = dayOfMonth + "." + (monthOfYear + 1) + "." + year;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(simpleDateFormat.parse(newDate));
            mDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides hiding the keyboard, it normalises the amount's decimal places with the two amount
     * patterns.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mPriceEditText, amountRegex2Digits, amountRegex1Digit);
    }

    /**
     * Each pattern allows up to ten integer digits plus a fraction: "150.5" matches the one-digit
     * pattern and "150.50" matches the two-digit one.
     */
    public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");

    /**
     * Used for load and search errors. Dismissing it also finishes the host activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {

        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * The one watcher serves the phone, operator, price and IIN fields. In afterTextChanged, it
     * finds the source by comparing the changed text's hash code with each field's current text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        int len = 0;
        private int mVerifChanges;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Reads the phone field's length before every change, whichever field fired; len is used
        // only in the phone branch. mVerifChanges records how many characters are being inserted.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String str = mMobileEditText.getText().toString();
            len = str.length();
            mVerifChanges = after;
        }

        public void afterTextChanged(Editable s) {
            if (s.hashCode() == mMobileEditText.getText().hashCode()) {
                String str = mMobileEditText.getText().toString();
                // The watcher is detached while it rewrites the phone text, so the rewrite does
                // not trigger it again. It is attached again right after.
                mMobileEditText.removeTextChangedListener(mTextWatcher);
                // More than two characters inserted at once, as with a paste or a programmatic
                // setText, reformats the whole number. Single keystrokes are formatted in place
                // against the previous length.
                if (mVerifChanges == 10 || mVerifChanges > 2) {
                    mMobileEditText.setText(GlobalUtils.mobilePhonePlainText2REGEX(str));
                } else {
                    GlobalUtils.inputMobilePhonePretty(str, s, len);
                }
                mMobileEditText.addTextChangedListener(mTextWatcher);
                mWarningPhoneNumberTextView.setVisibility(View.GONE);
            } else if (s.hashCode() == mOperatorPicker.getText().hashCode()) {
                mWarningOperatorTextView.setVisibility(View.GONE);
            } else if (s.hashCode() == mPriceEditText.getText().hashCode()) {
                mWarningCostTextView.setVisibility(View.GONE);
            } else if (s.hashCode() == mIinEditText.getText().hashCode()) {
                // Keeps mUserSelectedIin equal to the field, including the setText calls from
                // onResume and the person search.
                mUserSelectedIin = mIinEditText.getText().toString();
                mWarningIinTextView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onChooseElement(Contract item) {

        mSelectedOperatorId = Integer.parseInt(item.provider);
        mOperatorName = "";
        for (MobileOperator operator : mOperators) {
            if (operator.getId() == mSelectedOperatorId)
                mOperatorName = operator.toString();
        }
        mMobileNumber = item.getNumberPretty(Contract.MOBILE_NUMBER);
    }
}
