/*
 * Collects a service type, an arrival date and a 30-minute arrival slot for an SR-06
 * service-centre booking, then submits the reservation. onCreateView binds three pickers to their
 * dialogs and sends two network requests: one fills the list of service types, the other the list
 * of available dates. Choosing a date stores its timestamp in longStartDate and rebuilds the slot
 * dialog through buildArrivalTime, and choosing a slot stores mSelectedArrivalTime. The
 * reservation button checks the three picker texts, merges the chosen day with the slot's start
 * and end times, and on success replaces this fragment with ResultFragment. onStop cancels the
 * SR-06 requests that are still pending.
 */
package com.prilaro.kazakhstan.egov.fragment.sr06;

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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.components.StateChangeListener;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.IntervalTime;
import com.prilaro.kazakhstan.egov.model.Reservations;
import com.prilaro.kazakhstan.egov.model.ServiceCentersCode;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Fragment where the user could perform reservation.
 */
public class RequestFragment extends BaseFragment implements View.OnClickListener, TextWatcher, StateChangeListener {

    private MGOVPicker mSelectServicesButton;
    private MGOVPicker mArrivalDateButton;
    private MGOVPicker mArrivalTimePicker;

    private CustomDialog mSelectServicesDialog;
    private CustomDialog mArrivalDateDialog;
    private CustomDialog mArrivalTimeDialog;

    private TextView mServicesWarningTextView;
    private TextView mArrivalDateWarningTextView;
    private TextView mArrivalTimeWarningTextView;

    /**
     * Id of the chosen service type, sent with the reservation.
     */
    private String mServicesType;
    private ArrayList<String> dates = new ArrayList<>();
    private ButtonWithLoader mReservationButton;
    private Long mstartDate;
    /**
     * Epoch milliseconds of the chosen day. It is the base day for both the slot list and the
     * reservation start and end times.
     */
    private long longStartDate;
    private String[] datesArray;

    /**
     * Both values come from the arguments without a null check, so newInstance must receive a
     * bundle that carries the IIN and the service centre code.
     */
    private String mIIN;
    private String mServiceCenterCode;
    /**
     * Null until a slot is picked. It is reset on every new date while the slot picker text is
     * cleared, so isFormValid rejects the form until a slot for the new date is chosen.
     */
    private IntervalTime mSelectedArrivalTime = null;

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIIN = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mServiceCenterCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The dialogs are created before the pickers are looked up, because each picker binds its
        // dialog straight away.
        mSelectServicesDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mArrivalDateDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mArrivalTimeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        View view = inflater.inflate(R.layout.fragment_service_sr_06_request, container, false);

        mSelectServicesButton = (MGOVPicker) view.findViewById(R.id.services_button);
        mSelectServicesButton.bindDialog(mSelectServicesDialog);

        mArrivalDateButton = (MGOVPicker) view.findViewById(R.id.choose_arrival_date);
        mArrivalDateButton.bindDialog(mArrivalDateDialog);

        mArrivalTimePicker = (MGOVPicker) view.findViewById(R.id.choose_arrival_time);
        mArrivalTimePicker.bindDialog(mArrivalTimeDialog);


        mSelectServicesButton.addTextChangedListener(this);


        mServicesWarningTextView = (TextView) view.findViewById(R.id.services_warning_text_view);
        mArrivalDateWarningTextView = (TextView) view.findViewById(R.id.arrival_date_warning_text_view);
        mArrivalTimeWarningTextView = (TextView) view.findViewById(R.id.arrival_time_warning_text_view);
        dates = new ArrayList<>();

        // The response lists the available days as epoch milliseconds, fetched for this service
        // centre under the SR-06 prefix.
        DictionaryData.getAvailableDates(getActivity(), ServicePrefixEnum.SR_06.get(), mServiceCenterCode, new Response.Listener<ArrayList<Long>>() {

            @Override
            public void onResponse(final ArrayList<Long> response) {

                // With no dates, the date picker's enabled state is left as it is.
                if (response.isEmpty()) {
                    return;
                }

                // firstDate is the earliest returned day, and only that day can be dropped by the
                // check below.
                Calendar firstDate = GregorianCalendar.getInstance();
                firstDate.setTime(new Date(response.get(0)));
                Calendar today = GregorianCalendar.getInstance();


                // Today goes once buildArrivalTime would give it no slot, that is from 19:30 on.
                if (today.get(Calendar.YEAR) > firstDate.get(Calendar.YEAR) ||
                        today.get(Calendar.YEAR) == firstDate.get(Calendar.YEAR)
                                && (today.get(Calendar.DAY_OF_YEAR) > firstDate.get(Calendar.DAY_OF_YEAR)
                                || today.get(Calendar.DAY_OF_YEAR) == firstDate.get(Calendar.DAY_OF_YEAR)
                                && today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE) >= 19 * 60 + 30)) {
                    response.remove(0);
                }

                for (int i = 0; i < response.size(); i++) {

                    mstartDate = response.get(i);
                    Date date = new Date(mstartDate);
                    // Each day is shown with the "d MMM yyyy" pattern followed by the localized
                    // year abbreviation.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
                    String formatedDate = dateFormat.format(date);
                    formatedDate += " " + getString(R.string.year_abbreviation);
                    dates.add(formatedDate);

                    // The array is rebuilt on every pass, so the last setItems call holds every
                    // date. Its positions line up with the indices of response after the possible
                    // removal, so response.get(position) returns the timestamp of the picked day.
                    datesArray = dates.toArray(new String[dates.size()]);

                    mArrivalDateDialog.setItems(datesArray, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                            mSelectedArrivalTime = null;
                            mArrivalTimePicker.setText("");
                            // longStartDate must be set before buildArrivalTime runs, because the
                            // slot list is derived from it.
                            longStartDate = response.get(position);
                            mArrivalDateButton.setText(datesArray[position]);
                            mArrivalDateWarningTextView.setVisibility(View.GONE);
                            buildArrivalTime();
                            mArrivalTimePicker.setEnabled(true);
                            mArrivalDateDialog.dismiss();
                        }
                    });
                }

                mArrivalDateButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        // The service types for this centre fill the services dialog, and the picker is enabled
        // only after they have arrived.
        DictionaryData.getServiceCentersTypeByCode(getActivity(),
                ServicePrefixEnum.SR_06.get(), mServiceCenterCode, new Response.Listener<ArrayList<ServiceCentersCode>>() {
                    @Override
                    public void onResponse(final ArrayList<ServiceCentersCode> response) {
                        mSelectServicesDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The clicked item is read back from the adapter, so the list
                                // needs no separate index; its id becomes mServicesType.
                                ServiceCentersCode child = (ServiceCentersCode) adapterView.getItemAtPosition(position);
                                mSelectServicesButton.setText(child.toString());
                                mServicesWarningTextView.setVisibility(View.GONE);
                                mServicesType = child.getId();
                                mSelectServicesDialog.dismiss();
                                mArrivalDateButton.setEnabled(true);
                            }
                        });

                        mSelectServicesButton.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });


        mReservationButton = (ButtonWithLoader) view.findViewById(R.id.reservation_button);
        mReservationButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests are cancelled by the SR-06 tag, and the loader is switched off so the button is
        // not left spinning when the user returns.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.SR_06.get());
        mReservationButton.toggleLoader(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getActionBarTitle() {
        // The title is passed in by whoever built the arguments, not looked up here.
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    @Override
    public void onStateChange() {
    }

    @Override
    public void onClick(View view) {
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.reservation_button:
                // The loader starts before validation and is switched off again if the form is
                // incomplete.
                mReservationButton.toggleLoader(true);
                if (!isFormValid()) {
                    mReservationButton.toggleLoader(false);
                    return;
                }

                // get the date and time of the user's arrival.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(new Date(longStartDate));
                Calendar timeCalendar = GregorianCalendar.getInstance();
                timeCalendar.setTime(new Date(mSelectedArrivalTime.getStartTime()));
                // The day, and any seconds or milliseconds, come from longStartDate; only the hour
                // and minute come from the slot. For example, a day stored at 00:00 with slot
                // 10:30–11:00 gives a start at 10:30 and an end at 11:00 on that day.
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                long startDate = calendar.getTimeInMillis();
                // The same calendar is reused, so the end time is set on the same chosen day.
                timeCalendar.setTime(new Date(mSelectedArrivalTime.getEndTime()));
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                long endDate = calendar.getTimeInMillis();
                DictionaryData.MakeReservation(getActivity(), ServicePrefixEnum.SR_06.get(), mIIN,
                        mServiceCenterCode, mServicesType, startDate, endDate, new Response.Listener<Reservations>() {
                            @Override
                            public void onResponse(Reservations response) {
                                // Only a non-null reservation moves on; ResultFragment is added to
                                // the back stack, so back returns to this form.
                                if (response != null) {
                                    ResultFragment fragment = ResultFragment.newInstance(getArguments(), mIIN, response);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On error the loader is stopped so the user can try again, and
                                // the error goes to the shared HTTP error handler.
                                mReservationButton.toggleLoader(false);
                                GlobalUtils.handleHttpError(getActivity(), volleyError);
                            }
                        });
                break;
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Fills the arrival time dialog with 30-minute slots up to 20:00 for the selected date.
    private void buildArrivalTime() {
        // GlobalUtils.getCurrentTime is given the day of month of the chosen date, and it supplies
        // the first slot start. Slots follow every 30 minutes while the start hour is below 20.
        // For example, a first start of 18:45 gives 18:45–19:15, 19:15–19:45 and 19:45–20:15.
        ArrayList<IntervalTime> schedule = new ArrayList<>();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date(longStartDate));
        Calendar currentTime = GlobalUtils.getCurrentTime(calendar.get(Calendar.DATE));
        while (currentTime.get(Calendar.HOUR_OF_DAY) < 20) {
            IntervalTime intervalTime = new IntervalTime();
            intervalTime.setStartTime(currentTime.getTime().getTime());
            currentTime.add(Calendar.MINUTE, 30);
            intervalTime.setEndTime(currentTime.getTime().getTime());
            schedule.add(intervalTime);
        }
        // The items are replaced on every call, so the dialog only lists slots for the most
        // recently chosen date.
        mArrivalTimeDialog.setItems(new ArrayList<>(schedule), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                IntervalTime child = (IntervalTime) adapterView.getItemAtPosition(position);
                mSelectedArrivalTime = child;
                mArrivalTimePicker.setText(child.toString());
                mArrivalTimeWarningTextView.setVisibility(View.GONE);
                mArrivalTimeDialog.dismiss();
            }
        });
    }

    /**
     * Enables the reservation button only when all form fields are filled.
     */
    private void validateForm() {
        mReservationButton.setEnabled(false);
        if (mArrivalDateButton.getText().toString().trim().length() > 0 &&
                mArrivalTimePicker.getText().toString().trim().length() > 0 &&
                mSelectServicesButton.getText().toString().trim().length() > 0) {
            mReservationButton.setEnabled(true);
        }
    }

    private boolean isFormValid() {

        // Every check runs without returning early, so one tap shows the warning for each empty
        // field at once.
        boolean formIsValid = true;

        if (mSelectServicesButton.getText().toString().isEmpty()) {
            mServicesWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mArrivalDateButton.getText().toString().isEmpty()) {
            mArrivalDateWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        if (mArrivalTimePicker.getText().toString().isEmpty()) {
            mArrivalTimeWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        return formIsValid;
    }
}
