/*
 * Collects a legal entity's Russian and Kazakh names plus a yes/no public-person choice, and
 * searches for matching organizations. onCreateView wires both name fields, the radio group and
 * the send button. Typing clears per-field warnings, and a send click checks the form through
 * isFormValid before sendRequest posts a JSON body through ServiceRequestData. A non-null result
 * array replaces this fragment with ResultSearchFragment and keeps this form on the back stack.
 * onStop cancels outstanding requests tagged with the P30_10 prefix and resets the button loader.
 */
package com.prilaro.kazakhstan.egov.fragment.sr10;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.LegalOrganization;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONObject;

/**
 * Acts as the click listener for the send button and as the one TextWatcher for both name fields,
 * so the callbacks below have to tell the fields apart themselves.
 */
public class RequestFragment extends ServiceInformationFragment implements
        View.OnClickListener, TextWatcher {

    private EditText mLegalPersonRu;
    private EditText mLegalPersonKz;
    private ButtonWithLoader mSend;
    private TextView mRussianNameWarningTextView;
    private TextView mKasakNameWarningTextView;
    private RadioGroup mPublicPerson;
    /**
     * Mirrors the radio group selection and is sent as the "oo" flag; it stays false unless the
     * "yes" button is picked.
     */
    private boolean isPublicPerson;


    /**
     * Passes the given bundle through unchanged as the fragment arguments.
     */
    public static RequestFragment newInstance(Bundle bundle) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_service_p_3010_request, container, false);

        mLegalPersonRu = (EditText) view.findViewById(R.id.legal_person_ru);
        mLegalPersonKz = (EditText) view.findViewById(R.id.legal_person_kz);

        mSend = (ButtonWithLoader) view.findViewById(R.id.send);
        mPublicPerson = (RadioGroup) view.findViewById(R.id.radioGroupPublicPerson);
        // The "no" default is set before the change listener is attached below, so no callback
        // fires for it and isPublicPerson keeps its matching initial false.
        mPublicPerson.check(R.id.radioNo);

        // The same watcher instance serves both fields, and afterTextChanged decides which warning
        // to hide.
        mLegalPersonRu.addTextChangedListener(this);
        mLegalPersonKz.addTextChangedListener(this);
        mSend.setOnClickListener(this);

        mRussianNameWarningTextView =  (TextView) view.findViewById(R.id.russian_name_warning_text_view);
        mKasakNameWarningTextView = (TextView) view.findViewById(R.id.kasak_name_warning_text_view);

        // Either name field losing focus closes the soft keyboard, using that field's window
        // token.
        mLegalPersonRu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        mLegalPersonKz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Only the two known button ids change the flag; any other checked id, including -1 when
        // the group is cleared, leaves the previous value.
        mPublicPerson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){
                if (checkedId == R.id.radioYes) {
                    isPublicPerson = true;
                }
                if (checkedId == R.id.radioNo) {
                    isPublicPerson = false;
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request in the shared queue tagged with the P30_10 prefix string, which is
        // the same string getServicePrefix returns.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(ServicePrefixEnum.P30_10.get());
        mSend.toggleLoader(false);
    }

    // Used to handle 'send' button
    private void validateForm() {
        mSend.setEnabled(!(isEmpty(mLegalPersonRu) && isEmpty(mLegalPersonKz)));
    }

    // Simple method to check if TextView is empty
    private boolean isEmpty(TextView et) {
        return et.getText().toString().trim().equals("");
    }

    // TEXT WATCHER -> When user write or delete text
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text never changes a warning; warnings are only hidden here, and isFormValid is
        // where they are shown.
        if(!s.toString().isEmpty()) {
            // The edited Editable is matched to a field by comparing hash codes, with the Kazakh
            // field checked first; when neither matches, nothing happens.
            if(s.hashCode() == mLegalPersonKz.getText().hashCode()){
                mKasakNameWarningTextView.setVisibility(View.GONE);
            }else if(s.hashCode() == mLegalPersonRu.getText().hashCode()) {
                mRussianNameWarningTextView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        dismissKeyboard();// for keyboard
        switch (v.getId()) {
            case R.id.send:
                // isFormValid shows a warning under each empty field, so both names must be filled
                // before anything is sent.
                if (isFormValid()) {
                    sendRequest();
                }
                break;
        }
    }

    private void sendRequest() {

        // Both listeners, or onStop cancelling the request, turn the loader off again, so it ends
        // on success and on error.
        mSend.toggleLoader(true);

        // The body carries both names as typed (not trimmed), the public-person flag as "oo", a
        // fixed "ru" language and the declarant's IIN read from shared preferences.
        final JSONObject params = new JSONObject();
        try {
            params.put("nameRu", mLegalPersonRu.getText().toString());
            params.put("nameKz", mLegalPersonKz.getText().toString());
            params.put("oo", isPublicPerson);
            params.put("language","ru");
            params.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServiceRequestData.sendLegalPerson(getActivity(),
                getServicePrefix(),
                params,
                new Response.Listener<LegalOrganization []>() {
                    @Override
                    public void onResponse(LegalOrganization [] response) {
                        mSend.toggleLoader(false);
                        // A null array is treated as nothing found and shows the empty-list error
                        // instead of navigating.
                        if (response != null) {
                            // The serialized request body is handed to the result screen along
                            // with the organizations array.
                            ResultSearchFragment fragment = ResultSearchFragment.newInstance(response, params.toString());
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }else{
                             GlobalUtils.showErrorDialog(getString(R.string.empty_list),getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSend.toggleLoader(false);
                        // The loader is stopped first so the user can retry, then the error
                        // display is left to GlobalUtils.
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                }
        );
    }


    // Hides the soft keyboard; called when a name field loses focus.
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        // The host must be a BaseServiceActivity; the header is shown on this form, unlike on the
        // result screen.
        super.onStart();
        ((BaseServiceActivity) getActivity()).showHeader(true);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P30_10.get();
    }

    /**
     * Checks each field separately instead of stopping at the first empty one, so both warnings
     * can appear at once; a field holding only spaces counts as filled because the text is not
     * trimmed.
     */
    private boolean isFormValid() {
        boolean formIsValid = true;


        // check the kz field
        if(mLegalPersonKz.getText().toString().isEmpty()) {
            mKasakNameWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        // check the ru field
        if(mLegalPersonRu.getText().toString().isEmpty()) {
            mRussianNameWarningTextView.setVisibility(View.VISIBLE);
            formIsValid = false;
        }
        return formIsValid;
    }
}
