/*
 * Searches violations by protocol form type, series, number and offence date. The type is picked
 * from a CustomDialog bound to an MGOVPicker and kept as the chosen list index in
 * mProtocolTypeSelected. The series and number are EditTexts whose warnings mTextWatcher hides,
 * and the date comes from a DatePicker. Pressing find hides the keyboard and validates the three
 * required inputs. If they are valid, it locks the inputs through enableButtons(false), builds a
 * JSON body and calls ViolationsData.getViolationsByProtocol. Success opens SearchResultFragment
 * on the back stack, while failure reports the error and unlocks the inputs. onStop cancels
 * pending P21_01-tagged requests and unlocks the inputs.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.app.Activity;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ViolationsData;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.model.Violations;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSearchFragment extends BaseFragment implements View.OnClickListener {
    private MGOVPicker mChooseProtocolTypePicker;
    private EditText mProtocolSerialNumberEditText;
    private EditText mProtocolNumberEditText;
    private DatePicker mViolationDatePicker;
    private ButtonWithLoader mFindButton;

    private CustomDialog mProtocolTypeDialog;

    /**
     * Index of the chosen protocol type as a decimal string, with "" meaning that none is chosen
     * yet. This index, not the label, is what the request sends as blankId.
     */
    private String mProtocolTypeSelected;
	private TextView warning_protocol_type;
	private TextView warning_serial_number;
	private TextView warning_protocol_number;
    
	/**
	 * Shared by both text fields, so it reads both fields instead of the Editable it receives. It
	 * only hides warnings, and the protocol-type warning is hidden by the dialog's item click
	 * instead.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
			
		@Override
		public void afterTextChanged(Editable s) {
        	if(!mProtocolSerialNumberEditText.getText().toString().isEmpty()) {
        		warning_serial_number.setVisibility(View.GONE);
    		}
        	if(!mProtocolNumberEditText.getText().toString().isEmpty()) {
        		warning_protocol_number.setVisibility(View.GONE);
    		}
		}
	};
    public static ProtocolSearchFragment newInstance(Bundle bundle) {
        ProtocolSearchFragment frag = new ProtocolSearchFragment();

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_21_01_protocol_search, container, false);
		warning_protocol_type = (TextView) view.findViewById(R.id.warning_protocol_type);  
		warning_serial_number = (TextView) view.findViewById(R.id.warning_serial_number); 
		warning_protocol_number = (TextView) view.findViewById(R.id.warning_protocol_number); 
        // The order of this resource array fixes the index sent as blankId. For example, picking
        // the third entry sends "2".
        ArrayList<String> protocolTypes = new ArrayList<>(Arrays.asList((getResources().getStringArray(R
                .array.blank_types))));

        mProtocolTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mChooseProtocolTypePicker = (MGOVPicker) view.findViewById(R.id.choose_protocol_type_button);
        mChooseProtocolTypePicker.bindDialog(mProtocolTypeDialog);
        mProtocolTypeDialog.setItems(new ArrayList(protocolTypes), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String protocolType = (String) parent.getItemAtPosition(position);
                mChooseProtocolTypePicker.setText(protocolType);
                // Storing the position means the request depends on the array order, not on the
                // label text shown in the picker.
                mProtocolTypeSelected = Integer.toString(position);
                warning_protocol_type.setVisibility(View.GONE);
            	
                mProtocolTypeDialog.dismiss();
            }
        });
        // Reset each time the view is inflated, so a recreated view needs a fresh pick before find
        // passes validation.
        mProtocolTypeSelected = "";

        mProtocolSerialNumberEditText = (EditText) view.findViewById(R.id.protocol_serial_number_edittext);
        mProtocolSerialNumberEditText.addTextChangedListener(mTextWatcher);

        mProtocolNumberEditText = (EditText) view.findViewById(R.id.protocol_number_edittext);
        mProtocolNumberEditText.addTextChangedListener(mTextWatcher);

        mViolationDatePicker = (DatePicker) view.findViewById(R.id.violation_date_picker);
        // With descendants blocked, the picker's inner inputs cannot take focus, so the date is
        // changed through its controls and the soft keyboard does not open for it.
        mViolationDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mFindButton = (ButtonWithLoader) view.findViewById(R.id.find_button);

        mFindButton.setOnClickListener(this);

        // Hides the keyboard when either text field loses focus, for example when the user moves
        // on to the date picker.
        mProtocolSerialNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });
        mProtocolNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The success callback never unlocks the inputs. When the result fragment replaces this
        // one, this fragment stops and the inputs are unlocked here.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
        enableButtons(true);
    }

    @Override
    public void onClick(View v) {
    	 // The keyboard is hidden on every click, before validation runs.
    	 InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	 keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.find_button:
            	// A null or empty type index, or an empty series or number, blocks the request.
            	// The nested checks then show a warning for each missing input, so several can
            	// appear at once.
            	if(mProtocolTypeSelected == null || mProtocolTypeSelected.isEmpty() || 
            			mProtocolSerialNumberEditText.getText().toString().isEmpty() || 
            			mProtocolNumberEditText.getText().toString().isEmpty()) {
            		if(mProtocolTypeSelected == null || mProtocolTypeSelected.isEmpty()) {
            			warning_protocol_type.setVisibility(View.VISIBLE);
            		}
            		if(mProtocolSerialNumberEditText.getText().toString().isEmpty()) {
            			warning_serial_number.setVisibility(View.VISIBLE);
            		}
            		if(mProtocolNumberEditText.getText().toString().isEmpty()) {
            			warning_protocol_number.setVisibility(View.VISIBLE);
            		}	
            	} else {
                    enableButtons(false);

                    JSONObject postParameters = new JSONObject();

                    try {
                        // Unlike the name search, the series and number are not trimmed before
                        // they are sent.
                        postParameters.put("blankId", mProtocolTypeSelected);
                        postParameters.put("blankSeries", mProtocolSerialNumberEditText.getText());
                        postParameters.put("blankNumber", mProtocolNumberEditText.getText());

                        // Output format for the offence date: year-month-day, then 'T', then the
                        // time with milliseconds, then the zone offset (such as +0600). Both
                        // formats use the default locale and time zone, so the parsed date is
                        // midnight local time.
                        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        SimpleDateFormat dt2 = new SimpleDateFormat("dd.MM.yy");

                        String day = Integer.toString(mViolationDatePicker.getDayOfMonth());
                        // DatePicker months are zero-based, so January arrives as 0 and is sent as
                        // 1.
                        String month = Integer.toString(mViolationDatePicker.getMonth()+1);
                        String year = Integer.toString(mViolationDatePicker.getYear());

                        // The parts are joined without zero padding, such as "7.3." followed by
                        // the four-digit year. SimpleDateFormat still parses single-digit days and
                        // months here, and it reads a year that is not two digits literally under
                        // "yy".
                        String datePicker = day + "." + month + "." + year;

                        String dateText = "";

                        try
                        {
                            // If parsing fails, dateText stays "" and offenceDate is sent as an
                            // empty string.
                            dateText = dt1.format(dt2.parse(datePicker));
                        } catch ( ParseException e ) {

                        }

                        postParameters.put("offenceDate", dateText);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The request runs while the inputs stay locked by enableButtons(false). Only
                    // the error callback unlocks them, while success leaves that to onStop after
                    // the fragment is replaced.
                    ViolationsData.getViolationsByProtocol(getActivity(), postParameters, new Response.Listener<ArrayList<Violation>>() {
                        @Override
                        public void onResponse(ArrayList<Violation> response) {
                            SearchResultFragment fragment = SearchResultFragment.newInstance(new Violations(response));

                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error is reported first and the inputs are then unlocked, so the
                            // user can correct the values and search again.
                            GlobalUtils.handleHttpError(getActivity(), error);
                            enableButtons(true);
                        }
                    });
            	}
                break;
        }
    }

    /**
     * Passing true unlocks all inputs and hides the loader; passing false shows the loader and
     * locks the picker, both fields and the date so nothing changes while a request is pending.
     */
    public void enableButtons(boolean v) {
        mFindButton.toggleLoader(!v);
        mChooseProtocolTypePicker.setEnabled(v);
        mProtocolSerialNumberEditText.setEnabled(v);
        mProtocolNumberEditText.setEnabled(v);
        mViolationDatePicker.setEnabled(v);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.protocolSearchFragmentActionBarTitle_2101);
    }

    /**
     * The keyboard is hidden through the given view's window token, so any view attached to this
     * window works.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
