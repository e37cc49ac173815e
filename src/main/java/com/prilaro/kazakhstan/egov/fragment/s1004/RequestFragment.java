/*
 * Builds a payment-request screen: the user picks a contribution type from a list loaded for this
 * service prefix, enters an account code, an amount and a debtor IIN, and presses pay to get a
 * payment transaction. An IIN can also be filled in by a person search on first name, last name
 * and birth date, whose results open in a dialog. The pay path checks the fields, posts them as
 * JSON through PaymentUtils, then swaps this fragment for a gateway fragment built from the
 * returned transaction. mSelectedUserIin is shared by the login preferences, the IIN text watcher
 * and the search dialog, and onResume copies it back into the IIN field. onStop cancels requests
 * queued under the service prefix and any running transaction task.
 */
package com.prilaro.kazakhstan.egov.fragment.s1004;

import android.app.Activity;
import android.os.AsyncTask;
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
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.ContributionType;
import com.prilaro.kazakhstan.egov.model.PersonShort;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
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
import java.util.TimeZone;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener
{

    /**
     * Lowest amount performTransaction accepts: "4999.99" shows the minimum-cost error, while
     * "5000" goes ahead; the same double is formatted into that error text.
     */
    private static final double MINIMUM_PRICE = 5000.0;

    private EditText mAmount;
    private EditText mAccountCode;
    private EditText mIinEditText;
    private MGOVPicker mSelectOperationType;

    private CustomDialog mOperationsDialog, mPersonsDialog;
    private CustomDialog mBirthDateDialog;

    private ButtonWithLoader mFindButton;
    private ButtonWithLoader mPayButton;

    /**
     * Id of the ContributionType picked in the operations dialog, sent as contributionTypeId; only
     * the dialog's item click sets it, so it keeps the int default 0 until a pick is made.
     */
    private int mSelectedContributionType;

    private ViewSwitcher mViewSwitcherType;
    /**
     * Last person-search response; the search dialog's close and item listeners index into this
     * list, so it must be set before they run.
     */
    private ArrayList<PersonShort> personIIN;

    private EditText mLastNameEdit;
    private EditText mFirstNameEdit;
    private EditText mMiddleNameEdit;
    private MGOVPicker mDatePicker;
    private DatePicker mBirthDatePicker;

    private CheckBox mUnknownIIN;
    /**
     * IIN the form is filled with: the stored IIN for a logged-in user, empty for a guest, then
     * overwritten by typed text or a search pick; onResume writes it back into the IIN field.
     */
    private String mSelectedUserIin;

    /**
     * Person chosen from the search results; its iin is copied into both mSelectedUserIin and the
     * IIN field.
     */
    private PersonShort userInfo;

    /**
     * Both patterns allow up to ten integer digits; the first needs exactly one decimal digit
     * ("12.5"), the second exactly two ("12.50"); both are handed with the amount field to
     * GlobalUtils.verify2DigitalPlaces.
     */
    public final RegularExpression amountRegex1Digit = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{1})$");
    public final RegularExpression amountRegex2Digits = new RegularExpression("(^([0-9]{0,10}))(\\.[0-9]{2})$");

    /**
     * Task returned by PaymentUtils.getTransactionUrl, kept so onStop can cancel it while it is
     * still running.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    /**
     * Each warning view is shown by onClick when its field is empty and hidden by iinTextWatcher
     * once the field has text.
     */
    private TextView warning_accnumber;
    private TextView warning_type;

    private TextView warning_amount;

    private TextView warning_firstname;
    private TextView warning_lastname;
    private TextView warning_date;

    private TextView warning_iin;


    /**
     * The bundle is passed unchanged to setArguments.
     */
    public static RequestFragment newInstance(Bundle b)
    {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Guests get an empty IIN, so the field starts blank and must be typed in or found by
        // search.
        if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity()))
        {
            mSelectedUserIin = SharedPreferencesUtils.getIin(getActivity());
        }
        else
        {
            mSelectedUserIin = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_service_10_04_request, container, false);

        warning_accnumber = (TextView) view.findViewById(R.id.warning_accnumber);
        warning_type = (TextView) view.findViewById(R.id.warning_type);

        warning_amount = (TextView) view.findViewById(R.id.warning_amount);

        warning_firstname = (TextView) view.findViewById(R.id.warning_firstname);
        warning_lastname = (TextView) view.findViewById(R.id.warning_lastname);
        warning_date = (TextView) view.findViewById(R.id.warning_datepicker);

        warning_iin = (TextView) view.findViewById(R.id.warning_iin);

        mSelectOperationType = (MGOVPicker) view.findViewById(R.id.select_operation_type);
        mSelectOperationType.setOnClickListener(this);

        mAccountCode = (EditText) view.findViewById(R.id.account_code_edittext);
        // One watcher serves account code, amount and IIN here; the name and date fields get it in
        // onResume, so a change in any of them rechecks every warning.
        mAccountCode.addTextChangedListener(iinTextWatcher);

        mAmount = (EditText) view.findViewById(R.id.amount_edittext);

        mAmount.addTextChangedListener(iinTextWatcher);
        mPayButton = (ButtonWithLoader) view.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(this);

        // The operations dialog is bound to the picker now but gets its items only when the
        // contribution types arrive.
        mOperationsDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mSelectOperationType.bindDialog(mOperationsDialog);

        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.addTextChangedListener(iinTextWatcher);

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

        final Calendar c = Calendar.getInstance();

        // The birth-date picker is built in code, starts at today's date and reports changes to
        // onDateChanged, which writes the formatted date into mDatePicker.
        mBirthDatePicker = new DatePicker(getActivity());
        mBirthDatePicker.setId(0);
        mBirthDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
        mBirthDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the picker's inner fields from taking focus inside the
        // dialog.
        mBirthDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mBirthDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mBirthDatePicker);
        mDatePicker.bindDialog(mBirthDateDialog);

        mBirthDateDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener()
        {
            @Override
            public void onClick(CustomDialog dialog)
            {
                warning_date.setVisibility(View.GONE);
                // Closing the dialog writes the date without zero padding, e.g. 5 March 1990
                // becomes "5.3.1990"; the "dd.MM.yyyy" parse in onClick still accepts this form.
                mDatePicker.setText(mBirthDatePicker.getDayOfMonth() + "." + (mBirthDatePicker.getMonth() + 1) + "." + mBirthDatePicker.getYear());
                dialog.dismiss();
            }
        });

        // The unknown-IIN checkbox stays hidden, so the view switcher only changes through
        // updateLayout calls.
        mUnknownIIN.setVisibility(View.GONE);

        // Contribution types are fetched under the service prefix; only on success does the dialog
        // get its items and the picker get enabled.
        DictionaryData.getContributionType(getActivity(), getServicePrefix(),
                new Response.Listener<ArrayList<ContributionType>>()
                {
                    @Override
                    public void onResponse(ArrayList<ContributionType> response)
                    {
                        mOperationsDialog.setItems(new ArrayList<Object>(response),
                                new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        ContributionType child = (ContributionType) parent.getItemAtPosition(position);

                                        // Picking a type also rechecks the amount's decimal places
                                        // against both patterns.
                                        GlobalUtils.verify2DigitalPlaces(mAmount, amountRegex2Digits, amountRegex1Digit);
                                        mSelectOperationType.setText(child.toString());
                                        mSelectedContributionType = child.getId();
                                        mOperationsDialog.dismiss();
                                    }
                                });

                        mSelectOperationType.setEnabled(true);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });


        // Hide keyboard when these fields lose focus
        mAccountCode.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // hideKeyboard also runs the amount decimal check, so leaving any of these
                    // three fields rechecks the amount.
                    hideKeyboard(v);
                }
            }
        });

        mAmount.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });

        mIinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });

        // Sets the switcher from the checkbox's state: checked shows child 0, unchecked child 1.
        updateLayout(mUnknownIIN.isChecked());
        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels queued Volley requests tagged with the service prefix, the same value passed to
        // the dictionary and person-search calls.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());

        if (mTransaction != null)
        {
            // Only a task still running is cancelled; enableButtons(true) then restores the inputs
            // performTransaction disabled, because onError will not run for it.
            if (mTransaction.getStatus() == AsyncTask.Status.RUNNING)
            {
                mTransaction.cancel(true);
                enableButtons(true);
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        // Set when any of the three payment fields is empty; pay is then refused, and so is the
        // person search, since both paths check it.
        boolean flagReturn = false;

        // Every click routed here, from the picker or either button, first shows a warning for
        // each empty payment field.
        if (mAccountCode.getText().toString().isEmpty() || mAmount.getText().toString().isEmpty()
                || mSelectOperationType.getText().toString().isEmpty())
        {

            if (mAccountCode.getText().toString().isEmpty())
            {
                warning_accnumber.setVisibility(View.VISIBLE);
            }
            if (mSelectOperationType.getText().toString().isEmpty())
            {
                warning_type.setVisibility(View.VISIBLE);
            }
            if (mAmount.getText().toString().isEmpty())
            {
                warning_amount.setVisibility(View.VISIBLE);
            }
            flagReturn = true;
        }

        // The keyboard is hidden before any branch, so it closes even when validation fails.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId())
        {
            case R.id.pay_button:

                // Pay needs a non-empty IIN plus all three payment fields; the other warnings were
                // already shown above, so the else branch only adds the IIN warning.
                if (!mIinEditText.getText().toString().isEmpty() && !flagReturn)
                {
                    performTransaction();
                }
                else
                {
                    if (mIinEditText.getText().toString().isEmpty())
                    {
                        warning_iin.setVisibility(View.VISIBLE);
                    }

                }

                break;
            case R.id.find_person_btn:

                // Search needs first name, last name and date; middle name may stay empty and is
                // sent as is.
                if (mFirstNameEdit.getText().toString().isEmpty() || mLastNameEdit.getText().toString().isEmpty()
                        || mDatePicker.getText().toString().isEmpty() || flagReturn)
                {
                    if (mFirstNameEdit.getText().toString().isEmpty())
                    {
                        warning_firstname.setVisibility(View.VISIBLE);
                    }
                    if (mLastNameEdit.getText().toString().isEmpty())
                    {
                        warning_lastname.setVisibility(View.VISIBLE);
                    }

                    if (mDatePicker.getText().toString().isEmpty())
                    {
                        warning_date.setVisibility(View.VISIBLE);
                    }

                    // Leaves the switch without opening the dialog, so nothing is requested.
                    break;
                }

                // The dialog is cleared and shown in loading state before the request, so old
                // results are not seen while waiting.
                mPersonsDialog.clearContentView();
                mPersonsDialog.toggleDataLoading(true);
                mPersonsDialog.show();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                Date birthDate = null;
                try
                {
                    // The parsed date only checks that the text is a valid date; the value sent is
                    // built from the picker's fields below.
                    birthDate = format.parse(mDatePicker.getText().toString().trim());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // Unparsable date text closes the dialog with no message.
                if (birthDate == null)
                {
                    mPersonsDialog.dismiss();
                    break;
                }

                // The picked day is set at 18:00:00.000 and the zone is switched to GMT before
                // getTimeInMillis reads the epoch millis sent as startTime.
                calendar.set(mBirthDatePicker.getYear(), mBirthDatePicker.getMonth(), mBirthDatePicker.getDayOfMonth(),
                        18, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                long startTime = calendar.getTimeInMillis();

                UserData.requestPersonIIN(getActivity(), getServicePrefix(), mFirstNameEdit.getText().toString(), mMiddleNameEdit.getText().toString(), mLastNameEdit.getText().toString(),
                        startTime, new Response.Listener<ArrayList<PersonShort>>()
                        {
                            @Override
                            public void onResponse(ArrayList<PersonShort> response)
                            {
                                mPersonsDialog.toggleDataLoading(false);

                                // Stored before any listener is attached, since both listeners
                                // read from this list.
                                personIIN = response;

                                // With no matches the dialog shows the no-data text, and closing
                                // it just dismisses it.
                                if (response.size() == 0)
                                {
                                    mPersonsDialog.setEmptyData(getString(R.string.no_data_found));
                                    mPersonsDialog.setOnCloseListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View arg0)
                                        {
                                            mPersonsDialog.dismiss();
                                        }
                                    });
                                }

                                else
                                {
                                    // With matches, closing the dialog without a tap still takes
                                    // the first person in the list.
                                    mPersonsDialog.setOnCloseListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View arg0)
                                        {
                                            userInfo = personIIN.get(0);  // hardcode
                                            mSelectedUserIin = userInfo.iin;
                                            mIinEditText.setText(userInfo.iin);
                                            // Unchecking the unknown-IIN box fires nothing here,
                                            // since no checked-change listener is set on it in
                                            // this class.
                                            mUnknownIIN.setChecked(false);
                                            mPersonsDialog.dismiss();
                                        }
                                    });

                                    mPersonsDialog.setItems(new ArrayList<Object>(response),
                                            new AdapterView.OnItemClickListener()
                                            {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                {

                                                    // position indexes personIIN, the same list given to
                                                    // setItems, so the tapped row and the chosen person
                                                    // match.
                                                    userInfo = personIIN.get(position);
                                                    mSelectedUserIin = userInfo.iin;
                                                    mIinEditText.setText(userInfo.iin);
                                                    mUnknownIIN.setChecked(false);

                                                    mPersonsDialog.dismiss();
                                                }
                                            });
                                }


                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // The loader is stopped and the dialog closed before any error
                                // dialog appears.
                                mPersonsDialog.toggleDataLoading(false);
                                mPersonsDialog.dismiss();
                                // A 404 shows a data-not-found dialog; any other error goes to
                                // handleHttpError with errorDialogCloseListener, whose close
                                // finishes the activity.
                                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                                {
                                    GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                                }
                                else
                                {
                                    GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                                }
                            }
                        });

                break;

            default:
                break;
        }
    }

    /**
     * The amount is parsed only to check it; e.g. "abc" throws NumberFormatException, becomes null
     * and shows the minimum-cost error like "100" does.
     */
    private void performTransaction()
    {
        Double amount;
        try
        {
            amount = Double.parseDouble(mAmount.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            amount = null;
        }

        if (amount == null || amount < MINIMUM_PRICE)
        {
            GlobalUtils.showErrorDialog(String.format(getActivity().getString(R.string.bad_value_cost_minimum),
                    MINIMUM_PRICE), getActivity());
        }
        else
        {
            // Inputs stay disabled and the loader spins until onError, or onStop cancelling the
            // request, re-enables them. On success the screen is replaced, so nothing re-enables
            // them.
            enableButtons(false);

            // IIN is sent trimmed, while amount and account number go as their raw text, not the
            // parsed double.
            JSONObject params = new JSONObject();
            try
            {
                params.put("debtorIin", mIinEditText.getText().toString().trim());
                params.put("amount", mAmount.getText().toString());
                params.put("accountNumber", mAccountCode.getText().toString());
                // A JSONException from put is only printed, and the request is still sent.
                params.put("contributionTypeId", mSelectedContributionType);


            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Keeping the task lets onStop cancel it if the fragment stops before a reply.
            mTransaction = PaymentUtils.getTransactionUrl(getActivity(), getServicePrefix(), params,
                    new PaymentUtils.TransactionResponseListener()
                    {
                        @Override
                        public void onResponseReceived(Transaction transaction)
                        {
                            // On success the gateway fragment replaces this one in R.id.container
                            // and is added to the back stack, so back returns to this form.
                            DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(transaction, getServicePrefix());

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();

                        }

                        @Override
                        public void onError(int httpErrorCode, String response)
                        {
                            // Inputs are re-enabled first so the user can retry after any error
                            // dialog.
                            enableButtons(true);

                            // Code 0 is shown as network not available; UNAUTHORIZED goes to
                            // forbiddenError; 400 and the two timeout codes have their own
                            // messages.
                            if (httpErrorCode == 0)
                            {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
                            }
                            else if (httpErrorCode == Constants.UNAUTHORIZED)
                            {
                                GlobalUtils.forbiddenError(getActivity());
                            }
                            else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST)
                            {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.error_invalid_value_400), getActivity());
                            }
                            else if (httpErrorCode == Constants.CONNECTION_TIMED_OUT_CODE || httpErrorCode == Constants.SOCKET_TIMED_OUT_CODE)
                            {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
                            }
                            else if (httpErrorCode == 405)
                            {
                                GlobalUtils.showErrorDialog(getString(R.string.title_attention), getString(R.string.invalid_bill_bank_number), getActivity());
                            }
                            else
                            {
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.dialog_technical_error), getActivity());
                            }
                        }
                    }
            );
        }
    }

    /**
     * false starts the pay button's loader and disables the type picker, account code and amount;
     * true reverses it. The IIN and search fields are not touched.
     */
    public void enableButtons(boolean flag)
    {
        mPayButton.toggleLoader(!flag);
        mSelectOperationType.setEnabled(flag);
        mAccountCode.setEnabled(flag);
        mAmount.setEnabled(flag);
    }

    @Override
    public void onStart()
    {
        // Assumes the host activity is a BasePaymentActivity; any other host fails the cast.
        super.onStart();
        ((BasePaymentActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The name and date fields get the shared watcher here rather than in onCreateView.
        mDatePicker.addTextChangedListener(iinTextWatcher);
        mLastNameEdit.addTextChangedListener(iinTextWatcher);
        mFirstNameEdit.addTextChangedListener(iinTextWatcher);
        mMiddleNameEdit.addTextChangedListener(iinTextWatcher);
        // Refills the IIN field from mSelectedUserIin; the setText also runs iinTextWatcher, which
        // hides warnings for filled fields.
        mIinEditText.setText(mSelectedUserIin);

    }

    /**
     * Checked shows child 0, unchecked child 1.
     */
    private void updateLayout(boolean isChecked)
    {
        mViewSwitcherType.setDisplayedChild((isChecked) ? 0 : 1);
    }

    @Override
    public String getServicePrefix()
    {
        return ServicePrefixEnum.K10_04.get();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        updateLayout(isChecked);
    }

    /**
     * The month from DatePicker is zero-based, hence the +1. For 1990, month 2, day 5 the string
     * "5.3.1990" parses and formats back as "05.03.1990", so the field always gets two-digit day
     * and month.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        monthOfYear = monthOfYear + 1;
        String newDate = dayOfMonth + "." + monthOfYear + "." + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        try
        {
            calendar.setTime(dateFormat.parse(newDate));
            mDatePicker.setText(dateFormat.format(calendar.getTime()));

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Shared by every input; on any edit it rechecks all fields and hides the warning of each
     * non-empty one, but never shows a warning.
     */
    TextWatcher iinTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (!mAccountCode.getText().toString().isEmpty())
            {
                warning_accnumber.setVisibility(View.GONE);
            }

            if (!mSelectOperationType.getText().toString().isEmpty())
            {
                warning_type.setVisibility(View.GONE);
            }

            if (!mAmount.getText().toString().isEmpty())
            {
                warning_amount.setVisibility(View.GONE);
            }

            if (!mFirstNameEdit.getText().toString().isEmpty())
            {
                warning_firstname.setVisibility(View.GONE);
            }
            if (!mLastNameEdit.getText().toString().isEmpty())
            {
                warning_lastname.setVisibility(View.GONE);
            }
            if (!mDatePicker.getText().toString().isEmpty())
            {
                warning_date.setVisibility(View.GONE);
            }

            // Only non-empty text is copied to mSelectedUserIin, so clearing the field keeps the
            // previous IIN for the next onResume.
            if (!mIinEditText.getText().toString().isEmpty())
            {
                mSelectedUserIin = mIinEditText.getText().toString();
                warning_iin.setVisibility(View.GONE);
            }

        }
    };


    /**
     * Used for person-search errors other than 404: closing the error dialog also finishes the
     * host activity.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener()
    {
        @Override
        public void onClick(CustomDialog dialog)
        {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Besides hiding the keyboard for the given view, this rechecks the amount's decimal places
     * each time it runs.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        GlobalUtils.verify2DigitalPlaces(mAmount, amountRegex2Digits, amountRegex1Digit);
    }
}
