/*
 * Shows a form for a person's last, first and middle names and searches violations by them. The
 * three names are read from SharedPreferencesUtils in onCreate and copied into the fields in
 * onCreateView. Between onStart and onStop the fragment itself watches all three fields so it can
 * hide the missing-name warnings that search() shows. A valid search sends the names as JSON to
 * ViolationsData.getViolationsByName, and a reply opens SearchResultFragment on the back stack.
 * Leaving the screen cancels pending requests tagged with the P21_01 prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ViolationsData;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.model.Violations;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NameFragment extends BaseFragment implements View.OnClickListener, TextWatcher{
	private EditText mFirstNameEdittext;
    private EditText mLastNameEdittext;
    private EditText mMiddleNameEdittext;
    /**
     * Stored names, read once in onCreate and used only to prefill the fields; they do not follow
     * later typing, since search() reads the EditTexts directly.
     */
    private String firstName;
    private String lastName;
    private String patronymic;
	/**
	 * search() shows these labels when a required field is empty, and afterTextChanged hides them
	 * once that field has text again.
	 */
	private TextView warning_firstname;
	private TextView warning_lastname;
    
    private ButtonWithLoader mSearchButton;

    public static NameFragment newInstance(Bundle bundle) {
        NameFragment frag = new NameFragment();

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Read here, before any view exists, so onCreateView can put them into the fields it
        // inflates.
        this.firstName = SharedPreferencesUtils.getFirstName(getActivity());
        this.lastName = SharedPreferencesUtils.getLastName(getActivity());
        this.patronymic = SharedPreferencesUtils.getMiddleName(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_service_21_01_name_search, container, false);
		warning_firstname = (TextView) rootView.findViewById(R.id.warning_firstname);  
		warning_lastname = (TextView) rootView.findViewById(R.id.warning_lastname); 
        mFirstNameEdittext = (EditText) rootView.findViewById(R.id.first_name_edittext);
        // The text is set before onStart adds the watcher, so prefilling does not reach
        // afterTextChanged.
        mFirstNameEdittext.setText(this.firstName);

        mLastNameEdittext = (EditText) rootView.findViewById(R.id.last_name_edittext);
        mLastNameEdittext.setText(this.lastName);

        mMiddleNameEdittext = (EditText) rootView.findViewById(R.id.middle_name_edittext);
        mMiddleNameEdittext.setText(this.patronymic);

        mSearchButton = (ButtonWithLoader) rootView.findViewById(R.id.search_button);
        
        mSearchButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // The listeners are added here and removed in onStop, so each field holds one registration
        // per start and does not collect duplicates across restarts.
        mFirstNameEdittext.addTextChangedListener(this);
        mLastNameEdittext.addTextChangedListener(this);
        mMiddleNameEdittext.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        
        mFirstNameEdittext.removeTextChangedListener(this);
        mLastNameEdittext.removeTextChangedListener(this);
        mMiddleNameEdittext.removeTextChangedListener(this);
        
        // Volley does not deliver replies to cancelled requests, so the loader is reset here to
        // keep the button from staying in its loading state.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P21_01.get());
        mSearchButton.toggleLoader(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                search();
                break;
        }
    }

    private void search() {
		// Only last and first names are required, and middle name may be empty. The check uses
		// untrimmed text, so a field holding only spaces passes here and is then sent as an empty
		// string after the trim below.
		if(mLastNameEdittext.getText().toString().isEmpty()|| mFirstNameEdittext.getText().toString().isEmpty()) {
			// The two checks run separately so that both warnings can show at once when both
			// fields are empty.
			if(mFirstNameEdittext.getText().toString().isEmpty()){
				warning_firstname.setVisibility(View.VISIBLE);
				}
			if(mLastNameEdittext.getText().toString().isEmpty()){
				warning_lastname.setVisibility(View.VISIBLE);
				}	
		} else {
			// Both callbacks below turn the loader off again, so it shows only while the request
			// is pending.
			mSearchButton.toggleLoader(true);

			JSONObject params = new JSONObject();

			try {
				params.put("lastName", mLastNameEdittext.getText().toString().trim());
				params.put("firstName", mFirstNameEdittext.getText().toString().trim());
				params.put("middleName", mMiddleNameEdittext.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ViolationsData.getViolationsByName(getActivity(), params, new Response.Listener<ArrayList<Violation>>() {
				@Override
				public void onResponse(ArrayList<Violation> response) {
					mSearchButton.toggleLoader(false);
					// The list is wrapped in Violations because SearchResultFragment stores it in
					// its arguments as a Serializable.
					SearchResultFragment fragment = SearchResultFragment.newInstance(new Violations(response));

					// addToBackStack lets Back return to this form with the typed names.
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					GlobalUtils.handleHttpError(getActivity(), error);
					mSearchButton.toggleLoader(false);
				}
			});
		}
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {	
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    	// One listener serves all three fields, so it ignores the Editable passed in and rechecks
    	// both required fields. It only hides warnings; showing them is left to search().
    	if(!mFirstNameEdittext.getText().toString().isEmpty()) {
    		warning_firstname.setVisibility(View.GONE);
		}
    	if(!mLastNameEdittext.getText().toString().isEmpty()){
    		warning_lastname.setVisibility(View.GONE);
		}
    }
}
