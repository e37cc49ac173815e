/*
 * Builds a request from the stored IIN, a period chosen by year and quarter, and a history flag.
 * Year and quarter are each picked from a CustomDialog bound to an MGOVPicker; a pick writes its
 * text into the picker and hides that picker's warning. When the button asks for parameters,
 * getParamsForEDS reads both pickers and falls back to the current year or quarter for any left
 * empty. It then shifts the current moment into that period to produce periodDate. onCreateView
 * also builds an introductory text that embeds today's date.
 */
package com.prilaro.kazakhstan.egov.fragment.s631;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    private View view;
    private ButtonSignService _mSendButton;
    private TextView warning_iin, warning_quarter, warning_year;
    private EditText iin_edit;
    private CustomDialog _mQuarterDialog, _mYearDialog;
    private MGOVPicker _mQuarterPicker, _mYearPicker;
    private CheckBox _mCheck_box;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service_6_31_request, container, false);
        warning_iin = (TextView) view.findViewById(R.id.warning_iin);
        warning_year = (TextView) view.findViewById(R.id.warning_yearpicker);
        warning_quarter = (TextView) view.findViewById(R.id.warning_quarterpicker);

        iin_edit = (EditText) view.findViewById(R.id.iin_textview);
        // Prefilled from getIIN, which reads shared preferences. The request body also comes from
        // getIIN, so edits in this field do not reach the payload.
        iin_edit.setText(getIIN());

        // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so the fifth of
        // March shows as 5.3 followed by the year.
        String currentDate = Calendar.getInstance().get(Calendar.DATE) + "."
                + (Calendar.getInstance().get(Calendar.MONTH)+1) + "."
                + Calendar.getInstance().get(Calendar.YEAR);

        String introductoryText = getString(R.string.p6_31_text_first_half) + " " + currentDate + getString(R.string.p6_31_text_second_half);

        TextView textForIndividualsTextView = ((TextView)view.findViewById(R.id.introdutory_text_text_view));

        textForIndividualsTextView.setText(introductoryText);

        _mSendButton = (ButtonSignService) view.findViewById(R.id.send_request);
        _mSendButton.setCallback(this, getServicePrefix(), getActionBarTitle());
        _mSendButton.setText(getString(R.string.next));

        _mCheck_box = (CheckBox) view.findViewById(R.id.check_box);
        _mCheck_box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        _mYearDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        _mYearPicker = (MGOVPicker) view.findViewById(R.id.year_picker_view);
        _mYearPicker.bindDialog(_mYearDialog);
        // Years come newest first, so position 0 is the current year.
        _mYearDialog.setItems(GetLastYearsList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _mYearDialog.dismiss();
                // The picker text is the exact list string, which getDefaultYear later returns for
                // Integer.parseInt.
                _mYearPicker.setText(((String) parent.getItemAtPosition(position)).toString());
                warning_year.setVisibility(TextView.GONE);
            }
        });

        _mQuarterDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        _mQuarterPicker = (MGOVPicker) view.findViewById(R.id.quarter_picker_view);
        _mQuarterPicker.bindDialog(_mQuarterDialog);

        // The order of these four strings defines the quarter index. getParamsForEDS rebuilds the
        // same list and finds the picked text with indexOf.
        _mQuarterDialog.setItems(new ArrayList<Object>(Arrays.asList(getString(R.string.first_quarter), getString(R.string.second_quarter), getString(R.string.third_quarter), getString(R.string.fourth_quarter))), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _mQuarterDialog.dismiss();
                _mQuarterPicker.setText(((String) parent.getItemAtPosition(position)).toString());
                warning_quarter.setVisibility(TextView.GONE);
            }
        });


        return view;
    }

    /**
     * Holds currentYear − 2010 + 1 entries, from the current year down to 2010; for example, three
     * years after 2010 the array has four entries.
     */
    private List<Object> GetLastYearsList(){
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int firstYear = 2010;

        String l[] = new String[currentYear-firstYear+1];

        for (int i = 0; i < l.length; i++){
            l[i] = String.valueOf(currentYear - i);
        }

        ArrayList<Object> lastYears = new ArrayList<Object>(Arrays.asList(l));
        return lastYears;
    }

    /**
     * A non-empty picker wins over the calendar. With an empty picker, the quarter comes from the
     * 1-based month: month 6 gives 6 % 3 == 0, so 6 / 3 = 2 (second quarter), and month 7 gives 7
     * / 3 + 1 = 3 (third quarter).
     */
    private String getDefaultQuarter(Calendar calendarObject){
        String quarter = "";
        int month = calendarObject.get(Calendar.MONTH) + 1;
        int quarterIndex = (month % 3 == 0) ? month/3 : month/3 + 1;

        if (_mQuarterPicker.getText().toString().isEmpty()){
            switch (quarterIndex){
                case 1: quarter = getString(R.string.first_quarter); break;
                case 2: quarter = getString(R.string.second_quarter); break;
                case 3: quarter = getString(R.string.third_quarter); break;
                case 4: quarter = getString(R.string.fourth_quarter); break;
            }
        } else quarter = _mQuarterPicker.getText().toString();

        return quarter;
    }

    /**
     * Returns the picker text when one is set, otherwise the calendar's year, as a string ready
     * for Integer.parseInt.
     */
    private String getDefaultYear(Calendar calendarObject) {
        String year;
        if (_mYearPicker.getText().toString().isEmpty()) year = Integer.toString(calendarObject.get(Calendar.YEAR));
        else year = _mYearPicker.getText().toString();

        return year;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P6_31.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        // The period is this moment moved into the picked year and quarter, the same month of
        // the quarter and the same day; with nothing picked it stays this moment.
        Calendar period = Calendar.getInstance();
        // Adding the difference moves the year to the picked one; with an empty picker the
        // difference is zero.
        period.add(Calendar.YEAR, Integer.parseInt(getDefaultYear(period)) - period.get(Calendar.YEAR));
        // Month shift = 3 × (picked quarter index − current quarter index, where current is MONTH
        // / 3). For example, with MONTH 4 (May, index 1) and the third quarter picked (index 2),
        // the shift is +3 and lands on MONTH 7 (August). The default quarter always gives a shift
        // of zero.
        period.add(Calendar.MONTH, 3 * (Arrays.asList(getString(R.string.first_quarter), getString(R.string.second_quarter),
                getString(R.string.third_quarter), getString(R.string.fourth_quarter)).indexOf(getDefaultQuarter(period)) - period.get(Calendar.MONTH) / 3));
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("declarantUin", getIIN());
            // Sent as epoch milliseconds, keeping the current time of day.
            jObject.put("periodDate", period.getTimeInMillis());
            // The check box state is read only here, at the moment parameters are requested.
            jObject.put("needHistory", _mCheck_box.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure callers get null instead of a partial body.
            jObject = null;
        }

        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getParamsForEDS();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getParamsForEDS();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }
}
