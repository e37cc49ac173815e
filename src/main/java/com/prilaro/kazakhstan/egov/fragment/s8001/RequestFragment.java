/*
 * Builds and validates a request form made of an IIN field and an optional date period, and turns
 * it into the JSON payload used for EDS, mobile-signature and OTP signing. The period checkbox
 * shows or hides the date block, and it decides whether start and end dates go into the payload.
 * Each date has a picker inside a close-only dialog. The picker writes a dd.MM.yyyy string into a
 * field, and closing the dialog copies that string onto the picker button. validateForm runs after
 * every change to the checkbox, dates or text and keeps the search button enabled or disabled.
 * Requests tagged with the service prefix are cancelled when the fragment stops.
 */
package com.prilaro.kazakhstan.egov.fragment.s8001;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request service
 */
public class RequestFragment extends ServiceInformationFragment implements TextWatcher, StateChangeListener, CompoundButton.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface {
    private static final String START_LIMIT = "01-01-1998 00:00:00";

    private EditText mIinEditText;

    private MGOVPicker mFromDateButton;
    private DatePicker mFromDateDatePicker;
    private CustomDialog mFromDateDialog;
    /**
     * Start date as dd.MM.yyyy. The picker listener updates it at once, but the button shows it
     * only after the dialog is closed, and getJSONPost parses it back.
     */
    private String mFromDate;

    private MGOVPicker mToDateButton;
    private DatePicker mToDateDatePicker;
    private CustomDialog mToDateDialog;
    private String mToDate;

    private ButtonSignService mSearchButton;

    private LinearLayout linearLayoutByPeriod;
    private CheckBox checkBoxByPeriod;

    /**
     * Instantiates fragment using optional bundle
     *
     * @param extras optional bundle
     * @return instantiated fragment
     */
    public static RequestFragment newInstance(Bundle extras) {
        // The optional extras become the fragment arguments, which the base class can read later.
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_80_01_request, container, false);

        checkBoxByPeriod = (CheckBox) view.findViewById(R.id.checkBoxByPeriod);
        linearLayoutByPeriod = (LinearLayout) view.findViewById(R.id.linearLayoutByPeriod);

        checkBoxByPeriod.setOnCheckedChangeListener(this);

        // The default period runs from yesterday to today. Calendar.add rolls back across month
        // and year boundaries, so on the first of a month the start is the last day of the
        // previous month.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -1);
        Calendar to = Calendar.getInstance();

        mFromDate = DateUtils.getFormattedDate(from.getTimeInMillis(), "dd.MM.yyyy");
        mToDate = DateUtils.getFormattedDate(to.getTimeInMillis(), "dd.MM.yyyy");

        mFromDateDatePicker = new DatePicker(getActivity());
        // DatePicker months are zero-based like Calendar.MONTH, so the values pass through
        // unchanged. calendar.set keeps the current time of day, but only the date part is
        // formatted.
        mFromDateDatePicker.init(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                mFromDate = dateFormat.format(calendar.getTime());
            }
        });
        mFromDateDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus stops the spinner text fields from taking focus or opening a
        // keyboard, so dates change only by scrolling.
        mFromDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mToDateDatePicker = new DatePicker(getActivity());
        mToDateDatePicker.init(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                mToDate = dateFormat.format(calendar.getTime());
            }
        });
        mToDateDatePicker.setCalendarViewShown(false);
        mToDateDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mFromDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mFromDateDatePicker);
        mFromDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFromDateButton.setText(mFromDate);
                // The end-date button is enabled once a start date has been confirmed.
                mToDateButton.setEnabled(true);
                validateForm();
                mFromDateDialog.dismiss();
            }
        });

        mToDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mToDateDatePicker);
        mToDateDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToDateButton.setText(mToDate);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);

                validateForm();
                mToDateDialog.dismiss();
            }
        });

        // The prefilled IIN is set before the watcher is attached, so it triggers no callback.
        // onViewCreated runs validateForm for the initial state instead.
        mIinEditText = (EditText) view.findViewById(R.id.iin_edittext);
        mIinEditText.setText(SharedPreferencesUtils.getIin(getActivity()));
        mIinEditText.addTextChangedListener(this);
        mFromDateButton = (MGOVPicker) view.findViewById(R.id.choose_from_date);
        mFromDateButton.bindDialog(mFromDateDialog);
        mToDateButton = (MGOVPicker) view.findViewById(R.id.choose_to_date);
        mToDateButton.bindDialog(mToDateDialog);

        // CALLBACK
        mSearchButton = (ButtonSignService) view.findViewById(R.id.search_button);
        // The fragment is passed as the button's ButtonSignServiceInterface, which exposes the
        // getParamsFor methods and getIIN below, together with the prefix and title.
        mSearchButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The buttons need the default dates here because no dialog has been closed yet to set
        // them.
        mFromDateButton.setText(mFromDate);
        mToDateButton.setText(mToDate);

        validateForm();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels every pending request in the shared queue tagged with this service's prefix, so
        // work started from this screen stops with it.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    /**
     * The button is disabled only when the period is selected and either date button shows blank
     * text. With the checkbox unchecked it is always enabled, and the IIN text plays no part in
     * the decision.
     */
    private void validateForm() {
        if (checkBoxByPeriod.isChecked() && (mFromDateButton.getText().toString().trim().equals("") || mToDateButton.getText().toString().trim().equals(""))) {
            mSearchButton.setEnabled(false);
        } else {
            mSearchButton.setEnabled(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reacts only after the edit is applied, so validateForm sees the final text.
        validateForm();
    }

    @Override
    public void onStateChange() {
        validateForm();
    }

    /**
     * Builds the payload with declarantUin and selectedPeriod. Only when the period is selected
     * does it add startDate and endDate. Each dd.MM.yyyy string is parsed to local midnight of
     * that day, then reformatted with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ, giving a value
     * ending in T00:00:00.000 plus the zone offset, such as +0600.
     */
    private JSONObject getJSONPost() {

        JSONObject json = new JSONObject();

        try {
            json.put("declarantUin", mIinEditText.getText().toString().trim());

            json.put("selectedPeriod", checkBoxByPeriod.isChecked());
            if (checkBoxByPeriod.isChecked()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                json.put("startDate", DateUtils.getFormattedDate(dateFormat.parse(mFromDate).getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                json.put("endDate", DateUtils.getFormattedDate(dateFormat.parse(mToDate).getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON or parse failure returns null rather than a partial object, so callers of
            // the getParamsFor methods can receive null.
            json = null;
        } catch (ParseException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    public void hideKeyboard(View view) {
        // The keyboard is hidden for the window that holds the given view, so that view must be
        // attached to a window.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        // The same prefix tags cancelled requests in onStop and is handed to the search button.
        return ServicePrefixEnum.P80_01.get();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the period checkbox is registered with this listener, so other ids are ignored.
        switch (buttonView.getId()) {
            case R.id.checkBoxByPeriod:
                // GONE rather than INVISIBLE, so the hidden period block takes no layout space.
                linearLayoutByPeriod.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                validateForm();
                break;
        }
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getJSONPost();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getJSONPost();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getJSONPost();
    }

    @Override
    public String getIIN() {
        // Trimmed the same way as the declarantUin value in the payload.
        return mIinEditText.getText().toString().trim();
    }

}
